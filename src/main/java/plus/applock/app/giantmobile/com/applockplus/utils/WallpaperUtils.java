/*
 * Bitmap helpers that turn the system wallpaper, or a gallery image the user picked, into an
 * activity's window background. setWallpaperBackground and setGalleryBackground follow the same
 * path: load a bitmap, scale it by screen width over bitmap width, crop a rectangle from its
 * center and set that as the window background. Both expect the Context to be an Activity and
 * print any exception instead of throwing it. getAverageColor and applyAlpha derive colors from
 * bitmaps.
 */
package plus.applock.app.giantmobile.com.applockplus.utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;

import plus.applock.app.giantmobile.com.applockplus.controllers.AppPreferences;

public class WallpaperUtils {
    /**
     * Example: a screen width of 1080 and a bitmap width of 720 give 1.5. Callers multiply both
     * sides by this ratio, which keeps the aspect ratio.
     */
    public static float getScaleRatio(int targetWidth, Bitmap bitmap) {
        float ratio = (float) (targetWidth) / bitmap.getWidth();
        return ratio;
    }

    /**
     * Only the alpha channel is scaled, by a fraction from 0 to 1: alpha 200 × 0.5 gives 100, and
     * red, green and blue stay as they are.
     */
    public static int applyAlpha(int originalColor, float alphaPercentage) {

        int alpha = Math.round(Color.alpha(originalColor) * alphaPercentage);
        int red = Color.red(originalColor);
        int green = Color.green(originalColor);
        int blue = Color.blue(originalColor);

        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Scaling down to 100×100 first means the loop always reads 10,000 pixels, whatever the source
     * size. Each channel is averaged with integer division, and the result from Color.rgb is fully
     * opaque.
     */
    public static int getAverageColor(Bitmap bitmap) {
        int sampleSize = 100;
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, sampleSize, sampleSize, false);
        // Long sums leave ample room: 10,000 pixels × 255 is 2,550,000.
        long redBucket = 0;
        long greenBucket = 0;
        long blueBucket = 0;
        long alphaBucket = 0;
        long pixelCount = 0;

        for (int y = 0; y < newBitmap.getHeight(); y++) {
            for (int x = 0; x < newBitmap.getWidth(); x++) {
                int c = newBitmap.getPixel(x, y);

                pixelCount++;
                redBucket += Color.red(c);
                greenBucket += Color.green(c);
                blueBucket += Color.blue(c);
                alphaBucket += Color.alpha(c);
            }
        }

        // calculate average of bucket items
        int averageColor = Color.rgb(
                (int) (redBucket / pixelCount),
                (int) (greenBucket / pixelCount),
                (int) (blueBucket / pixelCount));
        return averageColor;
    }

    /**
     * Takes a width×height rectangle centered on src: a 1080×1920 source cropped to 980×1820
     * starts at (50, 50). A size larger than the source makes an offset negative, and createBitmap
     * throws IllegalArgumentException.
     */
    public static Bitmap cropCenter(Bitmap src, int width, int height) {

        return Bitmap.createBitmap(src, src.getWidth() / 2 - width / 2, src.getHeight() / 2 - height / 2, width, height);
    }

    /**
     * A BitmapDrawable that holds a bitmap has that bitmap returned as it is, with no new drawing.
     * Any other drawable is drawn into a new ARGB_8888 bitmap of its intrinsic size; drawables
     * without an intrinsic size get a 1×1 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable's own bounds, and they stay changed after this method
        // returns.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap loadBitmapFromPath(String path){

        return   BitmapFactory.decodeFile(path);// the path of image
    }

    /**
     * Example: a 2160×1920 wallpaper on a screen 1080 wide gives a ratio of 0.5, so it scales to
     * 1080×960 with filtering, and the center crop leaves 980×860.
     */
    public static void setWallpaperBackground(Context context){

        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            Drawable wallpaperDrawable = wallpaperManager.getDrawable();
            Activity activity = (Activity) context;
            Bitmap bitmap = WallpaperUtils.drawableToBitmap(wallpaperDrawable);
            DisplayMetrics outMetrics = new DisplayMetrics();
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getMetrics(outMetrics);
            int screenHeight = outMetrics.heightPixels;
            int screenWidth = outMetrics.widthPixels;
            float scaleRatio = getScaleRatio(screenWidth, bitmap);
            int newHeightDimension = (int) (bitmap.getHeight() * scaleRatio);
            int newWidthDimension = (int) (bitmap.getWidth() * scaleRatio);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidthDimension, newHeightDimension, true);
            // Cutting 100 pixels from each dimension trims 50 pixels from every edge.
            scaledBitmap = cropCenter(scaledBitmap, newWidthDimension - 100, newHeightDimension - 100);
            activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), scaledBitmap));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The path comes from preferences. If decodeFile returns null, the getWidth call throws, and
     * the catch below prints it. The crop keeps the screen's aspect ratio. Example on a 1080×1920
     * screen: a 1000×2000 image scales to 1080×2160 and is cropped to 1080×1920. A 2000×1000 image
     * scales to 1080×540, and its crop is 540 × 0.5625 = 303 wide by 540 high.
     */
    public static void setGalleryBackground(Context context){
        try {
            Activity activity = (Activity) context;
            String path = AppPreferences.getStringPreference("key_setting_image_gallery_path",context);
            Bitmap bitmap = WallpaperUtils.loadBitmapFromPath(path);
            DisplayMetrics outMetrics = new DisplayMetrics();
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getMetrics(outMetrics);
            int screenHeight = outMetrics.heightPixels;
            int screenWidth = outMetrics.widthPixels;
            float scaleRatio = getScaleRatio(screenWidth, bitmap);
            int newHeightDimension = (int) (bitmap.getHeight() * scaleRatio);
            int newWidthDimension = (int) (bitmap.getWidth() * scaleRatio);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidthDimension, newHeightDimension, false);
            float aspectRatio = screenWidth / (float) screenHeight;
            int newWidth = screenWidth;
            int newHeight = screenHeight;
            if (newHeightDimension <= screenHeight) {
                newHeight = newHeightDimension;
                newWidth = (int) (newHeight * aspectRatio);
            } else {
                newHeight = screenHeight;
                newWidth = (int) (newHeight * aspectRatio);
            }

            scaledBitmap = cropCenter(scaledBitmap, newWidth, newHeight);
           activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), scaledBitmap));



        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike the background setters, this method catches nothing, so any exception from the
     * wallpaper manager reaches the caller.
     */
    public static Bitmap getWallpaperBitmap(Context context){
        Bitmap bitmap=null;
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            Drawable wallpaperDrawable = wallpaperManager.getDrawable();
            bitmap = WallpaperUtils.drawableToBitmap(wallpaperDrawable);
         return bitmap;
    }
}
