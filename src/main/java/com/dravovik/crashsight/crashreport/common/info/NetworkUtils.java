/*
 * Reports the active network as "WIFI" or as the platform's type name of another connected
 * network. It gives "UNKNOWN" when that name is null, and null when nothing is connected or the
 * lookup throws.
 */
package com.dravovik.crashsight.crashreport.common.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravovik.crashsight.proguard.CrashLog;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    /**
     * "WIFI", the type name of another connected network, or null when none is connected.
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return null;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            return info.getTypeName() == null ? "UNKNOWN" : info.getTypeName();
        } catch (RuntimeException e) {
            CrashLog.printError(e);
            return null;
        }
    }
}
