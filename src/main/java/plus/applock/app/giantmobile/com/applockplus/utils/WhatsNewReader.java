/*
 * Loads the localized what's-new text from assets as whatsnew_vi.txt or whatsnew_en.txt, since
 * LocaleHelper only returns those two codes. The text comes back with a newline after each line,
 * or as null if the file can't be opened or read.
 */
package plus.applock.app.giantmobile.com.applockplus.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WhatsNewReader {

    public static String readWhatsNew(Context context){

        // Example: a vi-VN device reads "whatsnew_vi.txt", and a fr-FR device falls back to
        // "whatsnew_en.txt".
        String fileName = "whatsnew_"+LocaleHelper.getLanguageCode(context)+".txt";
        return readAssetFile(context,fileName);
    }

    /**
     * Reads and fails the same way as AssetReader.readAssetFile: it returns null after printing
     * the stack trace.
     */
    public static String readAssetFile(Context context, String fileName){
        AssetManager assetManager = context.getAssets();
        // Closing the asset stream at the end, read or not, releases its handle.
        try (InputStream inputStream = assetManager.open(fileName)) {
            InputStreamReader streamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(streamReader);
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
            return stringBuilder.toString();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null ;
    }
}
