package plus.applock.app.giantmobile.com.applockplus.services;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.activity.UnlockInputActivity;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppListHelper;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppPreferences;
import plus.applock.app.giantmobile.com.applockplus.controllers.SystemHelper;
import plus.applock.app.giantmobile.com.applockplus.receivers.ScreenStateReceiver;
import plus.applock.app.giantmobile.com.applockplus.utils.AdHelper;

/**
 * Watches which app comes to the front and opens UnlockInputActivity for a locked one. The app
 * unlocked last stays open until another app comes to the front or the screen turns on again.
 */
public class AppLockService extends AccessibilityService {
    private String unlockedPackage = null;
    private final ScreenStateReceiver screenStateReceiver = new ScreenStateReceiver();
    private final BroadcastReceiver lockStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.unlock.activity.listener".equals(intent.getAction())) {
                unlockedPackage = intent.getStringExtra("EXTRA_APP_PACKAGE");
            } else {
                // Screen on: every locked app asks again.
                unlockedPackage = null;
                AdHelper.resetPrevTargetAdsTime();
            }
        }
    };

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenStateReceiver, screenFilter);
        IntentFilter lockFilter = new IntentFilter("action.unlock.activity.listener");
        lockFilter.addAction("action.lock.activity.listener");
        // Only this app may report an unlock.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(lockStateReceiver, lockFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(lockStateReceiver, lockFilter);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenStateReceiver);
        unregisterReceiver(lockStateReceiver);
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || event.getPackageName() == null) {
            return;
        }
        String packageName = event.getPackageName().toString();
        // This app's own screens, the unlock screen among them, never ask.
        if (packageName.equals(getPackageName())) {
            return;
        }
        if (unlockedPackage != null && SystemHelper.isSameOrRelatedPackage(unlockedPackage, packageName)) {
            return;
        }
        unlockedPackage = null;
        if (AppPreferences.getBooleanPreference(getString(R.string.key_switch_enable_app_lock), this)
                && ScreenStateReceiver.screenOn
                && AppListHelper.isAppLocked(packageName, this)
                && AdHelper.needsRelock(packageName)) {
            Intent unlockIntent = new Intent(this, UnlockInputActivity.class);
            unlockIntent.putExtra("EXTRA_APP_PACKAGE", packageName);
            unlockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(unlockIntent);
        }
    }

    @Override
    public void onInterrupt() {
    }
}
