/*
 * Sets up the app's lock codes: a numeric PIN and a drawn pattern, each entered twice and saved
 * through AppPreferences once both entries agree. The "ACTION" intent extra picks the mode. With
 * no recognised action the user sets a PIN and then a pattern. The PIN-change action sets only a
 * PIN, and the pattern-change action goes straight to the pattern. PIN entry is a two-stage state
 * machine held in pinInput, confirmInput, isConfirmStage and pinLength, driven by the digit,
 * backspace and confirm click handlers, with inputBoxPanel holding one box view per typed digit.
 * Pattern entry runs through onPatternDrawCompleted, using patternInput and patternMismatchCount.
 */
package plus.applock.app.giantmobile.com.applockplus.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppListHelper;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppPreferences;
import plus.applock.app.giantmobile.com.applockplus.controllers.SystemHelper;
import plus.applock.app.giantmobile.com.applockplus.customview.PatternView;
import plus.applock.app.giantmobile.com.applockplus.utils.AnalyticsTracker;
import plus.applock.app.giantmobile.com.applockplus.utils.WallpaperUtils;

public class PinConfigActivity extends AppCompatActivity implements
        PatternView.OnPatternDrawCompletedListener {
    static {
        // Lets AppCompat load vector drawables from resources on older platform versions. It is
        // set in a static initializer so it is in effect before any layout of this class is
        // inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Expected number of digits for the current PIN. It starts at 6, so the sixth digit switches
     * to the confirm stage automatically. The confirm button lowers it to the typed length when it
     * accepts a 4 or 5 digit PIN.
     */
    private int pinLength = 6;
    private boolean isPinChange = false;
    private boolean isPatternChange = false;
    private String pinInput = "";
    private String confirmInput = "";
    /**
     * False while the first PIN entry is typed, and true once that entry is fixed and digits go
     * into confirmInput instead. Nothing in this class sets it back to false.
     */
    private boolean isConfirmStage = false;

    private TextView statusMessage;
    private TableLayout numericPad;
    private LinearLayout inputBoxPanel;
    private PatternView patternView;

    private String patternInput = "";
    /**
     * Counts mismatched pattern confirmations. Only the reset dialog's OK button sets it back to
     * zero.
     */
    private int patternMismatchCount = 0;

    private ImageView backButtonImage;

    private Drawable appIcon;

    /**
     * Shows a pin box by stretching it horizontally from half to full width, or hides one by
     * fading it out over 100 ms. A hidden view is made GONE and detached from inputBoxPanel only
     * when the fade ends, so removal is not immediate.
     */
    private void animateView(final View view, final boolean show) {
        ObjectAnimator objectAnimator;
        if (show) {
            objectAnimator = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.5f, 1f);
        } else {
            objectAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
        }

        objectAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    view.setVisibility(View.GONE);
                    inputBoxPanel.removeView(view);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        objectAnimator.setDuration(100);
        objectAnimator.start();
    }

    // A newer message cancels the pending hide of an older one.
    private final Runnable hideStatusMessage = new Runnable() {
        @Override
        public void run() {
            statusMessage.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * A delayTime of 0 leaves the message visible until the next call. Any other value hides it
     * after that many milliseconds, and only isValidPinLength passes one (3000).
     */
    private void showStatusMessage(String message, int delayTime) {
        statusMessage.setVisibility(View.VISIBLE);
        statusMessage.setText(message);
        statusMessage.removeCallbacks(hideStatusMessage);
        if (delayTime != 0) {
            statusMessage.postDelayed(hideStatusMessage, delayTime);
        }
    }

    /**
     * Called with the current entry length, and adds a box only while that length is within
     * pinLength, so digits typed past the expected length get no box.
     */
    private void addPinBox(int number) {
        if (number <= this.pinLength) {
            final View pinBoxItem = this.getLayoutInflater().inflate(
                    R.layout.pinbox_item, null);
            inputBoxPanel.addView(pinBoxItem);
            animateView(pinBoxItem, true);
        }
    }

    private void initViews() {
        Button closeButton = (Button) findViewById(R.id.btn_close);
        backButtonImage = (ImageView) findViewById(R.id.img_button_back);
        patternView = (PatternView) findViewById(R.id.pattern_view);
        patternView.setOnPatternDrawCompletedListener(this);
        numericPad = (TableLayout) findViewById(R.id.numericPad);
        // Close and back controls are made visible only when changing an existing code. Back is
        // also blocked separately in onBackPressed.
        if (isPinChange || isPatternChange) {
            closeButton.setVisibility(View.VISIBLE);
            backButtonImage.setVisibility(View.VISIBLE);
        }
        inputBoxPanel = (LinearLayout) findViewById(R.id.inputBox_panel);

        ((ImageView) findViewById(R.id.image_view_app_icon)).setImageDrawable(appIcon);

        final ImageButton backspaceButton = (ImageButton) findViewById(R.id.buttonDeleteBack);
        backspaceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In the confirm stage, backspace discards the whole confirmation rather than one
                // digit, so the user retypes it from the start.
                if (isConfirmStage) {
                    confirmInput = "";
                    inputBoxPanel.removeAllViews();
                    inputBoxPanel.requestLayout();
                } else {
                    if (pinInput.length() > 0) {
                        // Must run before pinInput is shortened, because it finds the last box at
                        // index pinInput.length() - 1.
                        removeLastPinBox();
                        pinInput = pinInput
                                .substring(0, pinInput.length() - 1);

                    } else {
                        pinInput = "";
                    }
                }
            }
        });

        statusMessage = (TextView) findViewById(R.id.statusMessage);
        statusMessage.setVisibility(View.VISIBLE);
        // Pattern-change mode skips the PIN pad entirely. The other modes start on the PIN pad
        // with a guide message that stays until replaced.
        if (isPatternChange) {
            showPatternSetup();
        } else {
            String message = getString(R.string.pin_config_guide_message);
            if (isPinChange) {
                message = getString(R.string.pin_config_change_guide_message);
            }

            showStatusMessage(message, 0);
        }
    }

    /**
     * Any exception while starting the fade is printed and ignored, and the caller still shortens
     * pinInput.
     */
    private void removeLastPinBox() {
        try {
            if (pinInput.length() > 0) {
                this.animateView(inputBoxPanel.getChildAt(pinInput.length() - 1), false);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called one second after a matching PIN confirmation. First-time setup continues to the
     * pattern, while PIN-change mode opens MainActivity and closes this screen.
     */
    private void navigateAfterMatch() {
        if (!isPinChange) {
            showPatternSetup();
        } else {
            final Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(mainIntent);
            finish();
        }
    }

    /**
     * Hides the PIN pad and boxes and shows the pattern view, leaving the typed PIN state as it
     * is.
     */
    private void showPatternSetup() {
        numericPad.setVisibility(View.GONE);
        inputBoxPanel.setVisibility(View.GONE);
        patternView.setVisibility(View.VISIBLE);
        showStatusMessage(getString(R.string.msg_draw_to_setup_pattern_code), 0);
    }

    /**
     * Runs after a pattern is saved. Pattern-change mode just finishes, while first-time setup
     * opens MainActivity first.
     */
    private void finishSetup() {
        if (isPatternChange) {
            this.finish();
        } else {
            final Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(mainIntent);
            finish();
        }
    }

    /**
     * Takes this app's own launcher icon and averages its colour. It paints the window background
     * with that colour, and also the status bar on API 21 and up. The icon is kept in appIcon for
     * initViews.
     */
    public void applyStatusBarTheme(Activity activity) {
        appIcon = AppListHelper.getAppInfo(this, this.getPackageName()).getIcon();
        int statusBarColor = WallpaperUtils.getAverageColor(WallpaperUtils.drawableToBitmap(appIcon));
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        }
        window.getDecorView().setBackgroundColor(statusBarColor);
    }

    @Override
    public void onPatternDrawCompleted(String patternData) {
        // Pattern strings shorter than four characters are rejected without touching the stored
        // first pattern or the mismatch count.
        if (patternData.length() < 4) {
            this.showStatusMessage(getString(R.string.str_pattern_code_at_least_3_point), 0);
        } else {
            // An empty or blank patternInput means there is no first drawing yet, so this one is
            // kept and the user is asked to draw it again.
            if (this.patternInput.trim().length() == 0) {
                this.patternInput = patternData;
                this.showStatusMessage(getString(R.string.str_pattern_code_setup_guide_confirm), 0);
            } else {
                // Compared case-insensitively. On a match the pattern is saved before the screen
                // is left.
                if (this.patternInput.equalsIgnoreCase(patternData)) {
                    AppPreferences.setUnlockPattern(this, patternData);
                    this.showStatusMessage(getString(R.string.str_pattern_code_setup_confirmed), 0);
                    this.finishSetup();
                } else {
                    this.patternMismatchCount++;
                    this.showStatusMessage(getString(R.string.str_pattern_code_confirm_not_matched), 0);
                    // The dialog first appears on the second mismatch. Because Cancel keeps the
                    // count, it also appears on every later mismatch: with mismatches one and two
                    // the dialog shows on two, Cancel is pressed, then mismatch three shows it
                    // again.
                    if (this.patternMismatchCount >= 2) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                        dialogBuilder.setTitle(R.string.str_pattern_reset_dialog_title);
                        dialogBuilder.setMessage(R.string.str_pattern_forgot_reset_confirm);
                        dialogBuilder.setPositiveButton(getString(R.string.button_text_action_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog,
                                                        final int which) {
                                        // Clears the first drawing and the count so the next
                                        // drawing starts a fresh setup.
                                        patternMismatchCount = 0;
                                        patternInput = "";
                                        showStatusMessage(getString(R.string.msg_draw_to_setup_pattern_code), 0);
                                        dialog.dismiss();
                                    }
                                });
                        dialogBuilder.setNegativeButton(this.getString(R.string.button_text_action_cancle),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog,
                                                        final int which) {
                                        dialog.dismiss();
                                    }
                                });

                        dialogBuilder.create().show();
                    }
                }
            }
        }
    }

    public void closeActivity(View view) {
        this.finish();
    }

    /**
     * Shared click handler for the digit buttons. Each button's label, trimmed and lowercased, is
     * appended to the entry for the current stage, and a box is added for it.
     */
    public void inputKeyOnClickEventHandler(View view) {
        final Button inputDigitButton = (Button) view;

        if (isConfirmStage) {
            confirmInput = confirmInput
                    + inputDigitButton.getText().toString().trim()
                    .toLowerCase();

            addPinBox(confirmInput.length());

            // Success needs both the full expected length and equality with the first entry. The
            // PIN is saved at once, and navigation waits 1000 ms so the confirmation text can be
            // seen.
            if (confirmInput.length() == pinLength
                    && confirmInput.equalsIgnoreCase(pinInput)) {

                final String message = this
                        .getString(R.string.str_pin_comfirm_matched);

                statusMessage.setText(message);
                statusMessage.setVisibility(View.VISIBLE);

                AppPreferences.setUnlockPin(this, confirmInput);

                statusMessage.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        navigateAfterMatch();
                    }
                }, 1000);

            } else if (confirmInput.length() >= 2 && !pinInput.startsWith(confirmInput, 0)) {
                // Mismatch is checked only from the second confirm digit on. With pin 1234, a
                // confirmation of 2 passes; then 23 is not a prefix of 1234, so the confirmation
                // and its boxes are cleared and typing restarts.
                final String message = this
                        .getString(R.string.str_pin_confirm_not_matched);
                statusMessage.setText(message);
                statusMessage.setVisibility(View.VISIBLE);
                confirmInput = "";
                inputBoxPanel.removeAllViews();
            }
        } else {
            pinInput = pinInput
                    + inputDigitButton.getText().toString().trim().toLowerCase();
            addPinBox(pinInput.length());
            // Reaching the default six digits switches to the confirm stage without pressing
            // confirm. The boxes are cleared so the confirmation starts from an empty row.
            if (pinInput.length() == pinLength) {
                isConfirmStage = true;
                inputBoxPanel.removeAllViews();
                inputBoxPanel.requestLayout();
                statusMessage.setText(R.string.string_retype_pin_to_confirm);

                statusMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Accepts 4 to 6 digits inclusive. For example, "123" fails and shows a message that hides
     * after three seconds.
     */
    public boolean isValidPinLength() {
        boolean result = true;
        if (pinInput.length() < 4 || pinInput.length() > 6) {
            result = false;
            final String message = this.getString(R.string.string_pininputted_confirm_not_valid);
            showStatusMessage(message, 3000);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_number_setup_input_layout);

        // Must precede initViews, which shows the appIcon this call loads.
        applyStatusBarTheme(this);
        // Both mode flags stay false when there is no "ACTION" extra or it matches neither value,
        // which selects first-time setup. The two values are the ones SettingsActivity puts in its
        // intents.
        if (getIntent() != null) {
            if (getIntent().getStringExtra("ACTION") != null) {
                this.isPinChange = getIntent()
                        .getStringExtra("ACTION")
                        .equalsIgnoreCase("action.pinconfig.change.setting");
                this.isPatternChange = getIntent()
                        .getStringExtra("ACTION")
                        .equalsIgnoreCase("action.patternconfig.change.setting");
            }
        }
        initViews();
        // Default settings are applied only on first-time setup, not when changing an existing
        // code.
        if (!isPinChange & !isPatternChange) {
            SystemHelper.applyDefaultSettings(this);
        }

        AnalyticsTracker.trackScreen("Pin/Pattern setup", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Lets a 4 or 5 digit PIN be accepted without reaching six. pinLength becomes the typed length
     * so the confirm stage expects the same count; for example, "1234" sets pinLength to 4.
     */
    public void pinInputtedOnConfirmButtonClickHandler(View v) {
        if (isValidPinLength()) {
            this.pinLength = pinInput.length();
            this.isConfirmStage = true;
            this.inputBoxPanel.removeAllViews();
            this.inputBoxPanel.requestLayout();
            this.statusMessage.setText(R.string.string_retype_pin_to_confirm);
            this.statusMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The back image closes the screen. Any other view routed here opens the setup guide dialog,
     * whose HTML text is parsed with a line-break flag on API 24 and up and with the older
     * single-argument call below that.
     */
    public void unlockHelpOnclickHandler(View view) {

        int id = view.getId();
        if (id == R.id.img_button_back) {
            finish();
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.str_pin_pattern_setup_guide);
            dialogBuilder
                    .setPositiveButton(getString(R.string.str_dialog_guide_button_got_it),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog,
                                                    final int which) {
                                    dialog.dismiss();
                                }
                            });
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_pin_pattern_guide_content_view, null);
            TextView messageTextView = (TextView) dialogView.findViewById(R.id.tv_content);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                messageTextView.setText(Html.fromHtml(getString(R.string.str_pin_config_guide_content), Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE));
            } else {
                messageTextView.setText(Html.fromHtml(getString(R.string.str_pin_config_guide_content)));
            }

            dialogBuilder.setView(dialogView);
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        }
    }
}
