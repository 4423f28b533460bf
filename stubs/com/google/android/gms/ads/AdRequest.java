package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's request (no ad service here). Builder: c(String) names a test device,
 * a() builds.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public Builder c(String testDevice) {
            return this;
        }

        public AdRequest a() {
            return new AdRequest();
        }
    }
}
