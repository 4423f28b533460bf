/*
 * Runs as a titleless activity whose only content is a confirmation dialog for one app. It reads
 * the package name from the "package" intent extra, looks up that app's label and icon through
 * AppListHelper, and asks the user whether to lock it. Confirming inserts the app into
 * AppLockDatabase, and either choice finishes the activity.
 */
package plus.applock.app.giantmobile.com.applockplus.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppListHelper;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppLockDatabase;
import plus.applock.app.giantmobile.com.applockplus.model.AppInfo;

/**
 * this activity used to show the dialog confirmation for add new application
 * to lock list.
 */
public class NewAppConfirmToLockDialogActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before any content is attached, so this call comes
    	// first.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AppTheme_Dialog);
        final AppInfo appInfo = AppListHelper.getAppInfo(this, this.getIntent().getStringExtra("package"));
        builder.setTitle(appInfo.getLabel());
        builder.setIcon(appInfo.getIcon());
        builder.setMessage(R.string.lock_new_app_confirm_msg);
		
        // Back and outside taps are ignored, so the activity only ends through one of the two
        // buttons.
        builder.setCancelable(false);

        builder.setNegativeButton(R.string.button_text_action_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.setPositiveButton(R.string.button_text_action_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Passes the application context rather than the activity, which finishes right
                // after this call.
                AppLockDatabase.getDatabase(NewAppConfirmToLockDialogActivity.this.getApplicationContext()).insertApp(appInfo);
                finish();
            }
        });
        builder.create().show();
    }
}
