/*
 * Loads launchable apps off the main thread and hands the list to a Handler as message 123. It
 * then closes the loading dialog that the caller showed.
 */
package plus.applock.app.giantmobile.com.applockplus.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import plus.applock.app.giantmobile.com.applockplus.controllers.AppListHelper;
import plus.applock.app.giantmobile.com.applockplus.dialogs.LoadingDialog;
import plus.applock.app.giantmobile.com.applockplus.model.AppInfo;

public class AppListLoadTask extends AsyncTask<String, String, ArrayList<AppInfo>> {
    private LoadingDialog progressDialog;
    private Context context;
    private Handler handler;

    public AppListLoadTask(
            Handler handler,
            final Context context,
            final LoadingDialog progressDialog) {
        this.handler = handler;
        this.context = context;
        this.progressDialog = progressDialog;
    }

    protected ArrayList<AppInfo> loadApps(String... strings) {
        return AppListHelper.getLaunchableApps(context);
    }

    /**
     * Runs on the main thread. The Handler receives the ArrayList in msg.obj on its own thread.
     * progressDialog must not be null, since isShowing is called on it.
     */
    protected void sendApps(ArrayList<AppInfo> appInfos) {
        super.onPostExecute(appInfos);
        Message msg = new Message();
        msg.what = 123;
        msg.obj = appInfos;
        handler.sendMessage(msg);
        // The task never shows the dialog itself, so it dismisses it only if it is still on
        // screen.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }


    @Override
    protected ArrayList<AppInfo> doInBackground(String[] params) {
        return loadApps(params);
    }

    @Override
    protected void onPostExecute(ArrayList<AppInfo> appInfos) {
        sendApps(appInfos);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
