/*
 * Makes a numeric reset code and emails it to the user's saved reset address. The outcome reaches
 * the Handler as a message code: 0 means sent, with the code as obj; 1 means the address doesn't
 * match; 2 means no address is saved; 3 means sending failed. sendResetCodeMail is synchronized on
 * the class, so concurrent requests send one at a time.
 */
package plus.applock.app.giantmobile.com.applockplus.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;

import java.security.SecureRandom;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppPreferences;

public class ResetCodeMailer {

    /**
     * Joins four random numbers from 1 to 50, each one or two digits long, so the code has 4 to 8
     * digits. For example, 7, 23, 50 and 1 give "723501".
     */
    public static String generateResetCode(){

        String retResetCode="";

        SecureRandom random = new SecureRandom();
        String numberDigitString;
        for(int i=0; i<=3; i++){
            numberDigitString = String.valueOf(random.nextInt(50) + 1);
            retResetCode += numberDigitString;
        }

        Log.i("ContentValues", "generateRandomResetCode");


        return retResetCode;
    }

    public static synchronized void sendResetCodeMail(Context context, Handler callbackHandler, String recipientsMail) {
        Message msg = new Message();

        String savedResetEmail = AppPreferences.getStringPreference(context.getString(R.string.key_email_reset_code), context);
        Log.i("ContentValues", "sendMail: " + savedResetEmail);
        if ((savedResetEmail == null)) {
            callbackHandler.sendEmptyMessage(2);
        } else if (!savedResetEmail.equalsIgnoreCase(recipientsMail.trim())) {
            callbackHandler.sendEmptyMessage(1);
        } else {
            String userName = "YOUR_MAIL_USERNAME";
            String password = "YOUR_MAIL_PASSWORD";
            String fromEmail = "no-reply@mailer.example";
            String mail = recipientsMail.trim();

            try {

                String resetCode = generateResetCode();
                String subject = context.getString(R.string.reset_code_email_subject_str) + " (AppLocker+)";
                String body = context.getString(R.string.reset_code_email_body_str) + " " + resetCode;

                // Permits every operation on the calling thread, network included, so the send
                // below runs even on the main thread. The policy stays in force on that thread
                // afterward.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                MailSender sender = new MailSender(userName, password);
                sender.send(subject, body, fromEmail, mail);

                // The code reaches the caller only after send returns without an exception, so the
                // caller can check what the user types against it.
                msg.what = 0;
                msg.obj = resetCode;
                callbackHandler.sendMessage(msg);
            } catch (Exception e) {
                callbackHandler.sendEmptyMessage(3);
                e.printStackTrace();
            }
        }
    }
}
