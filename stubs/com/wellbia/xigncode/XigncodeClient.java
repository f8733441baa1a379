package com.wellbia.xigncode;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the anti-cheat client, which is not rebuilt here. Its initialize is a licence check
 * with no licence server behind it, so it refuses every key.
 */
public class XigncodeClient {
	/** The code initialize answers: the licence could not be verified. */
	public static final int E_LICENSE_REFUSED = 0xE0010001;

	private static final String TAG = "XigncodeClient";
	private static final XigncodeClient instance = new XigncodeClient();
	private String userInfo = "";

	public static XigncodeClient getInstance() {
		return instance;
	}

	public int initialize(Activity activity, String licenseKey, String param, XigncodeClientSystem.Callback callback) {
		Log.i(TAG, "initialize: licence refused");
		return E_LICENSE_REFUSED;
	}

	public void onPause() {
		Log.i(TAG, "onPause");
	}

	public void onResume() {
		Log.i(TAG, "onResume");
	}

	public void cleanup() {
		Log.i(TAG, "cleanup");
	}

	public void setUserInfo(String pid) {
		Log.i(TAG, "setUserInfo " + pid);
		userInfo = pid;
	}

	public String getCookie2(String param) {
		return userInfo + ":" + param;
	}
}
