/*
 * Builds the app lists that the lock screens use by asking the package manager for launcher
 * activities, wrapping each one in an AppInfo with label, icon and package name. getLaunchableApps
 * and getInstalledAppMap run the same query: the first keeps every activity in order, the second
 * keys them by package. getSuggestedGroups sorts that map into groups defined in a bundled JSON
 * asset. Lock state is read from the AppLockDatabase singleton, and hideLauncher and showLauncher
 * switch the app's own launcher entry on or off.
 */
package plus.applock.app.giantmobile.com.applockplus.controllers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plus.applock.app.giantmobile.com.applockplus.activity.MainActivity;
import plus.applock.app.giantmobile.com.applockplus.model.AppInfo;
import plus.applock.app.giantmobile.com.applockplus.utils.AssetReader;

public class AppListHelper {
    /**
     * An app with several launcher activities appears once per activity, so the list can hold the
     * same package more than once. The app's own package is left out by a case-insensitive match.
     */
    public static ArrayList<AppInfo> getLaunchableApps(final Context context) {
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> pkgAppsList = context.getPackageManager()
                .queryIntentActivities(mainIntent, 0);
        AppInfo mAppInfo;
        ArrayList<AppInfo> list = new ArrayList<>();
        for (ResolveInfo resolveInfo : pkgAppsList) {
            final String title = resolveInfo.loadLabel(context.getPackageManager())
                    .toString();
            final Drawable icon = resolveInfo.loadIcon(context.getPackageManager());
            mAppInfo = new AppInfo();
            mAppInfo.setLabel(title);
            mAppInfo.setIcon(icon);
            mAppInfo.setPackageName(resolveInfo.activityInfo.packageName);
            if (!mAppInfo.getPackageName().equalsIgnoreCase(context.getPackageName()))
                list.add(mAppInfo);
        }
        list.trimToSize();
        return list;
    }

    /**
     * Keeps appInfos order and drops any entry whose package name appears in appsToExclude. Only
     * the map's keys are used.
     */
    public static ArrayList<AppInfo> excludeApps(
            ArrayList<AppInfo> appInfos,
            ArrayList<AppInfo> appsToExclude
            ) {
        ArrayList<AppInfo> list = new ArrayList<>();
        // The hash lookup keeps the filter linear in both list sizes. For example, 50 apps against
        // 10 exclusions costs about 60 steps rather than 500.
        HashMap<String, String> map = new HashMap<>(appsToExclude.size());
        for (AppInfo excludedApp : appsToExclude) {
            map.put(excludedApp.getPackageName(), excludedApp.getPackageName());
        }

        for (AppInfo appInfo : appInfos) {
            if (!map.containsKey(appInfo.getPackageName()))
                list.add(appInfo);
        }
        return list;
    }

    /**
     * Returns null when the package is not installed, after printing the NameNotFoundException.
     * Label and icon come from the application entry, not from a launcher activity.
     */
    public static AppInfo getAppInfo(Context context, String packagename) {
        AppInfo app = null;
        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            app = new AppInfo();
            app.setPackageName(packagename);
            app.setLabel(packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
            app.setIcon(packageInfo.applicationInfo.loadIcon(context.getPackageManager()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return app;
    }

    /**
     * Delegates to the database singleton, which is created on first use with this context.
     */
    public static boolean isAppLocked(String packageName, Context context) {
        return AppLockDatabase.getDatabase(context).isAppLocked(packageName);
    }

    /**
     * Uses the same query and own-package filter as getLaunchableApps, but keys the result by
     * package name. When an app has several launcher activities, the last one scanned wins.
     */
    public static HashMap<String, AppInfo> getInstalledAppMap(final Context context) {
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> pkgAppsList = context.getPackageManager()
                .queryIntentActivities(mainIntent, 0);
        AppInfo mAppInfo;
        HashMap<String, AppInfo> map = new HashMap<>();
        for (ResolveInfo resolveInfo : pkgAppsList) {
            final String title = resolveInfo.loadLabel(context.getPackageManager())
                    .toString();
            final Drawable icon = resolveInfo.loadIcon(context.getPackageManager());
            mAppInfo = new AppInfo();
            mAppInfo.setLabel(title);
            mAppInfo.setIcon(icon);
            mAppInfo.setPackageName(resolveInfo.activityInfo.packageName);
            if (!mAppInfo.getPackageName().equalsIgnoreCase(context.getPackageName()))
                map.put(mAppInfo.getPackageName(), mAppInfo);
        }
        return map;
    }

    /**
     * Returns true when the package has an activity that the launcher could start. Returns false
     * when it has none, or when the package is not installed.
     */
    public static boolean isLaunchable(Context context, String packageName) {
        Intent i = context.getPackageManager().
                getLaunchIntentForPackage(packageName);
        return i != null;
    }

    /**
     * Disabling MainActivity removes this app's icon from the launcher. DONT_KILL_APP keeps the
     * running process alive while the change applies.
     */
    public static void hideLauncher(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, MainActivity.class);
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Reverses hideLauncher by enabling MainActivity again, also without killing the process.
     */
    public static void showLauncher(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, MainActivity.class);
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Returns group name mapped to apps, or null when the asset is not JSON of the expected shape.
     * Each key maps to an array of objects with a "pkg" field. Only installed apps are kept, and
     * each app lands in at most one group because it is removed from installedApps on its first
     * match. Example: installed {a, b, c} with asset {"1_social": [a, x], "2_mail": [a, b]} gives
     * 1_social=[a], 2_mail=[b], 3_other_app=[c].
     */
    public static HashMap<String, ArrayList<AppInfo>> getSuggestedGroups(Context context) {
        HashMap<String, ArrayList<AppInfo>> groups = null;
        ArrayList<AppInfo> others;
        try {
            HashMap<String, AppInfo> installedApps = getInstalledAppMap(context);
            groups = new HashMap<>();

            others = new ArrayList<>();
            // The list is put in the map before it is filled, so the final loop adds to the same
            // object the map already holds.
            groups.put("3_other_app", others);


            JSONObject jsonObject = new JSONObject(AssetReader.readAssetFile(context, "locked_suggestion_list.txt"));
            Iterator<String> iter = jsonObject.keys();

            while (iter.hasNext()) {
                String key = iter.next();
                JSONArray array = jsonObject.getJSONArray(key);
                if (array.length() >= 0) {
                    ArrayList<AppInfo> appInfos = new ArrayList<>(array.length());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String pkg = obj.getString("pkg");
                        if (installedApps.containsKey(pkg)) {
                            appInfos.add(installedApps.get(pkg));
                            installedApps.remove(pkg);
                        }
                    }
                    groups.put(key, appInfos);
                }
            }

            // Runs after every group has been read, so only apps that no group claimed fall into
            // the catch-all list. Their order follows the hash map, not the launcher.
            for (String pkg : installedApps.keySet()) {
                others.add(installedApps.get(pkg));
            }

        } catch (JSONException e) {
            groups = null;
            e.printStackTrace();
        }
        return groups;
    }

}
