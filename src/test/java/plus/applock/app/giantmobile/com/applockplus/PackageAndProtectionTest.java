/*
 * Drives the app's package, device-admin and outgoing-call receivers and its self-protection tab
 * under Robolectric, then checks lock state, stored preferences, the launcher component's enabled
 * state and the activities started. setUp resets process state, sets up codes and installs a
 * launchable app, com.example.notes labelled Notes, which the package tests act on. Broadcasts go
 * through deliver, which addresses one receiver component and idles the main looper so onReceive
 * has run before any assert. Started intents are read from the application shadow's queue, and
 * each read takes its intent off that queue, so tests read them in the order the app starts them.
 */
package plus.applock.app.giantmobile.com.applockplus;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import plus.applock.app.giantmobile.com.applockplus.activity.DeviceAdminConfigActivity;
import plus.applock.app.giantmobile.com.applockplus.activity.MainActivity;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppListHelper;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppLockDatabase;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppPreferences;
import plus.applock.app.giantmobile.com.applockplus.customview.PersistenceSwitchView;
import plus.applock.app.giantmobile.com.applockplus.dialogs.NewAppConfirmToLockDialogActivity;
import plus.applock.app.giantmobile.com.applockplus.fragments.SelfProtectionFragment;
import plus.applock.app.giantmobile.com.applockplus.receivers.AdminReceiver;
import plus.applock.app.giantmobile.com.applockplus.receivers.AppAddRemoveReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plus.applock.app.giantmobile.com.applockplus.AppTestSupport.*;

/**
 * New and removed apps, and self-protection (uninstall prevention, hidden icon, dial code).
 */
@RunWith(RobolectricTestRunner.class)
public class PackageAndProtectionTest {
    /**
     * Component of AdminReceiver; the add-admin request must name it, and the shadow device policy
     * manager is told it is active.
     */
    private static final ComponentName ADMIN = new ComponentName(app(), AdminReceiver.class);
    /**
     * MainActivity's component, whose enabled setting hiding the icon turns off and a dial code
     * turns back on.
     */
    private static final ComponentName LAUNCHER = new ComponentName(app(), MainActivity.class);

    @Before
    public void setUp() throws Exception {
        // Runs first so the codes and the installed app below are set on fresh state.
        resetProcessState();
        setUpCodes("0,1,2,5");
        installLaunchableApp("com.example.notes", "Notes");
    }

    @Test
    public void newAppAskedAboutThenLockedOnOk() {
        // packageAdded hands back the activity the receiver started; with the default option the
        // app asks, so this must be the confirm dialog.
        Intent ask = packageAdded();
        assertEquals(NewAppConfirmToLockDialogActivity.class.getName(), ask.getComponent().getClassName());
        // The dialog activity is built from that very intent, so its title shows the added app's
        // label, Notes.
        Activity asking = Robolectric.buildActivity(NewAppConfirmToLockDialogActivity.class, ask).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notes", shadowOf(dialog).getTitle().toString());
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // Lets the click's posted work run before checking that the activity finishes and the app
        // stays unlocked.
        ShadowLooper.idleMainLooper();
        assertTrue(asking.isFinishing());
        assertFalse(AppListHelper.isAppLocked("com.example.notes", app()));

        // A second add event gives a fresh dialog, and OK on that one locks the app.
        Robolectric.buildActivity(NewAppConfirmToLockDialogActivity.class, packageAdded()).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AppListHelper.isAppLocked("com.example.notes", app()));
    }

    @Test
    public void newAppLockedDirectlyWithOptionOne() {
        // With option "1" the receiver locks the app itself, so no activity starts and
        // packageAdded returns null.
        AppPreferences.setStringPreference(app(), app().getString(R.string.key_auto_lock_on_new_app_option), "1");
        assertNull(packageAdded());
        assertTrue(AppListHelper.isAppLocked("com.example.notes", app()));
    }

    @Test
    public void appAlreadyLockedIsNotAskedAbout() {
        // With the app already in the lock database, the add event needs no question, so nothing
        // starts.
        AppLockDatabase.getDatabase(app()).insertApp(AppListHelper.getAppInfo(app(), "com.example.notes"));
        assertNull(packageAdded());
    }

    @Test
    public void removedAppLeavesLockListAndIsAnnounced() {
        AppLockDatabase.getDatabase(app()).insertApp(AppListHelper.getAppInfo(app(), "com.example.notes"));
        // An update removes and adds the app again: it stays locked.
        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes"))
                .putExtra(Intent.EXTRA_REPLACING, true), AppAddRemoveReceiver.class);
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes"))
                .putExtra(Intent.EXTRA_REPLACING, true), AppAddRemoveReceiver.class);
        assertTrue(AppListHelper.isAppLocked("com.example.notes", app()));

        // Without EXTRA_REPLACING the removal is final: the app leaves the lock list, and a
        // broadcast with action action.package.removed.noti carrying the package name under extra
        // package follows.
        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")), AppAddRemoveReceiver.class);
        assertFalse(AppListHelper.isAppLocked("com.example.notes", app()));
        // The shadow lists every broadcast sent, including the ones deliver sent, so only the last
        // one is checked.
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        assertEquals("action.package.removed.noti", sent.get(sent.size() - 1).getAction());
        assertEquals("com.example.notes", sent.get(sent.size() - 1).getStringExtra("package"));
    }

    @Test
    public void uninstallPreventionTurnsDeviceAdminOnAndOff() {
        // The receiver alone flips the key_disable_force_close preference: enabled sets it and
        // disabled clears it.
        deliver(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED), AdminReceiver.class);
        assertTrue(forceCloseDisabled());
        deliver(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED), AdminReceiver.class);
        assertFalse(forceCloseDisabled());

        ActivityController<MainActivity> main = openProtectionTab();
        PersistenceSwitchView uninstall = (PersistenceSwitchView) tab().findViewById(R.id.sw_uninstall_prevent);
        // Turning the switch on starts DeviceAdminConfigActivity for result, which forwards an
        // ACTION_ADD_DEVICE_ADMIN request naming ADMIN.
        uninstall.performClick();
        Intent addAdmin = runDeviceAdminConfig(main.get());
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, addAdmin.getAction());
        assertEquals(ADMIN, addAdmin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // No system screen runs here, so the test marks the admin active and sends the enabled
        // broadcast itself, as the system would once the user accepts.
        shadowOf(dpm()).setActiveAdmin(ADMIN);
        deliver(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED), AdminReceiver.class);
        // A pause and resume, as when coming back from the system screen, comes before reading the
        // switch.
        main.pause().resume();
        assertTrue(uninstall.isChecked());

        // With the admin on, a second click runs the config activity again, which this time
        // removes the admin; after resume the switch and the preference are both off.
        uninstall.performClick();
        runDeviceAdminConfig(main.get());
        assertFalse(dpm().isAdminActive(ADMIN));
        main.pause().resume();
        assertFalse(uninstall.isChecked());
        assertFalse(forceCloseDisabled());
    }

    @Test
    public void hidingIconDisablesLauncherAndTellsDialCode() {
        // Granting the call permission first lets the switch hide the icon at once instead of
        // asking for it.
        shadowOf(app()).grantPermissions(Manifest.permission.PROCESS_OUTGOING_CALLS);
        openProtectionTab();
        // The summary names the dial code: two hashes, the secret code, then two stars.
        String code = "##" + AppPreferences.getSecretCode(app()) + "**";
        assertTrue(((TextView) tab().findViewById(R.id.tv_icon_hidden_summary)).getText().toString().contains(code));
        tab().findViewById(R.id.sw_hidden_app_icon).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app().getPackageManager().getComponentEnabledSetting(LAUNCHER));
        // Hiding also shows a dialog whose message gives the literal form ##your PIN**.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_message)).getText().toString().contains("##your PIN**"));
    }

    @Test
    public void hidingIconWithoutPermissionAsksAndTurnsBackOffOnRefusal() {
        ActivityController<MainActivity> main = openProtectionTab();
        PersistenceSwitchView hide = (PersistenceSwitchView) tab().findViewById(R.id.sw_hidden_app_icon);
        // Without PROCESS_OUTGOING_CALLS the click requests it, and the test answers with a denial
        // under the same request code.
        hide.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.PROCESS_OUTGOING_CALLS, request.requestedPermissions[0]);
        main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A refusal undoes the switch and the preference, and the launcher is never disabled.
        assertFalse(hide.isChecked());
        assertFalse(AppPreferences.getBooleanPreference(app().getString(R.string.key_hidden_icon), app()));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app().getPackageManager().getComponentEnabledSetting(LAUNCHER));
    }

    @Test
    public void dialCodesBringTheAppBack() {
        // Both the PIN and the secret code, each wrapped as ##code**, bring the app back; the icon
        // is hidden again before each one.
        for (String code : new String[]{"##" + PIN + "**", "##" + AppPreferences.getSecretCode(app()) + "**"}) {
            AppListHelper.hideLauncher(app());
            // A null result means the receiver cleared the number so the call does not go on; it
            // has also re-enabled the launcher and started MainActivity.
            assertNull(dial(code));
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app().getPackageManager().getComponentEnabledSetting(LAUNCHER));
            assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void otherNumberIsLeftAlone() {
        AppListHelper.hideLauncher(app());
        // Any other number keeps its data, the launcher stays disabled and nothing starts.
        assertEquals("5551234", dial("5551234"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app().getPackageManager().getComponentEnabledSetting(LAUNCHER));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** Sends the ordered outgoing-call broadcast and returns the number the call goes on with. */
    private static String dial(String number) {
        // A one-slot array lets the anonymous final receiver hand its value out.
        final String[] result = new String[1];
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        // In an ordered broadcast the final receiver runs after the app's receiver, so
        // getResultData there returns whatever the app left; the initial data is the number
        // itself.
        app().sendOrderedBroadcast(call, Manifest.permission.PROCESS_OUTGOING_CALLS, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        // Idling runs the ordered chain before the slot is read; without it the result would still
        // be null.
        ShadowLooper.idleMainLooper();
        return result[0];
    }

    private static Intent packageAdded() {
        // A plain add without EXTRA_REPLACING, as for a new install; returns the next started
        // activity, or null if the receiver started none.
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")), AppAddRemoveReceiver.class);
        return shadowOf(app()).getNextStartedActivity();
    }

    private static void deliver(Intent intent, Class<?> receiver) {
        // setComponent makes the broadcast explicit so only the named receiver gets it, and idling
        // runs its onReceive.
        app().sendBroadcast(intent.setComponent(new ComponentName(app(), receiver)));
        ShadowLooper.idleMainLooper();
    }

    private static ActivityController<MainActivity> openProtectionTab() {
        ActivityController<MainActivity> main = openUnlockedMainActivity();
        ((ViewPager) main.get().findViewById(R.id.viewpager)).setCurrentItem(3);
        // Index 3 is the fourth tab, the one holding SelfProtectionFragment; idling lets the pager
        // build that page so tab() finds its view.
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static View tab() {
        // Reads the view of the fragment that SelfProtectionFragment.getInstance returns, so
        // openProtectionTab must have run first.
        return SelfProtectionFragment.getInstance().getView();
    }

    private static Intent runDeviceAdminConfig(Activity main) {
        // Takes the for-result intent main started, checks that it targets
        // DeviceAdminConfigActivity, then builds that activity, which must finish within setup;
        // the intent it started next is returned.
        Intent config = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DeviceAdminConfigActivity.class.getName(), config.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(DeviceAdminConfigActivity.class, config).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    private static DevicePolicyManager dpm() {
        // Robolectric shadows this service, so setActiveAdmin and isAdminActive work without a
        // device.
        return (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    private static boolean forceCloseDisabled() {
        // Reads the preference the admin receiver sets on enabled and clears on disabled.
        return AppPreferences.getBooleanPreference(app().getString(R.string.key_disable_force_close), app());
    }
}
