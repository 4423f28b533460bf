package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's interstitial (no ad server here): a(AdRequest) reports "no fill",
 * so a() (is loaded) stays false and b() (show) shows nothing.
 */
public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(AdListener adListener) {
        this.adListener = adListener;
    }

    public void a(AdRequest adRequest) {
        if (adListener != null) {
            adListener.a(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }
}
