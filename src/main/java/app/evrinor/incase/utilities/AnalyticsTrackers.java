/*
 * Hands out one Google Analytics tracker per target, created on first use.
 */
package app.evrinor.incase.utilities;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTrackers {

    /**
     * Each value keys one tracker, and its name() is the string handed to newTracker.
     */
    public enum Target {
        APP
    }

    private static AnalyticsTrackers instance;
    private final Map<Target, Tracker> trackers = new HashMap<>();
    /**
     * Stored as the application context so that the long-lived singleton doesn't keep an Activity
     * alive.
     */
    private final Context context;

    private AnalyticsTrackers(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used. Later calls do nothing.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new AnalyticsTrackers(context);
        }
    }

    /**
     * Throws until initialize has run.
     */
    public static synchronized AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }
        return instance;
    }

    /**
     * Builds each target's tracker once and returns the same one afterwards. It uses the stored
     * context, not the parameter, and synchronized prevents two concurrent first calls from
     * creating two trackers.
     */
    public synchronized Tracker get(Target target, Context context) {
        if (!trackers.containsKey(target)) {
            trackers.put(target, GoogleAnalytics.getInstance(this.context).newTracker(target.name()));
        }
        return trackers.get(target);
    }
}
