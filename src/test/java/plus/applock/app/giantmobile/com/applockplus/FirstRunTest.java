package plus.applock.app.giantmobile.com.applockplus;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import plus.applock.app.giantmobile.com.applockplus.activity.MainActivity;
import plus.applock.app.giantmobile.com.applockplus.activity.PinConfigActivity;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppPreferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static plus.applock.app.giantmobile.com.applockplus.AppTestSupport.*;

/** The first run sets a PIN and a pattern on the real keypad and PatternView. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    @Before
    public void setUp() throws Exception {
        resetProcessState();
    }

    private static PinConfigActivity launchFreshInstall() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(main.isFinishing());
        assertEquals(PinConfigActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PinConfigActivity.class, next).setup().get();
    }

    private static void clickOk(Activity activity) {
        findButton(activity.getWindow().getDecorView(), app().getString(R.string.button_text_action_ok)).performClick();
    }

    @Test
    public void freshInstallStoresPinAndPatternAndOpensMain() {
        PinConfigActivity setup = launchFreshInstall();
        assertEquals(View.GONE, setup.findViewById(R.id.btn_close).getVisibility());
        assertEquals(View.GONE, setup.findViewById(R.id.img_button_back).getVisibility());

        typeDigits(setup, "1234");
        clickOk(setup);
        assertEquals(app().getString(R.string.string_retype_pin_to_confirm), status(setup));
        typeDigits(setup, "13");
        assertEquals(app().getString(R.string.str_pin_confirm_not_matched), status(setup));
        assertEquals(0, ((ViewGroup) setup.findViewById(R.id.inputBox_panel)).getChildCount());
        typeDigits(setup, "12");
        setup.findViewById(R.id.buttonDeleteBack).performClick();
        assertEquals(0, ((ViewGroup) setup.findViewById(R.id.inputBox_panel)).getChildCount());
        typeDigits(setup, "1234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View patternView = setup.findViewById(R.id.pattern_view);
        assertEquals(View.VISIBLE, patternView.getVisibility());
        drawPattern(patternView, 0, 1, 2, 5);
        assertEquals(app().getString(R.string.str_pattern_code_setup_guide_confirm), status(setup));
        drawPattern(patternView, 0, 1, 2, 5);

        assertEquals("1234", AppPreferences.getUnlockPin(app()));
        assertEquals("0125", AppPreferences.getUnlockPattern(app()));
        assertEquals("1", AppPreferences.getStringPreference(app().getString(R.string.key_unlock_type), app()));
        assertTrue(AppPreferences.getBooleanPreference(app().getString(R.string.key_input_wrong_pending_time), app()));
        assertTrue(setup.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setupLeftAtPatternStepStartsAgain() {
        PinConfigActivity setup = launchFreshInstall();
        typeDigits(setup, "1234");
        clickOk(setup);
        typeDigits(setup, "1234");
        assertEquals("1234", AppPreferences.getUnlockPin(app()));
        launchFreshInstall();
    }

    @Test
    public void pinLengthShortPatternAndSecondMismatchReset() {
        PinConfigActivity setup = launchFreshInstall();
        typeDigits(setup, "123");
        clickOk(setup);
        assertEquals(app().getString(R.string.string_pininputted_confirm_not_valid), status(setup));
        typeDigits(setup, "456");
        assertEquals(app().getString(R.string.string_retype_pin_to_confirm), status(setup));
        typeDigits(setup, "123456");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View patternView = setup.findViewById(R.id.pattern_view);

        drawPattern(patternView, 0, 1, 2);
        assertEquals(app().getString(R.string.str_pattern_code_at_least_3_point), status(setup));
        drawPattern(patternView, 0, 1, 2, 5);
        drawPattern(patternView, 0, 3, 6, 7);
        assertEquals(app().getString(R.string.str_pattern_code_confirm_not_matched), status(setup));
        assertNull(ShadowDialog.getLatestDialog());
        drawPattern(patternView, 0, 3, 6, 7);
        AlertDialog reset = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(reset.isShowing());
        reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drawPattern(patternView, 0, 3, 6, 7);
        drawPattern(patternView, 0, 3, 6, 7);
        assertEquals("123456", AppPreferences.getUnlockPin(app()));
        assertEquals("0367", AppPreferences.getUnlockPattern(app()));

        Intent change = new Intent(app(), PinConfigActivity.class).putExtra("ACTION", "action.pinconfig.change.setting");
        PinConfigActivity changing = Robolectric.buildActivity(PinConfigActivity.class, change).setup().get();
        assertEquals(View.VISIBLE, changing.findViewById(R.id.img_button_back).getVisibility());
        changing.findViewById(R.id.btn_close).performClick();
        assertTrue(changing.isFinishing());
    }
}
