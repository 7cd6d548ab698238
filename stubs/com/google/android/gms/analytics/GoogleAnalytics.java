// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Play services analytics, not
// served by any registry): one instance per process that makes trackers and keeps every hit they send
// in memory; nothing leaves the device.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GoogleAnalytics {

    private static final String PREFS = "gms_analytics";
    private static final String CLIENT_ID_KEY = "clientId";
    /** Hits kept at most; the oldest go first. */
    private static final int MAX_HITS = 1000;

    private static GoogleAnalytics instance;

    private final Context context;
    private final String clientId;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private int localDispatchPeriod = 1800;

    private GoogleAnalytics(Context context) {
        this.context = context;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(CLIENT_ID_KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(CLIENT_ID_KEY, id).apply();
        }
        this.clientId = id;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** Seconds between dispatches; nothing is dispatched (hits stay in memory), so it is only kept. */
    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        this.localDispatchPeriod = dispatchPeriodInSeconds;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    Context getContext() {
        return context;
    }

    String getClientId() {
        return clientId;
    }

    synchronized void keepHit(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<String, String>(hit);
        kept.put("&qt", Long.toString(System.currentTimeMillis()));
        hits.add(Collections.unmodifiableMap(kept));
        if (hits.size() > MAX_HITS) {
            hits.remove(0);
        }
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(hits);
    }
}
