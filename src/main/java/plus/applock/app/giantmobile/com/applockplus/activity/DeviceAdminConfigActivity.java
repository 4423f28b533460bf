package plus.applock.app.giantmobile.com.applockplus.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.controllers.SystemHelper;
import plus.applock.app.giantmobile.com.applockplus.receivers.AdminReceiver;

/**
 * Toggles AdminReceiver as device admin: asks the system to add it when it is not active, removes
 * it when it is. AdminReceiver keeps key_disable_force_close in step.
 */
public class DeviceAdminConfigActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComponentName adminReceiver = new ComponentName(this, AdminReceiver.class);
        if (!SystemHelper.isDeviceAdminActive(this)) {
            Intent addAdmin = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            addAdmin.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminReceiver);
            addAdmin.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.device_admin_explanation));
            startActivity(addAdmin);
        } else {
            ((DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE)).removeActiveAdmin(adminReceiver);
        }
        finish();
    }
}
