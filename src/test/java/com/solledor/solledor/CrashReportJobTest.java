/*
 * Logs in and registers a push id, posts a notification, then throws an uncaught exception on a
 * new thread. A security manager that refuses System.exit keeps the test run alive while the app's
 * handler runs. The handler must have started ForceClose with an error report and killed the
 * process. Starting ForceClose with that intent must then log out on the server and locally, clear
 * notifications, and end with a finishing MainProfileActivity that starts nothing.
 */
package com.solledor.solledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;

import java.security.Permission;

import com.solledor.utils.LogoutUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** Crash report path: an uncaught exception on the main screen opens ForceClose, which logs out and exits. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportJobTest {

	@Test
	@SuppressWarnings("removal")
	public void uncaughtExceptionOnMainScreenOpensForceCloseWhichLogsOutAndExits() throws Exception {
		// Kept so that the finally block puts back the default handler as it was before the test.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		try {
			PagerActivity main = TestSupport.loggedIn(TestSupport.newName("crash"));
			SharedPreferences prefs = main.getSharedPreferences("SolleDorPrefs", 0);
			String id = prefs.getString("SOLLEDOR_USERID", null);
			TestSupport.pushRegistered(id);
			NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posted so that the logout's clearing of notifications can be seen at the end.
			notifications.notify(0, new Notification.Builder(main, "solledor").setContentTitle("like").build());

			// The handler ends with System.exit: refused here so that the test run goes on.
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
				// The exception escapes this thread, so the default uncaught handler runs on it,
				// and join waits until the handler is done.
				Thread task = new Thread(() -> {
					throw new IllegalStateException("crash on the main screen");
				});
				task.start();
				task.join();
			} finally {
				// Removed at once so that code after the crash runs with no security manager.
				System.setSecurityManager(null);
			}

			Intent report = shadowOf(main).getNextStartedActivity();
			assertEquals(ForceClose.class.getName(), report.getComponent().getClassName());
			// The error extra holds the exception's message and a device information section.
			assertTrue(report.getStringExtra("error").contains("crash on the main screen"));
			assertTrue(report.getStringExtra("error").contains("DEVICE INFORMATION"));
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));

			Activity forceClose = TestSupport.start(ForceClose.class, report).get();
			TestSupport.waitUntil(() -> !TestSupport.serverState().getAsJsonObject("pushIds").has(id));
			assertEquals("", prefs.getString("SOLLEDOR_USERID", null));
			assertEquals("", prefs.getString("SOLLEDOR_PASSWORD", null));
			assertEquals(0, shadowOf(notifications).size());
			assertTrue(new LogoutUtils().isLogOut(forceClose));
			assertTrue(forceClose.isFinishing());
			// ForceClose's last start carries EXIT set to true, and the screen it reaches finishes
			// without starting anything.
			Intent exit = shadowOf(forceClose).peekNextStartedActivity();
			assertTrue(exit.getBooleanExtra("EXIT", false));
			Activity last = TestSupport.next(forceClose);
			assertEquals(MainProfileActivity.class, last.getClass());
			assertTrue(last.isFinishing());
			assertNull(shadowOf(last).getNextStartedActivity());
		} finally {
			// Restored even when an assertion fails, so later tests see the original handler.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
