/*
 * Wraps an AuthRequest so that every WebRequestListener event it raises reaches the caller's
 * listener through a main-thread handler. The constructor builds the handler first, then the
 * AuthRequest with an inner listener that re-posts each event through mHandler. onDone later
 * triggers the request on a background thread.
 */
package com.amazon.identity.auth.device.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.identity.auth.device.utils.HandlerUtils;
import com.amazon.identity.auth.device.utils.ThreadUtils;
import com.amazon.identity.kcpsdk.auth.AuthRequest;
import com.amazon.identity.kcpsdk.auth.RequestSigner;
import com.amazon.identity.kcpsdk.auth.SimpleCallback;
import com.amazon.identity.kcpsdk.auth.WebRequestListener;
import com.amazon.identity.kcpsdk.common.Request;
import com.amazon.identity.kcpsdk.common.WebResponseHeaders;

/**
 * Runs the request in the background and forwards every listener callback to the main thread.
 */
public final class MainThreadRelay implements SimpleCallback {
    final AuthRequest connection;
    private final Context mContext;
    /**
     * Bound to the main looper when one exists, so posted callbacks run on the UI thread.
     */
    Handler mHandler;
    private final AuthListener listener;

    public MainThreadRelay(Context context, Request request, final WebRequestListener webListener, RequestSigner credentials, AuthListener listener) {
        this.mContext = context;
        this.listener = listener;
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper != null) {
            this.mHandler = new Handler(mainLooper);
        } else {
            // Handler() binds to the calling thread's Looper and throws if that thread has none.
            this.mHandler = new Handler();
        }
        // The AuthRequest gets this forwarding listener rather than webListener, so webListener is
        // only invoked from runnables posted to mHandler.
        this.connection = new AuthRequest(this.mContext, request, new WebRequestListener() {
            @Override
            public final void onData(byte[] data, int length) {
                // Both data and length are captured by the runnable and read when it runs on the
                // handler's thread, not when onData fires.
                HandlerUtils.post(MainThreadRelay.this.mHandler, new Runnable() {
                    @Override
                    public final void run() {
                        webListener.onData(data, length);
                    }
                });
            }

            @Override
            public final void onParsed(WebResponseHeaders webResponseHeaders) {
                HandlerUtils.post(MainThreadRelay.this.mHandler, new Runnable() {
                    @Override
                    public final void run() {
                        webListener.onParsed(webResponseHeaders);
                    }
                });
            }

            @Override
            public final void onNetworkError() {
                // Errors and cancellation are forwarded the same way, so the caller never receives
                // them synchronously.
                HandlerUtils.post(MainThreadRelay.this.mHandler, new Runnable() {
                    @Override
                    public final void run() {
                        webListener.onNetworkError();
                    }
                });
            }

            @Override
            public final void onComplete() {
                HandlerUtils.post(MainThreadRelay.this.mHandler, new Runnable() {
                    @Override
                    public final void run() {
                        webListener.onComplete();
                    }
                });
            }

            @Override
            public final void onCancelled() {
                HandlerUtils.post(MainThreadRelay.this.mHandler, new Runnable() {
                    @Override
                    public final void run() {
                        webListener.onCancelled();
                    }
                });
            }
        }, credentials, this.listener);
    }

    @Override
    public final void onDone() {
        // Starting the request is pushed to a background thread, so onDone returns at once without
        // waiting on connection.onDone.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public final void run() {
                MainThreadRelay.this.connection.onDone();
            }
        });
    }
}
