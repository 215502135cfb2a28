/*
 * Stand-in for Google Analytics (not served by any registry): holds the hits that trackers send
 * in memory; dispatching drops them. No network is used.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    final List<Map<String, String>> pendingHits = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public synchronized void dispatchLocalHits() {
        pendingHits.clear();
    }
}
