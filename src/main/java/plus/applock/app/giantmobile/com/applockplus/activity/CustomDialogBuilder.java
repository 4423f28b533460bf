/*
 * An AlertDialog builder whose create() returns a new AppListDialog built only from the builder's
 * context, so settings made through the inherited setters are not passed to it.
 */
package plus.applock.app.giantmobile.com.applockplus.activity;

import android.app.AlertDialog;
import android.content.Context;

import plus.applock.app.giantmobile.com.applockplus.dialogs.AppListDialog;

public class CustomDialogBuilder extends android.app.AlertDialog.Builder{
    public CustomDialogBuilder(Context context) {
        super(context);
    }
    public AppListDialog createCustomDialog(){
        return new AppListDialog(getContext());
    }

    @Override
    public AlertDialog create() {
        return createCustomDialog();
    }

}
