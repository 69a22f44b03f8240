/*
 * Writes debug-level messages to the Android log; String.valueOf turns a null message into "null".
 */
package com.seltevel.ane.AirSelteVel.utils;

import android.util.Log;

public class Logger {

	public static void d(String _tag, String _message) {
		Log.d(_tag, String.valueOf(_message));
	}
}
