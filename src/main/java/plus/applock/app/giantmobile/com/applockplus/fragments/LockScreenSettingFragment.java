/*
 * Lets the user choose the lock-screen background from a picked gallery image or the system
 * wallpaper, and shows a thumbnail of each. The choice is stored as an int preference, 1 for
 * gallery and 2 for wallpaper. The picked image's file path is stored as a string preference that
 * later view creations read back. onViewCreated binds the views, wires the two radio buttons and
 * the permission switch, then fills the wallpaper thumbnail at once and the gallery thumbnail
 * through a background task. A static instance, set by each constructor and cleared when that
 * fragment is destroyed, lets getInstance hand back the current fragment.
 */
package plus.applock.app.giantmobile.com.applockplus.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.customview.PersistenceSwitchView;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppPreferences;
import plus.applock.app.giantmobile.com.applockplus.utils.AdHelper;
import plus.applock.app.giantmobile.com.applockplus.utils.FilePathUtil;
import plus.applock.app.giantmobile.com.applockplus.utils.WallpaperUtils;

public class LockScreenSettingFragment extends Fragment {
    private PersistenceSwitchView backgroundSwitch;
    private ImageView galleryThumb, wallpaperThumb;

    private boolean storagePermissionGranted = false;


    private static LockScreenSettingFragment instance = null;

    public LockScreenSettingFragment() {
        instance = this;
    }

    @Override
    public void onDestroy() {
        // Only the fragment currently held clears the field, so destroying an older fragment does
        // not drop a newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private boolean hasStoragePermission() {
        int readExternalStorage = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return readExternalStorage == PackageManager.PERMISSION_GRANTED;
    }

    private void loadWallpaperThumb() {
        int width = wallpaperThumb.getMeasuredWidth();
        int height = wallpaperThumb.getMeasuredHeight();
        Bitmap wallpaperBitmap = WallpaperUtils.getWallpaperBitmap(getActivity());
        // Both sides are cut to a quarter with integer division: a 1080x1920 wallpaper gives a
        // 270x480 thumbnail.
        Bitmap resizedWallpaperBitmap = Bitmap.createScaledBitmap(wallpaperBitmap, wallpaperBitmap.getWidth() / 4, wallpaperBitmap.getHeight() / 4, true);
        wallpaperThumb.setImageBitmap(resizedWallpaperBitmap);
    }

    private void loadGalleryThumb() {
        // The path exists only after a gallery pick was saved in onActivityResult; while it is
        // null no task runs and the thumbnail keeps its layout image.
        String galleryImagePath = AppPreferences.getStringPreference("key_setting_image_gallery_path", getActivity());

        if (galleryImagePath != null) {
            GalleryThumbTask galleryThumbTask = new GalleryThumbTask(galleryThumb);
            galleryThumbTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{galleryImagePath});
        }
    }

    public static LockScreenSettingFragment getInstance() {
        if (instance == null) {
            instance = new LockScreenSettingFragment();
        }
        return instance;
    }

    public void setupBackgroundOptions() {

        final RadioButton backgroundGallery = (RadioButton) getView().findViewById(R.id.radio_background_option_gallery);
        final RadioButton backgroundWallpaper = (RadioButton) getView().findViewById(R.id.radio_background_option_wallpager);

        // Both buttons read the same preference, so a stored value other than 1 or 2 leaves
        // neither checked. These calls run before the listeners below are attached, so restoring
        // the state writes nothing back.
        backgroundGallery.setChecked(AppPreferences.getIntPreference("key_setting_screen_background_option", getActivity()) == 1);
        backgroundWallpaper.setChecked(AppPreferences.getIntPreference("key_setting_screen_background_option", getActivity()) == 2);

        // Each click on the gallery button opens the chooser, even when that option is already
        // selected; 168 is the request code that onActivityResult matches.
        backgroundGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image_gallery_chooser_title)), 168);
            }
        });

        // The two buttons keep themselves exclusive: checking one unchecks the other and saves its
        // own option. The unchecked button's listener sees isChecked false and does nothing, so
        // the two do not loop.
        backgroundGallery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    backgroundWallpaper.setChecked(false);
                    AppPreferences.setIntPreference(getActivity(), "key_setting_screen_background_option", 1);
                }
            }
        });

        backgroundWallpaper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    backgroundGallery.setChecked(false);
                    AppPreferences.setIntPreference(getActivity(), "key_setting_screen_background_option", 2);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lock_screen_setting_fragment, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // 168: image picked from the gallery chooser
        if (requestCode == 168 && resultCode == Activity.RESULT_OK) {
            // A cancelled pick leaves the saved path and thumbnail as they were. Any exception,
            // such as from a null result intent or a path lookup that throws, is printed; if it
            // comes before the preference write, nothing is saved.
            try {
                Uri imageUri = data.getData();
                String imageSourcePath = FilePathUtil.getPath(getActivity(), imageUri);
                Log.i("L", "onActivityResult: " + imageSourcePath);
                AppPreferences.setStringPreference(getActivity(), "key_setting_image_gallery_path", imageSourcePath);

                // The thumbnail is set straight from the content URI here rather than through
                // GalleryThumbTask, which runs only when the view is created.
                galleryThumb.setImageURI(imageUri);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result counts; an empty array, as for an interrupted request, leaves the
        // flag false.
        storagePermissionGranted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        galleryThumb = (ImageView) view.findViewById(R.id.img_gallery_thumb);
        wallpaperThumb = (ImageView) view.findViewById(R.id.img_wallpaper_thumb);
        AdHelper.loadBannerAd(view);

        backgroundSwitch = (PersistenceSwitchView) view.findViewById(R.id.sw_use_background);
        backgroundSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 is not checked by onRequestPermissionsResult, which records the
                // outcome of any request.
                if (hasStoragePermission()) {
                    storagePermissionGranted = true;
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);

                }

            }
        });
        // These run after the views are bound because each reads getView() or the thumbnail
        // fields.
        setupBackgroundOptions();
        loadWallpaperThumb();
        loadGalleryThumb();
    }

    /**
     * Declared with raw types. The cast to String[] in doInBackground holds because
     * loadGalleryThumb passes a String[] as the parameter array, and the result comes back to the
     * main thread through onPostExecute.
     */
    class GalleryThumbTask extends AsyncTask {
        private ImageView imageView;

        public GalleryThumbTask(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * If loading yields null, the scaling call fails on it and null is returned; if scaling
         * itself throws, the unscaled bitmap is returned instead.
         */
        protected Bitmap loadThumbnail(String... params) {
            final String imagePath = params[0];
            Log.i("L", "doInBackground: " + imagePath);
            Bitmap imageBitmap = null;
            try {
                imageBitmap = WallpaperUtils.loadBitmapFromPath(imagePath);
                imageBitmap = Bitmap.createScaledBitmap(imageBitmap, imageBitmap.getWidth() / 4, imageBitmap.getHeight() / 4, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return imageBitmap;
        }

        /**
         * A null bitmap leaves the view as it was.
         */
        protected void showThumbnail(Bitmap imageBitmap) {
            if (imageBitmap != null) {
                imageView.setImageDrawable(new BitmapDrawable(imageView.getResources(), imageBitmap));
            }

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadThumbnail((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showThumbnail((Bitmap) o);
        }


    }
}
