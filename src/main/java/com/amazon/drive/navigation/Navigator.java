/*
 * Keeps its context only through a weak reference, so holding a Navigator does not keep that
 * context reachable.
 */
package com.amazon.drive.navigation;

import android.content.Context;

import java.lang.ref.WeakReference;

public final class Navigator {

    public final WeakReference<Context> contextWeakReference;

    public Navigator(final Context context) {
        contextWeakReference = new WeakReference<>(context);
    }
}
