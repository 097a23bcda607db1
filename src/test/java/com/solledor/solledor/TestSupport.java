package com.solledor.solledor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.solledor.cuaqeaopus.MakeOpusFile;
import com.solledor.login.SolleDorSessionUtils;
import com.solledor.model.CuaQPacket;
import com.solledor.model.UserLoggedSolleDor;
import com.solledor.utils.CuaqsEncoder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

	/** A new user name, unique on the server that all tests share. */
	static String newName(String prefix) {
		return prefix + Long.toString(System.nanoTime(), 36);
	}

	/** Sends a request as the app's tasks do and gives back the body. */
	static String call(String method, String url, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (json != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(json.getBytes("UTF-8"));
			}
		}
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/**
	 * A returning user: signed up earlier (the app's own sign-up body), credentials stored as the
	 * login stores them; the launcher's auto-login then opens the main screen, which is returned.
	 */
	static PagerActivity loggedIn(String name) throws Exception {
		UserLoggedSolleDor user = new UserLoggedSolleDor();
		user.setUsername(name);
		user.setEmail(name + "@mail.example");
		user.setPwd("password1");
		user.setRep_pwd("password1");
		String id = call("POST", "https://api.appbackend.example/api/register_solledor", user.converUserRegisterToSolleDorJson());
		SolleDorSessionUtils session = new SolleDorSessionUtils(RuntimeEnvironment.getApplication()
				.getSharedPreferences("SolleDorPrefs", 0));
		session.saveSolleDorCredentials(name, "password1", name + "@mail.example");
		session.saveSolledorUserId(id);
		Activity splash = start(SplashActivity.class, new Intent()).get();
		Intent[] main = new Intent[1];
		waitUntil(() -> (main[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(PagerActivity.class, main[0]).setup().get();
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

	/** Another user, signed up with the app's own sign-up body; gives the id. */
	static String signUp(String name) throws Exception {
		UserLoggedSolleDor user = new UserLoggedSolleDor();
		user.setUsername(name);
		user.setEmail(name + "@mail.example");
		user.setPwd("password1");
		user.setRep_pwd("password1");
		return call("POST", "https://api.appbackend.example/api/register_solledor", user.converUserRegisterToSolleDorJson());
	}

	/** A user publishes as the app's upload does (the app's own body, one second of tone in Opus); gives the cuaq id. */
	static String publish(String userId, String name, String title) throws Exception {
		String json = new CuaqsEncoder().encodeCuaq(userId, name, title, title, "1000", "0", "0", "", tone(), "", "sr");
		return new Gson().fromJson(call("POST", "https://api.app.example/api/cuaq/upload", json), CuaQPacket.class).getId();
	}

	/** One second of a 440 Hz tone, recorded-style (8000 Hz, stereo) and encoded by the app's Opus library. */
	static String tone() {
		File base = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tone");
		if (!new File(base + ".opus").exists()) {
			ByteBuffer pcm = ByteBuffer.allocate(8000 * 4).order(ByteOrder.LITTLE_ENDIAN);
			for (int i = 0; i < 8000; i++) {
				short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
				pcm.putShort(s).putShort(s);
			}
			new MakeOpusFile().write_opus(base.getPath(), pcm.array(), 8000, 12, 2);
		}
		return base + ".opus";
	}

	/** A finger drag over a list: up (dy < 0) at its bottom asks for the older page, down at its top for the newer one. */
	static void drag(View list, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 5f, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** The user comes back to a screen that another one covered: the system stops it and restarts it. */
	static void backTo(Activity screen) {
		Instrumentation system = InstrumentationRegistry.getInstrumentation();
		system.callActivityOnPause(screen);
		system.callActivityOnStop(screen);
		system.callActivityOnRestart(screen);
		system.callActivityOnStart(screen);
		system.callActivityOnResume(screen);
	}
}
