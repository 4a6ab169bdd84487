package com.amazon.drive.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * A swipe-to-refresh layout that starts one refresh at a time: a pull while a refresh shows does
 * not call the listener again. {@link #mRefreshing} tells whether a refresh shows.
 */
public class SingleRefreshSwipeRefreshLayout extends SwipeRefreshLayout {

    public boolean mRefreshing;

    public SingleRefreshSwipeRefreshLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!mRefreshing) {
                    mRefreshing = true;
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
            }
        });
    }

    @Override
    public void setRefreshing(final boolean refreshing) {
        mRefreshing = refreshing;
        super.setRefreshing(refreshing);
    }
}
