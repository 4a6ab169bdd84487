package com.amazon.drive.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A view pager whose swiping between pages can be turned off, e.g. while a page is zoomed or edited.
 */
public class LockingViewPager extends ViewPager {

    public boolean isPagingEnabled = true;

    public LockingViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setPagingEnabled(final boolean pagingEnabled) {
        isPagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        return isPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return isPagingEnabled && super.onTouchEvent(event);
    }
}
