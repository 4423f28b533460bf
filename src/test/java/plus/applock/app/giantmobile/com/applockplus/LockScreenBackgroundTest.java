/*
 * Drives the lock-screen settings tab of MainActivity and checks what UnlockInputActivity paints
 * behind its window. Every test starts with a solid blue wallpaper, and any picture picked from
 * the gallery is solid red. That makes the colour at the centre of the unlock screen show which
 * source is in use. The first test switches the option between wallpaper and gallery and fakes a
 * gallery pick through ContentResolver shadows. The second checks that an image path already
 * stored in preferences is decoded into the thumbnail, even after an earlier screen was destroyed
 * while its decode was still queued.
 */
package plus.applock.app.giantmobile.com.applockplus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import plus.applock.app.giantmobile.com.applockplus.activity.MainActivity;
import plus.applock.app.giantmobile.com.applockplus.activity.UnlockInputActivity;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppPreferences;
import plus.applock.app.giantmobile.com.applockplus.fragments.LockScreenSettingFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plus.applock.app.giantmobile.com.applockplus.AppTestSupport.app;

/** The lock-screen background. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenBackgroundTest {

    /**
     * Set by openLockScreenTab. The first test needs it to read the activity's started-for-result
     * intent and to hand a result back.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetProcessState();
        AppTestSupport.setUpCodes("0,1,2,5");
        // Solid blue, so a blue pixel later means the wallpaper was chosen as the background.
        AppTestSupport.Wallpaper.bitmap = filled(400, 800, Color.BLUE);
    }

    /**
     * Builds an ARGB_8888 bitmap and fills every pixel with the one colour.
     */
    private static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Writes a 300x600 red PNG named picked.png into the cache directory, replacing any earlier
     * file. The quality argument has no effect on PNG, which is lossless.
     */
    private static File writeRedImage() throws Exception {
        File image = new File(app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            filled(300, 600, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image;
    }

    /**
     * Opens the unlocked main screen and moves the pager to page 2. It then returns the view of
     * the lock-screen fragment through that fragment's static instance.
     */
    private View openLockScreenTab() {
        main = AppTestSupport.openUnlockedMainActivity().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Idling lets the page change and the fragment's view creation run before getView is read.
        ShadowLooper.idleMainLooper();
        return LockScreenSettingFragment.getInstance().getView();
    }

    /**
     * Assumes the ImageView holds a BitmapDrawable; any other drawable type makes the cast throw.
     */
    private static Bitmap thumb(View tab, int id) {
        return ((BitmapDrawable) ((ImageView) tab.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Builds a fresh UnlockInputActivity on each call, so it reads whatever preferences are
     * current. Both possible backgrounds are single-colour images, so the centre pixel is enough
     * to tell them apart.
     */
    private static int unlockScreenBackgroundColor() {
        Activity unlock = Robolectric.buildActivity(UnlockInputActivity.class).setup().get();
        Bitmap painted = ((BitmapDrawable) unlock.getWindow().getDecorView().getBackground()).getBitmap();
        return painted.getPixel(painted.getWidth() / 2, painted.getHeight() / 2);
    }

    @Test
    public void switchOptionsAndPickedImagePaintTheUnlockScreen() throws Exception {
        View tab = openLockScreenTab();
        // Turning the switch on stores true under the use-wallpaper-background key, and the
        // thumbnail then shows the blue wallpaper.
        tab.findViewById(R.id.sw_use_background).performClick();
        assertTrue(AppPreferences.getBooleanPreference(app().getString(R.string.key_checkbox_use_wallpaper_background), app()));
        assertEquals(Color.BLUE, thumb(tab, R.id.img_wallpaper_thumb).getPixel(0, 0));
        assertEquals(Color.BLUE, unlockScreenBackgroundColor());

        RadioButton gallery = (RadioButton) tab.findViewById(R.id.radio_background_option_gallery);
        RadioButton wallpaper = (RadioButton) tab.findViewById(R.id.radio_background_option_wallpager);
        // The wallpaper option is already selected before any radio button is clicked.
        assertTrue(wallpaper.isChecked());
        gallery.performClick();
        assertFalse(wallpaper.isChecked());
        // The gallery option is stored as 1; the wallpaper option is stored as 2 further down.
        assertEquals(1, AppPreferences.getIntPreference("key_setting_screen_background_option", app()));
        // The click starts a chooser for a result. The real pick request travels inside it as
        // EXTRA_INTENT and asks for any image type through ACTION_GET_CONTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // The gallery app answers with a content URI whose DATA column holds the file's path.
        final File image = writeRedImage();
        Uri picked = Uri.parse("content://com.example.gallery/images/7");
        // The fake cursor answers every column lookup with index 0 and every string read with the
        // file path. Whatever column the code asks for, it gets the path. close does nothing so
        // that closing the cursor does not fail.
        shadowOf(app().getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public String getString(int column) { return image.getPath(); }
            @Override public void close() { }
        });
        // Registering the stream lets the picked URI also be opened and read, not only queried.
        shadowOf(app().getContentResolver()).registerInputStream(picked, new FileInputStream(image));
        // The result goes back under the chooser's intent, with the picked URI as its data, the
        // way the system would return a pick.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // What gets stored is the file path read from the cursor, not the content URI.
        assertEquals(image.getPath(), AppPreferences.getStringPreference("key_setting_image_gallery_path", app()));
        assertNotNull(((ImageView) tab.findViewById(R.id.img_gallery_thumb)).getDrawable());
        assertEquals(Color.RED, unlockScreenBackgroundColor());

        // Switching back to the wallpaper turns the background blue again, even though the gallery
        // path is still stored.
        wallpaper.performClick();
        assertFalse(gallery.isChecked());
        assertEquals(2, AppPreferences.getIntPreference("key_setting_screen_background_option", app()));
        assertEquals(Color.BLUE, unlockScreenBackgroundColor());
    }

    @Test
    public void storedImagePathShowsAsTheGalleryThumbnail() throws Exception {
        AppPreferences.setStringPreference(app(), "key_setting_image_gallery_path", writeRedImage().getPath());
        // The screen is left before the picture is read.
        List<Runnable> decodes = new ArrayList<>();
        // Background tasks are only collected here, not run. They stay queued until the activity
        // has been destroyed.
        ShadowPausedAsyncTask.overrideExecutor(decodes::add);
        ActivityController<MainActivity> left = AppTestSupport.openUnlockedMainActivity();
        ((ViewPager) left.get().findViewById(R.id.viewpager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        left.pause().stop().destroy();
        // The queued decodes run after the destroy, and idling then delivers their results on the
        // main looper. That late delivery must not throw for the test to go on.
        decodes.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();

        // From here on, background tasks run at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        View tab = openLockScreenTab();
        ShadowLooper.idleMainLooper();
        // The 300-pixel-wide picture shows as a 75-pixel-wide thumbnail, a quarter of its width.
        assertEquals(75, thumb(tab, R.id.img_gallery_thumb).getWidth());
        assertEquals(Color.RED, thumb(tab, R.id.img_gallery_thumb).getPixel(0, 0));
    }
}
