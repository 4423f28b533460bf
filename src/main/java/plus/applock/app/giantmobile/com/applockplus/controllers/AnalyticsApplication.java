/*
 * Application subclass that hands out one shared analytics tracker, built on first request from
 * the tracker configuration resource.
 */
package plus.applock.app.giantmobile.com.applockplus.controllers;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import plus.applock.app.giantmobile.com.applockplus.R;

public class AnalyticsApplication extends Application {
    private String trackingId;

    private Tracker tracker;

    /**
     * Synchronized so that two threads asking at the same time still share one tracker. Later
     * calls return the cached instance.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }


}
