// Stand-in for the statistics and feedback SDK: it logs what it is told and sends nothing.
package com.vellazo.sdk.statitistics;

import android.content.Context;
import android.util.Log;

public class GFAgent {

	private static final String TAG = "GFAgent";

	public static void setReportUncaughtExceptions(boolean report) {
		Log.i(TAG, "setReportUncaughtExceptions " + report);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getName());
	}

	public static void onStartFeedbackActivity(Context context) {
		Log.i(TAG, "onStartFeedbackActivity " + context.getClass().getName());
	}
}
