/*
 * Installs two fake packages in Robolectric's package manager and checks b.isPackageStopped
 * against each. Both carry the system flag, and only one also carries the stopped flag. The test
 * expects true only for the package with the stopped flag, and false both for the other package
 * and for a name that was never installed.
 */
package plus.applock.app.giantmobile.com.applockplus;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.android.gms.common.util.b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GmsPackageFlagTest {

    /**
     * The flags go on the ApplicationInfo, not the PackageInfo. The package name is set on both
     * objects so the installed entry is consistent under either lookup.
     */
    private static void install(String packageName, int flags) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
    }

    @Test
    public void trueOnlyForInstalledStoppedPackage() {
        // The system flag is set on both packages, so the stopped flag is the only difference
        // between the two results.
        install("com.example.flagged", ApplicationInfo.FLAG_STOPPED | ApplicationInfo.FLAG_SYSTEM);
        install("com.example.plain", ApplicationInfo.FLAG_SYSTEM);

        assertTrue(b.isPackageStopped(RuntimeEnvironment.getApplication(), "com.example.flagged"));
        assertFalse(b.isPackageStopped(RuntimeEnvironment.getApplication(), "com.example.plain"));
        // This name was never installed, and the test expects a plain false for it rather than an
        // exception.
        assertFalse(b.isPackageStopped(RuntimeEnvironment.getApplication(), "com.example.missing"));
    }
}
