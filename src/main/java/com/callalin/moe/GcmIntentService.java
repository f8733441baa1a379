/*
 * Routes each incoming cloud message or local push request to one of two places. If the screen is
 * on and the app's launcher activity is the top activity of the most recent task, the payload is
 * turned into a JSON string and sent to the Unity object "NPAccount" through
 * "OnReceiveNotification". Otherwise a system notification that opens ToyBridge is posted.
 * onHandleIntent does this for pushed intents on the IntentService worker thread, and the static
 * onLocalPush does the same for callers that pass any Context. Messages whose extras carry "CMD"
 * and a "from" value containing "google" are only logged.
 */
package com.callalin.moe;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class GcmIntentService extends IntentService {

	/**
	 * Serves as both the notification id and the PendingIntent request code, so each new
	 * notification replaces the one already shown instead of stacking beside it.
	 */
	public static int NOTIFICATION_BAR_ID = 1;

	public static final String TAG = "GCM Demo";

	NotificationCompat.Builder builder;

	/**
	 * The name given to super labels the worker thread that IntentService creates to run
	 * onHandleIntent.
	 */
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		String messageType = gcm.getMessageType(intent);

		// Only plain data messages with non-empty extras are routed; other message types, such as
		// send errors or deleted-message notices, go straight to the completion call below.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

				if (GcmIntentService.isFromGoogle(intent)) {
					Log.i(TAG, "Messsage from google");
				} else {
					// 어플이 실행중일 경우에만 유니티에 메시지를 전송하고
					// 실행중이 아닌 경우에는 Notification을 전송하도록 처리
					if (isRunningForeground(this)) {
						// 어플이 실행중일 경우
						UnityPlayer
								.UnitySendMessage(
										"NPAccount",
										"OnReceiveNotification",
										GcmIntentService
												.convertBundleToJsonString(extras));
					} else {
						// 어플이 실행중이 아닌 경우
						sendNotification(this, extras);
					}
				}
				Log.i(TAG, "Received: " + extras.toString());
			}
		}

		// Runs for every intent, including skipped ones, so the wakeful start that delivered this
		// intent is completed on every path.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	public static void onLocalPush(Context context, Bundle bundle) {
		if (GcmIntentService.isRunningForeground(context)) {
			// 어플이 실행중일 경우
			UnityPlayer.UnitySendMessage("NPAccount",
					"OnReceiveNotification",
					GcmIntentService.convertBundleToJsonString(bundle));
		} else {
			sendNotification(context, bundle);
		}
	}

	private static void sendNotification(Context ctx, Bundle bundle) {
		NotificationManager mNotificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Because the id is fixed, a second notification overwrites the first and only the latest
		// message stays visible.
		int curNotiID = GcmIntentService.NOTIFICATION_BAR_ID;

		// Tapping the notification launches ToyBridge, and FLAG_UPDATE_CURRENT with the fixed
		// request code reuses a single PendingIntent rather than creating a new one each time.
		Intent notificationIntent = new Intent(ctx, ToyBridge.class);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx,
				curNotiID, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// The icon and the title string are looked up by resource name under the fixed package
		// "com.callalin.moe" rather than through generated R fields.
		int resID = ctx.getResources().getIdentifier("noti_icon", "drawable", "com.callalin.moe");

		// BigTextStyle lets a long "message" expand over several lines, while setContentText
		// supplies the collapsed one-line view of the same text.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				ctx)
				.setSmallIcon(resID)
				.setContentTitle(
						ctx.getResources().getString(ctx.getResources().getIdentifier("app_name", "string", "com.callalin.moe")))
				.setStyle(
						new NotificationCompat.BigTextStyle()
								.bigText(bundle.getString("message")))
				.setContentText(bundle.getString("message"));

		mBuilder.setContentIntent(contentIntent);
		// Auto-cancel removes the notification once the user taps it.
		mBuilder.setAutoCancel(true);
		mNotificationManager.notify(curNotiID, mBuilder.build());
	}

	/**
	 * Builds a JSON object that always has the same keys. Missing strings become "", a missing
	 * notificationID becomes 0 and missing booleans become false through the Bundle defaults.
	 * "meta" is nested as an object when it parses as JSON, kept as a raw string when parsing
	 * throws JSONException, and set to "" on any other exception. For example, meta {"a":1} yields
	 * "meta":{"a":1}, and meta abc yields "meta":"abc".
	 */
	private static String convertBundleToJsonString(Bundle bundle) {
		JSONObject rootObject = new JSONObject();

		String meta = bundle.getString("meta");
		String msgType = bundle.getString("msgType");
		String senderNPSN = bundle.getString("senderNPSN");
		String message = bundle.getString("message");
		int notificationID = bundle.getInt("notificationID");
		boolean repeat = bundle.getBoolean("repeat");
		boolean isLocalPush = bundle.getBoolean("isLocalPush");

		try {
			rootObject.put("msgType", (msgType == null) ? "" : msgType);
			rootObject.put("senderNPSN", (senderNPSN == null) ? "" : senderNPSN);
			rootObject.put("message", (message == null) ? "" : message);
			rootObject.put("notificationID", notificationID);
			rootObject.put("repeat", repeat);
			rootObject.put("isLocalPush", isLocalPush);
			try {
				JSONObject metaObject = new JSONObject(meta);
				rootObject.put("meta", metaObject);
			} catch (JSONException e) {
				rootObject.put("meta", meta);
			} catch (Exception e) {
				rootObject.put("meta", "");
			}
		} catch (JSONException e) {
			// If a put fails here, the fields already added are still returned.
			e.printStackTrace();
		}

		return rootObject.toString();
	}

	/** 어플이 실행중인지 확인 */
	private static boolean isRunningForeground(Context context) {
		// The screen check runs first, so with the screen off the activity lookups are skipped and
		// the caller posts a notification. The comparison uses fully qualified class names.
		return isScreenOn(context)
				&& getMainActivity(context).equals(
						GcmIntentService.getTopActivity(context));
	}

	/**
	 * @return true : if the screen is on (device is NOT sleeping) false : if
	 *         the screen is off (device is sleeping)
	 */
	@SuppressWarnings("deprecation")
	private static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	@SuppressWarnings("unused")
	private static String getTopActivityPackageName(Context con) {
		ActivityManager manager = (ActivityManager) con
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager
				.getRunningTasks(1);
		ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
		return componentInfo.getPackageName();
	}

	/**
	 * getRunningTasks(1) asks only for the most recent task, and its topActivity is the activity
	 * currently shown in that task.
	 */
	private static String getTopActivity(Context con) {
		ActivityManager manager = (ActivityManager) con
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager
				.getRunningTasks(1);
		ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
		return componentInfo.getClassName();
	}

	/**
	 * The launch intent for this package identifies the activity the manifest declares as the main
	 * entry, so the check follows the manifest.
	 */
	private static String getMainActivity(Context context) {
		String pName = context.getPackageName();
		Intent launchIntent = context.getPackageManager()
				.getLaunchIntentForPackage(pName);
		return launchIntent.getComponent().getClassName();
	}

	/**
	 * Returns true only when extras exist, contain both "CMD" and "from", and the "from" string
	 * contains the substring "google" anywhere.
	 */
	public static boolean isFromGoogle(Intent intent) {
		Bundle extra = intent.getExtras();
		if (extra != null && extra.containsKey("CMD")
				&& extra.containsKey("from")) {
			if (extra.getString("from").contains("google")) {
				return true;
			}
		}

		return false;
	}
}
