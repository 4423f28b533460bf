/*
 * Settings screen that swaps the framework preference layout for one with a toolbar and hosts a
 * single GeneralPreferenceFragment under the tag "general". Selected preferences show their
 * current value as their summary through one shared listener. The change-PIN and change-pattern
 * entries open PinConfigActivity with the "ACTION" extras that activity checks. The update entry
 * runs UpdateCheckTask, whose result arrives as message 111 on the fragment's handler. The
 * force-close switch opens DeviceAdminConfigActivity and is re-synced from AppPreferences in
 * onResume, so the screen shows the stored value after returning.
 */
package plus.applock.app.giantmobile.com.applockplus.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppPreferences;
import plus.applock.app.giantmobile.com.applockplus.task.UpdateCheckTask;
import plus.applock.app.giantmobile.com.applockplus.utils.AnalyticsTracker;
import plus.applock.app.giantmobile.com.applockplus.utils.EmailValidator;
import plus.applock.app.giantmobile.com.applockplus.utils.UpdateChecker;

public class SettingsActivity extends DelegatePreferenceActivity {

    /**
     * Shared summary updater. It always returns true, so the framework stores the new value.
     */
    private static Preference.OnPreferenceChangeListener summaryChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 when the value is not among the entry values, and
                // that clears the summary.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null
                );
            } else if (preference instanceof RingtonePreference) {
                // For ringtone preferences, look up the correct display value
                // using RingtoneManager.
                if (TextUtils.isEmpty(stringValue)) {
                    // Empty values correspond to 'silent' (no ringtone).
                    preference.setSummary(R.string.pref_ringtone_silent);

                } else {
                    Ringtone ringtone = RingtoneManager.getRingtone(
                            preference.getContext(), Uri.parse(stringValue));

                    if (ringtone == null) {
                        // Clear the summary if there was a lookup error.
                        preference.setSummary(null);
                    } else {
                        // Set the summary to reflect the new ringtone display
                        // name.
                        String name = ringtone.getTitle(preference.getContext());
                        preference.setSummary(name);
                    }
                }

            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    /**
     * Masks out the screen-size bits of the configuration and treats XLARGE or larger as
     * extra-large. Within this class only onIsMultiPane uses it.
     */
    private static boolean isXLargeScreen(Context context) {
        int screenSize = context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE)
            return true;
        else
            return false;
    }

    /**
     * Root view found by setupToolbar on API 14 and up. It receives the toolbar and the fragment
     * container id.
     */
    private LinearLayout rootLayout = null;

    /**
     * Rebuilds the view hierarchy so a toolbar sits above the preference list. It gives the
     * container the id setting_root_layout_id that onCreate's fragment transaction targets, so it
     * must run before that transaction.
     */
    private void setupToolbar() {

        Toolbar toolbar;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            // Walks three parents up from the framework list view and casts the result to
            // LinearLayout. Every child is removed and the toolbar becomes the first child,
            // leaving room for the fragment view added later.
            rootLayout = (LinearLayout) findViewById(android.R.id.list)
                    .getParent().getParent().getParent();

            toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.setting_toolbar, rootLayout, false);
            rootLayout.removeAllViews();
            rootLayout.addView(toolbar, 0);
            rootLayout.setId(R.id.setting_root_layout_id);
        } else {
            // Older platforms keep the existing list, pad its top by the action bar height, and
            // add the toolbar after it so it draws over the padded space.
            ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
            ListView content = (ListView) root.getChildAt(0);

            root.removeAllViews();

            toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.setting_toolbar, root, false);

            int height;
            TypedValue tv = new TypedValue();
            // If the attribute does not resolve, the freshly inflated toolbar has not been laid
            // out yet, so getHeight gives 0 and no padding is added.
            if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            } else {
                height = toolbar.getHeight();
            }

            content.setPadding(0, height, 0, 0);

            root.addView(content);
            root.addView(toolbar);
            root.setId(R.id.setting_root_layout_id);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The inherited getSupportActionBar may return null; the up arrow is enabled only when a
        // bar exists.
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Builds no headers, because the single fragment is added directly in onCreate instead.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
    }

    /**
     * Attaches the shared listener and calls it once with the stored string (empty if none), so
     * the summary is right before any edit. A later setOnPreferenceChangeListener on the same
     * preference replaces this listener, as happens for the reset email.
     */
    private static void bindPreferenceSummary(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(summaryChangeListener);

        // Trigger the listener immediately with the preference's
        // current value.
        summaryChangeListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    /**
     * This fragment shows general preferences only.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {

        /**
         * Created when the fragment is constructed, so it is bound to that thread's looper.
         * Message 111 carries in arg1 the value passed on to UpdateChecker.showUpdateDialog.
         */
        Handler updateHandler = new Handler() {
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == 111) {
                    UpdateChecker.showUpdateDialog(
                            getActivity(), msg.arg1, true);
                }
            }

        };

        /**
         * Starts UpdateCheckTask on the shared thread pool executor and gives it updateHandler to
         * report back through. The StrictMode call replaces the calling thread's policy with one
         * that permits everything, and that policy stays in effect after this method returns.
         */
        private void checkForUpdate(Context ctx) {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            UpdateCheckTask updateTask = new UpdateCheckTask(
                    ctx, updateHandler, true);
            updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            AnalyticsTracker.trackScreen("Check update from setting", this.getActivity());
        }

        /**
         * Whenever a started activity returns a result, reads the stored force-close flag from
         * AppPreferences and sets it as the switch's default value.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            String disableForcecloseKey = getString(R.string.key_disable_force_close);
            Preference disableForceClosePreference = findPreference(disableForcecloseKey);
            disableForceClosePreference.setDefaultValue(AppPreferences.getBooleanPreference(disableForcecloseKey, getActivity().getApplicationContext()));
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            setHasOptionsMenu(false);

            // These three preferences get summaries. The email one's shared listener is replaced a
            // few lines below, so for it this call only sets the initial summary.
            bindPreferenceSummary(
                    findPreference(getString(R.string.key_auto_lock_on_new_app_option)));
            bindPreferenceSummary(
                    findPreference(getString(R.string.key_unlock_type)));
            bindPreferenceSummary(
                    findPreference(getString(R.string.key_email_reset_code)));

            findPreference(getString(R.string.key_change_pin_code))
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // The extra value must equal the string PinConfigActivity compares
                            // against, or that screen falls back to first-time setup.
                            Intent pinSetupIntent = new Intent(
                                    preference.getContext(),
                                    PinConfigActivity.class);
                            pinSetupIntent.putExtra("ACTION",
                                    "action.pinconfig.change.setting");
                            startActivity(pinSetupIntent);
                            // Returning false tells the framework the click was not fully handled
                            // here.
                            return false;
                        }
                    });

            findPreference(getString(R.string.key_change_pattern_code))
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Intent patternSetupIntent = new Intent(
                                    preference.getContext(),
                                    PinConfigActivity.class);
                            patternSetupIntent.putExtra("ACTION",
                                    "action.patternconfig.change.setting");
                            startActivity(patternSetupIntent);
                            return false;
                        }
                    });

            findPreference(getString(R.string.key_check_update))
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            checkForUpdate(getActivity());
                            return false;
                        }
                    });
            findPreference(getString(R.string.key_email_reset_code)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    EditTextPreference editPref = (EditTextPreference) preference;

                    // Reads the dialog's text field rather than newValue, and trims it. An empty
                    // or invalid address shows a toast and, by returning false, keeps the previous
                    // value.
                    String email = editPref.getEditText().getText().toString().trim();
                    if (email.length() == 0 || !EmailValidator.isValidEmail(email)) {
                        Toast.makeText(getActivity(), R.string.reset_email_input_invalid_str, Toast.LENGTH_LONG).show();
                        return false;
                    } else {
                        // The trimmed address is stored here. Returning false keeps the framework
                        // from storing the typed one over it.
                        editPref.setText(email);
                        preference.setSummary(email);
                        return false;
                    }
                }
            });
            findPreference(getString(R.string.key_disable_force_close)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent deviceAdmin = new Intent(preference.getContext(), DeviceAdminConfigActivity.class);
                    startActivity(deviceAdmin);
                    return false;
                }
            });
        }

        /**
         * Home from the fragment's menu starts a new SettingsActivity rather than finishing this
         * one.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only the plain PreferenceFragment and this class's own fragment may be loaded by name; any
     * other name is refused.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        if (PreferenceFragment.class.getName().equals(fragmentName))
            return true;
        if (GeneralPreferenceFragment.class.getName().equals(fragmentName))
            return true;
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();

        // Replaces the content of the container that setupToolbar prepared. The tag "general" is
        // how onResume finds the fragment again.
        getFragmentManager().beginTransaction().replace(R.id.setting_root_layout_id, new GeneralPreferenceFragment(), "general").commit();

        AnalyticsTracker.trackScreen("Setting screen", this);
    }

    @Override
    public boolean onIsMultiPane() {
        return isXLargeScreen(this);
    }

    /**
     * For the home item, NavUtils navigates up to the declared parent only when the superclass did
     * not handle it. The item counts as handled either way.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (!super.onMenuItemSelected(featureId, item)) {
                NavUtils.navigateUpFromSameTask(this);
            }
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Re-reads the force-close flag every time the screen resumes, so a value changed while
     * another screen was open shows on return. The fragment may not be found, hence the null
     * check.
     */
    @Override
    protected void onResume() {
        super.onResume();

        GeneralPreferenceFragment fragment = (GeneralPreferenceFragment) this.getFragmentManager().findFragmentByTag("general");
        if (fragment != null) {
            Log.i("E", "onResume - Setting");
            String disableForceCloseKey = this.getString(R.string.key_disable_force_close);
            SwitchPreference disableForceCloseSwitch = (SwitchPreference) fragment.findPreference(disableForceCloseKey);
            disableForceCloseSwitch.setChecked(
                    AppPreferences.getBooleanPreference(disableForceCloseKey, this));
            disableForceCloseSwitch.notifyDependencyChange(true);
        }
    }
}
