/*
 * Sends one screen-view hit under the given name through the tracker held by the application
 * object. The application must be an AnalyticsApplication, or the cast throws ClassCastException.
 */
package plus.applock.app.giantmobile.com.applockplus.utils;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import plus.applock.app.giantmobile.com.applockplus.controllers.AnalyticsApplication;

public class AnalyticsTracker {

    public static void trackScreen(String screenName, Activity activity) {

        AnalyticsApplication application = (AnalyticsApplication) activity.getApplication();
        Tracker mTracker = application.getTracker();
        // The name is set on the shared tracker before sending, so the hit carries it.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }
}
