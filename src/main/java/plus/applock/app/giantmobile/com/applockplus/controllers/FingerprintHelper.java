/*
 * Starts and cancels fingerprint scans through FingerprintManagerCompat, backing each scan with an
 * AES cipher whose keystore key requires user authentication. authenticate builds the crypto
 * object, stops any earlier scan, then starts a new one and keeps its CancellationSignal in a
 * static field that cancel clears. When the device has no secure lock screen or the key cannot be
 * used, the callback gets onAuthenticationFailed and no scan starts.
 */
package plus.applock.app.giantmobile.com.applockplus.controllers;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class FingerprintHelper {

    public static FingerprintManagerCompat getFingerprintManager(Context context) {
        return FingerprintManagerCompat.from(context);
    }

    /**
     * Returns null when the device has no secure lock screen, when the keystore or AES generator
     * is unavailable, or when the key is permanently invalidated. Other keystore failures are
     * rethrown as RuntimeException.
     */
    private static FingerprintManagerCompat.CryptoObject prepareCryptoObject(Context context) {
        android.app.KeyguardManager keyguardManager = (android.app.KeyguardManager) context.
                getSystemService(Context.KEYGUARD_SERVICE);
        if (!keyguardManager.
                isDeviceSecure()) {
            return null;
        }
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            e.printStackTrace();
            return null;
        }
        KeyGenerator keyGenerator;
        try {
            keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
            return null;
        }

        try {
            // The AndroidKeyStore provider must be loaded before use, and it takes no stream or
            // password.
            keyStore.load(null);
            keyGenerator.init(new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            // Every call generates a new key under the same alias, so the cipher is initialised
            // with the key created here.
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException | IOException exc) {
            throw new RuntimeException(exc);
        }

        // The crypto object carries a cipher initialised with the fingerprint-bound key
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }
        // isKeyValid initialises the cipher in encrypt mode with that key. A false result means
        // the keystore reported the key as permanently invalidated.
        if (!isKeyValid(keyStore, cipher)) {
            return null;
        }
        FingerprintManagerCompat.CryptoObject cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
        return cryptoObject;
    }

    /**
     * Reloads the keystore, fetches the key by alias and initialises the cipher. Only
     * KeyPermanentlyInvalidatedException maps to false; every other failure becomes a
     * RuntimeException.
     */
    private static boolean isKeyValid(KeyStore keyStore, Cipher cipher) {
        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(keyName,
                    null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }


    /**
     * Keystore alias used both when the key is generated and when it is looked up, so both sides
     * must use this same name.
     */
    private static String keyName = "applock_finger_key";


    /**
     * Any scan already running is cancelled before the new one starts. The new signal is stored so
     * that cancel can stop the new scan.
     */
    public static void authenticate(Context context, FingerprintManagerCompat.AuthenticationCallback callback) {
        FingerprintManagerCompat.CryptoObject cryptoObject = FingerprintHelper.prepareCryptoObject(context);
        cancel();
        if (cryptoObject == null)
            callback.onAuthenticationFailed();
        else
            getFingerprintManager(context)
                    .authenticate(cryptoObject, 0, cancellationSignal = new CancellationSignal(), callback, null);
    }

    // The scan under way, so that the lock screen can stop it when it goes.
    private static CancellationSignal cancellationSignal;

    /**
     * Does nothing when no scan is running. Clearing the field stops a second call from cancelling
     * the same signal again.
     */
    public static void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /**
     * Checks only for sensor hardware, not for enrolled fingerprints or a secure lock screen, so
     * authenticate can still fail after this returns true.
     */
    public static boolean isFingerprintEnabled(Context context) {
        return getFingerprintManager(context).isHardwareDetected();
    }
}
