package com.amazon.drive.util;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.amazon.drive.application.ApplicationScope;

public final class PermissionsUtil {
    /**
     * Returns <code>true</code> if the given permission is
     * granted to the application.
     *
     * @param permission permission to be checked
     *
     * @return <code>true</code> if the permission is granted.
     */
    public static boolean isGranted(final String permission) {
        // Checks against the application context, so the result is the app-wide grant state.
        return (ContextCompat.checkSelfPermission(ApplicationScope.mContext,
                permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Parse the array of permissions and their results
     * and return true if the given permission has been granted
     *
     * @param permission the permission which needs to be checked
     * @param permissions list of permissions which were asked by the app
     * @param grantResults the results returned by the permission dialog box
     *
     * @return returns true if the permission is granted
     */
    public static boolean isGranted(final String permission,
                                    final String[] permissions,
                                    final int[] grantResults) {
        boolean permissionGranted = false;
        // The arrays are matched by index, so grantResults must be at least as long as
        // permissions. Only the first match counts. A permission that is not listed, or empty
        // arrays from a cancelled request, give false.
        for (int i = 0; i < permissions.length; ++i) {
            if (permissions[i].equals(permission)) {
                permissionGranted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                break;
            }
        }
        return permissionGranted;
    }


    /**
     * Requests permission.
     *
     * <p>If the containing app already declared the requested permission(s), the user will be
     * presented with a UI for granting the permission(s).
     *
     * @param fragment     The host fragment.
     * @param permission   The requested permission.
     * @param requestCode  Application specific request code to match with a result reported to
     *                     {@link Fragment#onRequestPermissionsResult(int, String[], int[])}.
     */
    public static void requestPermission(final Fragment fragment, final String permission,
                                         final int requestCode) {
        // The single permission is wrapped in a one-element array. The result is reported to the
        // fragment with requestCode.
        fragment.requestPermissions(new String[] {permission}, requestCode);
    }
}
