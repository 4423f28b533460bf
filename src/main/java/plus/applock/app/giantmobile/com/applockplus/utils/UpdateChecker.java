/*
 * Compares the app's version with the one shown on its store page and reports the result in a
 * dialog. checkForUpdate fetches the page over HTTPS through fetchPageContent, cuts out the text
 * between the softwareVersion marker and the next closing div, and returns 0, 1 or 2.
 * showUpdateDialog turns that code into a message and a button. Because checkForUpdate does
 * network I/O, it belongs off the main thread, while the dialog needs a UI context.
 */
package plus.applock.app.giantmobile.com.applockplus.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import plus.applock.app.giantmobile.com.applockplus.R;

public class UpdateChecker {

    // Result codes: 0 = up to date, 1 = new version available, 2 = no internet connection
    public static int checkForUpdate(Context context) {

        int result = 0;
        String link = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        // A null page means the request failed. Any IOException therefore reports as code 2, as
        // does a page without the version.
        String htmlOfApp = fetchPageContent(link);
        if (htmlOfApp != null) {

            String keyUpdateInfo = "itemprop=\"softwareVersion\">";

            String trimmedHtml = htmlOfApp.trim();
            String subString = "itemprop=\"softwareVersion\">";
            int versionStart = trimmedHtml.indexOf(subString, 0);
            int versionEnd = trimmedHtml.indexOf("</div>", versionStart);
            // A page without the version can't tell; that reads as a failed check.
            if (versionStart < 0 || versionEnd < 0) {
                return 2;
            }

            // Example: the page text "itemprop="softwareVersion"> 1.1.6 </div>" yields " 1.1.6 ",
            // which the next line trims to "1.1.6".
            String lastVersion = trimmedHtml.substring(versionStart + keyUpdateInfo.length(), versionEnd);

            // Removes any '<' or '>' characters, then the surrounding whitespace.
            lastVersion = lastVersion.replace("<", "").replace(">", "").trim();

            String currentVersion = "1.1.5.2";


            if (currentVersion.equalsIgnoreCase(lastVersion)) {
                result = 0;
            } else {
                result = 1;
            }

        } else {
            result = 2;
        }

        return result;
    }

    /**
     * Returns the whole body with lines joined by newlines and trimmed, or null on any
     * IOException, which includes a malformed URL and the HTTP error statuses that make
     * getInputStream throw. The URL must be https, since the connection is cast to
     * HttpsURLConnection.
     */
    public static String fetchPageContent(String url) {

        String content = null;
        HttpsURLConnection urlConnection = null;
        try {
            URL pageUrl = new URL(url);
            urlConnection = (HttpsURLConnection) pageUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.addRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.143 Safari/537.36");
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            InputStreamReader streamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(streamReader);
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
            content = stringBuilder.toString().trim();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, so the connection is released either way.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return content;
    }

    /**
     * Automatic checks stay silent when the app is up to date, while a manual check always shows a
     * dialog. Code 2 picks the no-connection message, 1 the new-version message, and any other
     * code the up-to-date message. Only code 1 gets the button that opens the store page. The
     * dialog can't be cancelled, so the user must press its button. Any exception while building
     * or showing it is swallowed.
     */
    public static void showUpdateDialog(final Context context, int checkResult, boolean isManualTriggered) {
        if (isManualTriggered || checkResult != 0) {
            try {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.title_check_update_dialog);
                String message = context.getString(R.string.check_update_current_version_is_update_to_date);

                if (checkResult == 2) {
                    message = context.getString(R.string.check_update_no_internet_connection_message);
                } else {
                    if (checkResult == 1) {
                        message = context.getString(R.string.check_update_dialog_have_new_version);
                    }
                }

                builder.setMessage(message);

                if (checkResult == 1) {
                    builder.setPositiveButton(R.string.check_update_button_update_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppShareHelper.openStorePage(context, context.getPackageName());
                            dialog.dismiss();
                        }
                    });
                } else {
                    builder.setPositiveButton(R.string.button_text_action_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }

                AlertDialog alertDialog = builder.create();
                alertDialog.setCancelable(false);
                alertDialog.show();
            } catch (Exception ignored) {
            }
        }
    }
}
