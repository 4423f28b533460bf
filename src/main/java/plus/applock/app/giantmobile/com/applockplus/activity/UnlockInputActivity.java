/*
 * Full-screen unlock prompt that checks a typed PIN, a drawn pattern or an enrolled fingerprint
 * against the stored values. When the intent carries EXTRA_APP_PACKAGE, a success broadcasts
 * action.unlock.activity.listener with that package and finishes; without it, the screen returns
 * RESULT_OK to its caller. Wrong PIN and pattern counts are static, so three misses can start a
 * 30-second lockout with a visible countdown that carries over to later instances. onCreate must
 * call applyWindowTheme before initViews, because initViews reads appInfo, appIcon and
 * useWallpaperBackground set there. A reset broadcast either opens PinConfigActivity or passes the
 * target package on as unlocked.
 */
package plus.applock.app.giantmobile.com.applockplus.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppListHelper;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppPreferences;
import plus.applock.app.giantmobile.com.applockplus.controllers.FingerprintHelper;
import plus.applock.app.giantmobile.com.applockplus.controllers.SystemHelper;
import plus.applock.app.giantmobile.com.applockplus.customview.PatternView;
import plus.applock.app.giantmobile.com.applockplus.dialogs.ResetPasscodeDialog;
import plus.applock.app.giantmobile.com.applockplus.model.AppInfo;
import plus.applock.app.giantmobile.com.applockplus.utils.AdHelper;
import plus.applock.app.giantmobile.com.applockplus.utils.AnalyticsTracker;
import plus.applock.app.giantmobile.com.applockplus.utils.UpdateChecker;
import plus.applock.app.giantmobile.com.applockplus.utils.VibrationHelper;
import plus.applock.app.giantmobile.com.applockplus.utils.WallpaperUtils;

public class UnlockInputActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener, PatternView.OnPatternDrawCompletedListener {

    /**
     * Info for the locked package, or for this app when the intent names none; filled by
     * applyWindowTheme and read by initViews for the label.
     */
    private AppInfo appInfo;
    // Kept by the class, so that a lockout reached on one unlock screen holds on the next one.
    private static int wrongPinAttempts = 0;
    /**
     * Counted apart from PIN misses; the third wrong pattern calls startPatternLockout.
     */
    private static int wrongPatternAttempts = 0;
    /**
     * Stored PIN, loaded in onCreate; its length then replaces the default 6 in pinLength, so a
     * 4-digit PIN is checked after the fourth key.
     */
    private String pinCode = "";
    private int pinLength = 6;
    /**
     * Keys typed so far in the current attempt; cleared after every full-length attempt and
     * shortened by the backspace button.
     */
    private String enteredInput = "";
    /**
     * False during a lockout; keypad presses and completed patterns are ignored while it is false.
     */
    private boolean inputEnabled = true;
    private PatternView patternView;
    private ImageButton inputSwitch;
    private ImageButton deleteButton;
    private LinearLayout circleInputPanel;
    private TextView statusMessage;
    private TextView pendingTimeText;
    /**
     * Countdown of the current lockout; cancelled in onDestroy so its ticks stop once the screen
     * is gone.
     */
    private CountDownTimer pendingTimer = null;
    private LinearLayout pinBoxPanel;
    private int inputMode = 1; // 1 = pin , 2 = pattern
    /**
     * Read once in onCreate; when true each keypad press vibrates for 50 ms.
     */
    private boolean vibrateOnInput = false;
    /**
     * Set by applyWindowTheme when a gallery image or the wallpaper is the background; initViews
     * then draws the status text at half opacity.
     */
    private boolean useWallpaperBackground = false;
    private Drawable appIcon;
    /**
     * Handles action.reset.activity.listener: with no target package it opens PinConfigActivity to
     * set a new code, otherwise it reports the package as unlocked and closes this screen.
     */
    private BroadcastReceiver resetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getIntent().getStringExtra("EXTRA_APP_PACKAGE") == null) {
                Intent i = new Intent(UnlockInputActivity.this, PinConfigActivity.class);
                startActivity(i);
                finish();

            } else {
                Intent i = new Intent("action.unlock.activity.listener");
                i.putExtra("EXTRA_APP_PACKAGE", getIntent().getStringExtra("EXTRA_APP_PACKAGE"));
                sendBroadcast(i);
                finish();
            }

        }
    };

    //pin code animation
    private void animateView(final View v, final boolean appear) {
        // Appearing boxes grow horizontally from half width; disappearing ones fade out and, once
        // the 100 ms fade ends, are removed from pinBoxPanel so its child count keeps matching the
        // typed length.
        ObjectAnimator anim;
        if (appear) {
            anim = ObjectAnimator.ofFloat(v, View.SCALE_X, 0.5f, 1.0f);
        } else {
            anim = ObjectAnimator.ofFloat(v, View.ALPHA, 1.0f, 0.0f);

        }

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!appear) {
                    v.setVisibility(View.GONE);
                    pinBoxPanel.removeView(v);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.setDuration(100);
        anim.start();
    }

    // A newer message cancels the pending hide of an older one.
    private final Runnable hideStatusMessage = new Runnable() {
        @Override
        public void run() {
            statusMessage.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Shows text in statusMessage for duration milliseconds; a duration of 0 leaves it up until
     * another call or a direct visibility change hides it.
     */
    private void showStatus(final String message, int duration) {

        statusMessage.setText(message);
        statusMessage.setVisibility(View.VISIBLE);
        statusMessage.removeCallbacks(hideStatusMessage);
        if (duration != 0) {
            statusMessage.postDelayed(hideStatusMessage, duration);
        }

    }

    /**
     * idx is the input length after the new key; boxes beyond pinLength are not added, so the
     * panel holds at most pinLength of them.
     */
    private void addPinBox(int idx) {
        if (idx <= pinLength) {
            View v = getLayoutInflater().inflate(R.layout.pinbox_item, null);
            pinBoxPanel.addView(v);
            animateView(v, true);
        }
    }

    /**
     * Mode 2 shows only the pattern grid; any other value shows the keypad and PIN boxes. Either
     * prompt is shown with duration 0 so it stays up.
     */
    private void updateInputMode(int mode) {
        if (mode == 2) {
            patternView.setVisibility(View.VISIBLE);
            pinBoxPanel.setVisibility(View.INVISIBLE);
            circleInputPanel.setVisibility(View.GONE);
            showStatus(getString(R.string.pattern_unlock_message_draw_pattern), 0);
        } else {
            circleInputPanel.setVisibility(View.VISIBLE);
            pinBoxPanel.setVisibility(View.VISIBLE);
            patternView.setVisibility(View.GONE);
            showStatus(getString(R.string.message_input_pincode_to_unlock), 0);


        }
    }

    /**
     * Binds the views and their listeners, restores the saved unlock type and shows the prompt for
     * it. Runs in onCreate and again in onNewIntent, setting the listeners afresh each time.
     */
    private void initViews() {
        AdHelper.showBannerAd(UnlockInputActivity.this, new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

            }
        });
        inputSwitch = (ImageButton) findViewById(R.id.btn_input_switch);
        pinBoxPanel = (LinearLayout) findViewById(R.id.inputBox_panel);
        patternView = (PatternView) findViewById(R.id.pattern_view);
        patternView.setOnPatternDrawCompletedListener(this);
        circleInputPanel = (LinearLayout) findViewById(R.id.ln_circle_input);

        ImageView appIconView = (ImageView) findViewById(R.id.image_view_app_icon);
        appIconView.setImageDrawable(appIcon);

        ImageButton backspaceButton = (ImageButton) findViewById(R.id.buttonDeleteBack);
        backspaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is removed before the input is shortened, because removeLastPinBox picks
                // the child at index length - 1 of the current input.
                if (enteredInput.length() > 0) {
                    removeLastPinBox();
                    enteredInput = enteredInput.substring(0, enteredInput.length() - 1);
                } else {
                    enteredInput = "";
                }
            }
        });
        statusMessage = (TextView) findViewById(R.id.statusMessage);
        if (useWallpaperBackground) {
            statusMessage.setAlpha(0.5f);
        }
        // The unlock type is stored as a string; a missing value means PIN (1), and for example
        // "2" selects pattern mode.
        String mode = AppPreferences.getStringPreference(getString(R.string.key_unlock_type), this);
        inputMode = mode == null ? 1 : Integer.valueOf(mode);
        // The switch shows the icon of the mode it would change to: pattern mode shows the PIN
        // icon and PIN mode the pattern icon.
        if (inputMode == 2) {
            inputSwitch.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_input_pin_code, getTheme()));
        } else {
            inputSwitch.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_input_pattern_code, getTheme()));
        }
        // Same view as backspaceButton above; only its icon is set here.
        deleteButton = (ImageButton) findViewById(R.id.buttonDeleteBack);
        deleteButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_backspace_black_24dp, getTheme()));
        inputSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles between 1 and 2; any other value stays as it is and updateInputMode
                // treats it as PIN.
                switch (inputMode) {
                    case 1:
                        inputMode = 2;
                        break;
                    case 2:
                        inputMode = 1;
                        break;
                }
                updateInputMode(inputMode);
            }
        });

        updateInputMode(inputMode);
        // a pending temporary reset code asks the user to set a new pass code
        if (AppPreferences.getStringPreference("key_reset_code_temp", this) != null) {
            ResetPasscodeDialog dialog = new ResetPasscodeDialog(this, R.style.AppTheme_Dialog, true);
            dialog.setTitle(getString(R.string.reset_code_dialog_title));
            dialog.show();
        }
        TextView tv_app_label = (TextView) findViewById(R.id.tv_app_name);
        // The app name appears only when the setting is on; appInfo was filled by
        // applyWindowTheme.
        boolean showAppLabel = AppPreferences.getBooleanPreference(getString(R.string.key_show_app_name), this);
        if (showAppLabel) {
            tv_app_label.setText(appInfo.getLabel());
            tv_app_label.setVisibility(View.VISIBLE);

        } else {
            tv_app_label.setVisibility(View.GONE);
        }
    }

    /**
     * Fades out the box of the last typed key; with empty input nothing happens. Exceptions thrown
     * here are printed rather than passed on.
     */
    private void removeLastPinBox() {
        try {
            if (enteredInput.length() > 0) {
                View v = pinBoxPanel.getChildAt(enteredInput.length() - 1);
                animateView(v, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Moves each of the pinLength boxes in turn, one after another, from translation topStart to
     * topStart + 100 pixels, using the first box's top as the start. It relies on the panel
     * holding pinLength children, which is the case right after a full-length entry.
     */
    private void shakePinBoxes() {
        ArrayList<ObjectAnimator> list = new ArrayList<>();
        int topStart = pinBoxPanel.getChildAt(0).getTop();
        for (int i = 0; i <= pinLength - 1; i++) {
            ObjectAnimator animation = ObjectAnimator.ofFloat(pinBoxPanel.getChildAt(i), View.TRANSLATION_Y, topStart, topStart + 100);

            list.add(animation);

        }
        // Copied into an array because playSequentially takes the animators as varargs.
        ObjectAnimator[] animators = new ObjectAnimator[list.size()];

        for (int i = 0; i < animators.length; i++) {
            animators[i] = list.get(i);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animators);
        // Duration on the set applies 80 ms to each child, so a 6-digit PIN shakes for 6 × 80 =
        // 480 ms in total.
        animatorSet.setDuration(80);
        animatorSet.start();
    }

    /**
     * With the pending-time setting off, the count simply restarts so the user can keep trying.
     * With it on, input is blocked for 30 s, the remaining seconds are shown each tick, and
     * onFinish hides the countdown, re-enables input, resets the count and restores the PIN
     * prompt.
     */
    private void startPinLockout() {
        boolean shouldShowPendingTime = AppPreferences.getBooleanPreference(getString(R.string.key_input_wrong_pending_time), this);
        if (!shouldShowPendingTime) {
            wrongPinAttempts = 0;
        } else {
            inputEnabled = false;
            // The lockout text is set directly and hidden after 5 s by its own runnable while the
            // countdown keeps running.
            statusMessage.setText(R.string.str_pending_pin_input_in_30s);
            statusMessage.setVisibility(View.VISIBLE);
            statusMessage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    statusMessage.setVisibility(View.INVISIBLE);
                }
            }, 5000);
            pendingTimeText = (TextView) findViewById(R.id.tv_pending_time_number);
            findViewById(R.id.ln_pending_time).setVisibility(View.VISIBLE);
            pendingTimer = new CountDownTimer(30000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole seconds left, by integer division; for example 29999 ms left shows 29.
                    final String text = (millisUntilFinished / 1000) + "";
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pendingTimeText.setText(text);
                        }
                    });
                }

                @Override
                public void onFinish() {
                    findViewById(R.id.ln_pending_time).setVisibility(View.INVISIBLE);
                    inputEnabled = true;
                    wrongPinAttempts = 0;
                    showStatus(getString(R.string.message_input_pincode_to_unlock), 0);
                }
            };
            pendingTimer.start();
        }
    }

    /**
     * Same rule as the PIN lockout, but it also tells the pattern view to hold input for the 30 s
     * and restores the draw prompt when the timer ends.
     */
    private void startPatternLockout() {
        boolean shouldShowPendingTime = AppPreferences.getBooleanPreference(getString(R.string.key_input_wrong_pending_time), this);
        if (!shouldShowPendingTime) {
            wrongPatternAttempts = 0;
        } else {
            inputEnabled = false;
            patternView.setPendingInput(true);
            showStatus(getString(R.string.str_pending_unlock), 0);
            pendingTimeText = (TextView) findViewById(R.id.tv_pending_time_number);
            findViewById(R.id.ln_pending_time).setVisibility(View.VISIBLE);
            pendingTimer = new CountDownTimer(30000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    final String text = (millisUntilFinished / 1000) + "";
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pendingTimeText.setText(text);
                        }
                    });
                }

                @Override
                public void onFinish() {
                    findViewById(R.id.ln_pending_time).setVisibility(View.INVISIBLE);
                    inputEnabled = true;
                    wrongPatternAttempts = 0;
                    patternView.setPendingInput(false);
                    showStatus(getString(R.string.pattern_unlock_message_draw_pattern), 0);
                }
            };
            pendingTimer.start();
        }

    }

    /**
     * Listens for a fingerprint only if the feature setting is on, a fingerprint is enrolled and
     * USE_FINGERPRINT is granted. Without the permission it asks for it with request code 3333,
     * and onRequestPermissionsResult calls this method again. The tip dialog appears on each call
     * until its OK button has been tapped once.
     */
    private void startFingerprintAuth() {

        if (!FingerprintHelper.isFingerprintEnabled(getApplicationContext())) {
            return;
        }
        if (!FingerprintHelper.getFingerprintManager(getApplicationContext()).hasEnrolledFingerprints()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.USE_FINGERPRINT},
                    3333);
            return;
        }
        boolean hasShowedFingerprintTip = AppPreferences.getBooleanPreference("KEY_SHOWED_FINGERPRINT_TIP", getApplicationContext());
        if (!hasShowedFingerprintTip) {
            showFingerprintTip();
        }
        FingerprintHelper.authenticate(getApplicationContext(), new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                super.onAuthenticationError(errMsgId, errString);
                VibrationHelper.vibrate(getApplicationContext(), 100);
                showStatus(getString(R.string.str_message_finger_print_unlock_fail), 5000);
                AnalyticsTracker.trackScreen("FingerPrint error", UnlockInputActivity.this);
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                super.onAuthenticationHelp(helpMsgId, helpString);

            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                AnalyticsTracker.trackScreen("FingerPrint ok", UnlockInputActivity.this);
                VibrationHelper.vibrate(getApplicationContext(), 50);
                // Same exit as a correct PIN: RESULT_OK for a calling screen, or the unlock
                // broadcast plus the ad helper call for a locked app.
                if (getIntent().getStringExtra("EXTRA_APP_PACKAGE") == null) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String packageName = getIntent().getStringExtra("EXTRA_APP_PACKAGE");
                    Intent i = new Intent("action.unlock.activity.listener");
                    i.putExtra("EXTRA_APP_PACKAGE", packageName);
                    sendBroadcast(i);
                    AdHelper.onTargetPackageChanged(packageName);
                    finish();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                VibrationHelper.vibrate(getApplicationContext(), 100);

                showStatus("Unlock fail ! Try again", 5000);
                AnalyticsTracker.trackScreen("FingerPrint fail", UnlockInputActivity.this);
            }
        });
    }

    /**
     * Not cancelable, so the dialog closes only through OK, and tapping OK is what stores
     * KEY_SHOWED_FINGERPRINT_TIP.
     */
    private void showFingerprintTip() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(R.string.title_use_fingerprint_tip);
        dialogBuilder.setNegativeButton(R.string.button_text_action_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppPreferences.setBooleanPreference(getApplicationContext(), "KEY_SHOWED_FINGERPRINT_TIP", true);
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Loads the target app's info and icon and, unless the wallpaper background setting is on,
     * colours the status bar and window with the icon's average colour. With the setting on,
     * background option 1 uses a gallery image and any other value the wallpaper, and the current
     * status bar colour is passed through applyAlpha with 0.2. The activity argument supplies the
     * window and the preference context; the intent and background helpers use this instance.
     */
    public void applyWindowTheme(Activity activity) {
        String packageName = getIntent().getStringExtra("EXTRA_APP_PACKAGE");
        if (packageName == null) {
            packageName = getPackageName();
        }
        appInfo = AppListHelper.getAppInfo(this, packageName);
        appIcon = appInfo.getIcon();
        int color = WallpaperUtils.getAverageColor(WallpaperUtils.drawableToBitmap(appIcon));

        Window window = activity.getWindow();
        // setStatusBarColor exists from API 21, so older devices get only the window background
        // set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (AppPreferences.getBooleanPreference(getString(R.string.key_checkbox_use_wallpaper_background), activity)) {
                window.setStatusBarColor(WallpaperUtils.applyAlpha(window.getStatusBarColor(), 0.2f));
            } else {
                window.setStatusBarColor(color);
            }
        }
        if (AppPreferences.getBooleanPreference(getString(R.string.key_checkbox_use_wallpaper_background), activity)) {
            if (AppPreferences.getIntPreference("key_setting_screen_background_option", this) == 1) {
                WallpaperUtils.setGalleryBackground(this);
                useWallpaperBackground = true;
            } else {
                WallpaperUtils.setWallpaperBackground(this);
                useWallpaperBackground = true;
            }
        } else {
            window.getDecorView().setBackgroundColor(color);
        }
    }

    @Override
    public void onPatternDrawCompleted(String inputPattern) {
        if (inputEnabled) {
            String lockPattern = AppPreferences.getUnlockPattern(this);
            // Compared ignoring case, as the PIN is. A wrong draw adds to the static count and
            // shows the error until replaced; unlike a PIN or fingerprint success, a correct
            // pattern makes no ad helper call.
            if (lockPattern.equalsIgnoreCase(inputPattern)) {
                if (getIntent().getStringExtra("EXTRA_APP_PACKAGE") == null) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Intent i = new Intent("action.unlock.activity.listener");
                    i.putExtra("EXTRA_APP_PACKAGE", getIntent().getStringExtra("EXTRA_APP_PACKAGE"));
                    sendBroadcast(i);

                    finish();
                }
            } else {
                wrongPatternAttempts += 1;
                showStatus(getString(R.string.pattern_unlock_wrong), 0);
                // Tested with >= because, with the lockout setting on, the count stays at 3 or
                // more until the timer ends, and onCreate checks the same bound to restart the
                // lockout.
                if (wrongPatternAttempts >= 3) {
                    startPatternLockout();
                }
            }
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        // Returns true only for the two help items handled here; any other id returns false.
        boolean result = false;

        switch (menuItem.getItemId()) {
            case R.id.action_unlock_forgot_help:
                // Opened from the help menu with false as the third argument, whereas initViews
                // passes true when a temporary reset code is pending.
                ResetPasscodeDialog dialog = new ResetPasscodeDialog(this, R.style.AppTheme_Dialog, false);
                dialog.setTitle(getString(R.string.reset_code_dialog_title));
                dialog.show();
                result = true;
                break;
            case R.id.action_unlock_guide:
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(R.string.str_unlock_guide_title);
                dialogBuilder.setPositiveButton(getString(R.string.button_text_action_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                View contentView = getLayoutInflater().inflate(R.layout.dialog_pin_pattern_guide_content_view, null);
                TextView tv_Content = (TextView) contentView.findViewById(R.id.tv_content);
                // The flags form of Html.fromHtml exists from API 24; older devices use the
                // one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tv_Content.setText(Html.fromHtml(getString(R.string.str_unlock_guide_content), Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE));
                } else {
                    tv_Content.setText(Html.fromHtml(getString(R.string.str_unlock_guide_content)));
                }
                dialogBuilder.setView(contentView);
                AlertDialog guideDialog = dialogBuilder.create();
                guideDialog.show();
                result = true;
                break;
        }
        return result;
    }

    /**
     * Keypad click handler that receives the pressed Button and appends its trimmed, lower-cased
     * text. When the input reaches pinLength it is compared with the stored PIN ignoring case and
     * then cleared, whether or not it matched.
     */
    public void inputKeyOnClickEventHandler(View view) {
        if (inputEnabled) {
            if (vibrateOnInput) {
                VibrationHelper.vibrate(UnlockInputActivity.this, 50);
            }
            // Boxes of a finished attempt stay on screen so the shake can play; they are removed
            // when the next key starts a new attempt, so after a wrong 4-digit PIN the 4 boxes
            // remain until the next press.
            if (enteredInput.length() == 0 && pinBoxPanel.getChildCount() == pinLength) {
                pinBoxPanel.removeAllViews();
                pinBoxPanel.requestLayout();
            }
            if (statusMessage.getVisibility() == View.VISIBLE) {
                statusMessage.setVisibility(View.INVISIBLE);
            }
            Button btn = (Button) view;

            enteredInput = enteredInput + (btn.getText().toString().trim().toLowerCase());

            addPinBox(enteredInput.length());
            if (enteredInput.length() == pinLength) {
                if (enteredInput.equalsIgnoreCase(pinCode)) {
                    if (getIntent().getStringExtra("EXTRA_APP_PACKAGE") == null) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        String packageName = getIntent().getStringExtra("EXTRA_APP_PACKAGE");
                        Intent i = new Intent("action.unlock.activity.listener");
                        i.putExtra("EXTRA_APP_PACKAGE", packageName);
                        sendBroadcast(i);
                        AdHelper.onTargetPackageChanged(packageName);
                        finish();
                    }
                } else {
                    // A wrong full entry shakes the boxes and leaves the error shown until the
                    // next key hides it; the third miss calls startPinLockout.
                    wrongPinAttempts += 1;
                    shakePinBoxes();
                    statusMessage.setText(R.string.string_unlock_wrong_pin);
                    statusMessage.setVisibility(View.VISIBLE);
                    if (wrongPinAttempts >= 3) {
                        startPinLockout();

                    }
                }
                // Cleared on both paths so the next key starts a new attempt and the box-clearing
                // check above applies.
                enteredInput = "";
            }

        }
    }

    /**
     * Handles what == 111 by showing the update dialog with msg.arg1; other messages fall through
     * to the default handling.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 111) {
                UpdateChecker.showUpdateDialog(UnlockInputActivity.this, msg.arg1, true);
            }
        }
    };

    @Override
    public void onBackPressed() {

        // Calls SystemHelper.goToHome before the default back handling, which then finishes this
        // screen.
        SystemHelper.goToHome(this);

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_number_circle_input_layout);
        // Runs before the PIN is read and before initViews, which needs the app info, icon and
        // background flag it sets.
        applyWindowTheme(this);
        pinCode = AppPreferences.getUnlockPin(this);
        pinLength = pinCode.length();
        vibrateOnInput = AppPreferences.getBooleanPreference(getString(R.string.key_vibrate_input), this);

        initViews();
        // Only this app may send the reset broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(resetReceiver, new IntentFilter("action.reset.activity.listener"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(resetReceiver, new IntentFilter("action.reset.activity.listener"));
        }
        // The static counts survive from earlier instances, so a screen opened while a count is at
        // 3 or more starts a fresh 30 s lockout, or resets the count when the setting is off.
        if (wrongPinAttempts >= 3) {
            startPinLockout();
        }
        if (wrongPatternAttempts >= 3) {
            startPatternLockout();
        }
        AnalyticsTracker.trackScreen("Unlock screen (" + (inputMode == 1 ? "PIN" : "Pattern") + ")", this);
        AdHelper.loadInterstitialAd(getApplicationContext());
        // Called after initViews, since its callbacks write to statusMessage.
        startFingerprintAuth();
    }

    @Override
    protected void onDestroy() {
        // Unregisters what onCreate registered, and stops the countdown and fingerprint listening
        // so their callbacks no longer reach this screen.
        unregisterReceiver(resetReceiver);
        if (pendingTimer != null) {
            pendingTimer.cancel();
        }
        FingerprintHelper.cancel();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent replaces the old one so later getIntent calls see its package; the theme
        // and views are then rebuilt for that target.
        setIntent(intent);
        applyWindowTheme(this);
        initViews();
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {

        Log.i("D", "onPause: ");
        // Closes the screen on every pause instead of keeping it for a later return.
        finish();
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 3333, the fingerprint permission, is handled; an empty result is
        // ignored, otherwise authentication is tried again and asks again if the permission is
        // still missing.
        if (requestCode == 3333) {
            if (grantResults.length < 1)
                return;
            startFingerprintAuth();
        }
    }

    /**
     * Shared click handler for the back and help image buttons, told apart by view id; help opens
     * a popup whose choices go to onMenuItemClick.
     */
    public void unlockHelpOnclickHandler(View v) {

        if (v.getId() == R.id.img_button_back) {
            SystemHelper.goToHome(this);
        }
        if (v.getId() == R.id.img_button_help) {
            PopupMenu popup = new PopupMenu(this, v);
            popup.getMenuInflater().inflate(R.menu.menu_unlock_screen, popup.getMenu());
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }

    }


}
