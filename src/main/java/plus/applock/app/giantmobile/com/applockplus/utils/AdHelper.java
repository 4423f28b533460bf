/*
 * Wraps the mobile ads SDK for banner and interstitial ads, and keeps the static state the lock
 * flow reads to decide whether an app must be locked again. loadInterstitialAd must run before
 * onTargetPackageChanged can show an interstitial. Each change of target package records the
 * package name and the current time in seconds. needsRelock compares later calls against that name
 * and time, and resetPrevTargetAdsTime clears the time so the next check asks for a relock. All
 * state sits in static fields shared by every caller.
 */
package plus.applock.app.giantmobile.com.applockplus.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import plus.applock.app.giantmobile.com.applockplus.R;

public class AdHelper {

    /**
     * Stays null until loadInterstitialAd runs, which is why onTargetPackageChanged checks for
     * null before showing.
     */
    private static InterstitialAd interstitialAd = null;
    /**
     * Starts as a literal that real package names won't match, so the first onTargetPackageChanged
     * call counts as a change.
     */
    private static String prevTargetPackage = "NULL";
    /**
     * Seconds since the epoch; 0 means no time is recorded, and needsRelock treats that as relock
     * needed.
     */
    private static long prevTargetAdsTime = 0;
    private static Context appContext;


    public static void resetPrevTargetAdsTime(){
        Log.i("ContentValues", "resetPrevTargetAdsTime: ");
        prevTargetAdsTime = 0;
    }

    /**
     * The activity's layout must contain a view with id adView, or the cast result is null and
     * loadAd throws; the caller's listener receives that banner's load events.
     */
    public static void showBannerAd(Activity activity, final AdListener adListener){

            AdView adView = (AdView) activity.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
            adView.setAdListener(adListener);
            adView.loadAd(adRequest);
    }

    /**
     * Each call builds a new interstitial and replaces the previous one. Opening the ad stamps the
     * time again, so the relock window counts from when the ad appeared rather than from the
     * package change.
     */
    public static void loadInterstitialAd(final Context appContext){

            AdHelper.appContext = appContext;
            interstitialAd = new InterstitialAd(appContext);
            interstitialAd.setAdUnitId(appContext.getString(R.string.interstitial_ad_unit_id));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    prevTargetAdsTime = System.currentTimeMillis() / 1000;
                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdFailedToLoad(int i) {

                }
            });

            AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
            interstitialAd.loadAd(adRequest);


    }

    /**
     * Works like showBannerAd, but searches the given view instead of an activity and attaches no
     * listener.
     */
    public static void loadBannerAd(View activityLayout){

            AdView adView = (AdView) activityLayout.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
            adView.loadAd(adRequest);
    }

    /**
     * The comparison ignores case, and a repeat of the same package does nothing, so each switch
     * shows at most one interstitial. If the ad hasn't finished loading, the switch and its time
     * are still recorded.
     */
    public static void onTargetPackageChanged(String targetPackage) {

            if (!prevTargetPackage.equalsIgnoreCase(targetPackage)) {
                prevTargetPackage = targetPackage;
                prevTargetAdsTime = System.currentTimeMillis() / 1000;
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
    }

    /**
     * Example: a different package gives true. For the same package stamped at 100 s, a call at
     * 105 s gives an elapsed 5 < 10, so false; a call at 110 s gives 10, so true. A null
     * targetPackage throws at equalsIgnoreCase.
     */
    public static boolean needsRelock(String targetPackage) {

        boolean isNeedsRelockOnPreTarget;
        int relockSeconds = 10;

        if (!targetPackage.equalsIgnoreCase(prevTargetPackage)) {
            isNeedsRelockOnPreTarget = true;
        } else {

            Log.i("ContentValues", "isNeedToReLockOnPreTarget: -> " + (prevTargetAdsTime == 0 ? "true" : "fasle"));

            if (prevTargetAdsTime == 0) {
                isNeedsRelockOnPreTarget = true;
            } else {
                int elapsedSeconds = (int) (System.currentTimeMillis() / 1000 - prevTargetAdsTime);
                isNeedsRelockOnPreTarget = elapsedSeconds >= relockSeconds;
            }
        }
        return isNeedsRelockOnPreTarget;
    }
}
