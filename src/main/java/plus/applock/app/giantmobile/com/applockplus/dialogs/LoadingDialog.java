/*
 * Shows a fixed-size loading window that cannot be cancelled, using the loading_dialog layout on a
 * rounded background.
 */
package plus.applock.app.giantmobile.com.applockplus.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import plus.applock.app.giantmobile.com.applockplus.R;

public class LoadingDialog extends AlertDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Side length in density-independent pixels, turned into real pixels below.
        int dim = 90;

        getWindow().setBackgroundDrawableResource(R.drawable.loading_rounded_bg);
        // A density of 1.5 gives 135px; a density of 3.0 gives 270px.
        float density = getContext().getResources().getDisplayMetrics().density;
        int sizeInPx = (int) (dim*density);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = sizeInPx;
        lp.height = sizeInPx;

        // A new LayoutParams replaces the window's attributes and carries only this width and
        // height.
        getWindow().setAttributes(lp);
        setContentView(R.layout.loading_dialog);
        // Neither back nor an outside tap closes it, so the owner must call dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
