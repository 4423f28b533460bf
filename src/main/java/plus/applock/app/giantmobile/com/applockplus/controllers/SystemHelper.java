/*
 * Static helpers that reach into the system for the lock service. They open an app's settings
 * page, go to the home screen, check device-admin and accessibility status, and decide whether a
 * launched package belongs to the guarded one. applyDefaultSettings writes the first-run
 * preferences through AppPreferences, including a short secret code.
 */
package plus.applock.app.giantmobile.com.applockplus.controllers;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.accessibility.AccessibilityManager;

import java.util.ArrayList;
import java.util.List;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.model.AppInfo;
import plus.applock.app.giantmobile.com.applockplus.receivers.AdminReceiver;
import plus.applock.app.giantmobile.com.applockplus.utils.ResetCodeMailer;

public class SystemHelper {

    /**
     * Does nothing for a null activity. NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings page
     * out of the back stack and the recents list.
     */
    public static void openAppDetails(Activity activity, String packageName) {
        if (activity != null) {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.startActivity(intent);
        }
    }

    /**
     * A null list is ignored, and only the selection flag is changed.
     */
    public static void clearSelection(ArrayList<AppInfo> appInfos) {
        if (appInfos == null) return;
        for (AppInfo appInfo : appInfos) {
            appInfo.setSelected(false);
        }
    }

    /**
     * Any failure, such as a missing policy service, is printed and reported as not active.
     */
    public static boolean isDeviceAdminActive(Context context) {
        boolean active = false;
        try {
            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName deviceAdmin = new ComponentName(context, AdminReceiver.class);
            active = dpm.isAdminActive(deviceAdmin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return active;
    }

    /**
     * A target containing com.google.android.gms or com.google.android.play.games never matches.
     * Otherwise the result is a case-insensitive equality or a case-sensitive substring test on
     * targetPackage: current com.example with target com.example.chat gives true, while current
     * com.example.chat with target com.example gives false. Both arguments must be non-null.
     */
    public static boolean isSameOrRelatedPackage(String currentlyLaunchedPackage, String targetPackage) {

        boolean sameOrRelatedPackage = false;
        if (!targetPackage.equalsIgnoreCase("com.google.android.gms")
                && !targetPackage.contains("com.google.android.gms")
                && !targetPackage.equalsIgnoreCase("com.google.android.play.games")
                && !targetPackage.contains("com.google.android.play.games")
                ) {
            if (currentlyLaunchedPackage.equalsIgnoreCase(targetPackage)) {
                sameOrRelatedPackage = true;
            } else sameOrRelatedPackage = targetPackage.contains(currentlyLaunchedPackage);
        }
        return sameOrRelatedPackage;
    }

    /**
     * Returns true only when an enabled service's id contains this app's package name.
     * FEEDBACK_ALL_MASK lists services of every feedback type.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> enabledServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        if (enabledServices.size() == 0) {
            return false;
        }
        try {
            String packageName = context.getPackageName();
            for (AccessibilityServiceInfo info : enabledServices) {
                if (info.getId().contains(packageName))
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Overwrites the settings with first-run values. The unlock type and auto-lock option are
     * stored as strings, so they are read with getIntFromStringPreference.
     */
    public static void applyDefaultSettings(Context context) {
        AppPreferences
                .setBooleanPreference(context, context.getString(R.string.key_switch_enable_app_lock), true);
        AppPreferences.setBooleanPreference(context, context.getString(R.string.key_checkbox_use_wallpaper_background), false);
        AppPreferences.setBooleanPreference(context, context.getString(R.string.key_input_wrong_pending_time), true);
        AppPreferences.setStringPreference(context, context.getString(R.string.key_auto_lock_on_new_app_option), "2");
        AppPreferences.setStringPreference(context, context.getString(R.string.key_unlock_type), "1");
        // This key is a literal, not a string resource, and its value is stored as an int, so
        // getIntPreference reads it.
        AppPreferences.setIntPreference(context, "key_setting_screen_background_option", 2);
        AppPreferences.setBooleanPreference(context, context.getString(R.string.key_show_app_name), false);
        AppPreferences.setBooleanPreference(context, context.getString(R.string.key_hidden_icon), false);
        // Keeps the first three characters of a new reset code, so generateResetCode must return
        // at least three characters or substring throws.
        AppPreferences.setSecretCode(context, ResetCodeMailer.generateResetCode().substring(0, 3));
        AppPreferences
                .setBooleanPreference(context, context.getString(R.string.key_vibrate_input), true);
    }

    /**
     * Sends the user to the launcher. NEW_TASK is required when the context is not an activity.
     */
    public static void goToHome(Context context) {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startMain);
    }

}
