/*
 * Static helpers that keep no state.
 */
package com.welvivio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Helpers shared by the screens.
 */
public class UtilityMethods {

    /**
     * True when the device has a connected network.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, NetworkInfo is null and counts as offline, as does a network
        // that exists but is not yet connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
