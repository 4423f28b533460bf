package com.google.android.gms.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.b.ph;

/**
 * Helper with a fixed check and a per-package flag test.
 */
public class b {

    /**
     * Always returns false, so in the method below the package-name test never blocks the lookup.
     */
    public static boolean a()
    {
        return false;
    }

    @TargetApi(12)
    public static boolean a(Context paramContext, String paramString)
    {
        // Stays false when the first check fails, the package is not found, or the tested bit is
        // clear.
        boolean flagged = false;
        if (m.b())
        {
            boolean otherPackage = !"com.google.android.gms".equals(paramString);
            if (otherPackage || !a())
                try
                {
                    // Only this single bit of the package flags decides the result.
                    if ((ph.b(paramContext).a(paramString, 0).flags & 0x200000) != 0) {
                        flagged = true;
                    }
                }
                catch (PackageManager.NameNotFoundException localNameNotFoundException)
                {
                }
        }
        return flagged;
    }
}
