package com.worklight.androidgap.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

/**
 * Stand-in for the mobile framework's push GCMIntentService (the framework is not served by any
 * registry): a received push message's "alert" text becomes a notification titled with the app's
 * push_notification_title string and showing its push icon, both looked up by name in the app's
 * package. Pushes are tagged apart from the app's other notifications, so none replaces another.
 */
public class GCMIntentService extends IntentService {

	private static final String CHANNEL_ID = "push";
	private static int nextNotificationId = 1;

	public GCMIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String alert = intent == null ? null : intent.getStringExtra("alert");
		if (alert == null) {
			return;
		}
		String title = getString(getResources().getIdentifier("push_notification_title", "string", getPackageName()));
		int icon = getResources().getIdentifier("push", "drawable", getPackageName());
		NotificationManager manager = getSystemService(NotificationManager.class);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(this, CHANNEL_ID)
				.setContentTitle(title)
				.setContentText(alert)
				.setSmallIcon(icon)
				.setAutoCancel(true)
				.build();
		manager.notify(CHANNEL_ID, nextNotificationId++, notification);
	}
}
