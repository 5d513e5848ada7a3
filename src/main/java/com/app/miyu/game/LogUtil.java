/*
 * Sends debug messages to the Android log, always under the one tag MiYuGame.
 */
package com.app.miyu.game;

import android.util.Log;

public class LogUtil {

	public static final String TAG = "MiYuGame";

	public static void showLog(String msg) {
		Log.d(TAG, msg);
	}
}
