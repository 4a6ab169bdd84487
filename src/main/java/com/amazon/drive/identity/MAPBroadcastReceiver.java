/*
 * Re-syncs the stored MAP account whenever this receiver fires, ignoring the intent's action and
 * extras.
 */
package com.amazon.drive.identity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.drive.application.ApplicationScope;

public class MAPBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ApplicationScope.getIdentityManager().updateAccount();
    }
}
