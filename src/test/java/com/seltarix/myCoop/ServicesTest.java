/*
 * Drives ForegroundService and GCMIntentService through Robolectric's service controllers and
 * reads the results from shadows: the service's last foreground notification, and every
 * notification posted to NotificationManager. The push test starts the foreground service first,
 * so its ongoing notification exists alongside the one built from the push.
 */
package com.seltarix.myCoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** The mobile framework's services, as the app subclasses them. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	@Test
	public void foregroundServiceRunsInTheForegroundUntilStopped() {
		ServiceController<ForegroundService> controller = Robolectric.buildService(ForegroundService.class).create()
				.startCommand(0, 1);
		Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
		assertTrue(shadowOf(controller.get()).isLastForegroundNotificationAttached());
		assertEquals("MyCoop", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
		controller.destroy();
		assertFalse(shadowOf(controller.get()).isLastForegroundNotificationAttached());
	}

	@Test
	public void pushMessageBecomesANotification() {
		Robolectric.buildService(ForegroundService.class).create().startCommand(0, 1);
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "Offerta del giorno");
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
		// Work may be posted to loopers other than the main one, so every looper is idled before
		// the notification list is read.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
		NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(2, shown.size());
		// The two notifications come back in no order the test relies on, so the one carrying
		// FLAG_ONGOING_EVENT is taken as the service's and the other as the push's.
		boolean serviceFirst = (shown.get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0;
		Notification service = shown.get(serviceFirst ? 0 : 1), notification = shown.get(serviceFirst ? 1 : 0);
		assertEquals(Notification.FLAG_ONGOING_EVENT, service.flags & Notification.FLAG_ONGOING_EVENT);
		assertEquals("MyCoop", service.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The push's "alert" extra becomes the text and the app name becomes the title; its small
		// icon is the push drawable, not the service's icon.
		assertEquals("Offerta del giorno", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("MyCoop", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(R.drawable.push, notification.getSmallIcon().getResId());
	}
}
