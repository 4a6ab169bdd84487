// Stand-in for the head-tracking lenticular controller: head tracking needs a camera-and-sensor
// device this machine lacks. It shows the middle frame and follows nothing.
package com.amazon.boombox.widget.controller;

import android.content.Context;

public class HeadTrackingLenticularViewController extends LenticularViewController {

    public HeadTrackingLenticularViewController(final Context context) {
    }

    @Override
    public void start() {
        showPosition(0.5f);
    }

    @Override
    public void stop() {
    }
}
