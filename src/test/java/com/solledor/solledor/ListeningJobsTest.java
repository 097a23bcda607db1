/*
 * Robolectric tests of listening: each test signs up users and publishes cuaqs through
 * TestSupport, opens the main screen or the player as a logged-in listener, taps a chronometer or
 * a voice-nick button, and checks what the app handed to the sound pool. The played helper waits
 * until the app has loaded a given WAV path and returns the rate of that path's first playback.
 * The path shows which file was chosen: id plus "effect.wav" for an effect render, id plus ".wav"
 * for a plain decode, and "voiceNick_" plus a user id for a nick. Screens that must tick are first
 * passed through shown. After that, waitFor moves the main looper one frame per poll, and explicit
 * idleFor calls push the clock past a clip's end. The energy helper compares the two halves of a
 * WAV to tell reversed audio from plain audio.
 */
package com.solledor.solledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import com.google.gson.Gson;
import com.solledor.customcontrols.ChronometerCuaqAdapter;
import com.solledor.model.CommentCuaQPacket;
import com.solledor.model.CuaQPacket;
import com.solledor.utils.CuaqsEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Listening jobs: play a cuaq inline, open it in the player, play a comment, play a voice nick. */
@RunWith(RobolectricTestRunner.class)
public class ListeningJobsTest {

	@Test
	public void playCuaqInlineFromTimelineRow() throws Exception {
		String author = TestSupport.newName("voz");
		String authorId = TestSupport.signUp(author);
		// Effect "8" on a two-second tone; the existing check below relies on the decoded WAV
		// holding its tone in the second half.
		String id = TestSupport.publish(authorId, author, "reversed tone", "8", TestSupport.opusTone(2));
		PagerActivity main = TestSupport.loggedIn(TestSupport.newName("oye"));
		View row = TestSupport.row(main, id);
		// The window is made visible after the row is found and before the tap, so the
		// chronometer's frames advance with the looper clock in the checks that follow.
		shown(main);
		ChronometerCuaqAdapter chrono = chrono(row);

		chrono.performClick();
		String sd = main.getPathSD();
		// An effect cuaq is played from its rendered id + "effect.wav", not from the decoded id +
		// ".wav".
		String played = sd + "/" + id + "effect.wav";
		// Rate 1.0: reversing keeps the speed, while effect "1" in the next test plays at 0.5.
		assertEquals(1.0f, played(played), 0f);
		assertEquals(ChronometerCuaqAdapter.StateChronometer.Playing, chrono.get_stateChrono());
		// effect 8 reverses the decoded tone: its second half (the tone) now comes first
		assertTrue(energy(sd + "/" + id + ".wav", false) > 100 * energy(sd + "/" + id + ".wav", true));
		// The played file is the reverse of the decode: its first half carries more than 100 times
		// the second half's sum of squares.
		assertTrue(energy(played, true) > 100 * energy(played, false));
		// The row's play counter shows 1 straight away, while the server's numViews is polled,
		// since it may arrive later.
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_numero_plays)).getText().toString());
		waitFor(() -> TestSupport.call("GET", "https://api.app.example/api/cuaq/cuaqbyid?cuaqId=" + id, null)
				.contains("\"numViews\":1"));

		// Four seconds of looper time run past the end of the two-second tone, so the chronometer
		// returns to StoppedToPlay by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(ChronometerCuaqAdapter.StateChronometer.StoppedToPlay, chrono.get_stateChrono());

		// played again from the cache, and a second tap stops it
		assertTrue(new File(sd, id + ".opus").delete());
		// With the downloaded .opus deleted, this play can only come from the WAV files left in
		// the cache; the check after it shows no new download was written.
		chrono.performClick();
		assertEquals(ChronometerCuaqAdapter.StateChronometer.Playing, chrono.get_stateChrono());
		assertFalse(new File(sd, id + ".opus").exists());
		// A tap on a playing chronometer stops it at once, without waiting for the clip to end.
		chrono.performClick();
		assertEquals(ChronometerCuaqAdapter.StateChronometer.StoppedToPlay, chrono.get_stateChrono());
	}

	@Test
	public void pitchEffectSetsTheRateAndAFileThatCannotBePlayedShowsError() throws Exception {
		String author = TestSupport.newName("voz");
		String authorId = TestSupport.signUp(author);
		// Effect "1" on the same kind of tone; below, it plays at rate 0.5 from its plain .wav.
		String low = TestSupport.publish(authorId, author, "low tone", "1", TestSupport.opusTone(2));
		// A file holding plain text instead of Ogg Opus data is published with effect "sr", so the
		// app cannot decode it.
		File broken = File.createTempFile("broken", ".opus");
		broken.deleteOnExit();
		Files.write(broken.toPath(), "not an Ogg Opus file".getBytes());
		String bad = TestSupport.publish(authorId, author, "broken", "sr", broken.getPath());
		PagerActivity main = TestSupport.loggedIn(TestSupport.newName("oye"));
		ChronometerCuaqAdapter lowChrono = chrono(TestSupport.row(main, low)), badChrono = chrono(TestSupport.row(main, bad));
		shown(main);

		lowChrono.performClick();
		assertEquals(0.5f, played(main.getPathSD() + "/" + low + ".wav"), 0f);
		// Two seconds of tone at half rate last four seconds; the expected total of 5 is written
		// as 2 * 2 + 1.
		assertEquals(2 * 2 + 1, lowChrono.get_totalSeconds());

		// Tapping the broken cuaq first stops the one that is playing, before its own decode
		// fails.
		badChrono.performClick();
		assertEquals(ChronometerCuaqAdapter.StateChronometer.StoppedToPlay, lowChrono.get_stateChrono());
		// Each poll also advances the clock; the toast is matched by the error_notplay text in its
		// textomensajeerror view.
		waitFor(() -> ShadowToast.getLatestToast() != null && toastText(R.id.textomensajeerror).equals(main.getString(R.string.error_notplay)));
		assertEquals(ChronometerCuaqAdapter.StateChronometer.StoppedToPlay, badChrono.get_stateChrono());
	}

	@Test
	public void openCuaqInPlayerPlayItAndBackRefreshesTheList() throws Exception {
		String author = TestSupport.newName("voz");
		String authorId = TestSupport.signUp(author);
		String id = TestSupport.publish(authorId, author, "high tone", "3", TestSupport.opusTone(2));
		String commenter = TestSupport.newName("resp");
		// One voice comment, so the player list holds the cuaq header at child 0 and the comment
		// at child 1.
		comment(TestSupport.signUp(commenter), commenter, id, TestSupport.opusTone(1));
		PagerActivity main = TestSupport.loggedIn(TestSupport.newName("oye"));
		ReproduceCuaqActivity player = TestSupport.openPlayer(main, id);

		View header = player.lv_comments.getChildAt(0);
		assertEquals("high tone", ((TextView) header.findViewById(R.id.tv_titulo_cuaq)).getText().toString());
		assertEquals(author, ((TextView) header.findViewById(R.id.tv_repr_cuaq_username)).getText().toString());
		assertEquals(commenter, ((TextView) player.lv_comments.getChildAt(1).findViewById(R.id.tvTag_comment)).getText().toString());

		ChronometerCuaqAdapter chrono = chrono(header);
		chrono.performClick();
		// Effect "3" is played at rate 1.2 from the plain .wav, with no effect render.
		assertEquals(1.2f, played(player.getPathSD() + "/" + id + ".wav"), 0f);

		// Back finishes the player.
		player.onBackPressed();
		TestSupport.waitUntil(player::isFinishing);
		// receiveResult passes the player's result code and intent to the main screen, whose row
		// then reloads its play count to 1.
		shadowOf(main).receiveResult(player.getIntent(), shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
		TestSupport.waitUntil(() -> ((TextView) TestSupport.row(main, id).findViewById(R.id.tv_numero_plays)).getText().toString().equals("1"));
	}

	@Test
	public void playVoiceCommentAfterTheCuaqWithoutItsEffect() throws Exception {
		String author = TestSupport.newName("voz");
		String authorId = TestSupport.signUp(author);
		String id = TestSupport.publish(authorId, author, "echo", "5", TestSupport.opusTone(2));
		String commenter = TestSupport.newName("resp");
		String commentId = comment(TestSupport.signUp(commenter), commenter, id, TestSupport.opusTone(1));
		ReproduceCuaqActivity player = TestSupport.openPlayer(TestSupport.loggedIn(TestSupport.newName("oye")), id);

		ChronometerCuaqAdapter header = chrono(player.lv_comments.getChildAt(0));
		header.performClick();
		// The header plays its effect render first, so the comment below has something to
		// interrupt.
		played(player.getPathSD() + "/" + id + "effect.wav");

		ChronometerCuaqAdapter comment = (ChronometerCuaqAdapter) player.lv_comments.getChildAt(1).findViewById(R.id.chronometerCuaqAdapter_comment_list);
		// The comment's chronometer has its own id, chronometerCuaqAdapter_comment_list, not the
		// one the chrono helper looks for.
		comment.performClick();
		// Starting the comment stops the header.
		assertEquals(ChronometerCuaqAdapter.StateChronometer.StoppedToPlay, header.get_stateChrono());
		String played = player.getPathSD() + "/" + commentId + ".wav";
		assertEquals(1.0f, played(played), 0f);
		assertEquals(ChronometerCuaqAdapter.StateChronometer.Playing, comment.get_stateChrono());
		// No effect file is made for the comment, and its energy lies in the second half like the
		// plain decoded tone.
		assertFalse(new File(player.getPathSD(), commentId + "effect.wav").exists());
		assertTrue(energy(played, false) > 100 * energy(played, true));
	}

	@Test
	public void playOwnVoiceNickOnProfileTabAndAnothersOnTheirProfile() throws Exception {
		String author = TestSupport.newName("voz");
		String authorId = TestSupport.signUp(author);
		// A one-second voice nick for the author, from the "1000" milliseconds argument.
		voiceNick(authorId, "1000");
		String id = TestSupport.publish(authorId, author, "low tone", "1", TestSupport.opusTone(2));
		String me = TestSupport.newName("oye");
		String myId = TestSupport.loggedIn(me).getIdUserLogged();
		voiceNick(myId, "1000");
		PagerActivity main = TestSupport.reopen();

		// after a cuaq played at half speed, the own nick plays at its own speed
		ChronometerCuaqAdapter chrono = chrono(TestSupport.row(main, id));
		chrono.performClick();
		assertEquals(0.5f, played(main.getPathSD() + "/" + id + ".wav"), 0f);
		// Page 3 of the pager is the profile tab, which holds the own nick's play button.
		main.viewPager.setCurrentItem(3);
		touch(main.findViewById(R.id.bt_img_play_main_profile));
		// The nick plays at 1.0 even though the last sound played at 0.5, so the rate is not
		// carried over.
		assertEquals(1.0f, played(main.getPathSD() + "/voiceNick_" + myId + ".wav"), 0f);

		main.viewPager.setCurrentItem(0);
		ReproduceCuaqActivity player = TestSupport.openPlayer(main, id);
		// Tapping the author's name in the header opens PerfilActivity; the one-slot array lets
		// the lambda keep the started activity.
		player.lv_comments.getChildAt(0).findViewById(R.id.tv_repr_cuaq_username).performClick();
		Activity[] profile = new Activity[1];
		TestSupport.waitUntil(() -> (profile[0] = TestSupport.next(player)) != null);
		assertEquals(PerfilActivity.class, profile[0].getClass());
		touch(profile[0].findViewById(R.id.bt_img_play_main_profile));
		// The other user's nick file sits under the same SD path as the main screen's files.
		assertEquals(1.0f, played(main.getPathSD() + "/voiceNick_" + authorId + ".wav"), 0f);
	}

	@Test
	public void arcsCloseWhenASevenSecondCuaqAndVoiceNickEnd() throws Exception {
		String author = TestSupport.newName("voz");
		// The cuaq is encoded by hand with a length of "7000", matching the seven seconds of
		// looper time run below.
		String json = new CuaqsEncoder().encodeCuaq(TestSupport.signUp(author), author, "seven", "seven", "7000", "0.0", "0.0", "",
				TestSupport.opusTone(1), null, "sr");
		// Uploaded straight to the server; the id is read back from the returned CuaQPacket.
		String id = new Gson().fromJson(TestSupport.call("POST", "https://api.app.example/api/cuaq/upload", json), CuaQPacket.class).getId();
		String myId = TestSupport.loggedIn(TestSupport.newName("oye")).getIdUserLogged();
		voiceNick(myId, "7000");
		PagerActivity main = TestSupport.reopen();
		ChronometerCuaqAdapter chrono = chrono(TestSupport.row(main, id));
		shown(main);

		chrono.performClick();
		played(main.getPathSD() + "/" + id + ".wav");
		// After seven seconds the chronometer has stopped and its arc sweep is a full 360 degrees.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(ChronometerCuaqAdapter.StateChronometer.StoppedToPlay, chrono.get_stateChrono());
		assertEquals(360f, TestSupport.sweep(chrono), 0f);

		main.viewPager.setCurrentItem(3);
		View nick = main.findViewById(R.id.bt_img_play_main_profile);
		touch(nick);
		played(main.getPathSD() + "/voiceNick_" + myId + ".wav");
		// The nick button's arc also reaches 360 after seven seconds of its "7000" nick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(360f, TestSupport.sweep(nick), 0f);
	}

	@Test
	public void aCuaqDownloadCutShortByTheNickLeavesCachedCuaqsPlayable() throws Exception {
		String author = TestSupport.newName("voz");
		String authorId = TestSupport.signUp(author);
		// The first cuaq is played through, so its files are cached before the second download
		// starts.
		String cached = TestSupport.publish(authorId, author, "heard before", "sr", TestSupport.opusTone(1));
		String cut = TestSupport.publish(authorId, author, "cut short", "sr", TestSupport.opusTone(1));
		String myId = TestSupport.loggedIn(TestSupport.newName("oye")).getIdUserLogged();
		voiceNick(myId, "1000");
		PagerActivity main = TestSupport.reopen();
		ChronometerCuaqAdapter first = chrono(TestSupport.row(main, cached)), second = chrono(TestSupport.row(main, cut));
		first.performClick();
		played(main.getPathSD() + "/" + cached + ".wav");

		// the second cuaq's download is still running when the own nick's replaces it
		second.performClick();
		// The tab switch and the nick tap happen while the second cuaq is still loading.
		main.viewPager.setCurrentItem(3);
		touch(main.findViewById(R.id.bt_img_play_main_profile));
		played(main.getPathSD() + "/voiceNick_" + myId + ".wav");

		main.viewPager.setCurrentItem(0);
		// The cached first cuaq still plays after the interrupted download.
		first.performClick();
		assertEquals(ChronometerCuaqAdapter.StateChronometer.Playing, first.get_stateChrono());
	}

	private static void touch(View v) {
		// Sends an ACTION_DOWN and then an ACTION_UP at (0, 0) with zero times, a minimal tap that
		// runs the view's own touch handling.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static ChronometerCuaqAdapter chrono(View row) {
		// Timeline rows and the player header share the chronometerCuaqAdapter_1 id.
		return (ChronometerCuaqAdapter) row.findViewById(R.id.chronometerCuaqAdapter_1);
	}

	private static String toastText(int id) {
		// Non-breaking spaces are removed before the text is compared.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(id)).getText().toString().replace("\u00a0", "");
	}

	/**
	 * The window manager's part once a screen is up: its window turns visible, so its chronometers
	 * tick. Frames then follow the clock, as a playing chronometer asks for one after another.
	 */
	private static <T extends Activity> T shown(T screen) {
		// While the choreographer is paused, frames run only as the looper clock advances, so
		// idleFor decides how far a chronometer moves.
		ShadowChoreographer.setPaused(true);
		// dispatchAppVisibility is a hidden framework method, so it is called by reflection on the
		// decor view's ViewRootImpl.
		ReflectionHelpers.callInstanceMethod(screen.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
				ClassParameter.from(boolean.class, true));
		// Idling runs the work posted by the visibility change.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** TestSupport.waitUntil on a shown screen: the clock runs on, frame by frame, while waiting. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		TestSupport.waitUntil(() -> {
			// A condition that waits on a playing chronometer therefore moves it one frame per
			// check.
			shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
			return condition.call();
		});
	}

	/** Waits until the app has loaded the file and gives the rate it was then played at. */
	private static float played(String path) throws Exception {
		waitFor(() -> TestSupport.loaded(path));
		// Only the first playback of the path is read, so a later replay of the same file at
		// another rate is not seen here.
		return TestSupport.soundPool().getPathPlaybacks(path).get(0).rate;
	}

	/** Answers the cuaq as the app's comment upload does; gives the comment's id. */
	private static String comment(String userId, String user, String idCuaq, String opus) throws Exception {
		// The comment has "1000" as its length; its id comes from the CommentCuaQPacket the server
		// returns.
		String json = new CuaqsEncoder().encodeCommentCuaq(userId, user, idCuaq, "1000", opus, null);
		return new Gson().fromJson(TestSupport.call("POST", "https://api.app.example/api/cuaq/comment", json), CommentCuaQPacket.class).getId();
	}

	/** Sets the user's voice nick as the app's upload does. */
	private static void voiceNick(String userId, String millis) throws Exception {
		// The millis string becomes the nick's length, as in the "7000" case above.
		TestSupport.call("PUT", "https://api.app.example/api/settings/voiceNick", new CuaqsEncoder().encodeVoiceNick(millis, userId, TestSupport.opusTone(1)));
	}

	/** Sum of squares of the samples in the first or second half of a 16-bit WAV. */
	private static double energy(String wav, boolean firstHalf) throws Exception {
		// WAV samples are little-endian.
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(new File(wav).toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// Skips a 44-byte header; n counts 16-bit samples, so a trailing odd byte is dropped. For
		// example, 44 + 32000 bytes gives n = 16000.
		int n = (b.capacity() - 44) / 2;
		double e = 0;
		// First half is 0 to n/2 - 1, second n/2 to n - 1; with n = 5 the halves are samples 0..1
		// and 2..4, so the middle sample goes to the second half.
		for (int i = firstHalf ? 0 : n / 2; i < (firstHalf ? n / 2 : n); i++) {
			double x = b.getShort(44 + 2 * i);
			e += x * x;
		}
		return e;
	}
}
