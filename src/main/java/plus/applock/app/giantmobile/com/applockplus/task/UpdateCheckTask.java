/*
 * Runs an update check on a worker thread and posts the result to a Handler as message 111, with
 * the result in arg1. A spinner dialog is shown during the check when the flag asks for it.
 */
package plus.applock.app.giantmobile.com.applockplus.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.utils.UpdateChecker;

public class UpdateCheckTask extends AsyncTask<Void, Void, Integer> {
    private Context context;
    private Handler handler;
    private ProgressDialog progressDialog;
    private boolean showProgress;


    public UpdateCheckTask(Context context, Handler handler, boolean show) {
        this.context = context;
        this.handler = handler;
        this.showProgress = show;
    }

    protected Integer checkUpdate(Void... aVoid) {
        return UpdateChecker.checkForUpdate(context);
    }

    /**
     * The Integer result is unboxed into arg1, so a null result would throw here. The dialog
     * exists only when showProgress is set, and the same flag guards its dismissal.
     */
    protected void sendResult(Integer result) {
        super.onPostExecute(result);
        Message msg = new Message();
        msg.what = 111;
        msg.arg1 = result;
        handler.sendMessage(msg);
        if (showProgress) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected Integer doInBackground(Void[] params) {
        return checkUpdate(params);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        sendResult(integer);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress) {
            // Built in onPreExecute on the main thread and set not cancelable, so it stays on
            // screen until sendResult dismisses it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(context.getString(R.string.check_update_progress_message));
            progressDialog.show();
        }
    }
}
