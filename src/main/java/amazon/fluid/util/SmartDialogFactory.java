package amazon.fluid.util;

import amazon.fluid.app.AlertDialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

/**
 * This convenience class provides smart network connection dialogs that change depending on system
 * state at runtime.
 */
public final class SmartDialogFactory {
    /** log tag */
    private static final String LOG_TAG = SmartDialogFactory.class.getSimpleName();

    /**
     * Private constructor, should be accessed via static functions only.
     */
    private SmartDialogFactory() { }

    /**
     * Checks whether device has airplane mode enable/on.<br>
     * Uses the global setting on API 16 or above and the system setting below that.
     * @param context The Application Context
     * @return True if enabled
     */
    @SuppressLint("NewApi")
    private static boolean isAirplaneModeEnabled(final Context context) {
        // A missing setting reads as 0, so absent means off; any non-zero value counts as on.
        boolean isAirplaneModeEnabled = false;
        if (Build.VERSION.SDK_INT >= 16) {
            final int airplaneModeState = Settings.Global
                    .getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
            isAirplaneModeEnabled = airplaneModeState == 0 ? false : true;
        } else {
            final int airplaneModeState = Settings.System
                    .getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
            isAirplaneModeEnabled = airplaneModeState == 0 ? false : true;
        }

        return isAirplaneModeEnabled;
    }

    /**
     * Checks if device has Wifi enabled
     * @param context The Application Context
     * @return True if the Wifi adapter is enabled
     */
    private static boolean isWifiEnabled(final Context context) {
        // Reports only whether the adapter is switched on, not whether it is connected.
        final WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return manager.isWifiEnabled();
    }

    /**
     * Checks if device supports Cellular Data
     * @param context The Application Context
     * @return True if this device supports cellular data
     */
    private static boolean isCellularDataSupported(final Context context) {
        final ConnectivityManager conn = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo for the mobile type is taken to mean the device has no cellular
        // radio.
        final NetworkInfo mobileNet = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        return mobileNet != null;
    }

    /**
     * Checks if device has a cellular connection available
     * @param context The Application Context
     * @return True if this device has a cellular connection available
     */
    private static boolean isCellularDataConnectionAvailable(final Context context) {
        final ConnectivityManager conn = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo mobileNet = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Both checks must pass; a mobile network that exists but is only available, not
        // connecting, counts as unavailable.
        return (mobileNet != null) ?
                mobileNet.isAvailable() && mobileNet.isConnectedOrConnecting() : false;
    }

    /**
     * Checks whether device has data roaming disabled.
     * <p>
     * Uses the global setting on API 16 or above and the secure setting below that.
     *
     * @param context The Application Context
     * @return True if roaming is disabled
     */
    @SuppressLint("NewApi")
    private static boolean isRoamingDisabled(final Context context) {
        // A missing setting reads as 0, so roaming counts as disabled unless the setting is
        // explicitly non-zero.
        boolean isRoamingDisabled = true;
        if (Build.VERSION.SDK_INT >= 16) {
            final int roamingState = Settings.Global
                    .getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING, 0);
            isRoamingDisabled = roamingState == 0 ? true : false;
        } else {
            final int roamingState = Settings.Secure
                    .getInt(context.getContentResolver(), Settings.Secure.DATA_ROAMING, 0);
            isRoamingDisabled = roamingState == 0 ? true : false;
        }

        return isRoamingDisabled;
    }

    /**
     * Checks whether device is roaming.
     * @param context The Application Context
     * @return True if the mobile network reports that the device is roaming.
     */
    private static boolean isDeviceRoaming(final Context context) {
        final ConnectivityManager conn =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo mobileNet = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Without a mobile network the device is never treated as roaming.
        boolean isRoaming = false;

        if (mobileNet != null) {
            isRoaming = mobileNet.isRoaming();
        }
        return isRoaming;
    }

    /**
     * Check if the device has a non Amazon-manufacturer.
     * @return true if the device is a third party device. False if it has an Amazon manufacturer
     */
    private static boolean isThirdPartyDevice() {
        // Exact, case-sensitive match against Build.MANUFACTURER; any other value counts as third
        // party.
        return !Build.MANUFACTURER.equals("Amazon");
    }

    /**
     * Get the smart wifi connection dialog. The dialog returns either the Wifi Enable Dialog or the
     * Airplane Mode Dialog depending on the conditions.
     *
     * The Airplane Mode Dialog is returned if Airplane Mode is enabled and WiFi is disabled,
     * otherwise the Wifi Enable Dialog.
     *
     * @param context The Application Context
     * @return The wireless status dialog
     */
    public static AlertDialog getSmartWifiConnectionDialog(final Context context) {

        AlertDialog alertDialog;

        // Airplane mode with Wi-Fi still on gets the no-Wi-Fi dialog, not the airplane one.
        if (isAirplaneModeEnabled(context) && !isWifiEnabled(context)) {
            alertDialog = DialogFactory.createAirplaneModeDialog(context);
        } else {
            alertDialog = DialogFactory.createNoWifiDialog(context);
        }

        return alertDialog;
    }

    /**
     * Get the smart connection dialog that determines if Wifi, Airplane Mode, or cellular data
     * connection settings should be displayed.
     *
     * The decisions goes as follows:<br>
     * On Devices without Cellular Data support the smart wifi connection dialog is used.<br>
     * On Devices with Cellular Data support and no cellular connection available:
     *     If Airplane Mode is enabled, the Airplane Mode dialog.<br>
     *     If the device is roaming and data roaming is disabled, the data roaming dialog.<br>
     * Otherwise the generic no network connection dialog.
     *
     * @param context The Application context
     * @return The smart connection dialog
     */
    public static AlertDialog getSmartConnectionDialog(final Context context) {
        AlertDialog alertDialog;
        // Devices without a mobile network never reach the manufacturer check below; they get the
        // Wi-Fi-based choice only.
        if (!isCellularDataSupported(context)) {
            //device(phone) does not support cellular data so it will be wireless
            alertDialog = getSmartWifiConnectionDialog(context);
        } else {
            // this is a phone that supports cellular data

            if (!isCellularDataConnectionAvailable(context)) {
                //cellular data connection not available and cellular data is supported

                //check for Airplane mode
                if (isAirplaneModeEnabled(context)) {
                    // Airplane mode is checked first, so it wins over the roaming case.
                    return DialogFactory.createAirplaneModeDialog(context);
                }

                //check whether device is roaming
                if (isDeviceRoaming(context)) {
                    //check if data roaming is disabled
                    if (isRoamingDisabled(context)) {
                        // Roaming with data roaming enabled falls through to the generic dialog.
                        return DialogFactory.createNoDataRoamingDialog(context);
                    }
                }
            }

            // in all other cases the generic 'no network available' dialog is displayed

            if (isThirdPartyDevice()) { //third party dev
                // Also reached when a cellular connection is available, since only the unavailable
                // case has special dialogs.
                return DialogFactory.createNoNetworkConnectionDialogThirdPartyDevice(context);
            } else {  //Amazon branded dev
                return DialogFactory.createNoNetworkConnectionDialog(context);
            }
        }

        return alertDialog;
    }
}
