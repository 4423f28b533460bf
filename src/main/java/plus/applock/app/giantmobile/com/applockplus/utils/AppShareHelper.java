package plus.applock.app.giantmobile.com.applockplus.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppShareHelper {

    /**
     * Opens the store app on the package's page, or the store's web page when no store app is
     * installed. NEW_TASK lets any context start it.
     */
    public static void openStorePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
