package plus.applock.app.giantmobile.com.applockplus;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;

import plus.applock.app.giantmobile.com.applockplus.activity.PinConfigActivity;
import plus.applock.app.giantmobile.com.applockplus.activity.UnlockInputActivity;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppPreferences;
import plus.applock.app.giantmobile.com.applockplus.dialogs.ResetPasscodeDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static plus.applock.app.giantmobile.com.applockplus.AppTestSupport.*;

/** The forgot-passcode dialog mails a reset code over SMTP and a right code starts a new PIN setup. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasscodeTest {
    private static final String EMAIL = "owner@example.com";
    private GreenMail smtp;

    @Before
    public void setUp() throws Exception {
        resetProcessState();
        setUpCodes("0125");
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        smtp.start();
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(port));
        // The dialog's send task then runs where the test can wait for it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        smtp.stop();
        System.clearProperty("mail.smtp.host");
        System.clearProperty("mail.smtp.port");
    }

    private static ResetPasscodeDialog forgotDialog(UnlockInputActivity unlockScreen) {
        chooseHelpMenuItem(unlockScreen, 0);
        return (ResetPasscodeDialog) ShadowDialog.getLatestDialog();
    }

    private static void submit(ResetPasscodeDialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void mailedCodeStartsNewPinSetup() throws Exception {
        AppPreferences.setStringPreference(app(), app().getString(R.string.key_email_reset_code), EMAIL);
        ActivityController<UnlockInputActivity> first = Robolectric.buildActivity(UnlockInputActivity.class).setup();
        ResetPasscodeDialog dialog = forgotDialog(first.get());
        submit(dialog, R.id.edit_email_input, EMAIL);

        assertEquals(app().getString(R.string.reset_pass_have_sent), toast());
        MimeMessage[] mails = smtp.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals(EMAIL, mails[0].getAllRecipients()[0].toString());
        assertTrue(mails[0].getSubject().startsWith(app().getString(R.string.reset_code_email_subject_str)));
        String body = GreenMailUtil.getBody(mails[0]).trim();
        assertTrue(body.startsWith(app().getString(R.string.reset_code_email_body_str)));
        String code = body.substring(body.lastIndexOf(' ') + 1);
        assertEquals(code, AppPreferences.getStringPreference("key_reset_code_temp", app()));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.edit_reset_code).getVisibility());

        first.pause().stop().destroy();
        UnlockInputActivity reopened = Robolectric.buildActivity(UnlockInputActivity.class).setup().get();
        ResetPasscodeDialog asking = (ResetPasscodeDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, asking.findViewById(R.id.edit_email_input).getVisibility());
        submit(asking, R.id.edit_reset_code, code);

        Intent reset = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals("action.reset.activity.listener", reset.getAction());
        assertEquals(app().getPackageName(), reset.getPackage());
        assertTrue(reopened.isFinishing());
        assertEquals(PinConfigActivity.class.getName(),
                shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
        assertNull(AppPreferences.getStringPreference("key_reset_code_temp", app()));
    }

    @Test
    public void emailRefusedWhenEmptyOtherUnsetOfflineOrServerDown() {
        UnlockInputActivity unlock = Robolectric.buildActivity(UnlockInputActivity.class).setup().get();
        ResetPasscodeDialog dialog = forgotDialog(unlock);
        submit(dialog, R.id.edit_email_input, EMAIL);
        assertEquals(app().getString(R.string.reset_code_email_have_not_setup_setting), toast());

        AppPreferences.setStringPreference(app(), app().getString(R.string.key_email_reset_code), EMAIL);
        submit(dialog, R.id.edit_email_input, " ");
        assertEquals(app().getString(R.string.reset_code_email_invalid_alert), toast());
        ShadowToast.reset();
        submit(dialog, R.id.edit_email_input, "someone@example.com");
        assertEquals(app().getString(R.string.reset_code_email_invalid_alert), toast());

        smtp.stop();
        submit(dialog, R.id.edit_email_input, EMAIL);
        assertEquals(app().getString(R.string.reset_mail_no_network_error_str), toast());
        ShadowToast.reset();

        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        submit(dialog, R.id.edit_email_input, EMAIL);
        assertEquals(app().getString(R.string.reset_mail_no_network_error_str), toast());
        assertEquals(0, smtp.getReceivedMessages().length);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.edit_email_input).getVisibility());
        assertNull(AppPreferences.getStringPreference("key_reset_code_temp", app()));
    }

    @Test
    public void wrongCodeRefusedAndClosingForgetsIt() {
        AppPreferences.setStringPreference(app(), "key_reset_code_temp", "7421");
        UnlockInputActivity unlock = Robolectric.buildActivity(UnlockInputActivity.class).setup().get();
        ResetPasscodeDialog asking = (ResetPasscodeDialog) ShadowDialog.getLatestDialog();
        submit(asking, R.id.edit_reset_code, "1111");
        assertEquals(app().getString(R.string.reset_code_invalid_alert), toast());
        assertTrue(shadowOf(app()).getBroadcastIntents().isEmpty());
        assertFalse(unlock.isFinishing());

        asking.findViewById(R.id.btn_close).performClick();
        assertFalse(asking.isShowing());
        assertNull(AppPreferences.getStringPreference("key_reset_code_temp", app()));
    }
}
