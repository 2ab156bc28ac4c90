/*
 * Checks the startup screen against the local server. A first start downloads, saves and loads the
 * table, then opens the main screen, and a later start works from the saved file alone. A stopped
 * server and a malformed table each end in their own failure dialog.
 */
package com.brilenix.app.cccm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartupTest extends Harness {

	@Test
	public void downloadsLoadsAndOpensMainThenStartsWithoutServer() {
		CccmActivity startup = Robolectric.buildActivity(CccmActivity.class).setup().get();
		waitFor(() -> shadowOf(startup).peekNextStartedActivity() != null);

		Intent next = shadowOf(startup).getNextStartedActivity();
		assertEquals(CccmActivityMain.class.getName(), next.getComponent().getClassName());
		assertTrue(startup.isFinishing());
		assertTrue(new File(startup.getFilesDir(), "table").isFile());
		// The loading text is sent after the download text, so it is the one left showing.
		assertEquals("Loading the code table…", ((TextView) startup.findViewById(R.id.uiTextViewInformation)).getText().toString());
		ProgressBar bar = startup.findViewById(R.id.uiProgressBarPercent);
		// LoadCountMax carries the line count, 2 for the served table, and the bar's maximum
		// matches it.
		assertEquals(2, bar.getMax());

		// the phone keeps the table: the next start needs no server
		server.stop(0);
		CccmActivity again = Robolectric.buildActivity(CccmActivity.class).setup().get();
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
	}

	@Test
	public void serverDownGivesDownloadFailedAndQuitEndsTheApp() {
		// With nothing saved and no server, the version download fails and the thread reports
		// BadConnect.
		server.stop(0);
		CccmActivity startup = Robolectric.buildActivity(CccmActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Download failed", shadowOf(dialog).getTitle().toString());
		// The dialog's button leads to System.exit(0), which assertExits intercepts; idle runs the
		// posted click work inside that guard.
		assertExits(() -> {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		});
		assertTrue(startup.isFinishing());
	}

	@Test
	public void unreadableTableGivesDataLoadFailed() throws Exception {
		// The second line splits into five fields, so parsing throws and the thread reports
		// CantReadData.
		serve("1", "中 0022\nnot a line of the table\n");
		Robolectric.buildActivity(CccmActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		assertEquals("Data load failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
