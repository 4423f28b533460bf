/*
 * Checks a character sequence against the platform's email-address pattern, and returns false for
 * null instead of throwing.
 */
package plus.applock.app.giantmobile.com.applockplus.utils;

import android.util.Patterns;

public class EmailValidator {

    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
}
