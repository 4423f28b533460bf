/*
 * Reads a text asset line by line into one string with a newline after every line, so a file
 * without a final newline gains one. An empty file gives an empty string. If the file can't be
 * opened or read, it prints the stack trace and returns null.
 */
package plus.applock.app.giantmobile.com.applockplus.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {
    public static String readAssetFile(Context context, String fileName) {

        String content = null;
        AssetManager assetManager = context.getAssets();
        // Closing the asset stream at the end, read or not, releases its handle.
        try (InputStream inputStream = assetManager.open(fileName)) {
            // No charset is given, so the platform default decodes the bytes.
            InputStreamReader streamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(streamReader);
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
            content = stringBuilder.toString();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return content;
    }
}
