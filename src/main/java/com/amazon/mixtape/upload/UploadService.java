/*
 * An abstract Android service keeps a queue of file upload requests in a content provider and
 * decides, in repeated evaluation passes, which of them may upload now. Intents reach
 * onStartCommand, which hands add, pause and refresh work to a single request-handler thread and
 * update and remove work to the single evaluation thread. Every handler ends by calling
 * scheduleEvaluation. That schedules an UploadEvaluatorTask, which cancels stale upload tasks,
 * applies network backoff, computes queue and request blockers, and starts UploadTasks on a
 * five-thread pool in priority order. The service shares mUploadTaskStates, a lock-guarded map of
 * pending, running and completed task sets; task callbacks move tasks between those sets, and
 * waiters block on a Condition until the tasks they cancelled or started show up as completed.
 */
package com.amazon.mixtape.upload;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.extended.AmazonCloudDriveExtended;
import com.amazon.clouddrive.extended.model.NodeExtended;
import com.amazon.clouddrive.internal.utils.ThreadUtil;
import com.amazon.clouddrive.model.GetAccountQuotaRequest;
import com.amazon.clouddrive.model.GetAccountQuotaResponse;
import com.amazon.clouddrive.utils.Optional;
import com.amazon.mixtape.concurrent.NamedThreadFactory;
import com.amazon.mixtape.metrics.MixtapeMetric;
import com.amazon.mixtape.metrics.MixtapeMetricRecorder;
import com.amazon.mixtape.provider.UploadContract;
import com.amazon.mixtape.utils.Lazy;
import com.amazon.mixtape.utils.SelectionUtils;
import com.amazon.mixtape.utils.StartIds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Subclasses supply the account, its queues, the provider authority, the drive client and the
 * metrics recorder. onCreate builds the executors, the helper, the handler and the observer that
 * every other method uses, so no intent or binder call can be handled before it has run.
 */
public abstract class UploadService extends Service {
    private static final String TAG = UploadService.class.getSimpleName();

    private final ConcurrentLinkedQueue<Object> mStateObservers = new ConcurrentLinkedQueue<>();
    /**
     * Each id added in onStartCommand is removed by whichever piece of work it triggers, normally
     * when the evaluation pass that work schedules finishes or is cancelled; what removal causes
     * is left to StartIds.
     */
    private final StartIds mStartIds = new StartIds(this);
    /**
     * Holds the most recently scheduled evaluator. scheduleEvaluation swaps a new task in and
     * cancels the previous one, and scheduleOnEvaluator clears it and cancels it, so newer work
     * always supersedes an evaluation that is queued or in progress.
     */
    private final AtomicReference<UploadEvaluatorTask> mUploadEvaluatorReference = new AtomicReference<>();
    /**
     * Created in onCreate with one LinkedHashSet per UploadTaskState. Every access in this class
     * takes mUploadTaskStatesLock. COMPLETED collects finished or cancelled tasks until a waiter
     * that has seen everything it needs replaces it with a fresh empty set.
     */
    private Map<UploadTaskState, Set<UploadTask>> mUploadTaskStates;
    private final Lock mUploadTaskStatesLock = new ReentrantLock();
    /**
     * Signalled with signalAll after every change to the state sets. Waiters loop on containsAll
     * over COMPLETED, because a wake-up only means that something moved, not that their own tasks
     * are done.
     */
    private final Condition mUploadTaskStatesModified = mUploadTaskStatesLock.newCondition();
    /**
     * All three executors are ThreadPoolExecutors with unbounded queues. The evaluation and
     * request-handler pools have one thread each, so the work each one receives runs strictly in
     * submission order. The upload pool has five threads.
     */
    private ExecutorService mEvaluationHandlerExecutor;
    private ExecutorService mRequestHandlerExecutor;
    private ExecutorService mUploadTaskExecutor;
    UploadProviderHelper mUploadProviderHelper;
    public UploadRequestObserver mUploadRequestObserver;
    private Handler mHandler;
    private int mServiceRunningState;

    /**
     * Started at the end of onCreate and finished in onDestroy, where the result is recorded; it
     * therefore measures the lifetime of this service instance.
     */
    private final MixtapeMetric.Timer mServiceActiveTimer = new MixtapeMetric.Timer("UploadServiceActive");

    private static final TimeUnit KEEP_ALIVE_TIME_UNIT;

    /**
     * Null on purpose: an intent without an action, or a null intent, yields a null action, and
     * the identity test in onStartCommand then matches. requestReevaluate and the backoff alarm
     * both rely on this to reach the evaluation path.
     */
    private static final String ACTION_START_EVALUATION = null;
    private static final String ACTION_ADD_REQUEST = "add_request";
    private static final String ACTION_UPDATE_REQUEST = "update_request";
    private static final String ACTION_REMOVE_REQUEST = "remove_request";
    private static final String ACTION_PAUSE_QUEUE = "pause_queue";
    private static final String ACTION_REFRESH_SUBSCRIPTION = "refresh_subscription";

    private static final String EXTRA_REQUEST = "request";
    private static final String EXTRA_REQUESTS = "requests";
    private static final String EXTRA_UPDATE_REQUEST_FIELDS = "update_request_fields";
    private static final String EXTRA_UPDATE_REQUESTS_FIELDS = "update_requests_fields";
    private static final String EXTRA_ACCOUNT_ID = "account_id" ;
    private static final String EXTRA_QUEUE_PAUSED = "queue_paused";
    private static final String EXTRA_QUEUE_NAME = "queue_name";
    private static final String EXTRA_QUEUE_NAMES = "queue_names";
    private static final String EXTRA_STATE = "state";
    private static final String EXTRA_STATES = "states";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_IDS = "ids";

    /**
     * The recorder is fetched lazily by the helper and directly by the evaluator. getUploadQueues
     * is called at the start of each evaluation for the current account. getCurrentAccountId
     * decides which tasks survive and which account is evaluated. The authority builds every
     * content URI, and the client is used only for quota refresh.
     */
    public abstract MixtapeMetricRecorder getMixtapeMetricsRecorder();
    public abstract Set<UploadQueue> getUploadQueues(String accountId);
    public abstract String getUploadProviderAuthority();
    public abstract String getCurrentAccountId();
    public abstract AmazonCloudDriveExtended getAmazonCloudDriveExtendedClient(String str);

    static {
        KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    }
    /**
     * Callback sink handed to each UploadTask. The running, cancelled and complete callbacks keep
     * every task in exactly one of the three state sets and wake the waiters. The success,
     * progress and sidelined callbacks only forward to mUploadRequestObserver.
     */
    private final class UploadTaskListener implements UploadTask.Listener {
        /**
         * Removing the task from COMPLETED as well as PENDING keeps the sets disjoint, so a task
         * that reports running is never counted as done by a waiter.
         */
        public final void onRunning(UploadTask task) {
            UploadService.this.mUploadTaskStatesLock.lock();
            try {
                ((Set) UploadService.this.mUploadTaskStates.get(UploadTaskState.PENDING)).remove(task);
                ((Set) UploadService.this.mUploadTaskStates.get(UploadTaskState.RUNNING)).add(task);
                ((Set) UploadService.this.mUploadTaskStates.get(UploadTaskState.COMPLETED)).remove(task);
                UploadService.this.mUploadTaskStatesModified.signalAll();
            } finally {
                UploadService.this.mUploadTaskStatesLock.unlock();
            }
        }

        /**
         * A cancelled task counts as completed for the waiters in cancelAndAwaitTasks and the
         * evaluator, so cancellations release their waits exactly as normal completions do.
         */
        public final void onCancelled(UploadTask task) {
            UploadService.this.mUploadTaskStatesLock.lock();
            try {
                ((Set) UploadService.this.mUploadTaskStates.get(UploadTaskState.PENDING)).remove(task);
                ((Set) UploadService.this.mUploadTaskStates.get(UploadTaskState.RUNNING)).remove(task);
                ((Set) UploadService.this.mUploadTaskStates.get(UploadTaskState.COMPLETED)).add(task);
                UploadService.this.mUploadTaskStatesModified.signalAll();
            } finally {
                UploadService.this.mUploadTaskStatesLock.unlock();
            }
            // Called after the lock is released, so the observer never runs while the state lock
            // is held; the cancelled request is reported as queued again.
            UploadService.this.mUploadRequestObserver.onQueued(task.mUploadRequest);
        }

        public final void onSuccess(UploadTask task, NodeExtended node) {
            UploadService.this.mUploadRequestObserver.onUploadCompleted(task.mUploadRequest, node);
        }

        public final void onProgress(UploadTask task, long bytesUploaded, long bytesTotal) {
            UploadService.this.mUploadRequestObserver.onUploadProgressUpdate(task.mUploadRequest, bytesUploaded,
                    bytesTotal);
        }

        /**
         * Notifies the per-account count URI first so that anything watching request counts
         * re-queries, then tells the observer which error code sidelined the request.
         */
        public final void onSidelined(UploadTask task, UploadErrorCode errorCode) {
            UploadService.this.getContentResolver().notifyChange(UploadContract.Request.getCountUri(
                    UploadService.this.getUploadProviderAuthority(), task.mUploadRequest.mAccountId), null);
            UploadService.this.mUploadRequestObserver.onUploadSidelined(task.mUploadRequest, errorCode);

        }

        public final void onComplete(UploadTask task) {
            UploadService.this.mUploadTaskStatesLock.lock();
            try {
                ((Set) UploadService.this.mUploadTaskStates.get(UploadTaskState.PENDING)).remove(task);
                ((Set) UploadService.this.mUploadTaskStates.get(UploadTaskState.RUNNING)).remove(task);
                ((Set) UploadService.this.mUploadTaskStates.get(UploadTaskState.COMPLETED)).add(task);
                UploadService.this.mUploadTaskStatesModified.signalAll();
            } finally {
                UploadService.this.mUploadTaskStatesLock.unlock();
            }
        }

        /**
         * Sends an action-less start intent to this service, which onStartCommand routes into a
         * new evaluation pass.
         */
        public final void onRequestReevaluate() {
            UploadService.this.requestReevaluate(UploadService.this);
        }
    }

    /**
     * Listeners live in the observer built in onCreate, so this must not be called before the
     * service has been created.
     */
    public final void addOnUploadStateChangeListener(OnUploadRequestStateChangeListener listener) {
        this.mUploadRequestObserver.mUIListeners.add(listener);
    }

    public final void removeOnUploadStateChangeListener(OnUploadRequestStateChangeListener listener) {
        this.mUploadRequestObserver.mUIListeners.remove(listener);
    }

    /**
     * Blocks the caller until the callable has run on the evaluation thread. Because it goes
     * through scheduleOnEvaluator, it also cancels the current evaluator, and a checked failure
     * inside the callable surfaces as a RuntimeException wrapping the ExecutionException.
     */
    public final <T> T executeOnEvaluator(Callable<T> callable) throws InterruptedException {
        try {
            return scheduleOnEvaluator(callable).get();
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The callable is queued first and the current evaluator is cancelled second. With a single
     * evaluation thread, interrupting a pass that is waiting on uploads or sleeping through a
     * backoff lets the callable reach the thread sooner. Clearing the reference means the next
     * scheduleEvaluation finds nothing left to cancel.
     */
    private <T> Future<T> scheduleOnEvaluator(Callable<T> callable) {
        Future<T> future = this.mEvaluationHandlerExecutor.submit(callable);
        UploadEvaluatorTask oldTask = this.mUploadEvaluatorReference.getAndSet(null);
        if (oldTask != null) {
            oldTask.cancel(true);
        }
        return future;
    }

    /**
     * The intent carries no action, so it lands in handleEvaluateIntent. Going through
     * startService also registers a new start id for the pass.
     */
    public final void requestReevaluate(Context context) {
        startService(new Intent(context, getClass()));
    }

    /**
     * Default of no application blockers. A non-empty result cancels the running tasks of that
     * queue during evaluation and keeps the queue out of the upload run, with the names written to
     * the database as the queue's blockers.
     */
    public Set<String> getBlockers(UploadQueue queue, QueueBlockUtilities queueBlockUtilities) {
        return Collections.emptySet();
    }

    /**
     * Its result is merged first into every request's blocker set by getAllRequestBlockers, before
     * the quota check.
     */
    protected static Set<String> getRequestBlockers() {
        return Collections.emptySet();
    }

    /**
     * Reaches UploadProviderHelper through the ServiceAdapter built in onCreate.
     */
    protected static long getThrottleTime() {
        return -1;
    }

    /**
     * The start id is recorded first and is released exactly once. Work handed off removes it when
     * its evaluation finishes or is cancelled, and a RuntimeException thrown here removes it
     * before rethrowing. An add request with nothing to submit removes it at once. Extras that are
     * missing or malformed throw IllegalArgumentException.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.mStartIds.add(startId);
        try {
            String action;
            // The system delivers a null intent when it recreates a sticky service, and that case
            // is treated as a plain evaluation request.
            if (intent == null) {
                action = ACTION_START_EVALUATION;
            } else {
                action = intent.getAction();
            }
            StringBuilder sb = new StringBuilder("Upload Service Intent received - action: ");
            sb.append(action);
            sb.append(", startId: ");
            sb.append(startId);
            // A reference comparison that works only because both the constant and a missing
            // action are null; any non-null action falls through to the equals checks below.
            if (ACTION_START_EVALUATION == action) {
                handleEvaluateIntent(startId);
            } else if (ACTION_REFRESH_SUBSCRIPTION.equals(action)) {
                if (intent.hasExtra(EXTRA_ACCOUNT_ID)) {
                    // Refresh only sets a preference flag on the request-handler thread. The quota
                    // fetch itself happens later, inside the evaluation that this callable
                    // schedules.
                    this.mRequestHandlerExecutor.submit(new RefreshSubscriptionCallable(startId, intent.getStringExtra(EXTRA_ACCOUNT_ID)));
                } else {
                    throw new IllegalArgumentException("Cannot find account_id in refresh subscription intent.");
                }
            } else {
                Collection<UploadRequest> uploadRequests;
                if (ACTION_ADD_REQUEST.equals(action)) {
                    if (intent.hasExtra(EXTRA_REQUEST)) {
                        // When both the single and the list extra are present, the single request
                        // wins and the list is ignored.
                        uploadRequests = Collections.singleton((UploadRequest) intent.getParcelableExtra(EXTRA_REQUEST));
                    } else if (intent.hasExtra(EXTRA_REQUESTS)) {
                        uploadRequests = intent.getParcelableArrayListExtra(EXTRA_REQUESTS);
                    } else {
                        throw new IllegalArgumentException("Cannot find requests in add request intent.");
                    }
                    // The account of the first request is used for the count notification.
                    // AddRequestsCallable rejects a batch if any later request names a different
                    // account. A null or empty list, or a first request with no account, schedules
                    // nothing and releases the start id at once.
                    if (uploadRequests != null && !uploadRequests.isEmpty()) {
                        String accountId = uploadRequests.iterator().next().mAccountId;
                        if (accountId != null) {
                            this.mRequestHandlerExecutor.submit(new AddRequestsCallable(startId, uploadRequests, accountId));
                        } else {
                            this.mStartIds.remove(startId);
                        }
                    } else {
                        this.mStartIds.remove(startId);
                    }
                } else {
                    Collection<UpdateUploadRequestFields> updateUploadRequestFields;
                    if (ACTION_UPDATE_REQUEST.equals(action)) {
                        if (intent.hasExtra(EXTRA_UPDATE_REQUEST_FIELDS)) {
                            updateUploadRequestFields = Collections.singleton((UpdateUploadRequestFields) intent.getParcelableExtra(EXTRA_UPDATE_REQUEST_FIELDS));
                        } else if (intent.hasExtra(EXTRA_UPDATE_REQUESTS_FIELDS)) {
                            updateUploadRequestFields = intent.getParcelableArrayListExtra(EXTRA_UPDATE_REQUESTS_FIELDS);
                        } else {
                            throw new IllegalArgumentException("Cannot find update_request_fields in update request intent.");
                        }
                        // Updates and removals go through scheduleOnEvaluator, so they cancel the
                        // current evaluation and run serially with later passes on the evaluation
                        // thread. Adds, pauses and refreshes use the request-handler thread and
                        // interrupt nothing until their own scheduleEvaluation runs.
                        scheduleOnEvaluator(new UpdateRequestsCallable(startId, updateUploadRequestFields));
                    } else {
                        if (ACTION_REMOVE_REQUEST.equals(action)) {
                            if (intent.hasExtra(EXTRA_ACCOUNT_ID)) {
                                Collection<Integer> ids;
                                // Queue-based removal takes precedence. If the intent carries both
                                // queue names and ids, the ids are ignored.
                                if (intent.hasExtra(EXTRA_QUEUE_NAME) || intent.hasExtra(EXTRA_QUEUE_NAMES)) {
                                    handleRemoveRequestFromQueuesIntent(intent, startId);
                                } else if (intent.hasExtra(EXTRA_ID) || intent.hasExtra(EXTRA_IDS)) {
                                    if (intent.hasExtra(EXTRA_ACCOUNT_ID)) {
                                        String accountId = intent.getStringExtra(EXTRA_ACCOUNT_ID);
                                        if (intent.hasExtra(EXTRA_ID)) {
                                            ids = Collections.singleton(intent.getIntExtra(EXTRA_ID, -1));
                                        } else if (intent.hasExtra(EXTRA_IDS)) {
                                            ids = intent.getIntegerArrayListExtra(EXTRA_IDS);
                                        } else {
                                            throw new IllegalArgumentException("Cannot find ids in remove request intent.");
                                        }
                                        scheduleOnEvaluator(new RemoveRequestIdsCallable(startId, accountId, ids));
                                    } else {
                                        throw new IllegalArgumentException("Cannot find account_id in remove request intent.");
                                    }
                                } else {
                                    throw new IllegalArgumentException("Cannot find applicable extras in remove request intent.");
                                }
                            } else {
                                throw new IllegalArgumentException("Cannot find account_id in remove request intent.");
                            }
                        } else if (!ACTION_PAUSE_QUEUE.equals(action)) {
                            String str = TAG;
                            StringBuilder sb2 = new StringBuilder("Received intent with an unknown action: ");
                            sb2.append(action);
                            Log.w(str, sb2.toString());
                            handleEvaluateIntent(startId);
                        } else if (intent.hasExtra(EXTRA_ACCOUNT_ID)) {
                            if (intent.hasExtra(EXTRA_QUEUE_PAUSED)) {
                                String accountId = intent.getStringExtra(EXTRA_ACCOUNT_ID);
                                // The false default is never used here, because hasExtra was
                                // checked first.
                                boolean pauseQueue = intent.getBooleanExtra(EXTRA_QUEUE_PAUSED, false);
                                Collection<String> queueNames;
                                if (intent.hasExtra(EXTRA_QUEUE_NAME)) {
                                    queueNames = Collections.singleton(intent.getStringExtra(EXTRA_QUEUE_NAME));
                                } else if (intent.hasExtra(EXTRA_QUEUE_NAMES)) {
                                    queueNames = intent.getStringArrayListExtra(EXTRA_QUEUE_NAMES);
                                } else {
                                    throw new IllegalArgumentException("Cannot find queue_names in pause queue intent.");
                                }
                                this.mRequestHandlerExecutor.submit(new PauseQueuesCallable(startId, accountId, queueNames, pauseQueue));
                            } else {
                                throw new IllegalArgumentException("Cannot find queue_paused in set queue paused intent.");
                            }
                        } else {
                            throw new IllegalArgumentException("Cannot find account_id in set queue paused intent.");
                        }
                    }
                }
            }
            // START_STICKY asks the system to recreate the service after it is killed, which later
            // arrives as the null-intent case above.
            return START_STICKY;
        } catch (RuntimeException e) {
            this.mStartIds.remove(startId);
            throw e;
        }
    }

    public void onCreate() {
        super.onCreate();
        // Registering a null receiver for the sticky battery broadcast returns the last broadcast
        // without registering anything, giving a one-time snapshot for BatteryState.
        BatteryState batteryState = BatteryState.getInstance();
        Intent batteryIntent = registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        if (batteryIntent != null && "android.intent.action.BATTERY_CHANGED".equals(batteryIntent.getAction())) {
            int status = batteryIntent.getIntExtra("status", -1);
            int level = batteryIntent.getIntExtra("level", -1);
            int scale = batteryIntent.getIntExtra("scale", -1);
            // The check skips missing extras and avoids division by zero. Integer division
            // truncates: level 45 with scale 200 gives 4500 / 200 = 22 percent.
            if (level != -1 && scale > 0) {
                batteryState.mBatteryPercent = Optional.of((level * 100) / scale);
            }
            // Status values 2 and 5 count as charging. A missing status reads as -1 and is stored
            // as not charging.
            batteryState.mIsCharging = Optional.of(status == 2 || status == 5);
        }
        // isPowerSaveMode exists from API 21, so on older releases the power-save field is left
        // unset.
        if (Build.VERSION.SDK_INT >= 21) {
            PowerManager powerManager = (PowerManager) getSystemService("power");
            if (powerManager != null) {
                batteryState.mIsPowerSaveMode = Optional.of(powerManager.isPowerSaveMode());
            }
        }
        // The three sets are created under the lock like every other access, and LinkedHashSet
        // keeps iteration in insertion order.
        this.mUploadTaskStatesLock.lock();
        try {
            this.mUploadTaskStates = new HashMap();
            this.mUploadTaskStates.put(UploadTaskState.PENDING, new LinkedHashSet<UploadTask>());
            this.mUploadTaskStates.put(UploadTaskState.RUNNING, new LinkedHashSet<UploadTask>());
            this.mUploadTaskStates.put(UploadTaskState.COMPLETED, new LinkedHashSet<UploadTask>());
        } finally {
            this.mUploadTaskStatesLock.unlock();
        }
        BlockingQueue<Runnable> evaluationHandlerExecutorQueue = new LinkedBlockingQueue<>();
        // One evaluation thread serialises every evaluator pass and every scheduleOnEvaluator
        // callable. That is why the resets of COMPLETED by different waiters cannot interleave.
        this.mEvaluationHandlerExecutor = new ThreadPoolExecutor(1, 1, 15, KEEP_ALIVE_TIME_UNIT, evaluationHandlerExecutorQueue, new NamedThreadFactory("UploadEvaluationHandler", 4));
        this.mRequestHandlerExecutor = new ThreadPoolExecutor(1, 1, 15, KEEP_ALIVE_TIME_UNIT, new LinkedBlockingQueue(), new NamedThreadFactory("UploadRequestHandler", 3));
        BlockingQueue<Runnable> uploadTaskExecutorQueue = new LinkedBlockingQueue<>();
        // Five threads bound how many uploads run at once. Tasks beyond five wait in the FIFO
        // queue in the order processUploadRequestsForQueues submits them.
        this.mUploadTaskExecutor = new ThreadPoolExecutor(5, 5, 15, KEEP_ALIVE_TIME_UNIT, uploadTaskExecutorQueue, new NamedThreadFactory("UploadTaskExecutor", 3));
        // The adapter forwards client and throttle-time lookups to this service. The recorder is
        // wrapped in a Lazy whose instantiateItem calls getMixtapeMetricsRecorder, so the helper
        // does not fetch it during construction.
        this.mUploadProviderHelper = new UploadProviderHelper(this, getUploadProviderAuthority(), new UploadProviderHelper.ServiceAdapter() {
            public final AmazonCloudDriveExtended getAmazonCloudDriveExtendedClient(String accountId) {
                return UploadService.this.getAmazonCloudDriveExtendedClient(accountId);
            }

            public final long getThrottleTime() {
                return UploadService.getThrottleTime();
            }
        }, new Lazy<MixtapeMetricRecorder>() {
            public final MixtapeMetricRecorder instantiateItem() {
                return UploadService.this.getMixtapeMetricsRecorder();
            }
        });
        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread for a service. notifyStateChange and the observer post their work there.
        this.mHandler = new Handler();
        this.mUploadRequestObserver = new UploadRequestObserver(this.mHandler);
        this.mServiceActiveTimer.start();
    }

    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts running workers and drops queued work. That reaches the
        // evaluator's checkIfInterrupted and awaits, and any upload still on the pool.
        this.mEvaluationHandlerExecutor.shutdownNow();
        this.mRequestHandlerExecutor.shutdownNow();
        this.mUploadTaskExecutor.shutdownNow();
        getMixtapeMetricsRecorder().addMetric(this.mServiceActiveTimer.finished());
    }

    /**
     * Each bind returns a new binder whose only content is a reference to this instance, for
     * callers in the same process.
     */
    public IBinder onBind(Intent intent) {
        return new UploadBinder();
    }

    /**
     * Uses the list extra, so every request in the list must share one account or the add callable
     * rejects the whole batch.
     */
    public static Intent newAddUploadRequestsIntent(Context context, Class<? extends UploadService> clazz,
            ArrayList<UploadRequest> requests) {
        Intent intent = new Intent(context, clazz);
        intent.setAction(ACTION_ADD_REQUEST);
        intent.putExtra(EXTRA_REQUESTS, requests);
        return intent;
    }

    /**
     * Sends a single field set through the singular extra. onStartCommand wraps it in a
     * one-element collection.
     */
    public static Intent newUpdateUploadRequestIntent(Context context, Class<? extends UploadService> clazz,
            UpdateUploadRequestFields updateUploadRequestFields) {
        Intent intent = new Intent(context, clazz);
        intent.setAction(ACTION_UPDATE_REQUEST);
        intent.putExtra(EXTRA_UPDATE_REQUEST_FIELDS, updateUploadRequestFields);
        return intent;
    }

    private void handleEvaluateIntent(int startId) {
        scheduleEvaluation(startId);
    }

    /**
     * Both the queue and state extras are required, with singular forms taking precedence. State
     * names go through valueOf, so an unknown name throws IllegalArgumentException inside
     * onStartCommand, which releases the start id. Duplicate names collapse in the LinkedHashSet,
     * so states "QUEUED", "QUEUED", "BLOCKED" become {QUEUED, BLOCKED}.
     */
    private void handleRemoveRequestFromQueuesIntent(Intent intent, int startId) {
        String accountId = intent.getStringExtra(EXTRA_ACCOUNT_ID);
        Collection<String> queueNames;
        if (intent.hasExtra(EXTRA_QUEUE_NAME)) {
            queueNames = Collections.singleton(
                    intent.getStringExtra(EXTRA_QUEUE_NAME));
        } else if (intent.hasExtra(EXTRA_QUEUE_NAMES)) {
            queueNames = intent.getStringArrayListExtra(EXTRA_QUEUE_NAMES);
        } else {
            throw new IllegalArgumentException("Cannot find queue_name in remove request from queues intent.");
        }
        Collection<String> stateStrings;
        if (intent.hasExtra(EXTRA_STATE)) {
            stateStrings = Collections.singleton(intent.getStringExtra(EXTRA_STATE));
        } else if (intent.hasExtra(EXTRA_STATES)) {
            stateStrings = intent.getStringArrayListExtra(EXTRA_STATES);
        } else {
            throw new IllegalArgumentException("Cannot find state in remove request from queues intent.");
        }
        Collection<UploadRequest.State> states = new LinkedHashSet<>();
        for (String stateString : stateStrings) {
            states.add(UploadRequest.State.valueOf(stateString));
        }
        scheduleOnEvaluator(
                new RemoveRequestsFromQueuesCallable(startId, accountId, queueNames, states));
    }

    /**
     * Works in two phases under the lock. The first cancels matching pending and running tasks,
     * but only when accountId is the current account; otherwise it returns an empty set without
     * touching anything. The second waits until COMPLETED holds every cancelled task; await
     * releases the lock so the task callbacks can move tasks. Example: cancel A and B, A completes
     * and COMPLETED is {A} so the wait continues, B completes and COMPLETED is {A, B} so the loop
     * exits.
     */
    private Set<UploadTask> cancelAndAwaitTasks(String accountId, TaskMatcher taskMatcher) throws InterruptedException {
        Set<UploadTask> cancelledTasks = new LinkedHashSet<>();
        this.mUploadTaskStatesLock.lock();
        try {
            String currentAccountId = getCurrentAccountId();
            if (!accountId.equals(currentAccountId)) {
                return cancelledTasks;
            }
            cancelledTasks.addAll(cancelMatchingTasks(this.mUploadTaskStates.get(UploadTaskState.PENDING), taskMatcher));
            cancelledTasks.addAll(cancelMatchingTasks(this.mUploadTaskStates.get(UploadTaskState.RUNNING), taskMatcher));
        } finally {
            this.mUploadTaskStatesLock.unlock();
        }
        this.mUploadTaskStatesLock.lock();
        try {
            while (!this.mUploadTaskStates.get(UploadTaskState.COMPLETED).containsAll(cancelledTasks)) {
                ThreadUtil.checkIfInterrupted();
                this.mUploadTaskStatesModified.await();
            }
            // Resetting COMPLETED also drops tasks that other work added. That is acceptable
            // because every waiter on this set runs on the single evaluation thread, so no other
            // wait is in progress at this point.
            this.mUploadTaskStates.put(UploadTaskState.COMPLETED, new LinkedHashSet<UploadTask>());
        } finally {
            this.mUploadTaskStatesLock.unlock();
        }
        return cancelledTasks;
    }

    /**
     * The caller must hold the state lock. cancel(true) may interrupt a task that is already
     * running. A task only counts as done once its listener moves it into COMPLETED, not when
     * cancel returns.
     */
    private static Set<UploadTask> cancelMatchingTasks(Collection<UploadTask> tasks, TaskMatcher taskMatcher) {
        Set<UploadTask> cancelledTasks = new LinkedHashSet<>();
        for (UploadTask task : tasks) {
            if (taskMatcher.matches(task)) {
                task.cancel(true);
                cancelledTasks.add(task);
            }
        }
        return cancelledTasks;
    }

    private interface TaskMatcher {
        boolean matches(UploadTask uploadTask);
    }

    /**
     * Both conditions must hold. With queues {"photos"} and states {BLOCKED}, a task whose request
     * is in "photos" but is QUEUED does not match. The state is read from the task's in-memory
     * request, not re-read from the provider.
     */
    private final class QueueMatcher implements TaskMatcher {
        private final Set<String> mQueueNames;
        private final Set<UploadRequest.State> mRequestStates;

        QueueMatcher(Collection<String> queueNames,
                     Collection<UploadRequest.State> requestStates) {
            this.mQueueNames = new LinkedHashSet<>(queueNames);
            this.mRequestStates = new LinkedHashSet<>(requestStates);
        }

        public final boolean matches(UploadTask task) {
            return mQueueNames.contains(task.mUploadRequest.mQueue) &&
                    mRequestStates.contains(task.mUploadRequest.mState);
        }
    }

    /**
     * Matches on the request id held by the task, so every task started for one of the given ids
     * is cancelled, whatever its queue or state.
     */
    private final class IdMatcher implements TaskMatcher {
        private final Set<Integer> mIds;

        IdMatcher(Collection<Integer> requestIds) {
            this.mIds = new LinkedHashSet<>(requestIds);
        }

        public final boolean matches(UploadTask task) {
            return mIds.contains(task.mUploadRequest.mId);
        }
    }

    private enum UploadTaskState {
        PENDING,
        RUNNING,
        COMPLETED
    }

    /**
     * Runs on the request-handler thread. It converts every request into provider operations and
     * applies them in one batch, records the UploadRequested metric, and notifies the count URI.
     * Its start id passes to the evaluation scheduled in the outer finally, whether or not the
     * insert succeeded.
     */
    private final class AddRequestsCallable implements Callable {
        private final int mStartId;
        private final Collection<UploadRequest> mUploadRequests;
        private final String mAccountId;

        public final Object call() throws Exception {
            return doCall();
        }

        public AddRequestsCallable(int startId, Collection<UploadRequest> uploadRequests, String accountId) {
            this.mStartId = startId;
            this.mUploadRequests = uploadRequests;
            this.mAccountId = accountId;
        }

        private Void doCall() throws Exception {
            try {
                UploadProviderHelper uploadProviderHelper = UploadService.this.mUploadProviderHelper;
                Collection<UploadRequest> requests = this.mUploadRequests;
                MixtapeMetric.Event uploadRequestedEvent = new MixtapeMetric.Event("UploadRequested");
                try {
                    if (requests.isEmpty()) {
                        uploadRequestedEvent.mCount = 0;
                    } else {
                        String accountId = requests.iterator().next().mAccountId;
                        ArrayList<ContentProviderOperation> operations = new ArrayList<>(requests.size() * 3);
                        for (UploadRequest uploadRequest : requests) {
                            // The account check runs for every request before applyBatch. For
                            // accounts "a", "a", "b" the third request throws, so nothing at all
                            // is written.
                            if (accountId.equals(uploadRequest.mAccountId)) {
                                operations.addAll(uploadRequest.getWriteOperations(
                                        uploadProviderHelper.mUploadProviderAuthority));
                            } else {
                                throw new IllegalArgumentException(
                                        "Cannot perform bulk insert for requests with different accountIds.");
                            }
                        }
                        uploadRequestedEvent.mCount = requests.size();
                        uploadProviderHelper.mContext.getContentResolver()
                                .applyBatch(uploadProviderHelper.mUploadProviderAuthority, operations);
                    }
                } finally {
                    // The metric is recorded even when the batch throws, with count 0 for an empty
                    // collection and the request count once the loop has passed.
                    uploadProviderHelper.mMetricRecorder.get().addMetric(uploadRequestedEvent);
                }
                // Reached only when the insert succeeded, so request-count watchers re-query after
                // new rows exist.
                UploadService.this.getContentResolver().notifyChange(UploadContract.Request.getCountUri(
                        UploadService.this.getUploadProviderAuthority(), this.mAccountId), null);
            } catch (Exception exception) {
                Log.e(TAG, "Encountered exception while adding upload requests.", exception);
                throw exception;
            } finally {
                UploadService.this.scheduleEvaluation(this.mStartId);
            }
            return null;
        }
    }

    /**
     * The constructor runs on the onStartCommand thread. A field set with a null account, or with
     * an account that differs from the previous one, throws there, so onStartCommand's catch
     * releases the start id. For accounts "a", "a", "b" the third element throws. Each id is
     * collected so that the running tasks for those ids can be cancelled before the rows change.
     */
    private final class UpdateRequestsCallable implements Callable {
        private final Integer mStartId;
        private final Set<Integer> mRequestsToUpdate;
        private final Set<UpdateUploadRequestFields> mUpdateUploadRequestsFields;
        private final String mAccountId;

        public final Object call() throws Exception {
            return doCall();
        }

        public UpdateRequestsCallable(Integer startId, Collection<UpdateUploadRequestFields> updateUploadRequestsFields) {
            this.mRequestsToUpdate = new LinkedHashSet<>();
            this.mUpdateUploadRequestsFields = new LinkedHashSet<>();
            this.mStartId = startId;
            String previousAccountId = null;
            for (UpdateUploadRequestFields updateRequestFields : updateUploadRequestsFields) {
                if (updateRequestFields.mAccountId == null || (previousAccountId != null && !previousAccountId.equals(updateRequestFields.mAccountId))) {
                    throw new IllegalArgumentException("Account Id must match for each UpdateUploadRequestFields object within a batch.");
                } else {
                    previousAccountId = updateRequestFields.mAccountId;
                    this.mUpdateUploadRequestsFields.add(updateRequestFields);
                    this.mRequestsToUpdate.add(updateRequestFields.mUploadRequestId);
                }
            }
            this.mAccountId = previousAccountId;
        }

        private Void doCall() throws Exception {
            try {
                // Cancels and waits for any task working on these ids before the rows are read and
                // rewritten, so the updated rows are written only after those tasks have reported
                // completion.
                cancelAndAwaitTasks(this.mAccountId, new IdMatcher(this.mRequestsToUpdate));
                UploadProviderHelper uploadProviderHelper = UploadService.this.mUploadProviderHelper;
                Collection<UpdateUploadRequestFields> requests = this.mUpdateUploadRequestsFields;
                try {
                    for (UpdateUploadRequestFields updateRequestField : requests) {
                        ThreadUtil.checkIfInterrupted();
                        UploadRequest request = uploadProviderHelper.getUploadRequestById(updateRequestField.mAccountId, updateRequestField.mUploadRequestId);
                        ThreadUtil.checkIfInterrupted();
                        // A missing id is logged and skipped, and the remaining updates still
                        // proceed.
                        if (request == null) {
                            Log.e(UploadProviderHelper.TAG, "Could not find UploadRequest with ID: " + updateRequestField.mUploadRequestId);
                        } else {
                            if (updateRequestField.mName.isPresent()) {
                                request.mName = updateRequestField.mName.get();
                            }
                            // Setting a state resets the blockers, the last error and the retry
                            // count. clearResumeState runs for every request that is found, even
                            // one whose only change is its name.
                            if (updateRequestField.mState.isPresent()) {
                                request.mState = updateRequestField.mState.get();
                                request.mBlockers = Collections.emptySet();
                                request.mLastError = null;
                                request.mRetryExceptions = 0;
                            }
                            request.clearResumeState();
                            uploadProviderHelper.writeUploadRequest(request);
                        }
                    }
                } catch (RemoteException e) {
                    Log.e(UploadProviderHelper.TAG, "Error while updating requests.", e);
                    throw new IllegalStateException(e);
                } catch (OperationApplicationException e2) {
                    Log.e(UploadProviderHelper.TAG, "Error while updating requests.", e2);
                    throw new IllegalStateException(e2);
                }
            } catch (Exception exception) {
                Log.e(TAG, "Encountered exception while updating upload requests.", exception);
                throw exception;
            } finally {
                // onStartCommand always passes a non-null boxed id. A null id falls back to
                // requestReevaluate, which starts evaluation through a fresh start command.
                if (this.mStartId != null) {
                    UploadService.this.scheduleEvaluation(this.mStartId);
                } else {
                    UploadService.this.requestReevaluate(UploadService.this);
                }
            }
            return null;
        }
    }

    /**
     * Cancels and awaits tasks for the ids, then deletes the request rows and their blocker rows
     * in one provider batch. Ids {7, 9} give "_id IN (?,?)" for the requests and "request_id IN
     * (?,?)" for the blockers, with the shared arguments ["7", "9"]. The count URI is notified
     * even when the id set is empty.
     */
    public final class RemoveRequestIdsCallable implements Callable {
        private final Integer mStartId;
        private final Set<Integer> mIds;
        private final String mAccountId;

        public final Object call() throws Exception {
            return doCall();
        }

        public RemoveRequestIdsCallable(Integer startId, String accountId, Collection<Integer> ids) {
            this.mIds = new LinkedHashSet<>();
            this.mStartId = startId;
            this.mAccountId = accountId;
            this.mIds.addAll(ids);
        }

        private Void doCall() throws Exception {
            try {
                UploadService.this.cancelAndAwaitTasks(this.mAccountId, new IdMatcher(this.mIds));
                UploadProviderHelper helper = UploadService.this.mUploadProviderHelper;
                String accountId = this.mAccountId;
                Collection<Integer> ids = this.mIds;
                // The null-account check comes after the cancel step. Removal from the provider
                // needs an account for its URIs, and a null account ends the call through the
                // outer catch and finally.
                if (accountId == null) {
                    throw new IllegalStateException("The accountId was null.");
                } else if (!ids.isEmpty()) {
                    ArrayList<ContentProviderOperation> operations = new ArrayList(2);
                    Uri requestWhereUri = UploadContract.Request.getContentUri(helper.mUploadProviderAuthority, accountId);
                    Uri requestBlockerWhereUri = UploadContract.RequestBlocker.getContentUri(helper.mUploadProviderAuthority, accountId);
                    StringBuilder requestWhereClause = new StringBuilder();
                    StringBuilder requestBlockerWhereClause = new StringBuilder();
                    // One argument array serves both deletes because the two clauses have the same
                    // number of placeholders in the same order.
                    String[] selectionArgs = new String[ids.size()];
                    requestWhereClause.append("_id IN (");
                    requestBlockerWhereClause.append("request_id IN (");
                    Iterator<Integer> iterator = ids.iterator();
                    int i = 0;
                    while (iterator.hasNext()) {
                        Integer id = iterator.next();
                        if (i > 0) {
                            requestWhereClause.append(',');
                            requestBlockerWhereClause.append(',');
                        }
                        requestWhereClause.append('?');
                        requestBlockerWhereClause.append('?');
                        selectionArgs[i] = id.toString();
                        i++;
                    }
                    requestWhereClause.append(')');
                    requestBlockerWhereClause.append(')');
                    String whereClause = requestWhereClause.toString();
                    operations.add(ContentProviderOperation.newDelete(requestWhereUri).withSelection(whereClause, selectionArgs).build());
                    operations.add(ContentProviderOperation.newDelete(requestBlockerWhereUri).withSelection(requestBlockerWhereClause.toString(), selectionArgs).build());
                    try {
                        helper.mContext.getContentResolver().applyBatch(helper.mUploadProviderAuthority, operations);
                    } catch (RemoteException e) {
                        Log.e(UploadProviderHelper.TAG, "Error while removing requests.", e);
                        throw new IllegalStateException(e);
                    } catch (OperationApplicationException e2) {
                        Log.e(UploadProviderHelper.TAG, "Error while removing requests.", e2);
                        throw new IllegalStateException(e2);
                    }
                }
                UploadService.this.getContentResolver().notifyChange(UploadContract.Request.getCountUri(UploadService.this.getUploadProviderAuthority(), this.mAccountId), null);
            } catch (Exception exception) {
                Log.e(TAG, "Encountered exception while removing upload requests.", exception);
                throw exception;
            } finally {
                if (this.mStartId != null) {
                    UploadService.this.scheduleEvaluation(this.mStartId);
                } else {
                    UploadService.this.requestReevaluate(UploadService.this);
                }
            }
            return null;
        }
    }

    /**
     * Deletes every request in the given queues whose state is in the given set, together with its
     * blockers, after cancelling matching tasks. For queues {"photos"} and states {QUEUED,
     * BLOCKED} the request clause is "queue IN (?) AND state IN (?,?)" with arguments ["photos",
     * "QUEUED", "BLOCKED"]. The blocker clause wraps the same filter in a subquery on
     * upload_requests.
     */
    private final class RemoveRequestsFromQueuesCallable implements Callable {
        private final Set<String> mQueueNames;
        private final Set<UploadRequest.State> mRequestStates;
        private final Integer mStartId;
        private final String mAccountId;

        public final Object call() throws Exception {
            return doCall();
        }

        public RemoveRequestsFromQueuesCallable(Integer startId, String accountId,
                                                Collection<String> queueNames,
                                                Collection<UploadRequest.State> requestStates) {
            this.mQueueNames = new LinkedHashSet();
            this.mRequestStates = new LinkedHashSet();
            this.mStartId = startId;
            this.mAccountId = accountId;
            this.mQueueNames.addAll(queueNames);
            this.mRequestStates.addAll(requestStates);
        }

        private Void doCall() throws Exception {
            try {
                UploadService.this.cancelAndAwaitTasks(this.mAccountId,
                        new QueueMatcher(this.mQueueNames, this.mRequestStates));
                UploadProviderHelper helper = UploadService.this.mUploadProviderHelper;
                String accountId = this.mAccountId;
                Collection<String> queueNames = this.mQueueNames;
                Collection<UploadRequest.State> requestStates = this.mRequestStates;
                if (accountId == null) {
                    throw new IllegalStateException("The accountId was null.");
                } else if (queueNames.size() != 0) {
                    ArrayList<ContentProviderOperation> operations = new ArrayList(2);
                    Uri requestWhereUri =
                            UploadContract.Request.getContentUri(helper.mUploadProviderAuthority, accountId);
                    Uri requestBlockerWhereUri =
                            UploadContract.RequestBlocker.getContentUri(helper.mUploadProviderAuthority, accountId);
                    StringBuilder requestWhereClause = new StringBuilder();
                    StringBuilder requestBlockerWhereClause = new StringBuilder();
                    // Queue names fill the array first and state names follow. j indexes the array
                    // across both loops, while i only decides where commas go in the state list.
                    String[] selectionArgs = new String[(queueNames.size() + requestStates.size())];
                    requestWhereClause.append("queue IN (");
                    requestBlockerWhereClause.append("request_id IN (").append("SELECT _id").append(" FROM ")
                            .append("upload_requests").append(" WHERE ").append("queue IN (");
                    Iterator<String> iterator = queueNames.iterator();
                    String name;
                    int i = 0;
                    int j = 0;
                    while (iterator.hasNext()) {
                        name = iterator.next();
                        if (j > 0) {
                            requestWhereClause.append(',');
                            requestBlockerWhereClause.append(',');
                        }
                        requestWhereClause.append('?');
                        requestBlockerWhereClause.append('?');
                        selectionArgs[j] = name;
                        j++;
                    }
                    requestWhereClause.append(')');
                    requestBlockerWhereClause.append(')');
                    requestWhereClause.append(" AND state IN (");
                    requestBlockerWhereClause.append(" AND ").append("state").append(" IN (");
                    for (UploadRequest.State requestState : requestStates) {
                        if (i > 0) {
                            requestWhereClause.append(',');
                            requestBlockerWhereClause.append(',');
                        }
                        requestWhereClause.append('?');
                        requestBlockerWhereClause.append('?');
                        selectionArgs[j] = requestState.name();
                        i++;
                        j++;
                    }
                    requestWhereClause.append(')');
                    // Two closing parentheses end both the state list and the request_id subquery.
                    requestBlockerWhereClause.append("))");
                    // The blocker delete is queued first because its subquery selects ids from
                    // upload_requests; once the request rows are gone it would match nothing.
                    operations.add(ContentProviderOperation.newDelete(requestBlockerWhereUri)
                            .withSelection(requestBlockerWhereClause.toString(), selectionArgs).build());
                    operations.add(ContentProviderOperation.newDelete(requestWhereUri)
                            .withSelection(requestWhereClause.toString(), selectionArgs).build());
                    try {
                        helper.mContext.getContentResolver()
                                .applyBatch(helper.mUploadProviderAuthority, operations);
                    } catch (RemoteException e) {
                        Log.e(UploadProviderHelper.TAG, "Error while removing requests.", e);
                        throw new IllegalStateException(e);
                    } catch (OperationApplicationException e2) {
                        Log.e(UploadProviderHelper.TAG, "Error while removing requests.", e2);
                        throw new IllegalStateException(e2);
                    }
                }
                UploadService.this.getContentResolver().notifyChange(UploadContract.Request.getCountUri(
                        UploadService.this.getUploadProviderAuthority(), this.mAccountId), null);
            } catch (Exception exception) {
                Log.e(TAG, "Encountered exception while removing upload requests from the " +
                        "specified queues.", exception);
                throw exception;
            } finally {
                if (this.mStartId != null) {
                    UploadService.this.scheduleEvaluation(this.mStartId);
                } else {
                    UploadService.this.requestReevaluate(UploadService.this);
                }
            }
            return null;
        }
    }

    /**
     * Runs on the request-handler thread and writes one boolean per queue under the pause key into
     * the account's preferences. getAllQueueBlockers reads the same key during evaluation and adds
     * PAUSED. apply updates the in-memory preferences immediately, so the evaluation scheduled in
     * the finally sees the change.
     */
    private final class PauseQueuesCallable implements Callable {
        private final int mStartId;
        private final Collection<String> mQueueNames;
        private final String mAccountId;
        private final boolean mPaused;

        public final Object call() throws Exception {
            return doCall();
        }

        public PauseQueuesCallable(int startId, String accountId,
                                   Collection<String> queueNames, boolean paused) {
            this.mStartId = startId;
            this.mAccountId = accountId;
            this.mQueueNames = queueNames;
            this.mPaused = paused;
        }

        private Void doCall() throws Exception {
            try {
                UploadProviderHelper helper = UploadService.this.mUploadProviderHelper;
                Collection<String> queueNames = this.mQueueNames;
                String accountId = this.mAccountId;
                boolean paused = this.mPaused;
                SharedPreferences.Editor preferenceEditor = helper.getSharedPreferences(accountId).edit();
                Iterator iterator = queueNames.iterator();
                while (iterator.hasNext()) {
                    preferenceEditor.putBoolean(UploadProviderHelper.getPausePreferenceKey((String) iterator.next()),
                            paused);
                }
                preferenceEditor.apply();
            } catch (Exception exception) {
                Log.e(TAG, "Encountered exception while pausing the specified queues.", exception);
                throw exception;
            } finally {
                UploadService.this.scheduleEvaluation(this.mStartId);
            }
            return null;
        }
    }

    /**
     * Only sets the REFRESH_SUBSCRIPTION flag in the account's preferences. The evaluation
     * scheduled in the finally fetches the quota when the flag is set and at least one queue is
     * unblocked.
     */
    private final class RefreshSubscriptionCallable implements Callable {
        private final int mStartId;
        private final String mAccountId;

        public final Object call() throws Exception {
            return doCall();
        }

        public RefreshSubscriptionCallable(int startId, String accountId) {
            this.mStartId = startId;
            this.mAccountId = accountId;
        }

        private Void doCall() throws Exception {
            try {
                SharedPreferences.Editor preferenceEditor = UploadService.this.mUploadProviderHelper.getSharedPreferences(this.mAccountId).edit();
                preferenceEditor.putBoolean("REFRESH_SUBSCRIPTION", true);
                preferenceEditor.apply();
            } catch (Exception exception) {
                Log.e(TAG, "Encountered exception while refreshing subscription information.", exception);
                throw exception;
            } finally {
                UploadService.this.scheduleEvaluation(this.mStartId);
            }
            return null;
        }
    }

    /**
     * The new task is queued before the old one is swapped out and cancelled. A superseded task
     * that has not started never runs doInBackground. One that is running is interrupted and
     * leaves through its interrupt checks. Three quick requests create T1, T2 and T3: T1 is
     * interrupted when T2 arrives, T2 is cancelled in the queue when T3 arrives, and only T3 runs
     * a full pass.
     */
    final void scheduleEvaluation(Integer startId) {
        UploadEvaluatorTask uploadEvaluatorTask = new UploadEvaluatorTask(startId);
        uploadEvaluatorTask.executeOnExecutor(this.mEvaluationHandlerExecutor, new Void[0]);
        UploadEvaluatorTask oldTask = this.mUploadEvaluatorReference.getAndSet(uploadEvaluatorTask);
        if (oldTask != null) {
            oldTask.cancel(true);
        }
    }

    /**
     * The constructor runs on the scheduling thread and snapshots the current account and the
     * network state, so one pass judges everything against the same conditions. mRetainedTasks
     * maps request ids to running tasks that keep going. mEnqueuedTasks holds every task this pass
     * waits on. mCancelledTasks holds the tasks it stops.
     */
    private final class UploadEvaluatorTask extends AsyncTask {
        private final String mCurrentAccount;
        private final Set<UploadTask> mCancelledTasks;
        private final Map<Integer, UploadTask> mRetainedTasks;
        private final int mStartId;
        private final Set<UploadTask> mEnqueuedTasks;
        private final NetworkState mNetworkState;
        private final BackoffCalculator mBackoffCalculator;
        private final QueueBlockUtilities mQueueBlockUtilities;

        public UploadEvaluatorTask(int startId) {
            this.mCancelledTasks = new LinkedHashSet<>();
            this.mRetainedTasks = new HashMap<>();
            this.mEnqueuedTasks = new LinkedHashSet<>();
            this.mStartId = startId;
            this.mCurrentAccount = getCurrentAccountId();
            this.mNetworkState = new NetworkState(UploadService.this.getApplicationContext());
            this.mBackoffCalculator = new BackoffCalculator(this.mNetworkState, UploadService.this.mUploadProviderHelper);
            this.mQueueBlockUtilities = new QueueBlockUtilities(this.mNetworkState);
        }

        /**
         * Thread.interrupted clears the interrupt flag, and isCancelled also covers cancellation,
         * so either signal ends the pass with InterruptedException.
         */
        private void checkIfInterrupted() throws InterruptedException {
            if (Thread.interrupted() || isCancelled()) {
                throw new InterruptedException();
            }
        }

        /**
         * Runs when the task is cancelled. It covers a task cancelled before doInBackground ever
         * started, whose start id would otherwise stay recorded.
         */
        protected final void onCancelled() {
            UploadService.this.mStartIds.remove(this.mStartId);
        }

        /**
         * A pass cancels every pending task and each running task that no longer qualifies, and
         * waits until those cancellations are complete. It then applies backoff, writes the
         * blockers for each queue, optionally refreshes the quota, and runs the requests of the
         * unblocked queues, waiting for all of them. Interruption or any exception ends the pass
         * quietly, and the start id is released in the finally.
         */
        protected final Object doInBackground(Object[] params) {
            try {
                notifyStateChange(1);
                // A null account or a null result from the subclass gives no queues. The pass
                // still cancels every task and waits for them to finish before it stops.
                Set<UploadQueue> uploadQueues = this.mCurrentAccount == null ? Collections.emptySet() : UploadService.this.getUploadQueues(this.mCurrentAccount);
                if (uploadQueues == null) {
                    uploadQueues = Collections.emptySet();
                }
                Map<String, UploadQueue> queuesByName = new LinkedHashMap(uploadQueues.size(), 1.0f);
                for (UploadQueue uploadQueue : uploadQueues) {
                    checkIfInterrupted();
                    queuesByName.put(uploadQueue.name, uploadQueue);
                }
                UploadService.this.mUploadTaskStatesLock.lock();
                try {
                    // Pending tasks are always cancelled because they will be resubmitted in the
                    // order of this pass. A running task is kept only if its account is current,
                    // its queue still exists with no blockers, and its request has no blockers.
                    for (UploadTask uploadTask : UploadService.this.mUploadTaskStates.get(UploadTaskState.PENDING)) {
                        checkIfInterrupted();
                        uploadTask.cancel(true);
                        this.mCancelledTasks.add(uploadTask);
                    }
                    for (UploadTask uploadTask : UploadService.this.mUploadTaskStates.get(UploadTaskState.RUNNING)) {
                        checkIfInterrupted();
                        UploadRequest uploadRequest = uploadTask.mUploadRequest;
                        if (!uploadRequest.mAccountId.equals(this.mCurrentAccount)) {
                            uploadTask.cancel(true);
                            this.mCancelledTasks.add(uploadTask);
                        } else {
                            UploadQueue queue = queuesByName.get(uploadRequest.mQueue);
                            checkIfInterrupted();
                            if (queue == null || !getAllQueueBlockers(queue).isEmpty()) {
                                uploadTask.cancel(true);
                                this.mCancelledTasks.add(uploadTask);
                            } else {
                                if (getAllRequestBlockers(uploadTask.mUploadRequest).isEmpty()) {
                                    // Retained tasks are not restarted.
                                    // processUploadRequestsForQueues only adds them to the set
                                    // this pass waits on.
                                    this.mRetainedTasks.put(uploadRequest.mId, uploadTask);
                                } else {
                                    uploadTask.cancel(true);
                                    this.mCancelledTasks.add(uploadTask);
                                }
                            }
                        }
                    }
                } finally {
                    UploadService.this.mUploadTaskStatesLock.unlock();
                }
                UploadService.this.mUploadTaskStatesLock.lock();
                try {
                    // The same wait-and-reset as in cancelAndAwaitTasks, so no task cancelled by
                    // this pass is still running when new tasks are started.
                    while (!UploadService.this.mUploadTaskStates.get(UploadTaskState.COMPLETED).containsAll(this.mCancelledTasks)) {
                        checkIfInterrupted();
                        UploadService.this.mUploadTaskStatesModified.await();
                    }
                    UploadService.this.mUploadTaskStates.put(UploadTaskState.COMPLETED, new LinkedHashSet<UploadTask>());
                } finally {
                    UploadService.this.mUploadTaskStatesLock.unlock();
                }
                if (this.mCurrentAccount == null) {
                    notifyStateChange(0);
                } else {
                    // A long backoff throws InterruptedException out of this call and ends the
                    // pass through the catch below, leaving the alarm to start the next one.
                    blockIfBackoffRequired(uploadQueues);
                    Set<UploadQueue> unblockedQueues = getUnblockedQueues(uploadQueues);
                    if (unblockedQueues.isEmpty()) {
                        notifyStateChange(0);
                    } else {
                        SharedPreferences preferences = UploadService.this.mUploadProviderHelper.getSharedPreferences(this.mCurrentAccount);
                        // The quota is fetched only when the flag is set and some queue is
                        // unblocked. A drive failure is logged and the pass carries on with the
                        // uploads.
                        if (preferences.getBoolean("REFRESH_SUBSCRIPTION", false)) {
                            try {
                                GetAccountQuotaResponse accountQuota = UploadService.this.getAmazonCloudDriveExtendedClient(this.mCurrentAccount)
                                        .getAccountQuota(new GetAccountQuotaRequest());
                                UploadService.this.mUploadProviderHelper.refreshSubscription(this.mCurrentAccount, accountQuota);
                            } catch (CloudDriveException e) {
                                Log.e(TAG, "Encountered exception while refreshing subscription information.", e);
                            }
                        }
                        executeUnblockedUploadTasks(orderQueuesByPriority(unblockedQueues));
                        notifyStateChange(0);
                    }
                }
                return null;
            } catch (InterruptedException e) {
                return null;
            } catch (Exception e2) {
                Log.e(TAG, "Encountered an exception while evaluating state.", e2);
                return null;
            } finally {
                UploadService.this.mStartIds.remove(this.mStartId);
            }
        }

        /**
         * Asks the backoff calculator for a delay suited to the connection: 3600000 ms (one hour)
         * is passed on metered or non-Wi-Fi, non-Ethernet links and 900000 ms (fifteen minutes) on
         * other connected links. With no connection the delay stays 0 and the method returns. A
         * positive delay is committed synchronously as last_back_off and logged as a BACK_OFF
         * event.
         */
        private void blockIfBackoffRequired(Set<UploadQueue> uploadQueues) throws InterruptedException {
            checkIfInterrupted();
            BackoffCalculator backoffCalculator = this.mBackoffCalculator;
            long backOffMillis = 0L;
            backoffCalculator.mAccountId = this.mCurrentAccount;
            backoffCalculator.mLogUri = UploadContract.LogEntry.getContentUri(
                    backoffCalculator.mUploadProviderHelper.mUploadProviderAuthority, this.mCurrentAccount);
            // Metered and mobile connections use a longer backoff window than Wi-Fi or Ethernet
            if (backoffCalculator.mNetworkState.isMetered) {
                backOffMillis = backoffCalculator.getBackoff(3600000L, 5);
            } else if (backoffCalculator.mNetworkState.isConnected && !backoffCalculator.mNetworkState.isEthernet
                    && !backoffCalculator.mNetworkState.isWifi) {
                backOffMillis = backoffCalculator.getBackoff(3600000L, 5);
            } else if (backoffCalculator.mNetworkState.isConnected) {
                backOffMillis = backoffCalculator.getBackoff(900000L, 8);
            }
            if (backOffMillis > 0L) {
                SharedPreferences.Editor editor = backoffCalculator.mUploadProviderHelper
                        .getSharedPreferences(backoffCalculator.mAccountId).edit();
                editor.putLong("last_back_off", backOffMillis);
                editor.commit();
                backoffCalculator.mUploadProviderHelper.logEvent(backoffCalculator.mAccountId, -1,
                        UploadEventCode.BACK_OFF, null, null);
            }

            if (backOffMillis == 0L) {
                return;
            }

            long thirtySeconds = TimeUnit.SECONDS.toMillis(30L);

            // The threshold is 30000 ms. For 45000 ms every queue gets the BACK_OFF blocker
            // written to the database. For 20000 ms the queues get UploadQueue.NO_BLOCKERS, which
            // is written only if it is non-empty.
            Set<String> blockers = (backOffMillis > thirtySeconds)
                    ? Collections.singleton(MixtapeBlockers.QueueBlockers.BACK_OFF.name())
                    : UploadQueue.NO_BLOCKERS;

            if (!blockers.isEmpty()) {
                Set<UploadQueue> blockedQueues = new LinkedHashSet<UploadQueue>();
                for (UploadQueue uploadQueue : uploadQueues) {
                    blockedQueues.add(new UploadQueue(uploadQueue, blockers));
                }
                UploadService.this.mUploadProviderHelper.updateDatabaseQueues(mCurrentAccount, blockedQueues);
            }

            if (backOffMillis > thirtySeconds) {
                UploadService.this.getMixtapeMetricsRecorder()
                        .addMetric(new MixtapeMetric.Event("LongBackoff"));
                Context context = UploadService.this.getApplicationContext();
                // The intent has no action, so the alarm starts an evaluation. FLAG_CANCEL_CURRENT
                // cancels an earlier pending intent for the same service intent, so an older alarm
                // does not fire alongside this one. RTC fires by wall-clock time without waking
                // the device.
                PendingIntent pendingIntent = PendingIntent.getService(context, -1,
                        new Intent(context, UploadService.this.getClass()),
                        PendingIntent.FLAG_CANCEL_CURRENT);
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                        .set(AlarmManager.RTC, System.currentTimeMillis() + backOffMillis, pendingIntent);
                // Reuses the interrupt exit, so doInBackground returns quietly and releases the
                // start id. The 45000 ms example resumes when the alarm fires.
                throw new InterruptedException();
            } else {
                UploadService.this.getMixtapeMetricsRecorder()
                        .addMetric(new MixtapeMetric.Event("ShortBackoff"));
                // A short delay blocks the evaluation thread in place. A newer scheduleEvaluation
                // or scheduleOnEvaluator interrupts this sleep and ends the pass.
                Thread.sleep(backOffMillis);
            }
        }

        /**
         * Computes every queue's blockers, writes all queues back with their current blockers, so
         * an unblocked queue is written with an empty set, and returns those with none, in input
         * order. An empty input returns before any database write. The evaluation timer is
         * recorded on every exit.
         */
        private Set<UploadQueue> getUnblockedQueues(Set<UploadQueue> uploadQueues) throws InterruptedException {
            MixtapeMetric.Timer uploadStateEvaluationTimer = new MixtapeMetric.Timer(
                    "UploadStateEvaluation").start();
            try {
                Set<UploadQueue> unblockedQueues = new LinkedHashSet<>();
                if (uploadQueues.isEmpty()) {
                    return unblockedQueues;
                }
                Set<UploadQueue> updatedQueues = new LinkedHashSet<>();
                for (UploadQueue uploadQueue : uploadQueues) {
                    checkIfInterrupted();
                    Set<String> allBlockers = getAllQueueBlockers(uploadQueue);
                    updatedQueues.add(new UploadQueue(uploadQueue, allBlockers));
                    if (allBlockers.isEmpty()) {
                        unblockedQueues.add(uploadQueue);
                    }
                }
                UploadService.this.mUploadProviderHelper.updateDatabaseQueues(this.mCurrentAccount, updatedQueues);
                return unblockedQueues;
            } finally {
                UploadService.this.getMixtapeMetricsRecorder().addMetric(uploadStateEvaluationTimer.finished());
            }
        }

        /**
         * A TreeMap keyed by priority iterates in ascending order, so lower numbers run first.
         * Queues A(2), B(1), C(2) give {1: [B], 2: [A, C]}. The put after the get stores the same
         * list again, which is harmless.
         */
        private TreeMap<Integer, ArrayList<UploadQueue>> orderQueuesByPriority(Set<UploadQueue> uploadQueues) throws InterruptedException {
            TreeMap<Integer, ArrayList<UploadQueue>> queuePriorityToId = new TreeMap<>();
            for (UploadQueue queue : uploadQueues) {
                checkIfInterrupted();
                ArrayList<UploadQueue> uploadQueueList = queuePriorityToId.get(queue.priority);
                if (uploadQueueList == null) {
                    uploadQueueList = new ArrayList<>();
                }
                uploadQueueList.add(queue);
                queuePriorityToId.put(queue.priority, uploadQueueList);
            }
            return queuePriorityToId;
        }

        /**
         * Priority groups are submitted one after another without waiting between them, so
         * ordering comes from the FIFO queue of the upload pool. The pass then blocks until every
         * enqueued task, including the retained ones, is in COMPLETED. A long upload run therefore
         * holds the evaluation thread until it ends or a newer pass interrupts it.
         */
        private void executeUnblockedUploadTasks(TreeMap<Integer, ArrayList<UploadQueue>> queuePriorityToId)
                throws InterruptedException, RemoteException, OperationApplicationException {
            for (Map.Entry<Integer, ArrayList<UploadQueue>> sameProityQueuesToId : queuePriorityToId.entrySet()) {
                checkIfInterrupted();
                ArrayList<UploadQueue> sameProityQueues = sameProityQueuesToId.getValue();
                Set<String> sameProityQueueNames = new LinkedHashSet<>();
                for (UploadQueue queue : sameProityQueues) {
                    checkIfInterrupted();
                    sameProityQueueNames.add(queue.name);
                }
                processUploadRequestsForQueues(sameProityQueueNames);
            }
            UploadService.this.mUploadTaskStatesLock.lock();
            try {
                while (!UploadService.this.mUploadTaskStates.get(UploadTaskState.COMPLETED).containsAll(this.mEnqueuedTasks)) {
                    checkIfInterrupted();
                    UploadService.this.mUploadTaskStatesModified.await();
                }
                UploadService.this.mUploadTaskStates.put(UploadTaskState.COMPLETED, new LinkedHashSet<UploadTask>());
            } finally {
                UploadService.this.mUploadTaskStatesLock.unlock();
            }
        }

        /**
         * Reads every request in the given queues that is not DONE or SIDELINED, ordered by
         * request priority and then by id. Each request becomes either a retained task to wait on,
         * or a request whose state is refreshed and, when it has no blockers, started as a new
         * task. An empty cursor skips the loop, because moveToFirst leaves it after the last row.
         */
        private void processUploadRequestsForQueues(Set<String> queueNames)
                throws InterruptedException, RemoteException, OperationApplicationException {
            Cursor requestsCursor = null;
            try {
                UploadProviderHelper helper = UploadService.this.mUploadProviderHelper;
                String accountId = this.mCurrentAccount;
                Uri requestWhereUri = UploadContract.Request.getContentUri(helper.mUploadProviderAuthority, accountId);
                ArrayList<String> selectionArgs = new ArrayList<>(queueNames.size());
                StringBuilder selectionBuilder = SelectionUtils.createOrSelection("queue", queueNames, selectionArgs, SelectionUtils.STRING_FETCHER);
                selectionBuilder.append(" AND ");
                // The two excluded states are written as literals after the queue selection. Only
                // the queue names travel as selection arguments.
                selectionBuilder.append("state").append(" != '").append(UploadRequest.State.DONE.name()).append('\'');
                selectionBuilder.append(" AND ");
                selectionBuilder.append("state").append(" != '").append(UploadRequest.State.SIDELINED.name()).append('\'');
                String selection = selectionBuilder.toString();
                String[] selectionArgsArray = selectionArgs.toArray(new String[selectionArgs.size()]);
                requestsCursor = helper.mContext.getContentResolver().query(requestWhereUri, null, selection, selectionArgsArray, "priority ASC, _id ASC");
                requestsCursor.moveToFirst();
                while (!requestsCursor.isAfterLast()) {
                    checkIfInterrupted();
                    UploadRequest uploadRequest = UploadRequest.liftRequestFromCursor(requestsCursor, this.mCurrentAccount);
                    UploadTask retainedTask = this.mRetainedTasks.get(uploadRequest.mId);
                    if (retainedTask == null) {
                        Set<String> allRequestBlockers = getAllRequestBlockers(uploadRequest);
                        UploadRequest.State newState = allRequestBlockers.isEmpty() ? UploadRequest.State.QUEUED : UploadRequest.State.BLOCKED;
                        // A request is written only when its state changes, or always when it is
                        // BLOCKED so that its blocker list is refreshed. A request already QUEUED
                        // that stays QUEUED is neither rewritten nor reported again.
                        if (uploadRequest.mState != newState || newState == UploadRequest.State.BLOCKED) {
                            uploadRequest.mState = newState;
                            uploadRequest.mBlockers = allRequestBlockers;
                            UploadService.this.mUploadProviderHelper.writeUploadRequest(uploadRequest);
                            if (newState == UploadRequest.State.BLOCKED) {
                                UploadService.this.mUploadRequestObserver.onUploadBlocked(uploadRequest, allRequestBlockers);
                            } else {
                                UploadService.this.mUploadRequestObserver.onQueued(uploadRequest);
                            }
                        }
                        checkIfInterrupted();
                        if (allRequestBlockers.isEmpty()) {
                            UploadTask newTask = new UploadTask(uploadRequest, new UploadTaskListener(), UploadService.this.mUploadProviderHelper);
                            this.mEnqueuedTasks.add(newTask);
                            // The task enters PENDING under the lock before it is executed, so a
                            // later pass or a cancelAndAwaitTasks call finds it and can cancel it.
                            // Removing it from the other two sets keeps the sets disjoint.
                            UploadService.this.mUploadTaskStatesLock.lock();
                            try {
                                ((Set) UploadService.this.mUploadTaskStates.get(UploadTaskState.PENDING)).add(newTask);
                                ((Set) UploadService.this.mUploadTaskStates.get(UploadTaskState.RUNNING)).remove(newTask);
                                ((Set) UploadService.this.mUploadTaskStates.get(UploadTaskState.COMPLETED)).remove(newTask);
                                UploadService.this.mUploadTaskStatesModified.signalAll();
                            } finally {
                                UploadService.this.mUploadTaskStatesLock.unlock();
                            }
                            newTask.executeOnExecutor(UploadService.this.mUploadTaskExecutor, new Void[0]);
                        }
                    } else {
                        this.mEnqueuedTasks.add(retainedTask);
                    }
                    requestsCursor.moveToNext();
                }
            } finally {
                // The cursor is closed on every exit, including an interrupt raised inside the
                // loop.
                if (requestsCursor != null) {
                    requestsCursor.close();
                }
            }
        }

        /**
         * Returns the union of the subclass blockers, PAUSED when the queue's pause preference is
         * true, and NO_NETWORK when the snapshot taken at construction was disconnected. A null
         * subclass result is treated as empty, and insertion order fixes the order in which
         * blocker names are written.
         */
        private Set<String> getAllQueueBlockers(UploadQueue uploadQueue) {
            Set<String> blockers = new LinkedHashSet<>();
            Set<String> appBlockers = UploadService.this.getBlockers(uploadQueue, this.mQueueBlockUtilities);
            if (appBlockers != null && !appBlockers.isEmpty()) {
                blockers.addAll(appBlockers);
            }
            if (UploadService.this.mUploadProviderHelper.getSharedPreferences(uploadQueue.accountId)
                    .getBoolean(UploadProviderHelper.getPausePreferenceKey(uploadQueue.name), false)) {
                blockers.add(MixtapeBlockers.QueueBlockers.PAUSED.name());
            }
            if (!this.mNetworkState.isConnected) {
                blockers.add(MixtapeBlockers.QueueBlockers.NO_NETWORK.name());
            }
            return blockers;
        }

        /**
         * Fills in a missing category on the request itself, then applies the quota check only to
         * categories listed in QUOTA_CATEGORIES. A missing QUOTA_AVAILABLE reads as Long.MAX_VALUE
         * and blocks nothing. A 5000-byte file against 4000 available gets INSUFFICIENT_STORAGE;
         * against 5000 available it passes, because only a strictly larger size blocks.
         */
        private Set<String> getAllRequestBlockers(UploadRequest uploadRequest) {
            Set<String> blockers = new LinkedHashSet<>();
            Set<String> appBlockers = UploadService.getRequestBlockers();
            if (appBlockers != null && !appBlockers.isEmpty()) {
                blockers.addAll(appBlockers);
            }
            if (uploadRequest.mCategory == null) {
                uploadRequest.mCategory = UploadProviderHelper.createCategory(uploadRequest);
            }
            SharedPreferences preferences = UploadService.this.mUploadProviderHelper.getSharedPreferences(uploadRequest.mAccountId);
            if (preferences.getStringSet("QUOTA_CATEGORIES", new HashSet<String>()).contains(uploadRequest.mCategory)) {
                long availableQuota = preferences.getLong("QUOTA_AVAILABLE", Long.MAX_VALUE);
                if (uploadRequest.mFileSize > availableQuota) {
                    blockers.add(MixtapeBlockers.RequestBlockers.INSUFFICIENT_STORAGE.name());
                }
            }
            return blockers;
        }

        /**
         * Stores the value in mServiceRunningState from the evaluation thread, then posts a
         * runnable to the main-thread handler that walks mStateObservers.
         */
        private void notifyStateChange(int newState) {
            UploadService.this.mServiceRunningState = newState;
            UploadService.this.mHandler.post(new Runnable() {
                public final void run() {
                    for (Object observer : UploadService.this.mStateObservers) {
                    }
                }
            });
        }
    }

    /**
     * Gives bound callers in the same process direct access to the service instance, for example
     * to add state listeners or call executeOnEvaluator.
     */
    public final class UploadBinder extends Binder {
        public final UploadService mUploadService = UploadService.this;
    }
}
