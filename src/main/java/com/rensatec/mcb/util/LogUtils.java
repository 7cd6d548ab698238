package com.rensatec.mcb.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.rensatec.mcb.Constants;

/**
 * Logging and device helpers. Errors are logged only while Constants.TRACE_ALLOWED is set.
 */
public class LogUtils {

    public static void logError(String tag, Throwable e) {
        if (Constants.TRACE_ALLOWED) {
            Log.e(tag, "", e);
        }
    }

    /**
     * The Android ID of the device, or null when the context is null or the ID can't be read.
     */
    public static String getDeviceUid(Context context) {
        String uid = null;
        if (context != null) {
            try {
                uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Throwable e) {
                logError("LogUtils", e);
            }
        }
        return uid;
    }

}
