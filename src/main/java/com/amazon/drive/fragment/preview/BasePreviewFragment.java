/*
 * Holds back work in a preview fragment until the user can see it. runWhenUserVisible runs a
 * runnable at once when the visible hint is set, or queues it otherwise; onUserVisible, called
 * from onResume or from a hint change while resumed, runs the queue in order. While it runs, the
 * pager of an activity that is a LockingPagerHolder is locked, and it is unlocked in a later
 * main-thread message. The holder is kept only from onAttach to onDetach.
 */
package com.amazon.drive.fragment.preview;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

import com.amazon.drive.ui.LockingPagerHolder;
import com.amazon.drive.util.Optional;

import java.util.LinkedList;
import java.util.Queue;

public class BasePreviewFragment extends Fragment {
    private final Queue<Runnable> mRunnableQueue = new LinkedList<Runnable>();
    private Optional<LockingPagerHolder> mLockingPagerHolder = Optional.absent();
    private Handler mHandler;

    public BasePreviewFragment() {
        super();
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        if (activity instanceof LockingPagerHolder) {
            mLockingPagerHolder = Optional.of((LockingPagerHolder) activity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getUserVisibleHint()) {
            onUserVisible();
        }
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        final boolean currentVisibleHint = getUserVisibleHint();
        // Callbacks fire only on a real change and only while resumed; a hint set before resume is
        // picked up by onResume.
        if (isVisibleToUser != currentVisibleHint && isResumed()) {
            if (isVisibleToUser) {
                onUserVisible();
            } else {
                onUserInvisible();
            }
        }

        // The check above needs the old hint, so the super call must come last.
        super.setUserVisibleHint(isVisibleToUser);
    }

    protected void onUserVisible() {
        if (!mRunnableQueue.isEmpty()) {
            if (mLockingPagerHolder.mHasValue) {
                mLockingPagerHolder.get().lockPager();
            }

            while (!mRunnableQueue.isEmpty()) {
                final Runnable runnable = mRunnableQueue.remove();
                runnable.run();
            }

            // The unlock is posted, so it runs after messages already on the main queue, including
            // any the runnables posted.
            mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (mLockingPagerHolder.mHasValue) {
                        mLockingPagerHolder.get().unlockPager();
                    }
                }
            });
        }
    }

    protected void onUserInvisible() {
    }

    protected final void runWhenUserVisible(final Runnable runnable) {
        if (getUserVisibleHint()) {
            runnable.run();
        } else {
            // If the fragment never becomes visible, a queued runnable never runs.
            mRunnableQueue.add(runnable);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mLockingPagerHolder = Optional.absent();
    }
}
