/*
 * Opens SettingsActivity from the unlocked main screen's menu and drives its general
 * PreferenceFragment by clicking list rows, then checks summaries, stored AppPreferences values, a
 * notification and started activities. openSettingsFromMain must run first in each test, since it
 * fills the settings and general fields that click, typeResetEmail and checkForUpdate rely on. The
 * update check is steered by serveStorePage, which installs a JVM-wide https handler once and then
 * chooses, per call, the page it serves or a failure, and makes AsyncTask work run inline.
 * checkForUpdate keeps the result dialog's positive button in resultButton for the test that
 * presses it.
 */
package plus.applock.app.giantmobile.com.applockplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.security.cert.Certificate;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;

import plus.applock.app.giantmobile.com.applockplus.activity.DeviceAdminConfigActivity;
import plus.applock.app.giantmobile.com.applockplus.activity.MainActivity;
import plus.applock.app.giantmobile.com.applockplus.activity.PinConfigActivity;
import plus.applock.app.giantmobile.com.applockplus.activity.SettingsActivity;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppPreferences;
import plus.applock.app.giantmobile.com.applockplus.receivers.AdminReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plus.applock.app.giantmobile.com.applockplus.AppTestSupport.app;
import static plus.applock.app.giantmobile.com.applockplus.AppTestSupport.drawPattern;

/** The settings screen and its check for update. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set by openSettingsFromMain; tests pause and resume it.
     */
    private ActivityController<SettingsActivity> settings;
    /**
     * The preference fragment tagged general; click and findPreference work through it.
     */
    private PreferenceFragment general;
    /**
     * Positive button of the latest update-check result dialog.
     */
    private View resultButton;

    private static String key(int id) {
        // Preference keys are string resources, so ids are turned into the key strings used by
        // findPreference and AppPreferences.
        return app().getString(id);
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetProcessState();
        // Called after the reset so the codes it sets stay in place.
        AppTestSupport.setUpCodes("0125");
    }

    private void openSettingsFromMain() {
        MainActivity main = AppTestSupport.openUnlockedMainActivity().get();
        // Opens settings through the main screen's menu, as a user would; the intent this starts
        // is reused to build SettingsActivity.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        // Clears the queue so nextStarted later sees only what the settings screen starts.
        shadowOf(app()).clearNextStartedActivities();
        settings = Robolectric.buildActivity(SettingsActivity.class, open).setup();
        // Idling lets the fragment attach before it is looked up by tag.
        ShadowLooper.idleMainLooper();
        general = (PreferenceFragment) settings.get().getFragmentManager().findFragmentByTag("general");
    }

    private void click(int keyId) {
        // The list's adapter items are the Preference objects, so the row is found by identity and
        // clicked by its position; a key with no row clicks nothing.
        ListView list = (ListView) general.getView().findViewById(android.R.id.list);
        Object preference = general.findPreference(key(keyId));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
    }

    private Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    private void typeResetEmail(String email) {
        click(R.string.key_email_reset_code);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditTextPreference) general.findPreference(key(R.string.key_email_reset_code))).getEditText().setText(email);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsScreenFollowsAndChangesTheSettings() {
        openSettingsFromMain();
        Preference unlockType = general.findPreference(key(R.string.key_unlock_type));
        // The defaults show PIN and Ask me.
        assertEquals("PIN", unlockType.getSummary());
        assertEquals("Ask me", general.findPreference(key(R.string.key_auto_lock_on_new_app_option)).getSummary());
        click(R.string.key_unlock_type);
        ShadowLooper.idleMainLooper();
        // Row 1 of the list dialog picks Pattern: the stored value becomes the string "2" and the
        // summary follows.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("Pattern", unlockType.getSummary());
        assertEquals("2", AppPreferences.getStringPreference(key(R.string.key_unlock_type), app()));

        // Spaces around the address are trimmed before it is stored and shown.
        typeResetEmail(" me@example.com ");
        assertEquals("me@example.com", AppPreferences.getStringPreference(key(R.string.key_email_reset_code), app()));
        assertEquals("me@example.com", general.findPreference(key(R.string.key_email_reset_code)).getSummary());

        ((SwitchCompat) general.getView().findViewById(R.id.mswitch_widget)).performClick();
        // The first switch widget in the list is the enable toggle; turning it off stores false
        // and posts notification 9999 saying locking is disabled.
        assertFalse(AppPreferences.getBooleanPreference(key(R.string.key_switch_enable_app_lock), app()));
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(key(R.string.str_locking_function_is_disabled), shadowOf(shadowOf(notifications).getNotification(9999)).getContentText());
        // The list binds its rows again, as on a scroll: the switch keeps its new state.
        ((ListView) general.getView().findViewById(android.R.id.list)).invalidateViews();
        // 100 ms of main looper time lets the rebinding finish before the switch is read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(((SwitchCompat) general.getView().findViewById(R.id.mswitch_widget)).isChecked());
        assertFalse(AppPreferences.getBooleanPreference(key(R.string.key_switch_enable_app_lock), app()));
        assertEquals(key(R.string.str_locking_function_is_disabled), shadowOf(shadowOf(notifications).getNotification(9999)).getContentText());

        click(R.string.key_change_pin_code);
        Intent change = nextStarted();
        // The PIN change path is told apart by its ACTION extra.
        assertEquals("action.pinconfig.change.setting", change.getStringExtra("ACTION"));
        Activity pinConfig = Robolectric.buildActivity(PinConfigActivity.class, change).setup().get();
        // The new PIN is typed, confirmed with OK, then typed again; the second entry saves it.
        AppTestSupport.typeDigits(pinConfig, "5678");
        AppTestSupport.findButton(pinConfig.getWindow().getDecorView(), "OK").performClick();
        AppTestSupport.typeDigits(pinConfig, "5678");
        assertEquals("5678", AppPreferences.getUnlockPin(app()));
        // One second later the screen starts MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(pinConfig).getNextStartedActivity().getComponent().getClassName());

        click(R.string.key_change_pattern_code);
        change = nextStarted();
        assertEquals("action.patternconfig.change.setting", change.getStringExtra("ACTION"));
        pinConfig = Robolectric.buildActivity(PinConfigActivity.class, change).setup().get();
        // The same pattern is drawn twice, to set it and to confirm it; cells 0, 4, 8, 5 are
        // stored as "0485".
        drawPattern(pinConfig.findViewById(R.id.pattern_view), 0, 4, 8, 5);
        drawPattern(pinConfig.findViewById(R.id.pattern_view), 0, 4, 8, 5);
        assertEquals("0485", AppPreferences.getUnlockPattern(app()));
        // Unlike the PIN path, the pattern path finishes without starting anything.
        assertTrue(pinConfig.isFinishing());
        assertNull(shadowOf(pinConfig).getNextStartedActivity());

        click(R.string.key_disable_force_close);
        assertEquals(DeviceAdminConfigActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Pausing before the admin broadcast and resuming after it mirrors leaving for the admin
        // screen; on resume the switch shows the new state.
        settings.pause();
        app().sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED)
                .setComponent(new ComponentName(app(), AdminReceiver.class)));
        ShadowLooper.idleMainLooper();
        settings.resume();
        assertTrue(((SwitchPreference) general.findPreference(key(R.string.key_disable_force_close))).isChecked());

        // The toolbar is the root layout's first child, and its ImageButton is the navigation
        // button, which finishes settings.
        ViewGroup toolbar = (ViewGroup) ((ViewGroup) settings.get().findViewById(R.id.setting_root_layout_id)).getChildAt(0);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(settings.get().isFinishing());
    }

    @Test
    public void invalidResetEmailIsRefusedWithAToast() {
        openSettingsFromMain();
        typeResetEmail("not-an-email");
        // A malformed address only raises a toast; nothing is stored, so the preference reads
        // null.
        assertEquals(key(R.string.reset_email_input_invalid_str), ShadowToast.getTextOfLatestToast());
        assertNull(AppPreferences.getStringPreference(key(R.string.key_email_reset_code), app()));
    }

    private String checkForUpdate() {
        // AsyncTask work runs inline on the click, but the dismiss and the result dialog wait on
        // the main looper, so the progress dialog is still showing until the idle.
        click(R.string.key_check_update);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        ShadowLooper.idleMainLooper();
        assertFalse(progress.isShowing());
        Dialog result = ShadowDialog.getLatestDialog();
        // button1 and message are the ids AlertDialog uses for its positive button and its message
        // text.
        resultButton = result.findViewById(android.R.id.button1);
        return ((TextView) result.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void checkForUpdateSaysNoConnectionOfflineAndUpToDateForThisVersion() throws Exception {
        // A null page makes https fail with UnknownHostException, which shows the no-connection
        // message.
        serveStorePage(null);
        openSettingsFromMain();
        assertEquals(key(R.string.check_update_no_internet_connection_message), checkForUpdate());
        // The page's softwareVersion, with spaces around it, must match the running version for
        // the up-to-date message.
        serveStorePage("<div itemprop=\"softwareVersion\"> 1.1.5.2 </div>");
        assertEquals(key(R.string.check_update_current_version_is_update_to_date), checkForUpdate());
        // A page without the version can't tell, like no page at all.
        serveStorePage("<div>App Lock</div>");
        assertEquals(key(R.string.check_update_no_internet_connection_message), checkForUpdate());
    }

    @Test
    public void storePageWithAnotherVersionOffersTheStorePage() throws Exception {
        serveStorePage("<div itemprop=\"softwareVersion\"> 1.2.0 </div>");
        openSettingsFromMain();
        // A different version, 1.2.0 here, offers the update; its button opens a VIEW intent
        // ending in details?id= and the package name.
        assertEquals(key(R.string.check_update_dialog_have_new_version), checkForUpdate());
        resultButton.performClick();
        ShadowLooper.idleMainLooper();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + app().getPackageName()));
    }

    /** From then on https gets this page (no network when null); the check runs inline. */
    private static void serveStorePage(String page) throws Exception {
        // URL.setURLStreamHandlerFactory may be called only once per JVM and throws an Error on a
        // second call, so a system property marks it as done across tests and classes.
        if (System.getProperty("store.page.handler") == null) {
            System.setProperty("store.page.handler", "installed");
            // Only https gets the handler; returning null for other protocols keeps their default
            // handlers.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // The page is read each time a connection opens, so later calls change what is
                    // served without a new factory.
                    final String html = System.getProperty("store.page");
                    if (html == null) {
                        throw new UnknownHostException(url.getHost());
                    }
                    // connect does nothing and the input stream gives the page's bytes in the
                    // platform charset; the other methods return null or false.
                    return new HttpsURLConnection(url) {
                        @Override public void connect() { }
                        @Override public void disconnect() { }
                        @Override public boolean usingProxy() { return false; }
                        @Override public String getCipherSuite() { return null; }
                        @Override public Certificate[] getLocalCertificates() { return null; }
                        @Override public Certificate[] getServerCertificates() { return null; }
                        @Override public InputStream getInputStream() { return new ByteArrayInputStream(html.getBytes()); }
                    };
                }
            });
        }
        if (page == null) {
            System.clearProperty("store.page");
        } else {
            System.setProperty("store.page", page);
        }
        // Runs AsyncTask work on the calling thread so the check happens within the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }
}
