/*
 * Callbacks from AppLockDatabase after an app is locked or unlocked.
 */
package plus.applock.app.giantmobile.com.applockplus.listener;

import plus.applock.app.giantmobile.com.applockplus.model.AppInfo;

public interface AppLockListener {
    void onAppLocked(AppInfo newlyLocked);

    void onAppUnlocked(String packageName);

}
