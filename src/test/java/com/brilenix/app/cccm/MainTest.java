/*
 * Exercises the main screen against the local server: search, the first-run version dialog, forced
 * and tried updates, cancelling with back, the menu dialogs, exit and the background notification.
 * The helpers drive the screen's views and menu. holdVersion replaces the server's version answer
 * with one that blocks until the test releases it, so a test can act while an update is in flight.
 */
package com.brilenix.app.cccm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilenix.app.cccm.data.CDataThread;
import com.brilenix.app.cccm.data.ICharCode;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends Harness {

	private static String search(CccmActivityMain main, String text) {
		EditText input = main.findViewById(R.id.edtInputChar);
		input.setText(text);
		main.findViewById(R.id.btnFind).performClick();
		// The find button clears the input after each search.
		assertEquals("", input.getText().toString());
		ListAdapter adapter = ((ListView) main.findViewById(R.id.lvResult)).getAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			ICharCode row = (ICharCode) adapter.getItem(i);
			// Each row becomes character, code and a space; a character without a code gives just
			// itself, e.g. "x ".
			rows.append(row.GetChar()).append(row.GetCode()).append(' ');
		}
		return rows.toString();
	}

	/** Menu Update, then the button of its dialog: BUTTON_POSITIVE forces, BUTTON_NEUTRAL tries. */
	private static void update(CccmActivityMain main, int button) {
		shadowOf(main).clickMenuItem(R.id.update);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update", shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		// Runs the click's queued main-thread work before the caller checks the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static Dialog progress() {
		// Waiting for this type skips other dialogs that may be latest, such as the Update menu's
		// AlertDialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CccmDialogUpdate);
		return ShadowDialog.getLatestDialog();
	}

	/** Each version request waits for a permit, then gets 1. */
	private Semaphore holdVersion() {
		Semaphore answers = new Semaphore(0);
		// HttpServer picks the longest matching context, so only version requests are held; the
		// table still comes from the folder.
		server.createContext("/cccm/version", exchange -> {
			try {
				// After 5 seconds it answers anyway, so a test that never releases still finishes.
				answers.tryAcquire(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			// Answers version 1, the same version that the default files carry.
			exchange.sendResponseHeaders(200, 1);
			exchange.getResponseBody().write('1');
			exchange.close();
		});
		return answers;
	}

	@Test
	public void searchListsEachCharacterWithItsCodeAndEmptyInputKeepsTheList() {
		CccmActivityMain main = startMain().get();
		assertEquals("中0022 x 国0948 ", search(main, "中x国"));
		ListAdapter before = ((ListView) main.findViewById(R.id.lvResult)).getAdapter();
		// An empty search keeps the old adapter rather than showing an empty list.
		search(main, "");
		assertSame(before, ((ListView) main.findViewById(R.id.lvResult)).getAdapter());
	}

	@Test
	public void versionDialogShowsOnTheFirstRunOnly() {
		startMain();
		assertEquals("Version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Clears the recorded dialog, so the second start can be seen to show none; the first-run
		// flag is already false by then.
		ShadowAlertDialog.reset();
		startMain();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void forceUpdateReloadsTheTableEachTime() throws Exception {
		CccmActivityMain main = startMain().get();
		for (String code : new String[] { "1111", "2222" }) {
			// Version 1 stays the same each round with a new code, so only a forced update can
			// bring the change.
			serve("1", "中 " + code + "\n");
			update(main, AlertDialog.BUTTON_POSITIVE);
			Dialog progress = progress();
			if (code.equals("2222")) {
				// Robolectric prepares a managed dialog only when it creates it; Android does on every showDialog
				main.onPrepareDialog(R.layout.update_progress, progress);
			}
			waitFor(() -> !progress.isShowing());
			assertEquals("The code table was updated.", ShadowToast.getTextOfLatestToast());
			assertEquals("中" + code + " ", search(main, "中"));
		}
	}

	@Test
	public void tryUpdateSaysLatestForTheSameVersionAndUpdatesForAnother() throws Exception {
		CccmActivityMain main = startMain().get();
		Semaphore answers = holdVersion();
		// The version request is held, so no toast may appear yet.
		update(main, AlertDialog.BUTTON_NEUTRAL);
		assertNull(ShadowToast.getTextOfLatestToast());
		answers.release();
		waitForToast("The code table is already the latest.");

		// Without the holding context, the folder answers version 2, which differs from the loaded
		// 1 and leads to a download.
		server.removeContext("/cccm/version");
		serve("2", "国 3333\n");
		update(main, AlertDialog.BUTTON_NEUTRAL);
		waitForToast("The code table was updated.");
		assertEquals("国3333 ", search(main, "国"));
	}

	@Test
	public void failedUpdateKeepsTheDialogAndBackCancels() {
		CccmActivityMain main = startMain().get();
		// The version download fails first, so the thread reports BadConnect before writing
		// anything.
		server.stop(0);
		update(main, AlertDialog.BUTTON_POSITIVE);
		Dialog progress = progress();
		waitForToast("The update failed to download.");
		assertTrue(progress.isShowing());
		assertEquals("中0022 ", search(main, "中"));

		// Dialog treats back as pressed only on a full press, a down then an up event.
		progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("The update was cancelled.", ShadowToast.getTextOfLatestToast());
		assertFalse(progress.isShowing());
	}

	@Test
	public void backDuringAnUpdateStopsItBeforeItChangesTheTable() throws Exception {
		CccmActivityMain main = startMain().get();
		serve("1", "中 1111\n");
		Semaphore answers = holdVersion();
		update(main, AlertDialog.BUTTON_POSITIVE);
		// Back is pressed while the version request is still held, so the thread is stopped before
		// it can download or write.
		progress().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answers.release();
		// Waits until no CDataThread is alive; only then is the table checked for the old code.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof CDataThread));
		assertEquals("中0022 ", search(main, "中"));
	}

	@Test
	public void helpAndVersionOpenTheirDialogs() {
		CccmActivityMain main = startMain().get();
		int[] items = { R.id.help, R.id.version };
		String[] texts = { "Help: Type Chinese", "Version: Chinese Commercial Code, version 1.0" };
		for (int i = 0; i < items.length; i++) {
			shadowOf(main).clickMenuItem(items[i]);
			ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			// Only the start of each dialog's title and text is compared.
			assertTrue((dialog.getTitle() + ": " + ((TextView) dialog.getView()).getText()).startsWith(texts[i]));
		}
	}

	@Test
	public void exitFinishesAndEndsTheProcess() {
		CccmActivityMain main = startMain().get();
		assertExits(() -> shadowOf(main).clickMenuItem(R.id.exit));
		// isFinishing is true even though the exit was intercepted, so finish ran before the exit
		// call.
		assertTrue(main.isFinishing());
	}

	@Test
	public void backAndLeavingPostTheNotificationAndResumeCancelsIt() {
		ActivityController<CccmActivityMain> controller = startMain();
		CccmActivityMain main = controller.get();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));

		// Back is consumed, and it posts notification 0, whose intent reopens CccmActivityMain.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Notification notification = notifications.getNotification(0);
		assertEquals("Chinese Commercial Code runs in the background", notification.tickerText.toString());
		assertEquals(CccmActivityMain.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		controller.resume();
		assertEquals(0, notifications.size());
		controller.pause().stop();
		assertEquals(1, notifications.size());
	}
}
