package com.callalin.moe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

/**
 * The start: plays Android's and GCM's part. It launches the manifest's launcher activity and prints
 * logcat and the dialog it shows. With -Dmessage=TEXT (and -Dmeta=JSON) it then sends that push as
 * GCM does, first with the game in front, then with another app on top, and prints the notification.
 * mvn -q test -Dtest=Launch -Dmessage=Hello '-Dmeta={"k":1}'
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowLog.stream = System.out;
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> game = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Dialog: " + (dialog == null ? null : shadowOf(dialog).getMessage()));

		String message = System.getProperty("message");
		if (message == null) {
			return;
		}
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message)
				.putExtra("meta", System.getProperty("meta"));
		setTopActivity(launch.getComponent());
		deliver(new Intent(push));

		game.pause().stop().destroy();
		setTopActivity(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
		deliver(push);
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(GcmIntentService.NOTIFICATION_BAR_ID);
		System.out.println(notification == null ? "No notification"
				: "Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
						+ notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	static void setTopActivity(ComponentName top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** Delivers a push as GCM does: an ordered broadcast to the package, then the service it starts. */
	static void deliver(Intent push) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendOrderedBroadcast(push.setPackage(app.getPackageName()).addCategory(app.getPackageName()), null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
	}
}
