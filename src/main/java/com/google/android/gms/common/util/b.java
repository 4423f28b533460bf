/*
 * Tells whether an installed package is in the stopped state by testing
 * ApplicationInfo.FLAG_STOPPED on its info from the wrapped package manager. It returns false
 * before Honeycomb MR1 and when the package is not found.
 */
package com.google.android.gms.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.common.wrappers.Wrappers;

public class b {

    public static boolean isPackageSide()
    {
        return false;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static boolean isPackageStopped(Context context, String packageName)
    {
        boolean flagged = false;
        if (PlatformVersion.isAtLeastHoneycombMR1())
        {
            boolean otherPackage = !"com.google.android.gms".equals(packageName);
            // Since isPackageSide returns false, this test passes for every package name, whatever
            // otherPackage holds.
            if (otherPackage || !isPackageSide())
                try
                {
                    if ((Wrappers.packageManager(context).getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                        flagged = true;
                    }
                }
                catch (PackageManager.NameNotFoundException e)
                {
                }
        }
        return flagged;
    }
}
