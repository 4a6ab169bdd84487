/*
 * Mutable per-session flags for cancellation and success, plus a Request held in the response
 * field.
 */
package com.amazon.identity.kcpsdk.auth;

import com.amazon.identity.kcpsdk.common.Request;

public class SessionState {
    public static final String TAG;
    public boolean cancelled;
    public Request response;
    public boolean succeeded;

    static {
        TAG = SessionState.class.getName();
    }

    public SessionState() {
    }
}
