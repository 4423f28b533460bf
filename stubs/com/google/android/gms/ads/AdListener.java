package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's listener (no ad service here).
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
