package plus.applock.app.giantmobile.com.applockplus.controllers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.ViewGroup;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.activity.MainActivity;

/**
 * Posts app notifications and shows snackbars. Every notification from here uses the fixed id
 * 9999.
 */
public class NotificationHelper {
	/**
	 * Any exception is printed and swallowed, so callers get no failure signal. The iconResId
	 * argument is never read.
	 */
	public static void showNotification(Context context, int iconResId, String title, String text, boolean ongoing) {
		try {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setOngoing(ongoing);
			Intent resultIntent = new Intent(context, MainActivity.class);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(MainActivity.class);
			stackBuilder.addNextIntent(resultIntent);
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);
			mBuilder.setContentText(text);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mBuilder.setSmallIcon(R.drawable.ic_locked_48_noti);
			}
			mBuilder.setColor(Color.parseColor("#0d5ecf"));
			mBuilder.setContentTitle(title);
			mBuilder.setOnlyAlertOnce(ongoing);
			mBuilder.setAutoCancel(true);
			mBuilder.setShowWhen(true);
			mBuilder.setLargeIcon(null);
			mBuilder.setTicker("", null);
			mBuilder.setUsesChronometer(false);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Because the id is always 9999, each call replaces the previous notification instead
			// of adding another.
			notificationManager.notify(9999, mBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null context is ignored. Any other context is cast to AppCompatActivity, so another
	 * type throws ClassCastException. The snackbar attaches to the first child of the content
	 * view.
	 */
	public static void showSnackbar(String message, Context context) {
		if (context != null) {
			Snackbar.make(
					((ViewGroup) ((android.support.v7.app.AppCompatActivity) context).findViewById(android.R.id.content)).getChildAt(0),
					message, Snackbar.LENGTH_SHORT)
					.show();
		}
	}
}
