// Stand-in for com.google.android.gms.analytics.Tracker (Google Play services analytics, not served by
// any registry): adds its tracking and client ids to each hit and hands it to GoogleAnalytics, which
// keeps it in memory; exception reporting and automatic screen tracking make hits of their own.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stamps each hit with the tracking id, the client id and an ad-id flag, then hands it to
 * GoogleAnalytics; exception hits and screen views go the same way through send. GoogleAnalytics
 * only keeps the hits in memory, unlike the real library, which dispatches them to the Google
 * Analytics service.
 */
public class Tracker {

    private final GoogleAnalytics analytics;
    private final String trackingId;
    private boolean advertisingIdCollection;
    private Thread.UncaughtExceptionHandler previousHandler;
    private Thread.UncaughtExceptionHandler exceptionHandler;
    private Application.ActivityLifecycleCallbacks activityCallbacks;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&tid", trackingId);
        hit.put("&cid", analytics.getClientId());
        hit.put("&ate", advertisingIdCollection ? "1" : "0");
        if (params != null) {
            hit.putAll(params);
        }
        analytics.keepHit(hit);
    }

    /** Uncaught exceptions become exception hits before the previous handler runs. */
    public void enableExceptionReporting(boolean enable) {
        if (enable && exceptionHandler == null) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            exceptionHandler = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    Map<String, String> hit = new HashMap<String, String>();
                    hit.put("&t", "exception");
                    hit.put("&exd", throwable.getClass().getName() + " (@" + thread.getName() + ")");
                    hit.put("&exf", "1");
                    send(hit);
                    if (previousHandler != null) {
                        previousHandler.uncaughtException(thread, throwable);
                    }
                }
            };
            Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
        } else if (!enable && exceptionHandler != null) {
            if (Thread.getDefaultUncaughtExceptionHandler() == exceptionHandler) {
                Thread.setDefaultUncaughtExceptionHandler(previousHandler);
            }
            exceptionHandler = null;
            previousHandler = null;
        }
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        this.advertisingIdCollection = enabled;
    }

    /** Each activity that starts sends a screen view named after its class. */
    public void enableAutoActivityTracking(boolean enabled) {
        Context context = analytics.getContext();
        if (!(context instanceof Application)) {
            return;
        }
        Application application = (Application) context;
        if (enabled && activityCallbacks == null) {
            activityCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    Map<String, String> hit = new HashMap<String, String>();
                    hit.put("&t", "screenview");
                    hit.put("&cd", activity.getClass().getCanonicalName());
                    send(hit);
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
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
            application.registerActivityLifecycleCallbacks(activityCallbacks);
        } else if (!enabled && activityCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(activityCallbacks);
            activityCallbacks = null;
        }
    }
}
