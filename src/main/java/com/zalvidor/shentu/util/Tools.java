/*
 * Small static helpers: logging under the cocos2dx tag, trimming that treats null as empty,
 * digit-only checks, Unix time in seconds, and formatting bytes as megabytes.
 */
package com.zalvidor.shentu.util;

import android.util.Log;

public class Tools {
	private static final String TAG = "cocos2dx";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void printExceptionInfo(Throwable e) {
		Log.e(TAG, Log.getStackTraceString(e));
	}

	public static String trimString(String str) {
		return str == null ? "" : str.trim();
	}

	public static boolean isNumeric(String str) {
		// Needs at least one digit and nothing else: "12" passes; "", "-1" and "1.5" fail.
		return str != null && str.matches("\\d+");
	}

	// 当前的unix时间(秒)
	public static String getUnixTime() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	public static String convertByteToMB(long size) {
		// 5242880 bytes gives "5.00"; the format uses the default locale.
		return String.format("%.2f", size / 1024.0 / 1024.0);
	}
}
