/*
 * Runs the tab pages of the unlocked MainActivity against three installed apps: WhatsApp, Settings
 * and Notes. AppLockDatabase is the record of what is locked. Views are found by the visible text
 * of their labels, and a row's switch is found by its place next to that label. The tests cover
 * the recommended groups, the add-apps dialog with its search, and the locked list with its empty
 * warning, rating box and master switch. They also cover the all-apps grid and its context menu,
 * package removal, and the about and what's-new dialogs. Background tasks run inline, so an idle
 * of the main looper is enough for lists to load.
 */
package plus.applock.app.giantmobile.com.applockplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import plus.applock.app.giantmobile.com.applockplus.activity.MainActivity;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppListHelper;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppLockDatabase;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppPreferences;
import plus.applock.app.giantmobile.com.applockplus.fragments.LockedAppListFragment;
import plus.applock.app.giantmobile.com.applockplus.fragments.RecommendAppsFragment;
import plus.applock.app.giantmobile.com.applockplus.model.AppInfo;
import plus.applock.app.giantmobile.com.applockplus.receivers.AppAddRemoveReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plus.applock.app.giantmobile.com.applockplus.AppTestSupport.*;

/** The tab pages, run from the unlocked MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    @Before
    public void setUp() throws Exception {
        resetProcessState();
        setUpCodes("0,1,2,5");
        // AsyncTask work runs on the calling thread, so list loading finishes within a plain idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        installLaunchableApp("com.whatsapp", "WhatsApp");
        installLaunchableApp("com.android.settings", "Settings");
        installLaunchableApp("com.example.notes", "Notes");
    }

    @Test
    public void recommendedBoxesLockAndUnlock() {
        openUnlockedMainActivity();
        idle();
        View chat = box("1_chat_app", "Messaging apps");
        View system = box("2_system_app", "System apps");
        View other = box("3_other_app", "Other apps");
        // Settings belongs to the system group and Notes does not.
        assertTrue(find(system, "Settings") != null && find(system, "Notes") == null);

        switchOf(chat, "WhatsApp").performClick();
        assertTrue(db().isAppLocked("com.whatsapp"));
        // The app is inserted straight into the database and the screen is then idled. The box
        // must pick up the change and show Notes' switch as on.
        db().insertApp(AppListHelper.getAppInfo(app(), "com.example.notes"));
        idle();
        assertTrue(switchOf(other, "Notes").isChecked());
        switchOf(chat, "WhatsApp").performClick();
        // Unlocking is checked only after the clock moves on 150 ms; locking in this test is
        // checked with no wait.
        idleFor(150);
        assertFalse(db().isAppLocked("com.whatsapp"));
    }

    @Test
    public void recommendedTabKeepsItsBoxesAfterLockScreenTab() {
        ActivityController<MainActivity> main = openUnlockedMainActivity();
        idle();
        // Visits the app list tab, then the lock-screen tab, then goes back to the first tab. The
        // recommended page must still hold its three boxes afterwards.
        for (int tab : new int[]{1, 2, 0}) {
            clickTab(main.get(), tab);
        }
        ViewGroup boxes = (ViewGroup) RecommendAppsFragment.instance.getView().findViewById(R.id.box_recommend_app_container);
        assertEquals(3, boxes.getChildCount());
    }

    @Test
    public void addDialogLocksSwitchedOnAppsAndListDropsSwitchedOff() {
        ActivityController<MainActivity> main = openUnlockedMainActivity();
        idle();
        View tab = LockedAppListFragment.instance.getView();
        // With nothing locked, the empty-list warning shows.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.lno_no_locked_app_warning).getVisibility());

        AlertDialog dialog = openAddDialog(main.get());
        // Clicking a row in the dialog toggles that app. Settings is never clicked and stays
        // unlocked.
        rowOf(dialog, "WhatsApp").performClick();
        rowOf(dialog, "Notes").performClick();
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(db().isAppLocked("com.whatsapp") && db().isAppLocked("com.example.notes"));
        assertFalse(db().isAppLocked("com.android.settings"));
        assertEquals(View.GONE, tab.findViewById(R.id.lno_no_locked_app_warning).getVisibility());

        dialog = openAddDialog(main.get());
        // Apps that are already locked leave the add dialog, while unlocked ones stay listed.
        assertNull(find(dialog.getWindow().getDecorView(), "WhatsApp"));
        assertTrue(find(dialog.getWindow().getDecorView(), "Settings") != null);
        dialog.dismiss();

        switchOf(tab, "Notes").performClick();
        idleFor(150);
        assertFalse(db().isAppLocked("com.example.notes"));
        // Switching Notes off removes its row from the locked list and puts it back in the add
        // dialog.
        assertNull(find(tab, "Notes"));
        dialog = openAddDialog(main.get());
        assertTrue(find(dialog.getWindow().getDecorView(), "Notes") != null);
    }

    @Test
    public void lockedListKeepsItsAppsWhenOneIsNoLongerInstalled() {
        // This package is stored as locked but is not installed. The installed WhatsApp must still
        // be listed beside it.
        AppInfo gone = new AppInfo();
        gone.setPackageName("com.example.gone");
        db().insertApp(gone);
        db().insertApp(AppListHelper.getAppInfo(app(), "com.whatsapp"));
        openUnlockedMainActivity();
        idle();
        assertTrue(find(LockedAppListFragment.instance.getView(), "WhatsApp") != null);
    }

    @Test
    public void addDialogSearchFiltersByLabel() {
        ActivityController<MainActivity> main = openUnlockedMainActivity();
        idle();
        AlertDialog dialog = openAddDialog(main.get());
        ((SearchView) dialog.findViewById(R.id.searchView)).setQuery("NOT", false);
        idle();
        assertTrue(find(dialog.getWindow().getDecorView(), "Notes") != null);
        assertNull(find(dialog.getWindow().getDecorView(), "WhatsApp"));
    }

    @Test
    public void ratingBoxAfterThirdLockedAppOpensStoreOnce() {
        for (String pkg : new String[]{"com.whatsapp", "com.android.settings", "com.example.notes"}) {
            db().insertApp(AppListHelper.getAppInfo(app(), pkg));
        }
        ActivityController<MainActivity> main = openUnlockedMainActivity();
        // The rating box is checked after 1.1 s, once three apps are locked.
        idleFor(1100);
        View box = LockedAppListFragment.instance.getView().findViewById(R.id.app_rating_box);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.findViewById(R.id.btn_go_rate).performClick();
        Intent store = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + app().getPackageName(), store.getDataString());
        // Rating stores key_app_rated. The box then stays hidden when the screen is opened again.
        assertTrue(AppPreferences.getBooleanPreference("key_app_rated", app()));

        main.pause().stop().destroy();
        openUnlockedMainActivity();
        idleFor(1100);
        assertEquals(View.GONE, LockedAppListFragment.instance.getView().findViewById(R.id.app_rating_box).getVisibility());
    }

    @Test
    public void allAppsGridContextMenu() {
        ActivityController<MainActivity> main = openUnlockedMainActivity();
        // The label's parent is the whole grid cell, which opens the context menu when clicked.
        View notes = (View) find(openAllApps(main.get()), "Notes").getParent();
        // Item 0 locks the app, 1 launches it, 2 asks to uninstall it and 3 opens its system
        // details page.
        contextMenuClick(notes, 0);
        assertTrue(db().isAppLocked("com.example.notes"));
        assertEquals(View.VISIBLE, notes.findViewById(R.id.ic_locked).getVisibility());
        assertTrue(find(main.get().getWindow().getDecorView(), "Notes has been added to the locked list") != null);

        contextMenuClick(notes, 1);
        assertEquals("com.example.notes", shadowOf(main.get()).getNextStartedActivity().getComponent().getPackageName());
        contextMenuClick(notes, 2);
        Intent uninstall = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());
        contextMenuClick(notes, 3);
        Intent details = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());

        shadowOf(app().getPackageManager()).removePackage("com.example.notes");
        // The removal broadcast is sent explicitly to AppAddRemoveReceiver. The grid must then
        // drop the app and the database must no longer hold it as locked.
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes"))
                .setComponent(new ComponentName(app(), AppAddRemoveReceiver.class)));
        idle();
        assertNull(find(grid(main.get()), "Notes"));
        assertFalse(db().isAppLocked("com.example.notes"));
    }

    @Test
    public void gridRefusesAppAlreadyLocked() {
        db().insertApp(AppListHelper.getAppInfo(app(), "com.example.notes"));
        ActivityController<MainActivity> main = openUnlockedMainActivity();
        contextMenuClick((View) find(openAllApps(main.get()), "Notes").getParent(), 0);
        assertTrue(find(main.get().getWindow().getDecorView(), "This app is already in the locked list") != null);
        // The refused lock adds no second entry, so the count stays at 1.
        assertEquals(1, db().getLockedAppCount());
    }

    @Test
    public void masterSwitchOnAtOnceOffAfterConfirmation() {
        openUnlockedMainActivity();
        idle();
        SwitchCompat master = (SwitchCompat) LockedAppListFragment.instance.getView().findViewById(R.id.sw_locking_on_off);
        assertTrue(master.isChecked());
        // Clicking the switch off only opens a confirmation; locking stays on until the positive
        // button is pressed.
        master.performClick();
        assertTrue(lockingOn());
        clickLatestDialogButton(Dialog.BUTTON_POSITIVE);
        assertFalse(lockingOn());
        // The status notification with id 9999 changes its text along with the switch.
        assertEquals("App locking is turned off", notificationText());

        // Turning locking back on needs no confirmation.
        master.performClick();
        assertTrue(lockingOn());
        assertEquals("App Lock is protecting your apps", notificationText());
    }

    @Test
    public void masterSwitchTurnOffCancelled() {
        openUnlockedMainActivity();
        idle();
        SwitchCompat master = (SwitchCompat) LockedAppListFragment.instance.getView().findViewById(R.id.sw_locking_on_off);
        master.performClick();
        clickLatestDialogButton(Dialog.BUTTON_NEGATIVE);
        // Cancelling leaves both the switch and the stored setting on.
        assertTrue(master.isChecked());
        assertTrue(lockingOn());
    }

    @Test
    public void aboutAndWhatsNew() {
        ActivityController<MainActivity> main = openUnlockedMainActivity();
        shadowOf(main.get()).clickMenuItem(R.id.action_about);
        idle();
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("Version 1.1.5.2", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        about.findViewById(R.id.lno_rate_app).performClick();
        assertTrue(shadowOf(main.get()).getNextStartedActivity().getDataString().endsWith("id=" + app().getPackageName()));
        about.dismiss();

        shadowOf(main.get()).clickMenuItem(R.id.action_whats_new);
        idle();
        assertTrue(whatsNewText().startsWith("Version 1.1.5.2"));
    }

    @Test
    public void whatsNewInVietnamese() {
        // The default locale is switched to Vietnamese before the activity opens, so the dialog's
        // text is read from Vietnamese resources.
        Locale.setDefault(new Locale("vi", "VN"));
        ActivityController<MainActivity> main = openUnlockedMainActivity();
        shadowOf(main.get()).clickMenuItem(R.id.action_whats_new);
        idle();
        assertTrue(whatsNewText().startsWith("Phiên bản 1.1.5.2"));
    }

    private static View box(String group, String title) {
        // Each recommended group is a child fragment tagged with recommend_box_ and the group key.
        // The box's toolbar must show the expected title.
        View box = RecommendAppsFragment.instance.getChildFragmentManager().findFragmentByTag("recommend_box_" + group).getView();
        assertEquals(title, ((Toolbar) box.findViewById(R.id.my_toolbar)).getTitle());
        return box;
    }

    private static void clickTab(Activity main, int position) {
        // The tab strip is the first child of the tabs view, and each of its children is one tab
        // by position.
        ViewGroup tabStrip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        tabStrip.getChildAt(position).performClick();
        idle();
    }

    private static String whatsNewText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static View openAllApps(Activity main) {
        shadowOf(main).clickMenuItem(R.id.action_all_apps);
        idle();
        return grid(main);
    }

    private static View grid(Activity main) {
        // The all-apps grid is a framework Fragment, not a support one, and it is taken as the
        // last fragment added.
        List<android.app.Fragment> fragments = main.getFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1).getView();
    }

    private static void contextMenuClick(View row, int item) {
        row.performClick();
        idle();
        // The latest dialog is the context menu, and the item is chosen by its index.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    private static void clickLatestDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private static boolean lockingOn() {
        return AppPreferences.getBooleanPreference(app().getString(R.string.key_switch_enable_app_lock), app());
    }

    private static String notificationText() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(9999).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static AlertDialog openAddDialog(Activity main) {
        shadowOf(main).clickMenuItem(R.id.action_add_apps);
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static View rowOf(Dialog dialog, String label) {
        return (View) find(dialog.getWindow().getDecorView(), label).getParent();
    }

    private static AppLockDatabase db() {
        return AppLockDatabase.getInstance();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static SwitchCompat switchOf(View root, String label) {
        // The switch is the third child of the row that holds the label.
        return (SwitchCompat) ((ViewGroup) find(root, label).getParent()).getChildAt(2);
    }

    private static View find(View view, final String text) {
        // Only views that are shown on screen and whose text equals the label exactly can match.
        // contentEquals compares the characters, so styled text matches too.
        return AppTestSupport.find(view, v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
    }
}
