package com.amazon.mixtape.upload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Utility for determining if the network is connected, the type of
 * connection, and if the connection is metered. Values are
 * stored in member variables.
 *
 * @see ConnectivityManager#isActiveNetworkMetered()
 *
 */
public final class NetworkState {

    /**
     * @param context the {@link Context} to use for determining the network state
     */
    NetworkState(final Context context) {
        // All values are read once here; the object is a snapshot and never refreshes.
        ConnectivityManager connMan =
            (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMan.getActiveNetworkInfo();
        NetworkInfo wifiNetworkInfo = connMan
            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        isConnected = networkInfo != null && networkInfo.isConnected();
        // Wi-Fi is checked on its own, apart from whichever network is active.
        isWifi = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
        // TYPE_ETHERNET exists only from API 13; older devices report no Ethernet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            NetworkInfo ethernetNetworkInfo = connMan
                .getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            isEthernet = ethernetNetworkInfo != null
                    && ethernetNetworkInfo.isConnected();
        } else {
            isEthernet = false;
        }
        // isActiveNetworkMetered() exists only from API 16. Older devices, and any disconnected
        // state, count as unmetered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            isMetered = isConnected
                    && connMan.isActiveNetworkMetered();
        } else {
            isMetered = false;
        }
    }

    public final boolean isConnected;
    public final boolean isMetered;
    public final boolean isWifi;
    public final boolean isEthernet;
}
