/*
 * Posts an update notification when the version stored in the download_sp preferences differs from
 * the version in the app's own resources. onReceive reads the stored title, message and version,
 * compares them, and on a mismatch calls showUpdateNotification. That method builds the
 * notification according to SDK level and points it at MainActivity with the FROM_MESSAGE extra.
 * It then applies the user's vibrate and sound settings and posts the notification under id 3.
 */
package com.obtezo.zuoyeshenqi.afanti.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.MainActivity;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;

/**
 * Receiver for the download broadcast that prompts the user to update
 */
public class UpdateDownloadReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d("UpdateDownloadReceiver", "UpdateDownloadReceiver");

		SharedPreferences sharedPreferences = context.getSharedPreferences("download_sp", 0);
		String messageTitle = sharedPreferences.getString("message_title", "阿凡题有新版本更新哦");
		String messageContent = sharedPreferences.getString("message_content", "有了阿凡题，作业没难题");

		String appVersion = sharedPreferences.getString("version", "1.0.0");
		int appInternalVersion = sharedPreferences.getInt("internal_version", -1);

		String currentVersion = context.getResources().getString(R.string.version);
		int currentInternalVersion = context.getResources().getInteger(R.integer.internal_version);

		// A difference in either the version name or the internal number is enough. If nothing is
		// stored, the defaults 1.0.0 and -1 are compared, so a notification shows unless the
		// resources hold those same values.
		if (!appVersion.equals(currentVersion) || appInternalVersion != currentInternalVersion)
			showUpdateNotification(context, messageTitle, messageContent);
	}

	private static void applyNotificationSettings(Notification notification) {
		SharedPreferences shares = LeshangxueApplication.getInstance().getSharedPreferences("FIRST_PREFERENCES_2_0_0", Context.MODE_PRIVATE);
		// Both settings default to on when they were never saved.
		boolean flagVibrate = shares.getBoolean("SETTING_VIBRATE", true);
		boolean flagSound = shares.getBoolean("SETTING_SOUND",true);

		Log.d("TestSound","Vibrate:"+flagVibrate+", flagSound:"+flagSound);
		// The OR keeps any default flags already set on the notification.
		if(flagVibrate)
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		if(flagSound)
			notification.defaults |= Notification.DEFAULT_SOUND;
	}

	/**
	 * Show update notification
	 */
	@SuppressLint("NewApi")
	void showUpdateNotification(Context context, String title, String content){
		//1.初始化Notification
		Notification.Builder builder = null;
		Notification notification = null;
		// API 11 and up use Notification.Builder, with build() from 16 and getNotification()
		// before that. Older systems fill the fields by hand and show only the content text in a
		// custom layout.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			builder = new Notification.Builder(context);
			builder.setSmallIcon(R.drawable.ic_launcher);
			builder.setContentTitle(title);
			builder.setContentText(content);
			builder.setAutoCancel(true);
			builder.build();
			if(android.os.Build.VERSION.SDK_INT>=16)
				notification = builder.build();
			else
				notification = builder.getNotification();
		}
		else {
			notification = new Notification();
			notification.icon = R.drawable.ic_launcher;
			notification.tickerText = content;
			RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.notification_question_answer_got);
			view.setTextViewText(R.id.tvAnswerNotificationInfomation, content);
			notification.contentView = view;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		}
		//2.初始化Notification的Action
		Intent notificationIntent = new Intent(context, MainActivity.class).putExtra("FROM_MESSAGE",true);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT with request code 1 replaces the extras of a matching pending intent
		// instead of reusing its old ones.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = contentIntent;
		applyNotificationSettings(notification);
		//3.发送Notification
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling id 3 first removes any earlier update notification before the new one is
		// posted.
		notificationManager.cancel(3);
		notificationManager.notify(3,notification);// to notify user
	}

}
