/*
 * Copies the device-admin state into the boolean preference key_disable_force_close: true when
 * admin is enabled and false when it is disabled, so the stored setting follows what the system
 * reports.
 */
package plus.applock.app.giantmobile.com.applockplus.receivers;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppPreferences;

public class AdminReceiver extends DeviceAdminReceiver {
    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        Log.i("BIND", "DeviceAdminReceiver->onDisable");
        AppPreferences.setBooleanPreference(context, context.getString(R.string.key_disable_force_close), false);


    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
        Log.i("BIND", "DeviceAdminReceiver->onEnable");
        AppPreferences.setBooleanPreference(context, context.getString(R.string.key_disable_force_close), true);
        // Reads the value back right after writing it, only for the log.
        Log.i("SET", "" + AppPreferences.getBooleanPreference(context.getString(R.string.key_disable_force_close), context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class sends admin broadcasts on to onEnabled and onDisabled; this override adds
        // only a log line.
        super.onReceive(context, intent);
        Log.i("BIND", "DeviceAdminReceiver->onReceiver");

    }
}
