/*
 * Shows an in-layout rating prompt once the user has locked more than two apps and hasn't yet
 * chosen to rate. showRatingBox wires the two buttons, fades the box in and tints its stars.
 * "Later" only fades the box out, so it can appear again on a later call. "Rate" stores the rated
 * flag, opens the store page and fades the box out. Both fades are one-second alpha animations,
 * and the fade-out ends by setting the box to GONE.
 */
package plus.applock.app.giantmobile.com.applockplus.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.View;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppLockDatabase;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppPreferences;

public class RatingBoxHelper {

    /**
     * On Lollipop and above the drawable is tinted through DrawableCompat; older versions get a
     * SRC_IN color filter, which paints the given color over the drawable's opaque shape.
     */
    private static void tintDrawable(Drawable drawable, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(drawable, color);
        } else {
            drawable.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Assumes the progress drawable is a LayerDrawable with at least three layers, as a rating
     * bar's is: layer 2 is the filled stars and layer 0 the background. Both layers take the
     * selected-star color.
     */
    private static void tintRatingBar(AppCompatRatingBar bar,Context context) {

        LayerDrawable stars = (LayerDrawable) bar.getProgressDrawable();
        Drawable progressLayer = stars.getDrawable(2);

        tintDrawable(progressLayer, ContextCompat.getColor(context, R.color.rating_start_selected_color));
        tintDrawable(stars.getDrawable(0),  ContextCompat.getColor(context, R.color.rating_start_selected_color));

    }

    /**
     * Both conditions are read from storage on every call. Example: unrated with 3 locked apps
     * shows the box; with 2 locked apps nothing happens.
     */
    public static void showRatingBox(View activityLayout) {

        final Context context = activityLayout.getContext();

        if (!AppPreferences.getBooleanPreference("key_app_rated", context) &&
                AppLockDatabase.getDatabase(context).getLockedAppCount() > 2) {

            // The layout must contain app_rating_box with ratingBar, btn_later and btn_go_rate
            // inside it, or the next lookups throw NullPointerException.
            final View ratingBox = activityLayout.findViewById(R.id.app_rating_box);

            AppCompatRatingBar ratingBar = (AppCompatRatingBar) ratingBox.findViewById(R.id.ratingBar);
            AppCompatButton btnLater = (AppCompatButton) ratingBox.findViewById(R.id.btn_later);
            AppCompatButton btnGoRate = (AppCompatButton) ratingBox.findViewById(R.id.btn_go_rate);

            btnLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fadeOut(ratingBox);
                }
            });

            btnGoRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is stored before leaving for the store, so later calls to
                    // showRatingBox skip the box.
                    AppPreferences.setBooleanPreference(context, "key_app_rated", true);
                    AppShareHelper.openStorePage(context, context.getPackageName());
                    fadeOut(ratingBox);
                }
            });
            fadeIn(ratingBox);
            tintRatingBar(ratingBar,context);
        }
    }

    private static void fadeOut(final View view) {
        // The listener is attached just after start(); the end callback only comes after the 1000
        // ms run, so it still fires.
        ObjectAnimator fadeAnimator = new ObjectAnimator();
        fadeAnimator.setFloatValues(1f, 0f);
        fadeAnimator.setPropertyName("alpha");
        fadeAnimator.setTarget(view);
        fadeAnimator.setDuration(1000);
        fadeAnimator.start();

        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE takes the box out of the layout, so it no longer takes space; alpha 0 alone
                // would leave it laid out.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    private static void fadeIn(final View view) {
        // Alpha runs from 0 to 1, so the box goes from transparent to opaque over one second.
        ObjectAnimator fadeAnimator = new ObjectAnimator();
        fadeAnimator.setFloatValues(0f, 1f);
        fadeAnimator.setPropertyName("alpha");
        fadeAnimator.setTarget(view);
        fadeAnimator.setDuration(1000);
        fadeAnimator.start();
        // The box shows from the first frame, so the fade is seen.
        view.setVisibility(View.VISIBLE);

        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }
}
