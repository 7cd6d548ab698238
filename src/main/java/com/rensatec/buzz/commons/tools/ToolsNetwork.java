package com.rensatec.buzz.commons.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state helpers.
 */
public class ToolsNetwork {

    private static final String TAG = "ToolsNetwork";

    /**
     * Whether the device has a connected network (of any kind) right now. A null context, or a
     * device without connectivity service, counts as no network.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean available = false;
        if (context != null) {
            try {
                ConnectivityManager manager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager != null) {
                    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                    available = networkInfo != null && networkInfo.isConnected();
                }
            } catch (Throwable t) {
                Tools.logThrowable(TAG, t);
            }
        }
        return available;
    }
}
