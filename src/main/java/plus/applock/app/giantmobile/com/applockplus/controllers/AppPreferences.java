/*
 * Thin static wrapper over two SharedPreferences stores. A private file named APP_LOCKED_SETTING
 * holds the unlock PIN, unlock pattern and secret code, while the generic getters and setters use
 * the default preferences. Every write uses commit, which blocks until the value is written.
 */
package plus.applock.app.giantmobile.com.applockplus.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class AppPreferences {
    /**
     * Only the PIN, pattern and secret-code helpers use this file, so a key written here cannot be
     * read through the generic getters.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("APP_LOCKED_SETTING", Context.MODE_PRIVATE);
    }

    public static void setUnlockPin(Context context, String pin) {
        Editor editor = getPrefs(context).edit();
        editor.putString("KEY_UNLOCK_PIN", pin);
        editor.commit();
    }

    public static void setIntPreference(Context context, String key, int value) {
        final Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Failures are printed and swallowed, so callers get no signal that the value was not stored.
     */
    public static void setStringPreference(Context context, String key, String value) {
        try {
            final Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        try {
            final Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean(key, value);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean getBooleanPreference(String key, Context context) {
        return
                PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean(key, false);
    }

    /**
     * Parses a number that was stored as a string. A missing key gives 0, and "2" gives 2. A
     * non-numeric string throws NumberFormatException, and a key written with setIntPreference
     * holds an int, so read it with getIntPreference instead.
     */
    public static int getIntFromStringPreference(String key, Context context) {
        return
                Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                        .getString(key, "0"));
    }

    /**
     * Returns null until a code has been stored.
     */
    public static String getSecretCode(Context context) {
        return getPrefs(context).getString("KEY_SECRET_RANDOM_CODE", null);
    }

    public static void setSecretCode(Context context, String code) {
        Editor editor = getPrefs(context).edit();
        editor.putString("KEY_SECRET_RANDOM_CODE", code);
        editor.commit();
    }

    public static int getIntPreference(String key, Context context) {
        return
                PreferenceManager.getDefaultSharedPreferences(context)
                        .getInt(key, 0);
    }

    /**
     * Returns null when no PIN has been set.
     */
    public static String getUnlockPin(Context context) {
        return getPrefs(context).getString("KEY_UNLOCK_PIN", null);
    }

    public static void setUnlockPattern(Context context, String pattern) {
        Editor editor = getPrefs(context).edit();
        editor.putString("KEY_UNLOCK_PATTERN", pattern);
        editor.commit();
    }

    public static String getUnlockPattern(Context context) {
        return getPrefs(context).getString("KEY_UNLOCK_PATTERN", null);
    }

    public static String getStringPreference(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(key, null);
    }

    /**
     * Removes the key only from the default store. PIN, pattern and secret code are left
     * untouched.
     */
    public static void removePreference(Context context, String key) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(key);
        editor.commit();
    }

}
