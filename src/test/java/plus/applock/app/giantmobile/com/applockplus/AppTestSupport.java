package plus.applock.app.giantmobile.com.applockplus;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Predicate;

import plus.applock.app.giantmobile.com.applockplus.activity.MainActivity;
import plus.applock.app.giantmobile.com.applockplus.activity.UnlockInputActivity;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppLockDatabase;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppPreferences;
import plus.applock.app.giantmobile.com.applockplus.controllers.SystemHelper;
import plus.applock.app.giantmobile.com.applockplus.fragments.LockScreenSettingFragment;
import plus.applock.app.giantmobile.com.applockplus.fragments.LockedAppListFragment;
import plus.applock.app.giantmobile.com.applockplus.fragments.RecommendAppsFragment;
import plus.applock.app.giantmobile.com.applockplus.fragments.SelfProtectionFragment;
import plus.applock.app.giantmobile.com.applockplus.receivers.ScreenStateReceiver;
import plus.applock.app.giantmobile.com.applockplus.utils.AdHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test setup: the app's process-wide statics outlive one Robolectric test, so each test
 * starts from a fresh state here.
 */
public final class AppTestSupport {
    public static final String PIN = "1234";

    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Fresh database and fragment singletons, as in a new process. */
    public static void resetProcessState() throws Exception {
        AppLockDatabase.initInstance(app());
        RecommendAppsFragment.instance = null;
        LockedAppListFragment.instance = null;
        setStatic(LockScreenSettingFragment.class, "instance", null);
        setStatic(SelfProtectionFragment.class, "instance", null);
        setStatic(AdHelper.class, "prevTargetPackage", "NULL");
        setStatic(UnlockInputActivity.class, "wrongPinAttempts", 0);
        setStatic(UnlockInputActivity.class, "wrongPatternAttempts", 0);
        AdHelper.resetPrevTargetAdsTime();
        ScreenStateReceiver.screenOn = true;
        Wallpaper.bitmap = null;
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The state first-time setup leaves: a PIN, a pattern and the default settings. */
    public static void setUpCodes(String pattern) {
        AppPreferences.setUnlockPin(app(), PIN);
        AppPreferences.setUnlockPattern(app(), pattern);
        SystemHelper.applyDefaultSettings(app());
    }

    /** Installs an app with a launcher activity, as the package manager lists it. */
    public static void installLaunchableApp(String packageName, String label) {
        ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
        packageManager.getInternalMutablePackageInfo(packageName).applicationInfo.nonLocalizedLabel = label;
    }

    /** The status message of a PIN setup or unlock screen. */
    public static String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.statusMessage)).getText().toString();
    }

    /** Clicks the keypad button whose text is each digit in turn. */
    public static void typeDigits(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            findButton(activity.getWindow().getDecorView(), String.valueOf(digit)).performClick();
        }
    }

    /** The first view, depth first from view, that matches. */
    public static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static Button findButton(View view, final String text) {
        return (Button) find(view, v -> v instanceof Button && text.contentEquals(((Button) v).getText()) && v.isShown());
    }

    /** Opens MainActivity from the launcher and unlocks it with the PIN on the unlock screen. */
    public static ActivityController<MainActivity> openUnlockedMainActivity() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent unlockIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        ActivityController<UnlockInputActivity> unlock = Robolectric.buildActivity(UnlockInputActivity.class, unlockIntent).setup();
        typeDigits(unlock.get(), PIN);
        shadowOf(main.get()).receiveResult(unlockIntent, shadowOf(unlock.get()).getResultCode(), null);
        return main;
    }

    /** Draws through the given cells of a shown PatternView with touch events; cell k reports "k". */
    public static void drawPattern(View patternView, int... cells) {
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric draws no frames, and the view finds its cells while it is drawn.
        patternView.draw(new Canvas(Bitmap.createBitmap(patternView.getWidth(), patternView.getHeight(), Bitmap.Config.ARGB_8888)));
        int cell = patternView.getWidth() / 4;
        for (int i = 0; i < cells.length; i++) {
            patternView.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    (cells[i] / 3 + 1) * cell, (cells[i] % 3 + 1) * cell, 0));
        }
        patternView.dispatchTouchEvent(MotionEvent.obtain(0, cells.length, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Clicks the unlock screen's help button and the item at this position of its popup menu. */
    public static void chooseHelpMenuItem(Activity unlockScreen, int position) {
        unlockScreen.findViewById(R.id.img_button_help).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView menu = findView(windows.get(windows.size() - 1), ListView.class);
        menu.performItemClick(menu.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends View> T findView(View view, Class<T> type) {
        return type.cast(find(view, type::isInstance));
    }

    /**
     * The device's wallpaper for every test (robolectric.properties): Robolectric's own
     * WallpaperManager shadow names an API 36 class and cannot load on SDK 35. A plain 8x8 one
     * unless a test sets its bitmap.
     */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        public static Bitmap bitmap;

        @Implementation
        protected Drawable getDrawable() {
            return new BitmapDrawable(app().getResources(), bitmap != null ? bitmap : Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        }
    }
}
