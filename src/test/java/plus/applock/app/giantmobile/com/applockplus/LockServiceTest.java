/*
 * Builds AppLockService with one locked package and one unlocked package installed. It feeds the
 * service window-state accessibility events and reads the next activity the app started, to see
 * whether the unlock screen was asked for. The tests cover unlocking with the PIN and when the
 * lock returns, the screen-on and screen-off broadcasts, and the switch that disables locking.
 * They also cover the prompt MainActivity shows when the accessibility service is not enabled.
 */
package plus.applock.app.giantmobile.com.applockplus;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import plus.applock.app.giantmobile.com.applockplus.activity.UnlockInputActivity;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppLockDatabase;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppPreferences;
import plus.applock.app.giantmobile.com.applockplus.model.AppInfo;
import plus.applock.app.giantmobile.com.applockplus.services.AppLockService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static plus.applock.app.giantmobile.com.applockplus.AppTestSupport.app;
import static org.robolectric.Shadows.shadowOf;

/** The lock service. AdHelper's package is instrumented so its clock is Robolectric's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "plus.applock.app.giantmobile.com.applockplus.utils")
public class LockServiceTest {
    /**
     * Stored in the lock database in setUp, so bringing it to the front should ask for the PIN.
     */
    private static final String LOCKED = "com.example.chat";
    /**
     * Installed but never stored in the database, so it stays unlocked.
     */
    private static final String OTHER = "com.example.notes";
    private AppLockService service;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetProcessState();
        AppTestSupport.setUpCodes("0,1,2,5");
        AppTestSupport.installLaunchableApp(LOCKED, "Chat");
        AppTestSupport.installLaunchableApp(OTHER, "Notes");
        AppInfo chat = new AppInfo();
        chat.setPackageName(LOCKED);
        // Only this package is inserted, which makes it the single locked app.
        AppLockDatabase.getDatabase(app()).insertApp(chat);
        // Robolectric's wall clock starts near 0, which AdHelper would read as "no time stamped".
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        service = Robolectric.buildService(AppLockService.class).create().get();
        // onServiceConnected is protected, so it is called through reflection. This sets up the
        // service as if the system had bound it.
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
    }

    /** The window-state event Android sends when the package's window comes to the front. */
    private Intent bringToFront(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        service.onAccessibilityEvent(event);
        // Returns null when nothing was started since the last call, because each read takes the
        // intent off the queue. A null therefore means the service did not ask for the PIN.
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Starts the unlock screen with the exact intent the service sent, so it knows which package
     * it unlocks. It then types the shared test PIN and checks that the screen finishes.
     */
    private void unlockWithPin(Intent ask) {
        UnlockInputActivity unlock = Robolectric.buildActivity(UnlockInputActivity.class, ask).setup().get();
        AppTestSupport.typeDigits(unlock, AppTestSupport.PIN);
        ShadowLooper.idleMainLooper();
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void lockedAppAsksAndStaysOpenAfterTheRightPinUntilAnotherAppAndTheGracePass() {
        Intent ask = bringToFront(LOCKED);
        assertEquals(UnlockInputActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(LOCKED, ask.getStringExtra("EXTRA_APP_PACKAGE"));
        // The service starts the activity from a non-activity context, which Android only allows
        // with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((ask.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        unlockWithPin(ask);
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // The newest broadcast is the unlock notice, carrying the package that was unlocked.
        Intent unlocked = sent.get(sent.size() - 1);
        assertEquals("action.unlock.activity.listener", unlocked.getAction());
        assertEquals(LOCKED, unlocked.getStringExtra("EXTRA_APP_PACKAGE"));
        // The unlock screen's own window comes and goes without ending the unlock.
        assertNull(bringToFront(app().getPackageName()));
        // Eleven seconds pass with no other app in between, and LOCKED still does not ask. Time
        // alone does not bring the lock back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(bringToFront(LOCKED));

        // Only after another app has come to the front does returning to LOCKED ask for the PIN
        // again.
        assertNull(bringToFront(OTHER));
        assertEquals(LOCKED, bringToFront(LOCKED).getStringExtra("EXTRA_APP_PACKAGE"));
    }

    @Test
    public void screenOnRelocksAndScreenOffKeepsQuiet() {
        unlockWithPin(bringToFront(LOCKED));
        // After the screen turns on, the app that was already unlocked asks again.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertEquals(LOCKED, bringToFront(LOCKED).getStringExtra("EXTRA_APP_PACKAGE"));

        // The screen-off broadcast does not make the service ask: the next bring-to-front of
        // LOCKED starts nothing.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertNull(bringToFront(LOCKED));
    }

    @Test
    public void unlockedAppAndLockingOffNeverAsk() {
        assertNull(bringToFront(OTHER));
        // With the enable switch stored as false, even the locked package is let through.
        AppPreferences.setBooleanPreference(app(), app().getString(R.string.key_switch_enable_app_lock), false);
        assertNull(bringToFront(LOCKED));
    }

    @Test
    public void mainActivityAsksToTurnTheServiceOnOnlyWhenItIsOff() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // The component is set through reflection so that the enabled list names AppLockService
        // itself.
        ReflectionHelpers.callInstanceMethod(info, "setComponentName",
                ClassParameter.from(ComponentName.class, new ComponentName(app(), AppLockService.class)));
        AccessibilityManager manager = (AccessibilityManager) app().getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(manager).setEnabledAccessibilityServiceList(Collections.singletonList(info));
        AppTestSupport.openUnlockedMainActivity();
        // With the service listed as enabled, MainActivity opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // With an empty enabled list the prompt appears. Its positive button must open the system
        // accessibility settings.
        shadowOf(manager).setEnabledAccessibilityServiceList(Collections.<AccessibilityServiceInfo>emptyList());
        ActivityController<?> main = AppTestSupport.openUnlockedMainActivity();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(main.get()).getNextStartedActivity().getAction());
    }
}
