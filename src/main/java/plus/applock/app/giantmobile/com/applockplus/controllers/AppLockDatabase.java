/*
 * Stores locked apps in a SQLite table, one row per insert, through a process-wide singleton
 * helper. insertApp and deleteApp each change the table, then broadcast action.notify.data.changed
 * and call the registered AppLockListeners so other screens can refresh. Readers query the same
 * table and rebuild AppInfo objects, taking icon and label from the package manager. Listener
 * slots are indexes into a list that only grows.
 */
package plus.applock.app.giantmobile.com.applockplus.controllers;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import plus.applock.app.giantmobile.com.applockplus.listener.AppLockListener;
import plus.applock.app.giantmobile.com.applockplus.model.AppInfo;

public class AppLockDatabase extends SQLiteOpenHelper {
    /**
     * getDatabase creates this lazily. getInstance returns null until initInstance or getDatabase
     * has run.
     */
    private static AppLockDatabase instance = null;
    private ArrayList<AppLockListener> listeners;
    private Context context;

    public AppLockDatabase(Context context) {
        super(context, "DB_APPLOCKED.db", null, 1);
        this.context = context;
        listeners = new ArrayList<>();
    }

    public static AppLockDatabase getInstance() {
        return instance;
    }

    /**
     * Replaces any existing instance, so listeners registered on the old instance no longer
     * receive callbacks.
     */
    public static void initInstance(Context context) {
        instance = new AppLockDatabase(context);
    }

    public static AppLockDatabase getDatabase(Context context) {
        if (instance == null) {
            initInstance(context);
        }
        return instance;
    }

    /**
     * Returns the new listener's position in the list, which unregisterListener takes as its
     * argument. An unregistered listener leaves its place empty, so later positions stay valid.
     */
    public
    int registerListener(
            AppLockListener listener) {
        listeners.add(listener);
        listeners.trimToSize();
        Log.i("IF", "Total LockedAppListChangedListener -> " + listeners.size());
        return listeners.size() - 1;
    }

    /**
     * The index must come from registerListener on this same instance. A value outside the list
     * throws IndexOutOfBoundsException.
     */
    public void unregisterListener(int index) {
        if (listeners != null && listeners.size() > 0)
            listeners.set(index, null);
    }

    public void insertApp(AppInfo appInfo) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        // Column names do not match the values they hold: sort order goes to unlock_type, lock
        // type to private_pin, and category to private_patten. getLockedApps reads them back with
        // the same mapping, so the two methods must change together.
        values.put("package_name", appInfo.getPackageName());
        values.put("unlock_type", appInfo.getSortOrder());
        values.put("private_pin", appInfo.getLockType());
        values.put("private_patten", appInfo.getCategory());
        database.insert("app_list", null, values);
        // Listeners run after the broadcast is sent, synchronously on the caller's thread.
        notifyDataChanged();
        for (AppLockListener listener : listeners) {
            if (listener != null) listener.onAppLocked(appInfo);
        }
    }

    public boolean isAppLocked(String packageName) {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor =
                database.rawQuery("select * from app_list where package_name=?",
                        new String[]{packageName});
        // A package counts as locked only when exactly one row holds it.
        boolean locked = cursor.getCount() == 1;
        cursor.close();
        return locked;
    }

    /**
     * Returns the number of rows removed. The broadcast and the onAppUnlocked callbacks fire even
     * when that number is zero.
     */
    public int deleteApp(String packageName) {
        int result =
                getWritableDatabase().delete("app_list", "package_name = ?", new String[]{packageName});
        notifyDataChanged();
        for (AppLockListener listener : listeners) {
            if (listener != null) listener.onAppUnlocked(packageName);
        }
        return result;
    }

    /**
     * Returns null, not an empty list, when the table has no rows. Icon and label come from the
     * package manager, and stay empty for an app that is no longer installed.
     */
    public ArrayList<AppInfo> getLockedApps() {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from app_list", null);
        ArrayList<AppInfo> appInfos = null;
        if (cursor.getCount() != 0) {
            appInfos = new ArrayList<>();
            // Rows are walked in the order the query returns them. The stored sort order is read
            // back but not used for ordering here.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String pkg = cursor
                        .getString(cursor.getColumnIndex("package_name"));
                int sortOrder = cursor
                        .getInt(cursor.getColumnIndex("unlock_type"));
                String lockType = cursor
                        .getString(cursor.getColumnIndex("private_pin"));
                String category = cursor.getString(cursor
                        .getColumnIndex("private_patten"));

                AppInfo appInfo = new AppInfo();
                appInfo.setPackageName(pkg);
                appInfo.setLockType(lockType);
                appInfo.setCategory(category);
                appInfo.setSortOrder(sortOrder);
                // Every row read back is flagged as locked, because being in the table is what
                // locked means.
                appInfo.setLocked(true);
                AppInfo nonLockedInfo = AppListHelper.getAppInfo(context, pkg);
                if (nonLockedInfo != null) {
                    appInfo.setIcon(nonLockedInfo.getIcon());
                    appInfo.setLabel(nonLockedInfo.getLabel());
                }
                appInfos.add(appInfo);
                cursor.moveToNext();
            }
            appInfos.trimToSize();
        }
        cursor.close();
        return appInfos;
    }

    public int getLockedAppCount() {
        SQLiteDatabase database = getReadableDatabase();
        // Counts rows with a COUNT query instead of loading them the way getLockedApps does.
        long count = DatabaseUtils.queryNumEntries(database, "app_list");

        return (int) count;
    }


    /**
     * The broadcast carries no extras, so receivers learn only that something changed and must
     * reload.
     */
    public void notifyDataChanged() {
        Intent intent = new Intent("action.notify.data.changed");
        context.sendBroadcast(intent);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("DB", "db created");
        // The id column is an integer primary key and is assigned automatically. package_name has
        // no unique constraint, so inserting the same package twice creates two rows.
        db.execSQL("create table app_list(id integer primary key, package_name text, "
                + "private_pin text, private_patten text, unlock_type integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exits app_list");
        onCreate(db);
    }
}
