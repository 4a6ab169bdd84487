/*
 * Starts DriveUploadService for every broadcast delivered here, ignoring the intent's action and
 * extras.
 */
package com.amazon.drive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.drive.cds.DriveUploadService;

public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, DriveUploadService.class));
    }
}
