/*
 * Shows an about box from the about_dialog layout. It writes the version label with a fixed
 * version number into the text view, adds a Close button that dismisses the dialog, and makes the
 * rate row open the store page for this app.
 */
package plus.applock.app.giantmobile.com.applockplus.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.utils.AppShareHelper;

public class AboutDialog extends AlertDialog {

    public AboutDialog(Context context) {
        super(context);
    }

    /**
     * Uses the running package name, so the store page opened matches whatever package is
     * installed.
     */
    public void rateApp(){
        AppShareHelper.openStorePage(getContext(), getContext().getPackageName());
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_dialog);

        TextView tvVersion = (TextView) findViewById(R.id.tv_app_version);
        tvVersion.setText(getContext().getString(R.string.version)+" 1.1.5.2");
        setButton(DialogInterface.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        findViewById(R.id.lno_rate_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp();
            }
        });


    }
}
