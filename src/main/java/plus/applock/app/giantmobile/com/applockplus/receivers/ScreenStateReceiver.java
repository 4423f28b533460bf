/*
 * Keeps the static screenOn flag in step with screen off and on broadcasts, and broadcasts
 * "action.lock.activity.listener" each time the screen turns on.
 */
package plus.applock.app.giantmobile.com.applockplus.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenStateReceiver extends BroadcastReceiver {
    /**
     * Starts as true, so the screen counts as on until the first screen-off broadcast arrives.
     */
    public static boolean screenOn = true;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            screenOn = false;
            Log.i("ContentValues", "onReceive: screen changed -> OFF");
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            Intent lockListenerIntent=new Intent("action.lock.activity.listener");
            context.sendBroadcast(lockListenerIntent);
            Log.i("ContentValues", "onReceive: screen changed -> ON");
            screenOn = true;
        }


    }
}
