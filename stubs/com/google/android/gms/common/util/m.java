package com.google.android.gms.common.util;

import android.os.Build;

/**
 * Stand-in for the services library's platform-version check: b() is true from API 12 on.
 */
public class m {
    public static boolean b() {
        return Build.VERSION.SDK_INT >= 12;
    }
}
