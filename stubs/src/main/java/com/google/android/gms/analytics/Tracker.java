/*
 * Stand-in for the Google Analytics tracker: stamps each hit with the current screen name and
 * queues it in GoogleAnalytics.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Google Analytics, hits are only queued in memory, and enabling auto activity tracking
 * sends no screen views.
 */
public class Tracker {

    private final GoogleAnalytics analytics;
    private final String trackingId;
    private String screenName;
    private boolean autoActivityTracking = true;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        this.autoActivityTracking = enabled;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> stamped = new HashMap<>(hit);
        stamped.put("tid", trackingId);
        if (screenName != null) {
            stamped.put("cd", screenName);
        }
        synchronized (analytics) {
            analytics.pendingHits.add(stamped);
        }
    }
}
