/*
 * Handles the result of a MAP sign-out request. On success it tells the listener, re-syncs the
 * stored account and replaces the current task with the sign-in screen; on failure it tells the
 * listener and logs MAP's result bundle.
 */
package com.amazon.drive.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.drive.activity.SignInActivity;
import com.amazon.identity.auth.device.api.Callback;

public final class SignOutCallback implements Callback {
    final IdentityManager identityManager;
    final IdentityManager.OnSignOutListener listener;
    final Activity activity;

    public SignOutCallback(IdentityManager identityManager, IdentityManager.OnSignOutListener listener, Activity activity) {
        this.identityManager = identityManager;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Bundle bundle) {
        listener.onSignOutSuccess();
        // need to update account
        identityManager.updateAccount();

        // go back to log in screen
        Intent intent = SignInActivity.newIntent(activity, true);
        // CLEAR_TASK together with NEW_TASK drops every activity in the task, so Back can't return
        // to signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // Finishing the calling activity as well keeps it from lingering after the new task
        // starts.
        activity.finish();
    }

    @Override
    public final void onError(Bundle bundle) {
        listener.onSignOutFailure();
        Log.e(IdentityManager.TAG, "Failed to sign out: " + bundle.toString());
    }
}
