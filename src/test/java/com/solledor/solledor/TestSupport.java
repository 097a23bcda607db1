package com.solledor.solledor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solledor.creacuaqs.PlayerCuaqsSingleton;
import com.solledor.cuaqeaopus.MakeOpusFile;
import com.solledor.login.SolleDorSessionUtils;
import com.solledor.model.CuaQPacket;
import com.solledor.model.UserLoggedSolleDor;
import com.solledor.utils.CuaqsEncoder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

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
		waitUntil(() -> regId.equals(pushIdOnServer(userId)));
		return regId;
	}

	/** The push id the server holds for the user, or "". */
	static String pushIdOnServer(String userId) throws Exception {
		JsonElement held = serverState().getAsJsonObject("pushIds").get(userId);
		return held == null ? "" : held.getAsString();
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

	/** A user signed up on the server with the app's own sign-up body; gives the user's id. */
	static String signUp(String name) throws Exception {
		UserLoggedSolleDor user = new UserLoggedSolleDor();
		user.setUsername(name);
		user.setEmail(name + "@mail.example");
		user.setPwd("password1");
		user.setRep_pwd("password1");
		return call("POST", "https://api.appbackend.example/api/register_solledor", user.converUserRegisterToSolleDorJson());
	}

	/**
	 * A recording as the recorder leaves it (8000 Hz, stereo, 16 bit), silent in its first half and
	 * a 500 Hz tone in its second, made an Ogg Opus file by the app's own write_opus; gives its path.
	 */
	static String opusTone(int seconds) throws Exception {
		int rate = 8000, frames = rate * seconds;
		ByteBuffer wav = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + frames * 4).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 2).putInt(rate).putInt(rate * 4)
				.putShort((short) 4).putShort((short) 16).put("data".getBytes()).putInt(frames * 4);
		for (int i = 0; i < frames; i++) {
			short s = i < frames / 2 ? 0 : (short) Math.round(8000 * Math.sin(2 * Math.PI * 500 * i / rate));
			wav.putShort(s).putShort(s);
		}
		File base = File.createTempFile("tone", "");
		base.deleteOnExit();
		new MakeOpusFile().write_opus(base.getPath(), wav.array(), rate, 12, 2);
		new File(base.getPath() + ".opus").deleteOnExit();
		return base.getPath() + ".opus";
	}

	/** A cuaq of 2 s published by the given user as the app's upload does; gives its id. */
	static String publish(String userId, String user, String title, String effect, String opus) throws Exception {
		String json = new CuaqsEncoder().encodeCuaq(userId, user, title, title, "2000", "0.0", "0.0", "", opus, null, effect);
		return new Gson().fromJson(call("POST", "https://api.app.example/api/cuaq/upload", json), CuaQPacket.class).getId();
	}

	/** The launcher once more, as a returning user opens the app again; gives the main screen. */
	static PagerActivity reopen() throws Exception {
		Activity splash = start(SplashActivity.class, new Intent()).get();
		Activity[] main = new Activity[1];
		waitUntil(() -> (main[0] = next(splash)) != null);
		return (PagerActivity) main[0];
	}

	/** The row of the cuaq on the main screen's "all" tab, once the timeline has loaded and been laid out. */
	static View row(PagerActivity main, String id) throws Exception {
		TabFragment1 tab = main._tabFragment1;
		View[] row = new View[1];
		waitUntil(() -> {
			ListView list = tab._listViewMySolledor;
			for (int i = 0; i < tab._listMyCuaqs.size(); i++) {
				if (tab._listMyCuaqs.get(i).getId().equals(id)) {
					row[0] = list.getChildAt(i - list.getFirstVisiblePosition());
				}
			}
			return row[0] != null;
		});
		return row[0];
	}

	/** A tap on the cuaq's row of the "all" tab opens the player (for the PLAY result), with its header and comments laid out. */
	static ReproduceCuaqActivity openPlayer(PagerActivity main, String id) throws Exception {
		View row = row(main, id);
		ListView list = main._tabFragment1._listViewMySolledor;
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		if (shadowOf(main).getNextStartedActivityForResult().requestCode != main.PLAY) {
			throw new AssertionError("the player was not started for its result");
		}
		ReproduceCuaqActivity player = (ReproduceCuaqActivity) next(main);
		waitUntil(() -> player.lv_comments.getChildCount() == player.lv_comments.getCount());
		return player;
	}

	/** A cuaq with no effect, of one second of tone, published by the given user as the app's upload does. */
	static String publish(String userId, String name, String title) throws Exception {
		return publish(userId, name, title, "sr", tone());
	}

	private static String tone;

	/** One second of tone encoded by the app's Opus library, made once. */
	static String tone() throws Exception {
		if (tone == null) {
			tone = opusTone(1);
		}
		return tone;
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

	/** The arc a chronometer's drawing sweeps now, in degrees (Robolectric's windows draw nothing, so it is drawn here). */
	static float sweep(View chrono) {
		chrono.draw(new Canvas(Bitmap.createBitmap(chrono.getWidth(), chrono.getHeight(), Bitmap.Config.ARGB_8888)));
		return ReflectionHelpers.getField(chrono, "mSweep");
	}

	/**
	 * Completes the load of the file in PlayerCuaqsSingleton's SoundPool, as the pool reports it, once
	 * the app has asked for it (a downloaded file is decoded in the background first); false before.
	 */
	static boolean loaded(String path) throws Exception {
		try {
			soundPool().notifyPathLoaded(path, true);
			return true;
		} catch (IllegalArgumentException notLoadedYet) {
			return false;
		}
	}

	static ShadowSoundPool soundPool() {
		return shadowOf((SoundPool) ReflectionHelpers.getStaticField(PlayerCuaqsSingleton.class, "_soundPool"));
	}
}
