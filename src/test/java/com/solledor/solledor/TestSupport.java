package com.solledor.solledor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.net.Socket;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Runs the app's screens under Robolectric against the stand-in server that the build starts. */
final class TestSupport {

	private TestSupport() {
	}

	/** Idles the main looper until the condition holds, while the app's background tasks talk to the server. */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(50);
		}
	}

	/** Waits for the stand-in server, then starts the given screen as the system would. */
	static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) throws Exception {
		waitUntil(() -> {
			try (Socket s = new Socket("127.0.0.1", 8080)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** The next screen the app started, built and brought to the front. */
	static Activity next(Activity from) throws Exception {
		Intent started = shadowOf(from).getNextStartedActivity();
		if (started == null) {
			return null;
		}
		Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, started).setup().get();
	}
}
