/*
 * Watches outgoing calls. When the dialed text equals "##" plus the unlock PIN plus "**", or the
 * same pattern with the secret code, ignoring case, it cancels the call, restores the launcher
 * icon and opens MainActivity.
 */
package plus.applock.app.giantmobile.com.applockplus.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import plus.applock.app.giantmobile.com.applockplus.activity.MainActivity;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppListHelper;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppPreferences;

public class SecretCodeReceiver extends BroadcastReceiver {
    public SecretCodeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_NEW_OUTGOING_CALL)) {
            // The result data holds the number as earlier ordered receivers left it; when none set
            // it, the number comes from the intent extra.
            String originNumber = getResultData();
            if (originNumber == null) {
                originNumber = intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER);
            }

            Log.i("DIAL", "onReceive");
            String pinCode = "##" + AppPreferences.getUnlockPin(context) + "**";
            String secretCode = "##" + AppPreferences.getSecretCode(context) + "**";

            // Dialing a matching code cancels the call and brings the app back
            if (originNumber.equalsIgnoreCase(pinCode) || originNumber.equalsIgnoreCase(secretCode)) {
                // In the ordered NEW_OUTGOING_CALL broadcast, a null result cancels the call, so
                // the code itself is never dialed.
                setResultData(null);
                AppListHelper.showLauncher(context);
                Intent openMain = new Intent(context, MainActivity.class);
                // Started from a receiver's context, so NEW_TASK is required.
                openMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(openMain);
            }
        }
    }
}
