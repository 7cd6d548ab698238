// Stand-in for com.akamai.botman.CYFMonitor (Akamai bot manager sensor, not served by any registry):
// initialize takes the application, watches its activities, and getSensorData builds the sensor text
// from the app, the device and that activity since initialize.
package com.akamai.botman;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import java.util.Locale;

public final class CYFMonitor {

    private static Application application;
    private static long initializedAt;
    private static int activitiesStarted;
    private static int activitiesResumed;
    private static String lastActivity;
    private static Application.ActivityLifecycleCallbacks callbacks;

    private CYFMonitor() {
    }

    public static synchronized void initialize(Application app) {
        if (app == null || app == application) {
            return;
        }
        if (application != null && callbacks != null) {
            application.unregisterActivityLifecycleCallbacks(callbacks);
        }
        application = app;
        initializedAt = SystemClock.elapsedRealtime();
        activitiesStarted = 0;
        activitiesResumed = 0;
        lastActivity = null;
        callbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                synchronized (CYFMonitor.class) {
                    activitiesStarted++;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                synchronized (CYFMonitor.class) {
                    activitiesResumed++;
                    lastActivity = activity.getClass().getSimpleName();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
        app.registerActivityLifecycleCallbacks(callbacks);
    }

    /**
     * The sensor data as "key=value" pairs joined by ";", or null before initialize.
     */
    public static synchronized String getSensorData() {
        if (application == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String packageName = application.getPackageName();
        append(sb, "pkg", packageName);
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(packageName, 0);
            append(sb, "ver", info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            append(sb, "ver", null);
        }
        append(sb, "os", Build.VERSION.RELEASE);
        append(sb, "sdk", Integer.toString(Build.VERSION.SDK_INT));
        append(sb, "dev", Build.MANUFACTURER + " " + Build.MODEL);
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        append(sb, "scr", metrics.widthPixels + "x" + metrics.heightPixels + "@" + metrics.densityDpi);
        append(sb, "loc", Locale.getDefault().toString());
        append(sb, "up", Long.toString(SystemClock.elapsedRealtime() - initializedAt));
        append(sb, "ast", Integer.toString(activitiesStarted));
        append(sb, "ars", Integer.toString(activitiesResumed));
        append(sb, "act", lastActivity);
        append(sb, "ts", Long.toString(System.currentTimeMillis()));
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, String value) {
        if (sb.length() > 0) {
            sb.append(';');
        }
        sb.append(key).append('=').append(value != null ? value.replace(';', ',') : "");
    }
}
