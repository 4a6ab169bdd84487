/*
 * Hosts the signed-in screen: a toolbar, a banner area, bottom navigation and one main container
 * that holds a folder list, recents or settings fragment. onCreate starts a boot timer, runs a
 * one-time cache cleanup in the background, and either builds the layout or sends the user to
 * sign-in and finishes. onResume fills the container if it is empty, shows banners, may refresh
 * the storage quota, and reports the boot timing that onCreate or onRestart started. Folder
 * fragments report back through callbacks that set the title, up button and back handler.
 * Bottom-sheet, delete and navigation callbacks turn into dialogs, activities, upload service
 * intents or fragment transactions.
 */
package com.amazon.drive.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.clouddrive.extended.AmazonCloudDriveExtendedClient;
import com.amazon.clouddrive.model.GetAccountQuotaRequest;
import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.banner.RatingsNudgeManager;
import com.amazon.drive.cache.CacheManager;
import com.amazon.drive.campaign.CampaignManager;
import com.amazon.drive.cds.DriveUploadService;
import com.amazon.drive.cds.NodeActionLookup;
import com.amazon.drive.cds.QuotaNotificationManager;
import com.amazon.drive.fragment.CreateFolderDialogFragment;
import com.amazon.drive.fragment.DeleteItemFragment;
import com.amazon.drive.fragment.FoldersFragment;
import com.amazon.drive.fragment.PublicURLShareDialogFragment;
import com.amazon.drive.fragment.RenameDialogFragment;
import com.amazon.drive.fragment.SettingsFragment;
import com.amazon.drive.fragment.ShareDialogFragment;
import com.amazon.drive.fragment.SystemDownloadDialogFragment;
import com.amazon.drive.identity.IdentityManager;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricTimer;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.prefs.LaunchStateUtility;
import com.amazon.drive.recents.RecentsFragment;
import com.amazon.drive.service.UploadCleanupService;
import com.amazon.drive.task.GoToFolderTask;
import com.amazon.drive.toolbar.ToolbarView;
import com.amazon.drive.ui.BottomsheetFragment;
import com.amazon.drive.ui.NoNetworkDialogFragment;
import com.amazon.drive.ui.OnBackPressedHandler;
import com.amazon.drive.util.Optional;
import com.amazon.drive.util.UploadSettingsManager;
import com.amazon.mixtape.persist.MixtapePersistClient;
import com.amazon.mixtape.upload.UpdateUploadRequestFields;
import com.amazon.mixtape.upload.UploadService;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener,
                   CreateFolderDialogFragment.CreateFolderCallbackListener,
                   DeleteItemFragment.DeleteItemListener, FoldersFragment.FoldersFragmentCallbackListener,
                   SettingsFragment.SettingsFragmentCallbackListener, ToolbarView, BottomsheetFragment.OnClickListener {

    /**
     * Class.toString() prefixes the name with "class ", so log lines carry the fully qualified
     * name with that prefix.
     */
    static final String TAG = MainActivity.class.toString();
    /**
     * Simple class name passed as the source of every count, timing and business event recorded
     * here.
     */
    static final String METRIC_SOURCE = MainActivity.class.getSimpleName();

    /**
     * Created in onCreate and restarted in onRestart; onResume stops it and reports it once, and
     * startSignInActivity passes its start time on.
     */
    private MetricTimer mBootMetricTimer;
    private IdentityManager mIdentityManager;
    private QuotaNotificationManager mQuotaNotificationManager;

    /**
     * Set to true when onCreate has already launched sign-in; onResume reads it so it neither
     * launches sign-in a second time nor records a boot timing.
     */
    private boolean startingSignIn = false;
    private View mLayout;
    private Toolbar mToolbar;
    /**
     * Set by onFoldersFragmentReloaded and cleared by onSettingsFragmentReloaded; when non-null it
     * gets first chance to consume back presses.
     */
    private OnBackPressedHandler mOnBackPressedHandler;
    /**
     * Shared banner area: the quota manager, the upload-settings banner and the ratings nudge all
     * add to it, and onResume checks its child count before starting a quota check.
     */
    private ViewGroup mBannerHolder;
    private MetricsReporter mMetricsReporter;

    /**
     * Return an Intent to start this Activity.
     * parentNodeID can be null. If it is null then the activity will
     * display the folders at the root directory.
     */
    public static Intent newIntent(Context context, String parentNodeId, String parentNodeName) {
        // The two extra keys are read back in onResume when the main container is empty; a null
        // parent id makes that code use the root folder title instead of the passed name.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("parent_node_id", parentNodeId);
        intent.putExtra("parent_node_name", parentNodeName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "#onCreate");
        super.onCreate(savedInstanceState);

        // The timer starts before the sign-in decision so the measured time covers layout setup
        // through to the first onResume.
        mBootMetricTimer = new MetricTimer();
        mBootMetricTimer.startTimer(SystemClock.elapsedRealtime());
        // The first-boot tracker picks the metric: true gives NO_AUTH_COLD_BOOT_TIME, false gives
        // AUTH_COOL_BOOT_TIME; onRestart later replaces it with the warm-boot metric.
        mBootMetricTimer.mMetric =
                LaunchStateUtility.trackFirstBoot(getApplicationContext()) ?
                        Metric.NO_AUTH_COLD_BOOT_TIME :
                        Metric.AUTH_COOL_BOOT_TIME;

        mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);

        // Runs off the main thread on AsyncTask's shared executor, because Glide's disk cache
        // clearing and deleting the cache directory are file work.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Context context = ApplicationScope.mContext;
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // The flag is written only after CacheManager reports success, so a failed cleanup
                // is tried again on every later onCreate until one succeeds; the Glide disk cache
                // is cleared on each of those attempts.
                boolean hasClearedCache = sharedPreferences.getBoolean("ONE_TIME_CACHE_CLEANUP_COMPLETE", false);
                if (!hasClearedCache) {
                    Glide.get(context).clearDiskCache();
                    boolean cleared = CacheManager.clearCacheDir();

                    MetricsReporter metricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
                    if (cleared) {
                        sharedPreferences.edit().putBoolean("ONE_TIME_CACHE_CLEANUP_COMPLETE", true).apply();
                        metricsReporter.recordCount(METRIC_SOURCE, Metric.ONE_TIME_CLEAR_CACHE_SUCCESS, 1);
                        Log.i(TAG, "One time clear cache successful");
                    } else {
                        metricsReporter.recordCount(METRIC_SOURCE, Metric.ONE_TIME_CLEAR_CACHE_FAILURE, 1);
                        Log.w(TAG, "One time clear cache failed");
                    }
                }
            }
        });

        this.mIdentityManager = ApplicationScope.getIdentityManager();

        // Both checks must pass; an unregistered account or a registered account that is not a
        // cloud drive account both take the sign-in path below.
        if (mIdentityManager.isAccountRegistered()
                && mIdentityManager.isCloudDriveAccount()) {
            startingSignIn = false;
            setContentView(R.layout.activity_main);

            BottomNavigationView bottomNavigationView =
                    (BottomNavigationView) findViewById(R.id.bottom_navigation);
            // Selecting All Files before the listener is attached keeps this initial selection
            // from running onNavigationItemSelected and its metrics and fragment replace.
            bottomNavigationView.setSelectedItemId(R.id.action_all_files);
            bottomNavigationView.setOnNavigationItemSelectedListener(this);
            mLayout = findViewById(R.id.activity_main_layout);

            Toolbar toolbar = (Toolbar) findViewById(R.id.duke_nukem_toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationContentDescription(R.string.navigation_button_content_desc);
            // The toolbar's navigation icon behaves exactly like the system back key, including
            // the handler and back-stack logic in onBackPressed.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            ViewCompat.setElevation(toolbar, getResources().getDimension(R.dimen.toolbar_elevation));
            mToolbar = toolbar;

            mBannerHolder = (ViewGroup) findViewById(R.id.banner_container);

            // The quota manager keeps the banner holder, the service client and its shared
            // preferences; onResume reads all three to decide whether to start a quota request.
            mQuotaNotificationManager = new QuotaNotificationManager(
                    ApplicationScope.getCloudDriveServiceClient(),
                    ApplicationScope.getBusinessMetricReporter(),
                    mBannerHolder);

            NodeActionLookup nodeActionLookup = ApplicationScope.getNodeActionLookup();
            MixtapePersistClient client = ApplicationScope.getCloudDriveServiceClient();
            // The refresh is an inner-class task of the lookup, built with the service client and
            // executed on the shared AsyncTask executor so startup does not wait for it.
            AsyncTask.execute(nodeActionLookup.new RefreshIsUntaintedCacheForNodes(client));
        } else {
            // The flag is set before sign-in starts, and finish() removes this activity so back
            // from sign-in does not return to an empty screen.
            startingSignIn = true;
            startSignInActivity();
            finish();
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "#onResume");
        super.onResume();

        // The campaign check runs on every resume, before the account check, so it is not skipped
        // when sign-in is about to start.
        if (CampaignManager.isCampaignCheckNeeded()) {
            CampaignManager.checkForCampaignAsync();
        }

        // Covers an account that was unregistered while this activity was in the background:
        // sign-in starts again unless onCreate already started it.
        if (!mIdentityManager.isAccountRegistered() && !startingSignIn) {
            startSignInActivity();
        } else {
            FragmentManager fragmentManager = getFragmentManager();
            ViewGroup mainContainer = (ViewGroup) findViewById(R.id.main_container);
            // Only an empty container gets a fragment, so a resume after folder navigation keeps
            // the current fragment and its back stack in place.
            if (mainContainer.getChildCount() == 0) {
                // An "initial_fragment" extra equal to "recents" opens Recents; any other value or
                // none opens the folder list described by the newIntent extras.
                String landingUrl = getIntent().getStringExtra("initial_fragment");
                if (landingUrl != null && landingUrl.equals("recents")) {
                    Fragment fragment = RecentsFragment.newInstance();
                    fragmentManager.beginTransaction()
                            .replace(R.id.main_container, fragment)
                            .commit();
                } else {
                    Fragment fragment = null;
                    final String accountId = ApplicationScope.getIdentityManager().getMAPAccountSharedPref();
                    final String parentNodeId = getIntent().getStringExtra("parent_node_id");
                    String parentNodeName = null;
                    // With no parent id the folder list shows the root, so the title comes from
                    // the root string and any passed name is ignored.
                    if (parentNodeId == null) {
                        parentNodeName = getString(R.string.folders_list_root_name);
                    } else {
                        parentNodeName = getIntent().getStringExtra("parent_node_name");
                    }
                    fragment = FoldersFragment.newInstance(accountId, parentNodeId, parentNodeName);
                    fragmentManager.beginTransaction()
                            .replace(R.id.main_container, fragment)
                            .commit();
                }
            }
            // The banner calls run in order: upload settings, then the quota check, then the
            // ratings nudge, so a banner added by the first call makes the quota check below see a
            // non-empty holder.
            UploadSettingsManager.showInitialUploadSettingBannerIfNeeded(mBannerHolder);

            // Refresh the account quota only when no banner is shown and the last check is older than the window.
            QuotaNotificationManager quotaNotificationManager = mQuotaNotificationManager;
            if (quotaNotificationManager.mBannerHolder.getChildCount() == 0
                    && QuotaNotificationManager.now()
                    - quotaNotificationManager.mSharedPreferences.getLong("last_quota_check_time", 0L)
                    > QuotaNotificationManager.QUOTA_CHECK_WINDOW) {
                AmazonCloudDriveExtendedClient cloudDriveClient = quotaNotificationManager.mCloudDriveServiceClient;
                GetAccountQuotaRequest request = new GetAccountQuotaRequest();
                // The operation runs on the client's executor and the quota manager is passed as
                // the handler, so the response reaches the manager instead of this activity.
                cloudDriveClient.mExecutorService.submit(new AmazonCloudDriveExtendedClient.CallWithHandler(request,
                        cloudDriveClient.mOperationFactory.newGetAccountQuotaOperation(request),
                        quotaNotificationManager));
            }

            RatingsNudgeManager.showNudgeBannerIfNecessary(mBannerHolder);
        }

        // Boot timing is reported only when this activity did not launch sign-in; when it did, the
        // start time was already handed to the sign-in activity.
        if (!startingSignIn) {
            // Timing is recorded only when stop() returns true, and clear() follows so a later
            // resume without a new start records nothing.
            if (mBootMetricTimer.stop()) {
                if (mBootMetricTimer.mMetric != null) {
                    Log.i(TAG, "launch type " + mBootMetricTimer.mMetric.toString() +
                            " start time " + mBootMetricTimer.getElapsedTime());
                    MetricsReporter metricsReporter = MetricsReporter.getInstance(getApplicationContext());
                    metricsReporter.recordTiming(
                            METRIC_SOURCE,
                            mBootMetricTimer.mMetric,
                            mBootMetricTimer.getElapsedTime(),
                            TimeUnit.MILLISECONDS);
                } else {
                    Log.w(TAG, "#recordLaunchMetrics BootMetricTimer metric is null");
                }
                mBootMetricTimer.clear();
            }
        }
    }

    @Override
    protected void onRestart() {
        Log.i(TAG, "#onRestart");
        // A return from the background is timed as a warm boot; onResume then stops and reports
        // this run of the timer.
        mBootMetricTimer.startTimer(SystemClock.elapsedRealtime());
        mBootMetricTimer.mMetric = Metric.AUTH_WARM_BOOT_TIME;
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "#onDestroy");
        super.onDestroy();

        // Marks the end of the first-boot period that trackFirstBoot began in onCreate.
        LaunchStateUtility.trackFirstBootEnd(getApplicationContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request and result pair shows the clipboard snackbar; every other result,
        // including the move dialog started with request code 1000, is ignored here.
        if (requestCode == 5
                && resultCode == 6) {
            Snackbar.make(mLayout, R.string.clipboard_copy_success, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    // Lets the current handler consume back before the fragment back stack is popped.
    @Override
    public void onBackPressed() {
        // When no handler is set or it returns false, the fragment back stack is popped; only when
        // that stack is empty does the activity handle back by default.
        if (mOnBackPressedHandler == null
                || !mOnBackPressedHandler.onBackPressed()) {
            FragmentManager fragmentManager = getFragmentManager();
            int backStackCount = fragmentManager.getBackStackEntryCount();
            if (backStackCount > 0) {
                // Each folder opened through onFolderNavigation added one entry, so one pop
                // returns to the previous folder; popBackStackImmediate applies the change before
                // this method returns.
                fragmentManager.popBackStackImmediate(); //pop the last folder
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public final void onFolderCreated(String parentNodeId, String parentNodeName) {
        // A newly created folder is opened right away through the same path as tapping a folder,
        // so it also gets a back-stack entry.
        onFolderNavigation(parentNodeId, parentNodeName);
    }

    @Override
    public final void onFolderNavigation(String parentNodeId, String parentNodeName) {
        Fragment fragment = FoldersFragment.newInstance(ApplicationScope.getIdentityManager().getMAPAccountSharedPref(),
                parentNodeId, parentNodeName);
        FragmentManager fragmentManager = getFragmentManager();
        // Replacing the container and adding the transaction to the back stack lets back undo one
        // folder step. For example, root, then A, then B leaves two entries, and two back presses
        // return to root.
        fragmentManager.beginTransaction()
                .replace(R.id.main_container, fragment, null /* tag */)
                .addToBackStack(null /* string name */) //add folder to the backstack.
                .commit();
    }

    @Override
    public final void onFoldersFragmentReloaded(FoldersFragment fragment) {
        // A null parent name means the root folder, so the root string is used as the title.
        Optional<String> folderName = Optional.fromNullable(fragment.mParentNodeName);
        setTitle(folderName.mHasValue ? folderName.get() : getString(R.string.folders_list_root_name));
        // The visible folder fragment takes back presses first, and the up button is shown only
        // when that folder is not the root.
        mOnBackPressedHandler = fragment;
        enableUpButton(!fragment.mIsRoot);
    }

    @Override
    public final void onSettingsFragmentReloaded(SettingsFragment fragment) {
        String title = fragment.getString(R.string.settings_title);
        setTitle(title);
        // Settings has no custom back handling, so back falls through to the back stack.
        this.mOnBackPressedHandler = null;
        enableUpButton(false);
    }

    @Override
    public final void onActionModeStateChange(boolean inActionMode) {
        // The toolbar is hidden but keeps its space while a fragment's action mode is active, and
        // shown again when the mode ends.
        if (mToolbar != null) {
            if (inActionMode) {
                mToolbar.setVisibility(View.INVISIBLE);
            } else {
                mToolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onFilePreview(String parentNodeId, String startingNodeId, String contentType) {
        // Preview opens in its own activity with the folder, the starting file and the content
        // type.
        startActivity(PreviewActivity.newFoldersIntent(this, parentNodeId, startingNodeId, contentType));
    }

    @Override
    public final boolean onBottomSheetItemClick(final int id, String mNodeId, String mNodeName,
            int mUploadId, String mFileUri, UploadService mUploadService) {
        // Opening a folder and removing a failed upload skip the network check; for every other
        // action a no-network dialog ends the click with false.
        if (id != R.id.go_to_folder && id != R.id.upload_delete_action && NoNetworkDialogFragment.createAndShowIfNoNetwork(this)) {
            return false;
        }
        FragmentManager fragmentManager = getFragmentManager();
        Context context = ApplicationScope.mContext;

        // -1 is the value for no upload id; with no node id and no upload id the click is treated
        // as handled but does nothing. Only one of the two needs to be present for the switch to
        // run.
        if (mNodeId == null && mUploadId == -1) {
            // no action to take if we don't have a node ID.
            Log.e(TAG, "onBottomSheetItemClick: mNodeId == null && mUploadId == null. Performing no action");
            return true;
        }
        switch(id) {
            case R.id.share:
                // Dialog actions show a fragment with a null tag, so nothing here later finds a
                // shown dialog by tag.
                ShareDialogFragment.newInstance(mNodeId).show(fragmentManager, null);
                return true;
            case R.id.move:
                Intent moveFileIntent = MoveDialogActivity.newIntent(this, mNodeId);
                // Request code 1000 is not matched in onActivityResult, so the move result does
                // not reach the snackbar code.
                startActivityForResult(moveFileIntent, 1000);
                return true;
            case R.id.delete:
                DeleteItemFragment.newInstance(mNodeId, "FolderView").show(fragmentManager, null);
                return true;
            case R.id.rename:
                RenameDialogFragment.newInstance(mNodeId, mNodeName).show(fragmentManager, null);
                return true;
            case R.id.download:
                String[] nodeIds = new String[] { mNodeId };
                SystemDownloadDialogFragment.newInstance(nodeIds).show(fragmentManager, null);
                return true;
            case R.id.share_folder:
                PublicURLShareDialogFragment.newInstance(mNodeId).
                        show(fragmentManager, null);
                return true;
            case R.id.move_folder:
                Intent moveIntent = MoveDialogActivity.newIntent(this, mNodeId);
                startActivityForResult(moveIntent, 1000);
                return true;
            case R.id.rename_folder:
                RenameDialogFragment.newInstance(mNodeId, mNodeName).show(fragmentManager, null);
                return true;
            case R.id.go_to_folder:
                // Locating the folder runs on the parallel thread-pool executor, so it does not
                // queue behind tasks on AsyncTask's default serial executor.
                GoToFolderTask goToFolderTask = new GoToFolderTask(
                        this, fragmentManager,
                        MetricsReporter.getInstance(ApplicationScope.mContext),
                        TAG, mNodeId);
                goToFolderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return true;
            case R.id.upgrade_action:
                // The intent names the web view settings activity and carries the manage-storage
                // action; the metric is recorded before the activity starts.
                Intent upgradeIntent = new Intent(context, SettingsWebViewActivity.class);
                upgradeIntent.setAction("com.amazon.drive.VIEW_MANAGE_STORAGE");
                mMetricsReporter.recordCount(METRIC_SOURCE, Metric.BLOCKED_UPLOAD_UPGRADE, 1);
                startActivity(upgradeIntent);
                return true;
            case R.id.upload_retry_action:
                // Retrying changes the stored upload request for this account and upload id back
                // to queued, and sends that change to DriveUploadService as a service intent.
                UpdateUploadRequestFields update =
                        new UpdateUploadRequestFields(
                                ApplicationScope.getIdentityManager().getMAPAccountSharedPref(),
                                mUploadId);
                update.setStateToQueued();
                Intent updateIntent = UploadService.newUpdateUploadRequestIntent(context,
                                                                      DriveUploadService.class,
                                                                      update);
                context.startService(updateIntent);
                mMetricsReporter.recordCount(METRIC_SOURCE, Metric.SIDELINED_UPLOAD_RETRY, 1);
                return true;
            case R.id.upload_delete_action:
                // removed stays false when no upload service was passed or the removal was
                // interrupted; in both cases the failure metric is recorded in place of the
                // success one.
                boolean removed = false;
                if (mUploadService != null) {
                    try {
                        String mapAccount = ApplicationScope.getIdentityManager().getMAPAccountSharedPref();
                        Set<Integer> ids = Collections.singleton(mUploadId);
                        UploadService.RemoveRequestIdsCallable callable =
                                mUploadService.new RemoveRequestIdsCallable(null, mapAccount, ids);
                        mUploadService.executeOnEvaluator(callable);
                        mMetricsReporter.recordCount(METRIC_SOURCE, Metric.SIDELINED_UPLOAD_CANCELED, 1);
                        removed = true;
                    } catch (InterruptedException e) {
                        Log.e(TAG, "Failed to remove upload request with id: " + mUploadId, e);
                    }
                }
                if (!removed) {
                    mMetricsReporter.recordCount(METRIC_SOURCE, Metric.SIDELINED_UPLOAD_CANCELED_FAILURE, 1);
                }
                // Cleanup for the file URI is started whether or not the removal succeeded.
                Intent cleanupIntent = UploadCleanupService.newCleanupIntent(context, mFileUri);
                context.startService(cleanupIntent);
                return true;
        }
        // An id not matched by the switch reports the click as not handled.
        return false;
    }
    private void startSignInActivity() {
        // The boot timer's start time goes with the intent so sign-in can go on timing from the
        // same point.
        Intent intent = SignInActivity.newIntentWithStartTime(this, mBootMetricTimer.mStartTime);
        startActivity(intent);
    }

    private Fragment getCurrentFragment() {
        // The fragment currently in the main container, or null when none has been added yet.
        return getFragmentManager().findFragmentById(R.id.main_container);
    }

    public final void setTitle(String title) {
        // The support action bar exists only after onCreate set the toolbar, so both helpers check
        // for null and do nothing without it.
        ActionBar bar = getDelegate().getSupportActionBar();
        if (bar != null) {
            bar.setTitle(title);
        }
    }

    public final void enableUpButton(boolean enable) {
        ActionBar bar = getDelegate().getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(enable);
        }
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        Fragment fragment;
        // Each tab records two events: the tab click, and a transition built from the fragment
        // that is still shown, which is why getCurrentFragment runs before the replace.
        BusinessMetricReporter businessMetricReporter = ApplicationScope.getBusinessMetricReporter();
        switch (item.getItemId()) {
            case R.id.action_recents:
                businessMetricReporter.recordEvent(METRIC_SOURCE, BusinessMetric.RecentsClick);
                businessMetricReporter.recordEvent(METRIC_SOURCE,
                        getBottomNavTransitionMetric(BusinessMetric.RecentsClick, getCurrentFragment()));
                fragment = RecentsFragment.newInstance();
                break;
            case R.id.action_all_files:
                businessMetricReporter.recordEvent(METRIC_SOURCE, BusinessMetric.AllFilesClick);
                businessMetricReporter.recordEvent(METRIC_SOURCE,
                        getBottomNavTransitionMetric(BusinessMetric.AllFilesClick, getCurrentFragment()));
                fragment = FoldersFragment.newInstance(ApplicationScope.getIdentityManager().getMAPAccountSharedPref(),
                        null, getString(R.string.folders_list_root_name));
                break;
            case R.id.action_settings:
                businessMetricReporter.recordEvent(METRIC_SOURCE, BusinessMetric.SettingsClick);
                businessMetricReporter.recordEvent(METRIC_SOURCE,
                        getBottomNavTransitionMetric(BusinessMetric.SettingsClick, getCurrentFragment()));
                fragment = SettingsFragment.newInstance();
                break;
            default:
                return false;
        }
        FragmentManager fm = getFragmentManager();
        // Popping up to and including the first entry clears all folder navigation, so the new tab
        // starts with an empty back stack. After root, then A, then B, both entries are removed.
        if (fm.getBackStackEntryCount() > 0) {
            int firstIndex = fm.getBackStackEntryAt(0).getId();
            fm.popBackStack(firstIndex, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // The replace is not added to the back stack, so back from a tab's first screen leaves the
        // activity.
        fm.beginTransaction().replace(R.id.main_container, fragment).commit();
        return true;
    }

    private static BusinessMetric getBottomNavTransitionMetric(
            BusinessMetric newTab, Fragment currentFragment) {
        // A null or unlisted fragment falls through to the Unknown-source group below. For
        // example, SettingsFragment with RecentsClick gives SettingsToRecents.
        if (currentFragment instanceof FoldersFragment) {
            switch (newTab) {
                case AllFilesClick:
                    return BusinessMetric.AllFilesToAllFiles;
                case RecentsClick:
                    return BusinessMetric.AllFilesToRecents;
                case SettingsClick:
                    return BusinessMetric.AllFilesToSettings;
                default:
                    return BusinessMetric.AllFilesToUnknown;
            }
        } else if (currentFragment instanceof SettingsFragment) {
            switch (newTab) {
                case AllFilesClick:
                    return BusinessMetric.SettingsToAllFiles;
                case RecentsClick:
                    return BusinessMetric.SettingsToRecents;
                case SettingsClick:
                    return BusinessMetric.SettingsToSettings;
                default:
                    return BusinessMetric.SettingsToUnknown;
            }
        } else if (currentFragment instanceof RecentsFragment) {
            switch (newTab) {
                case AllFilesClick:
                    return BusinessMetric.RecentsToAllFiles;
                case RecentsClick:
                    return BusinessMetric.RecentsToRecents;
                case SettingsClick:
                    return BusinessMetric.RecentsToSettings;
                default:
                    return BusinessMetric.RecentsToUnknown;
            }
        }

        // Reached when the current fragment is none of the three tab types, including when the
        // container is empty.
        switch (newTab) {
            case AllFilesClick:
                return BusinessMetric.UnknownToAllFiles;
            case RecentsClick:
                return BusinessMetric.UnknownToRecents;
            case SettingsClick:
                return BusinessMetric.UnknownToSettings;
            default:
                return BusinessMetric.UnknownToUnknown;
        }

    }

    @Override
    public final void onItemsDeleted(ArrayList<String> deletedNodeIds) {
        // Deletion results go to the fragment now in the container, and only if it implements the
        // delete listener; otherwise the result is dropped.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof DeleteItemFragment.DeleteItemListener) {
            ((DeleteItemFragment.DeleteItemListener) currentFragment).onItemsDeleted(deletedNodeIds);
        }
    }

    @Override
    public final void onDeleteActionStart() {
        // The delete start is forwarded the same way, so the fragment that gets the start also
        // gets the deleted ids later, if it is still shown.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof DeleteItemFragment.DeleteItemListener) {
            ((DeleteItemFragment.DeleteItemListener) currentFragment).onDeleteActionStart();
        }
    }
}
