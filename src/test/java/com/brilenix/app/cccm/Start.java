/*
 * Follows the installed package's launch intent as a launcher would. It then waits until the
 * startup screen either opens the next screen or shows a failure dialog. Finally it prints the
 * view tree of the screen it ends on and of any dialog still showing. The sample folder is served
 * through the same proxy settings the tests use.
 */
package com.brilenix.app.cccm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import updateserver.UpdateServer;

/**
 * Starts the app in its host here, Robolectric, as its launcher would, against the update server
 * stand-in on the sample data, and prints what the screen that it opens shows. Not a test:
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The relative path resolves against the working directory, so this must run from the
		// project root.
		int port = UpdateServer.start(new File("stubs/updateserver/data"), 0).getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.brilenix.app.cccm");
		Activity screen = open(launch);
		// loading ends with the main screen started, or with a failure dialog
		while (shadowOf(screen).peekNextStartedActivity() == null && ShadowAlertDialog.getLatestAlertDialog() == null) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (shadowOf(screen).peekNextStartedActivity() != null) {
			// Only one hop is followed: the screen that the startup screen starts.
			screen = open(shadowOf(screen).getNextStartedActivity());
		}
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.findViewById(android.R.id.content));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog: " + shadowOf(dialog).getTitle());
			print(shadowOf(dialog).getView());
		}
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		// The intent names its activity class; a class that is not an Activity makes asSubclass
		// throw ClassCastException.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void print(View view) {
		// Text views print with their text, and groups recurse in child order. Any other view
		// prints nothing.
		if (view instanceof TextView) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			System.out.println(view.getClass().getSimpleName());
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
