package com.amazon.boombox.widget.controller;

import com.amazon.boombox.widget.LenticularView;

/**
 * Chooses the frame a {@link LenticularView} shows, between {@link #start} and {@link #stop}.
 */
public abstract class LenticularViewController {

    protected LenticularView mView;

    public void setView(final LenticularView view) {
        mView = view;
    }

    public abstract void start();

    public abstract void stop();

    /**
     * Shows the frame at a position from 0 (first) to 1 (last).
     */
    protected void showPosition(final float position) {
        if (mView != null) {
            mView.setPosition(position);
        }
    }
}
