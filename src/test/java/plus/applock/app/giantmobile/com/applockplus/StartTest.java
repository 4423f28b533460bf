/*
 * Launches the package's launcher activity on a fresh Robolectric install, checks that it finishes
 * and forwards to PinConfigActivity, then builds that screen, prints every visible non-empty text
 * and asserts the PIN setup guide message is among them.
 */
package plus.applock.app.giantmobile.com.applockplus;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import plus.applock.app.giantmobile.com.applockplus.activity.PinConfigActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does on a fresh install and prints the screen it lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallLandsOnPinSetup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, so the test follows whatever
        // activity that is, loaded by class name.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // On a fresh install the launcher finishes and forwards to PIN setup.
        assertTrue(launcher.isFinishing());
        assertEquals(PinConfigActivity.class.getName(), next.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(PinConfigActivity.class, next).setup().get();
        List<String> texts = new ArrayList<>();
        // The texts are printed for a reader of the test log; only the guide message is asserted.
        collectVisibleTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        assertTrue(texts.contains(app.getString(R.string.pin_config_guide_message)));
    }

    private static void collectVisibleTexts(View view, List<String> texts) {
        // A view that is not VISIBLE cuts off its whole subtree; texts are gathered depth-first in
        // child order, and empty ones are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectVisibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
