/*
 * Runs ToyBridge, the package's launcher activity, on Robolectric with the XigncodeClient and
 * NPAccountForUnity stubs, and checks what reaches them and the player through logcat and the
 * latest AlertDialog. The stub refuses every licence, so each launch opens on an alert that
 * carries the refusal code E0010001.
 */
package com.callalin.moe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ToyBridgeTest {
	/**
	 * Each test gets a new controller, and nothing runs until setup creates, starts and resumes
	 * the activity.
	 */
	private final ActivityController<ToyBridge> game = Robolectric.buildActivity(ToyBridge.class,
			RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.callalin.moe"));

	/**
	 * Returns the messages logged under one tag, in order; GcmIntentServiceTest reuses this.
	 */
	static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
	}

	private static String dialogMessage() {
		// Runs the pending main-thread work first, so a dialog posted through the looper is
		// showing.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void launcherStartsOnTheRefusedLicenceAlert() {
		game.setup();
		assertEquals("[E0010001] 이상 프로그램이 감지되어 게임에 접속할 수 없습니다.", dialogMessage());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void lifecycleReachesTheClient() {
		game.setup().pause().stop().destroy();
		// Stop adds no line, so the log shows initialize before onResume and cleanup last.
		assertEquals(Arrays.asList("initialize: licence refused", "onResume", "onPause", "cleanup"),
				logs("XigncodeClient"));
	}

	@Test
	public void hackDetectedOnAnotherThreadShowsTheCodeAsEightHexDigits() throws Exception {
		ToyBridge bridge = game.setup().get();
		// The callback comes from a non-main thread, so its dialog appears only after
		// dialogMessage idles the main looper; 255 prints as 000000FF.
		Thread detector = new Thread(() -> bridge.OnHackDetected(255, "speed"));
		detector.start();
		detector.join();
		assertEquals("[000000FF] 이상 프로그램이 감지되어 게임에 접속할 수 없습니다.", dialogMessage());
		assertEquals(0, bridge.SendPacket(new byte[] {1}));
	}

	@Test
	public void scriptCallsReachTheClientAndAlert() {
		ToyBridge bridge = game.setup().get();
		bridge.SetUserInfo("pid7");
		// The XigncodeClient stub joins the stored user info and the argument with a colon.
		assertEquals("pid7:nonce", bridge.GetCookie2("nonce"));
		bridge.Alert("Hello");
		assertEquals("Hello", dialogMessage());
		assertEquals("OK", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText());
	}

	@Test
	public void resultsReachTheAccountSdk() {
		ToyBridge bridge = game.setup().get();
		bridge.onRequestPermissionsResult(3, new String[] {"android.permission.CAMERA"}, new int[] {0});
		Intent request = new Intent("pick");
		bridge.startActivityForResult(request, 5);
		shadowOf(bridge).receiveResult(request, Activity.RESULT_OK, new Intent("picked"));
		// A resultCode of -1 is Activity.RESULT_OK.
		assertEquals(Arrays.asList("onRequestPermissionsResult 3 [android.permission.CAMERA] [0]",
				"onActivityResult 5 -1 Intent { act=picked }"), logs("NPAccountForUnity"));
	}
}
