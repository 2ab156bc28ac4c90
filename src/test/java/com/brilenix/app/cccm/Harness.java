/*
 * Base for the Robolectric tests. Each test gets a fresh temporary folder served over HTTP, with
 * the JVM's HTTP proxy pointed at that server so the app's fixed update address reaches it.
 * waitFor runs the main looper while background threads work. startMain walks from the startup
 * screen to the main one, and assertExits intercepts System.exit.
 */
package com.brilenix.app.cccm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import updateserver.UpdateServer;

/** The update server stand-in on a folder of the test's own, and the waits that the app's threads need. */
public abstract class Harness {

	@Rule public TemporaryFolder folder = new TemporaryFolder();
	protected HttpServer server;

	@Before
	public void startServer() throws IOException {
		// Written before the server starts: version 1 and a two-line table, the data every test
		// begins with unless it serves other files.
		serve("1", "中 0022\n国 0948\n");
		server = UpdateServer.start(folder.getRoot(), 0);
		// The app's address names another host, so its requests go to this server as a proxy. The
		// server maps the path /cccm/version into the folder.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	protected void serve(String version, String table) throws IOException {
		File dir = new File(folder.getRoot(), "cccm");
		dir.mkdirs();
		Files.write(new File(dir, "version").toPath(), version.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "table").toPath(), table.getBytes(StandardCharsets.UTF_8));
	}

	protected static void waitFor(BooleanSupplier condition) {
		// At most 1000 rounds of 10 ms, about ten seconds. Between checks it runs queued
		// main-thread messages, such as CDataHandler's.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Starts the app at its startup screen and returns the main screen that it opens. */
	protected static ActivityController<CccmActivityMain> startMain() {
		CccmActivity startup = Robolectric.buildActivity(CccmActivity.class).setup().get();
		// The startup screen starts the main one only after its loading thread has finished.
		waitFor(() -> shadowOf(startup).peekNextStartedActivity() != null);
		Intent next = shadowOf(startup).getNextStartedActivity();
		return Robolectric.buildActivity(CccmActivityMain.class, next).setup();
	}

	/** Runs action, which must end the process with status 0; the JVM stays. */
	protected static void assertExits(Runnable action) {
		SecurityManager previous = System.getSecurityManager();
		// checkPermission allows everything else, so only exit is refused; the exception's message
		// carries the status for the check below.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
	}
}
