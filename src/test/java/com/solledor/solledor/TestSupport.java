package com.solledor.solledor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.Callable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solledor.login.SolleDorSessionUtils;
import com.solledor.model.UserLoggedSolleDor;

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

	/** What the stand-in server keeps and no app call reads back: "resets" asked and "pushIds" by user id. */
	static JsonObject serverState() throws Exception {
		return JsonParser.parseString(call("GET", "http://127.0.0.1:8080/stand-in/state", null)).getAsJsonObject();
	}

	/**
	 * GCM answers the launcher's registration: the app's GCMIntentService gets the id and tells the
	 * server for the logged user. Returns the id once the server holds it.
	 */
	static String pushRegistered(String userId) throws Exception {
		Intent registration;
		do {
			registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!registration.hasExtra("registration_id"));
		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
		String regId = registration.getStringExtra("registration_id");
		waitUntil(() -> {
			JsonElement held = serverState().getAsJsonObject("pushIds").get(userId);
			return held != null && held.getAsString().equals(regId);
		});
		return regId;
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
