/*
 * Drives GcmIntentService through Launch.deliver, which broadcasts each push and then runs the
 * service it starts, and checks where the push lands. It becomes a JSON message to the Unity
 * object NPAccount when the game is on top and the screen is on, and a notification otherwise.
 * Launch.setTopActivity sets the foreground task before each delivery.
 */
package com.callalin.moe;

import static com.callalin.moe.Launch.deliver;
import static com.callalin.moe.Launch.setTopActivity;
import static com.callalin.moe.ToyBridgeTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	/**
	 * These are the defaults a push gets when it has no msgType, senderNPSN, message,
	 * notificationID, repeat or isLocalPush extra; each case appends its meta field after them.
	 */
	private static final String EMPTY = "\"msgType\":\"\",\"senderNPSN\":\"\",\"message\":\"\",\"notificationID\":0,"
			+ "\"repeat\":false,\"isLocalPush\":false,";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Robolectric gives each test a new application, so this shadow starts with no notifications.
	 */
	private final ShadowNotificationManager notifications = shadowOf(
			(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	/**
	 * Replaces the running tasks with one whose top activity is ToyBridge, or the Settings app
	 * when another app should be in front.
	 */
	private static void gameInFront(boolean inFront) {
		setTopActivity(inFront ? new ComponentName(RuntimeEnvironment.getApplication(), ToyBridge.class)
				: new ComponentName("com.android.settings", "com.android.settings.Settings"));
	}

	@Test
	public void pushInFrontGoesToUnityAsJson() {
		gameInFront(true);
		// A meta extra holding JSON is embedded as an object, a plain one is quoted as a string,
		// and a missing one becomes an empty string, as the expected list shows.
		deliver(new Intent(RECEIVE).putExtra("msgType", "chat").putExtra("senderNPSN", "42")
				.putExtra("message", "Hi").putExtra("meta", "{\"k\":1}"));
		// Not from Google: a google "from" without CMD, and CMD with another "from".
		deliver(new Intent(RECEIVE).putExtra("meta", "plain").putExtra("from", "google.com"));
		deliver(new Intent(RECEIVE).putExtra("CMD", "x").putExtra("from", "12345"));
		assertEquals(Arrays.asList(
				"NPAccount.OnReceiveNotification {\"msgType\":\"chat\",\"senderNPSN\":\"42\",\"message\":\"Hi\","
						+ "\"notificationID\":0,\"repeat\":false,\"isLocalPush\":false,\"meta\":{\"k\":1}}",
				"NPAccount.OnReceiveNotification {" + EMPTY + "\"meta\":\"plain\"}",
				"NPAccount.OnReceiveNotification {" + EMPTY + "\"meta\":\"\"}"), logs("Unity"));
		assertEquals(0, notifications.size());
	}

	@Test
	public void pushNotInFrontIsANotification() {
		gameInFront(false);
		deliver(new Intent(RECEIVE).putExtra("message", "first"));
		// The push is posted under notification id 1.
		Notification notification = notifications.getNotification(1);
		assertEquals("Moe", shadowOf(notification).getContentTitle());
		assertEquals("first", shadowOf(notification).getContentText());
		assertEquals("first", shadowOf(notification).getBigText());
		assertEquals(app.getResources().getIdentifier("noti_icon", "drawable", "com.callalin.moe"),
				notification.getSmallIcon().getResId());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(ToyBridge.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		gameInFront(true);
		// The game is on top, but the screen is not interactive, so the push still becomes a
		// notification and not a Unity message.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		deliver(new Intent(RECEIVE).putExtra("message", "second"));
		// There is still one notification, because the second push reuses id 1 and replaces the
		// text.
		assertEquals(1, notifications.size());
		assertEquals("second", shadowOf(notifications.getNotification(1)).getContentText());
		assertEquals(Collections.emptyList(), logs("Unity"));
	}

	@Test
	public void localPushTakesTheSameSplit() {
		Bundle local = new Bundle();
		local.putString("message", "Wake up");
		local.putInt("notificationID", 7);
		local.putBoolean("repeat", true);
		local.putBoolean("isLocalPush", true);
		gameInFront(true);
		// onLocalPush takes the bundle directly, with no broadcast, and its notificationID, repeat
		// and isLocalPush values replace the defaults in the JSON.
		GcmIntentService.onLocalPush(app, local);
		assertEquals(Collections.singletonList("NPAccount.OnReceiveNotification {\"msgType\":\"\",\"senderNPSN\":\"\","
				+ "\"message\":\"Wake up\",\"notificationID\":7,\"repeat\":true,\"isLocalPush\":true,\"meta\":\"\"}"),
				logs("Unity"));
		gameInFront(false);
		GcmIntentService.onLocalPush(app, local);
		assertEquals("Wake up", shadowOf(notifications.getNotification(1)).getContentText());
	}

	@Test
	public void googleEmptyAndOtherPushesGoNowhereAndReleaseTheWakeLock() {
		// A CMD extra from google.com/iid counts as Google's own message: it logs only under the
		// service's tag, and the wake lock the receiver took must already be released.
		deliver(new Intent(RECEIVE).putExtra("CMD", "RST_FULL").putExtra("from", "google.com/iid"));
		assertEquals("Messsage from google", logs(GcmIntentService.TAG).get(0));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The GCM stub returns deleted_messages as the type here instead of gcm, so the message
		// extra is dropped.
		deliver(new Intent(RECEIVE).putExtra("message_type", "deleted_messages").putExtra("message", "x"));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Runs the service without the receiver, with empty extras, to cover a push that carries
		// nothing.
		Robolectric.buildIntentService(GcmIntentService.class, new Intent(RECEIVE).putExtras(new Bundle()))
				.create().handleIntent();
		assertEquals(Collections.emptyList(), logs("Unity"));
		assertEquals(0, notifications.size());
	}
}
