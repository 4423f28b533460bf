/*
 * Reduces the device's default locale to one of the two language codes the app supports, "vi" or
 * "en". Any other language, or any exception while reading the locale, gives "en".
 */
package plus.applock.app.giantmobile.com.applockplus.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.Locale;

public class LocaleHelper {

    public static String getLanguageCode(Context context){
        String language = "en";
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                // Keeps the first two characters of the tag, so "vi-VN" becomes "vi". A tag
                // shorter than two characters throws, and the catch turns that into "en".
                language =  Locale.getDefault().toLanguageTag().substring(0,2).toLowerCase();
                Log.i("G","Locale.getDefault().toLanguageTag().substring(0, 2): "+language);
            } else {
                language =  Locale.getDefault().getLanguage();
                Log.i("G","Locale.getDefault().getLanguage();: "+language);
            }
            if (!language.equalsIgnoreCase("vi") && !language.equalsIgnoreCase("en") ) {
                language = "en";
            }
        } catch (Exception e) {
            language = "en";
        }
        return language;
    }
}
