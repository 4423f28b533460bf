/*
 * Settings screen for two protection switches: uninstall prevention through device admin, and
 * hiding the launcher icon. onCreateView first makes sure a secret code exists and writes it into
 * the summary as "##code**". The uninstall switch opens DeviceAdminConfigActivity. The icon switch
 * hides or shows the launcher and asks for PROCESS_OUTGOING_CALLS before hiding.
 * onRequestPermissionsResult finishes the hide when the permission was granted and otherwise
 * clicks the switch back. onResume reloads both switches from stored settings and unchecks
 * uninstall prevention when device admin is no longer active.
 */
package plus.applock.app.giantmobile.com.applockplus.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.activity.DeviceAdminConfigActivity;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppListHelper;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppPreferences;
import plus.applock.app.giantmobile.com.applockplus.controllers.SystemHelper;
import plus.applock.app.giantmobile.com.applockplus.customview.PersistenceSwitchView;
import plus.applock.app.giantmobile.com.applockplus.utils.AdHelper;
import plus.applock.app.giantmobile.com.applockplus.utils.ResetCodeMailer;

public class SelfProtectionFragment extends Fragment {
    private PersistenceSwitchView hiddenIconSwitch;
    private PersistenceSwitchView uninstallPreventSwitch;
    /**
     * Set by the constructor and cleared in onDestroy only while it still points at this fragment.
     */
    private static SelfProtectionFragment instance;

    public SelfProtectionFragment() {
        instance=this;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Hiding the icon depends on this permission, because SecretCodeReceiver reads dialed numbers
     * to reopen the app.
     */
    private boolean hasCallPermission() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.PROCESS_OUTGOING_CALLS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * On first use, stores the first three characters of a generated reset code; once a code is
     * stored, later calls leave it as it is.
     */
    private void initSecretCode() {
        if (AppPreferences.getSecretCode(getActivity().getApplicationContext()) == null) {
            AppPreferences.setSecretCode(getActivity().getApplicationContext(), ResetCodeMailer.generateResetCode().substring(0, 3));
        }
    }

    public static SelfProtectionFragment getInstance(){
        return instance!=null?instance:new SelfProtectionFragment();
    }

    /**
     * Explains how to reopen the app after the icon is hidden; setCancelable(false) stops back
     * presses and outside taps from dismissing it.
     */
    private void showHideIconDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.empty_dialog_layout, null);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context)
                .setTitle(R.string.hide_applock_icon_title_str)
                .setView(view)
                .setCancelable(false);

        String summary = getString(R.string.hidden_app_dialog_summary);
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);

        // The two-argument Html.fromHtml exists from API 24 (N); older devices use the
        // single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvMessage.setText(Html.fromHtml(summary, Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE));
        } else {
            tvMessage.setText(Html.fromHtml(summary));
        }
        builder.create().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initSecretCode();
        View view = inflater.inflate(R.layout.selfprotectionsetting_fragment, null);

        TextView descriptionView = (TextView) view.findViewById(R.id.tv_icon_hidden_summary);
        String origin = descriptionView.getText().toString();
        // Replaces the "####" placeholder in the summary. With a stored code of "123" the text
        // shows "##123**", the same pattern SecretCodeReceiver compares the dialed number against.
        String replaceValue = "##" + AppPreferences.getSecretCode(getActivity()) + "**";
        descriptionView.setText(origin.replace("####", replaceValue));

        uninstallPreventSwitch = (PersistenceSwitchView) view.findViewById(R.id.sw_uninstall_prevent);
        hiddenIconSwitch = (PersistenceSwitchView) view.findViewById(R.id.sw_hidden_app_icon);

        uninstallPreventSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DeviceAdminConfigActivity.class);
                // Device admin is set up in a separate screen; onResume later unchecks this switch
                // if admin did not become active.
                startActivityForResult(intent, 101);
            }
        });

        hiddenIconSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked means the icon should be hidden. Without the permission, only the
                // request is made here, and the hide happens in onRequestPermissionsResult.
                if (hiddenIconSwitch.isChecked()) {
                    if (!hasCallPermission()) {
                        requestPermissions(new String[] { Manifest.permission.PROCESS_OUTGOING_CALLS }, 101);
                    } else {
                        AppListHelper.hideLauncher(getActivity());
                        showHideIconDialog(getActivity());
                    }
                } else {
                    AppListHelper.showLauncher(getActivity());
                }
            }
        });

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the live permission state instead of grantResults. Code 101 with the permission
        // present hides the icon; any other code or a refusal takes the else branch.
        if (requestCode == 101 && hasCallPermission()) {
            Log.i("ContentValues", "onRequestPermissionsResult: -> granted");

            AppListHelper.hideLauncher(getActivity());
            showHideIconDialog(getActivity());
        } else {
            Log.i("ContentValues", "onRequestPermissionsResult: -> not grant");
            // Clicks a switch that is still checked so it does not stay on without the permission.
            if (hiddenIconSwitch.isChecked()) {
                hiddenIconSwitch.performClick();
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The banner needs the created view, so it is loaded here instead of in onCreateView.
        AdHelper.loadBannerAd(getView());
    }

    @Override
    public void onResume() {
        // Device admin can be turned off from system settings while this screen is away; in that
        // case the switch is unchecked before both switches reload their stored values.
        if (!SystemHelper.isDeviceAdminActive(getActivity())) {
            uninstallPreventSwitch.setChecked(false);
        }

        uninstallPreventSwitch.loadSettingValue();
        hiddenIconSwitch.loadSettingValue();
        super.onResume();
    }
}
