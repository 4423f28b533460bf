package com.google.android.gms.b;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the services library's package-manager wrapper: a(String, int) is the package
 * manager's ApplicationInfo lookup.
 */
public class ph {
    private final Context context;

    private ph(Context context) {
        this.context = context;
    }

    public static ph b(Context context) {
        return new ph(context);
    }

    public ApplicationInfo a(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }
}
