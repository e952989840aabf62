package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Stand-in for the Baidu mobile statistics SDK: it takes the calls the app makes and sends
 * nothing anywhere.
 */
public class StatService {

	public static void setLogSenderDelayed(int seconds) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Fragment fragment) {
	}

	public static void onResume(Fragment fragment) {
	}
}
