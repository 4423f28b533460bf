/*
 * Handles package install and removal broadcasts and skips updates. A removal deletes the
 * package's lock entry and rebroadcasts "action.package.removed.noti" with the package name. An
 * install is handled by the auto-lock option: 2 asks the user through
 * NewAppConfirmToLockDialogActivity if the app is not locked yet, and 1 stores launchable apps
 * straight away. Any other option value leaves the new app alone.
 */
package plus.applock.app.giantmobile.com.applockplus.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppListHelper;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppLockDatabase;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppPreferences;
import plus.applock.app.giantmobile.com.applockplus.dialogs.NewAppConfirmToLockDialogActivity;
import plus.applock.app.giantmobile.com.applockplus.model.AppInfo;

public class AppAddRemoveReceiver extends BroadcastReceiver {
    public AppAddRemoveReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An update removes and adds the same app again; its lock entry stays as it is.
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        if (intent.getAction().equalsIgnoreCase("android.intent.action.PACKAGE_REMOVED")) {
            // The data string has the form "package:com.example.app", so stripping the scheme
            // leaves the bare package name.
            String removedPackage = intent.getDataString().replace("package:", "");
            Log.i("REMOVE", removedPackage);
            AppLockDatabase.getDatabase(context).deleteApp(removedPackage);

            /*Announce the removed package*/
            Intent removedIntent = new Intent("action.package.removed.noti");
            // Listeners of the custom action read the name from the "package" extra.
            removedIntent.putExtra("package", removedPackage);
            context.sendBroadcast(removedIntent);
        } else if (intent.getAction().equalsIgnoreCase("android.intent.action.PACKAGE_ADDED")) {
            String addedPackage = intent.getDataString().replace("package:", "");
            Log.i("ADD", addedPackage);

            // 2: ask the user, 1: lock new apps automatically
            int autoLockOption = AppPreferences.getIntFromStringPreference(context.getString(R.string.key_auto_lock_on_new_app_option), context);
            // Option 2 for an app that is already locked does nothing, so no dialog opens for it.
            if (autoLockOption == 2 && !AppListHelper.isAppLocked(addedPackage, context)) {
                Intent dialogIntent = new Intent(context, NewAppConfirmToLockDialogActivity.class);
                dialogIntent.putExtra("package", addedPackage);
                // NEW_TASK is needed because a receiver's context is not an activity;
                // EXCLUDE_FROM_RECENTS keeps the dialog out of the recents list.
                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(dialogIntent);
            } else if (autoLockOption == 1) {
                AppInfo app = new AppInfo();
                // Packages with no launch entry are not stored, and the empty AppInfo is
                // discarded.
                if (AppListHelper.isLaunchable(context, addedPackage)) {
                    app.setPackageName(addedPackage);
                    AppLockDatabase.getDatabase(context).insertApp(app);
                }
            }
        }
    }
}
