/*
 * Starts the splash screen from the package manager's launch intent for the app and checks that,
 * without a stored login, the first screen it opens is the login selection.
 */
package com.solledor.solledor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start command: the launcher screen, with no stored login, reaches the login selection. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherWithoutStoredLoginReachesLoginSelection() throws Exception {
		// The intent the launcher would send, so the splash starts as it does from the home
		// screen.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.solledor.solledor");
		Activity splash = TestSupport.start(SplashActivity.class, launch).get();
		Intent[] reached = new Intent[1];
		// Waits for the splash to start its next screen; getNextStartedActivity consumes it, hence
		// the array.
		TestSupport.waitUntil(() -> (reached[0] = shadowOf(splash).getNextStartedActivity()) != null);
		System.out.println("Screen reached: " + reached[0].getComponent().getShortClassName());
		assertEquals(LoginSelectionActivity.class.getName(), reached[0].getComponent().getClassName());
	}
}
