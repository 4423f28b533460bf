package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's banner listener (no ad service here).
 */
public abstract class a_2 extends AdListener {
}
