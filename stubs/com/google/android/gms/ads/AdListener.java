package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's listener (no ad service here): a() closed, a(int) failed to load,
 * c() opened.
 */
public abstract class AdListener {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void c() {
    }
}
