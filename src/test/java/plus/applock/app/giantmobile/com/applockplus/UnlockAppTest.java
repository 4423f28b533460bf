/*
 * Checks how MainActivity asks for UnlockInputActivity, and how that screen handles PIN and
 * pattern entry, the wait after wrong PINs, its help menu and back button, and fingerprint unlock.
 * Screens are built directly under Robolectric and driven with AppTestSupport helpers, and timed
 * behavior is driven by advancing the main looper. FakeAndroidKeyStore registers a KeyStore and an
 * AES KeyGenerator under the provider name AndroidKeyStore, and the two share one static map of
 * keys by alias. The fingerprint test adds that provider and tearDown removes it, since
 * java.security providers are process-wide.
 */
package plus.applock.app.giantmobile.com.applockplus;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.*;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.time.Duration;
import java.util.*;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import plus.applock.app.giantmobile.com.applockplus.activity.MainActivity;
import plus.applock.app.giantmobile.com.applockplus.activity.UnlockInputActivity;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppPreferences;
import plus.applock.app.giantmobile.com.applockplus.dialogs.ResetPasscodeDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static plus.applock.app.giantmobile.com.applockplus.AppTestSupport.*;

/** MainActivity asks the unlock screen first; PIN, pattern, lockout, help menu, fingerprint. */
@RunWith(RobolectricTestRunner.class)
public class UnlockAppTest {
    @Before
    public void setUp() throws Exception {
        resetProcessState();
        // Called after the reset so the stored codes survive it.
        setUpCodes("0125");
    }

    @After
    public void tearDown() {
        // Removing the provider the fingerprint test added keeps it from reaching later tests;
        // removing an absent provider does nothing.
        Security.removeProvider("AndroidKeyStore");
    }

    private static UnlockInputActivity openUnlockScreen() {
        // Built without an intent, so the screen has no EXTRA_APP_PACKAGE.
        return Robolectric.buildActivity(UnlockInputActivity.class).setup().get();
    }

    @Test
    public void rightPinOpensTabsAndSwitchedPatternUnlocks() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // MainActivity asks for the unlock screen for a result, with no package extra, since the
        // app is unlocking itself.
        Intent unlockIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(UnlockInputActivity.class.getName(), unlockIntent.getComponent().getClassName());
        assertNull(unlockIntent.getStringExtra("EXTRA_APP_PACKAGE"));
        UnlockInputActivity unlock = Robolectric.buildActivity(UnlockInputActivity.class, unlockIntent).setup().get();
        typeDigits(unlock, PIN);
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
        // Feeding RESULT_OK back keeps MainActivity open with its four tabs.
        shadowOf(main.get()).receiveResult(unlockIntent, Activity.RESULT_OK, null);
        assertFalse(main.get().isFinishing());
        assertEquals(4, ((TabLayout) main.get().findViewById(R.id.tabs)).getTabCount());

        UnlockInputActivity byPattern = openUnlockScreen();
        // The switch button hides the PIN circles and shows the draw-pattern prompt.
        byPattern.findViewById(R.id.btn_input_switch).performClick();
        assertEquals(View.GONE, byPattern.findViewById(R.id.ln_circle_input).getVisibility());
        assertEquals(app().getString(R.string.pattern_unlock_message_draw_pattern), status(byPattern));
        // A gesture taken away halfway, here on the middle cell, counts for nothing.
        View pattern = byPattern.findViewById(R.id.pattern_view);
        drawPattern(pattern);
        int middle = pattern.getWidth() / 2;
        pattern.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, middle, middle, 0));
        pattern.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_CANCEL, middle, middle, 0));
        drawPattern(pattern, 0, 1, 2, 5);
        // Only the full pattern drawn after the cancelled gesture finishes the screen with
        // RESULT_OK.
        assertTrue(byPattern.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(byPattern).getResultCode());
    }

    @Test
    public void wrongPinShakesAndThirdOneWaits30sOnlyWhenOn() {
        UnlockInputActivity unlock = openUnlockScreen();
        typeDigits(unlock, "9999");
        // Waiting 400 ms lets the wrong-PIN reaction run; the first input box then has a non-zero
        // vertical offset from the shake.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(app().getString(R.string.string_unlock_wrong_pin), status(unlock));
        assertNotEquals(0f, ((ViewGroup) unlock.findViewById(R.id.inputBox_panel)).getChildAt(0).getTranslationY(), 0f);
        // Eight nines make two more tries of four digits, like the first, so this is the third
        // wrong PIN and the 30 second wait starts.
        typeDigits(unlock, "99999999");
        assertEquals(app().getString(R.string.str_pending_pin_input_in_30s), status(unlock));
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.ln_pending_time).getVisibility());
        // Leaving and opening the unlock screen again keeps the wait.
        UnlockInputActivity reopened = openUnlockScreen();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.ln_pending_time).getVisibility());
        // During the wait a right PIN does nothing on either screen.
        typeDigits(reopened, PIN);
        assertFalse(reopened.isFinishing());
        typeDigits(unlock, PIN);
        assertFalse(unlock.isFinishing());
        // After 30 seconds of looper time the wait panel hides and the PIN works again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.INVISIBLE, unlock.findViewById(R.id.ln_pending_time).getVisibility());
        typeDigits(unlock, PIN);
        assertTrue(unlock.isFinishing());

        // With the wait setting off, twelve nines, three wrong tries, only show the wrong-PIN
        // message.
        AppPreferences.setBooleanPreference(app(), app().getString(R.string.key_input_wrong_pending_time), false);
        UnlockInputActivity noWait = openUnlockScreen();
        typeDigits(noWait, "999999999999");
        assertEquals(app().getString(R.string.string_unlock_wrong_pin), status(noWait));
        assertEquals(View.INVISIBLE, noWait.findViewById(R.id.ln_pending_time).getVisibility());
        typeDigits(noWait, PIN);
        assertTrue(noWait.isFinishing());
    }

    @Test
    public void helpMenuOpensGuideAndForgotDialogAndBackGoesHome() {
        UnlockInputActivity unlock = openUnlockScreen();
        // Help item 1 opens the guide dialog, and item 0 opens the reset dialog.
        chooseHelpMenuItem(unlock, 1);
        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        assertTrue(((TextView) guide.findViewById(R.id.tv_content)).getText().toString()
                .startsWith("Type your PIN on the keypad"));
        chooseHelpMenuItem(unlock, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ResetPasscodeDialog);

        // The back button sends the user to the home screen.
        unlock.findViewById(R.id.img_button_back).performClick();
        assertTrue(shadowOf(unlock).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void fingerprintTipShowsOnceFailureShowsMessageSuccessUnlocks() {
        // The fingerprint feature, detected hardware, one enrolled print and the permission
        // together make the screen try fingerprint unlock.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(app()).grantPermissions(Manifest.permission.USE_FINGERPRINT);

        // No key store on the JVM: the crypto object is missing and the attempt fails at once.
        UnlockInputActivity unlock = openUnlockScreen();
        assertEquals("Unlock fail ! Try again", status(unlock));
        // The first attempt also shows a tip dialog, closed with its negative button.
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With a secure lock screen and a key store the scan starts and its result arrives.
        shadowOf(app().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        Security.addProvider(new FakeAndroidKeyStore());
        UnlockInputActivity second = openUnlockScreen();
        // The tip shows only once: the second screen opens no new dialog.
        assertSame(tip, ShadowDialog.getLatestDialog());
        assertEquals(app().getString(R.string.message_input_pincode_to_unlock), status(second));
        // Switching to pattern input keeps the scan going; a failed scan shows the failure text
        // and a successful one finishes with RESULT_OK.
        second.findViewById(R.id.btn_input_switch).performClick();
        assertEquals(app().getString(R.string.pattern_unlock_message_draw_pattern), status(second));
        fingerprints.authenticationFails();
        assertEquals("Unlock fail ! Try again", status(second));
        fingerprints.authenticationSucceeds();
        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
    }

    /** Android's key store is missing on the JVM: this one keeps the generated AES keys by alias. */
    static class FakeAndroidKeyStore extends Provider {
        /**
         * Static so the generator and the store, which the provider framework creates separately,
         * see the same keys; entries stay for the life of the JVM.
         */
        static final Map<String, Key> KEYS = new HashMap<>();

        FakeAndroidKeyStore() {
            super("AndroidKeyStore", 1.0, "test key store");
            // The framework creates these classes by name through reflection, so both are public
            // static with public no-argument constructors.
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", AesGenerator.class.getName());
        }

        public static class AesGenerator extends KeyGeneratorSpi {
            private String alias;

            protected void engineInit(SecureRandom random) { }
            protected void engineInit(int size, SecureRandom random) { }
            /**
             * The alias must arrive in a KeyGenParameterSpec; any other spec type throws
             * ClassCastException.
             */
            protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
                alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
            }
            protected SecretKey engineGenerateKey() {
                // Each new 128-bit AES key is stored under the alias from the last init, replacing
                // any key already there.
                SecretKey key = new SecretKeySpec(new byte[16], "AES");
                KEYS.put(alias, key);
                return key;
            }
        }

        /**
         * Reads answer from the shared map; writes, deletes and load are accepted and ignored, and
         * certificate queries return null.
         */
        public static class Store extends KeyStoreSpi {
            public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
            public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
            public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
            public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            public int engineSize() { return KEYS.size(); }
            public void engineLoad(InputStream in, char[] p) { }
            public void engineStore(OutputStream out, char[] p) { }
            public Certificate[] engineGetCertificateChain(String a) { return null; }
            public Certificate engineGetCertificate(String a) { return null; }
            public Date engineGetCreationDate(String a) { return null; }
            public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) { }
            public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { }
            public void engineSetCertificateEntry(String a, Certificate c) { }
            public void engineDeleteEntry(String a) { }
            public boolean engineIsCertificateEntry(String a) { return false; }
            public String engineGetCertificateAlias(Certificate c) { return null; }
        }
    }
}
