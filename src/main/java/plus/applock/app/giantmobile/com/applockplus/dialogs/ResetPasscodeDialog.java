/*
 * Runs a two-step passcode reset. First it takes an email address and asks ResetCodeMailer, on a
 * background thread, to mail a code to it. Then it takes the code the user received and, if it
 * matches, broadcasts a reset request inside this app. The pending code is kept in resetCode and
 * in the preference key_reset_code_temp, so a dialog built with codeSent true resumes at the
 * second step. Close and a successful match both delete that preference, and the message code the
 * handler receives decides what the dialog shows next.
 */
package plus.applock.app.giantmobile.com.applockplus.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppPreferences;
import plus.applock.app.giantmobile.com.applockplus.utils.NetworkUtils;
import plus.applock.app.giantmobile.com.applockplus.utils.ResetCodeMailer;

public class ResetPasscodeDialog extends AlertDialog {

    private EditText emailInput;
    private EditText codeInput;
    private LinearLayout loadingView;
    private String resetCode;
    /**
     * False while the email step is shown; it becomes true once message 0 arrives or when the
     * constructor is told a code was already sent.
     */
    private boolean codeSent = false;
    /**
     * Makes the mail call off the UI thread with params[0] as the email. The task itself returns
     * nothing, so any outcome has to come back through the handler passed in.
     */
    class ResetCodeTask extends AsyncTask<String,Void,Void> {
        private Handler handler;
        private Context context;

        public ResetCodeTask(Context context, Handler handler) {
            this.handler = handler;
            this.context = context;
        }

        @Override
        protected Void doInBackground(String... params) {
            ResetCodeMailer.sendResetCodeMail(context, handler, params[0]);
            return null;
        }
    }

    /**
     * Created while the dialog is constructed, so it runs on that thread's looper and can touch
     * the views. Codes 0 to 3 each hide the loading view: 1, 2 and 3 only add a toast, while 0
     * also carries the code in obj, stores it and switches the form to the code step.
     */
    Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if(msg.what == 1) {
                Toast.makeText(getContext(),R.string.reset_code_email_invalid_alert,Toast.LENGTH_LONG).show();
                loadingView.setVisibility(View.INVISIBLE);
            }
            if(msg.what == 2) {
                Toast.makeText(getContext(),R.string.reset_code_email_have_not_setup_setting,Toast.LENGTH_LONG).show();
                loadingView.setVisibility(View.INVISIBLE);
            }
            if(msg.what==0){
                resetCode = msg.obj.toString();
                // Saved so that a later dialog built with codeSent true can read it back.
                AppPreferences.setStringPreference(ResetPasscodeDialog.this.getContext(), "key_reset_code_temp",resetCode);
                Toast.makeText(ResetPasscodeDialog.this.getContext(), R.string.reset_pass_have_sent, Toast.LENGTH_LONG).show();
                codeInput.setVisibility(View.VISIBLE);
                emailInput.setVisibility(View.GONE);
                codeSent = true;
                loadingView.setVisibility(View.INVISIBLE);
            }
            if(msg.what == 3) {
                Toast.makeText(ResetPasscodeDialog.this.getContext(),R.string.reset_mail_no_network_error_str,Toast.LENGTH_LONG).show();
                loadingView.setVisibility(View.INVISIBLE);
            }

        }
    };
    public ResetPasscodeDialog(final Context context, int themeResId, boolean codeSent) {
        super(context, themeResId);
        View view = getLayoutInflater().inflate(R.layout.reset_passcode_layout, null);
        setView(view);
        emailInput = (EditText) view.findViewById(R.id.edit_email_input);
        codeInput = (EditText) view.findViewById(R.id.edit_reset_code);
        loadingView = (LinearLayout) view.findViewById(R.id.lno_loading);

        if(codeSent) {
            this.codeSent = codeSent;
            codeInput.setVisibility(View.VISIBLE);
            emailInput.setVisibility(View.GONE);
            // Restores the code mailed earlier, because this instance never received message 0.
            resetCode = AppPreferences.getStringPreference("key_reset_code_temp", context);
        }

        ((AppCompatButton)view.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing discards the stored pending code.
                AppPreferences.removePreference(getContext(),"key_reset_code_temp");
                dismiss();
            }
        });

        ((AppCompatButton)view.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ResetPasscodeDialog.this.codeSent) {
                    String email = emailInput.getText().toString().trim();
                   // An empty or whitespace-only address is rejected before any network check.
                   if (email.length() == 0) {
                        Toast.makeText(getContext(),
                                R.string.reset_code_email_invalid_alert, Toast.LENGTH_LONG).show();
                    } 
                    else if (!NetworkUtils.hasNetwork(context)) {
                        Toast.makeText(getContext(),
                                R.string.reset_mail_no_network_error_str, Toast.LENGTH_LONG).show();
                    } 
                    else {
                        loadingView.setVisibility(View.VISIBLE);
                        // The thread pool executor lets this task run alongside other AsyncTasks
                        // instead of queuing on the serial default.
                        new ResetCodeTask(getContext(), handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email);
                    }

                } else {
                    String code = codeInput.getEditableText().toString().trim();
                    // The comparison ignores case and surrounding spaces, e.g. " ab12 " matches a
                    // stored "AB12".
                    if (resetCode.equalsIgnoreCase(code)) {
                        Intent resetIntent = new Intent("action.reset.activity.listener");
                        // Setting the package keeps the broadcast inside this app.
                        resetIntent.setPackage(getContext().getPackageName());
                        getContext().sendBroadcast(resetIntent);
                        AppPreferences.removePreference(getContext(),"key_reset_code_temp");
                        dismiss();
                    } else {
                        Toast.makeText(getContext(),
                                R.string.reset_code_invalid_alert, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
}
