/*
 * Vibrates the device once for the given number of milliseconds through the system vibrator
 * service.
 */
package plus.applock.app.giantmobile.com.applockplus.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibrationHelper {

    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }
}
