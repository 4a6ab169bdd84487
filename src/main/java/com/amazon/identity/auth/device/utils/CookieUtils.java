/*
 * Writes cookies into the Android WebView cookie store and flushes them with CookieSyncManager.
 * initCookieSync creates the sync manager only once per process, guarded by the atomic flag, and
 * then syncs. setCookies calls it first so the manager exists before its own final sync.
 */
package com.amazon.identity.auth.device.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CookieUtils
{
    private static final AtomicBoolean cookieSyncStarted;
    
    static {
        cookieSyncStarted = new AtomicBoolean(false);
    }
    
    public static void initCookieSync(final Context context) {
        // compareAndSet lets only the first caller, across all threads, create the manager; every
        // call, first or not, then syncs.
        if (CookieUtils.cookieSyncStarted.compareAndSet(false, true)) {
            CookieSyncManager.createInstance(context.getApplicationContext());
        }
        CookieSyncManager.getInstance().sync();
    }
    
    public static void setCookies(final Context context, final String url, final String[] array) {
        initCookieSync(context);
        final CookieManager instance = CookieManager.getInstance();
        instance.setAcceptCookie(true);
        for (int length = array.length, i = 0; i < length; ++i) {
            instance.setCookie(url, array[i]);
        }
        // A second sync after the writes pushes the newly set cookies, not just the earlier state.
        CookieSyncManager.getInstance().sync();
    }
}
