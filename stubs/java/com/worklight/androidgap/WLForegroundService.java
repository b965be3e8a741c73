package com.worklight.androidgap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the mobile framework's WLForegroundService (the framework is not served by any
 * registry): once started, the service runs in the foreground with a notification showing the
 * app's label and icon, until it is stopped.
 */
public class WLForegroundService extends Service {

	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "foreground";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CharSequence label = getApplicationInfo().loadLabel(getPackageManager());
		NotificationManager manager = getSystemService(NotificationManager.class);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, label, NotificationManager.IMPORTANCE_LOW));
		Notification notification = new Notification.Builder(this, CHANNEL_ID)
				.setContentTitle(label)
				.setSmallIcon(getApplicationInfo().icon)
				.setOngoing(true)
				.build();
		startForeground(NOTIFICATION_ID, notification);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stopForeground(STOP_FOREGROUND_REMOVE);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
