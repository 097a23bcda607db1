/*
 * Runs the recording and publishing screens against a fake microphone that feeds a 500 Hz stereo
 * tone into ShadowAudioRecord. The tests tap the app's custom chronometer to record and preview,
 * check the WAV and effect files in the cache, and check the playbacks recorded by the shadow
 * SoundPool. They also compare the uploads the server holds against the app's own my_cuaq.opus.
 * Results from finished screens are fed back by hand with receiveResult, since Robolectric does
 * not pass them between activities. The helpers at the end record one second, try a send with no
 * connection, and turn WAV bytes or toasts into values the tests compare.
 */
package com.solledor.solledor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solledor.cuaqeaopus.MakeOpusFile;
import com.solledor.customcontrols.ChronometerCuaqs;
import com.solledor.customcontrols.Cuaq_item_comment_adapter;
import com.solledor.customcontrols.HorizontalListViewAdapter;
import com.solledor.login.TwitterSessionUtils;
import com.solledor.model.CommentCuaQPacket;
import com.solledor.model.CuaQPacket;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** Creating jobs: record and preview a cuaq, publish it, comment by voice, record a voice nick. */
@RunWith(RobolectricTestRunner.class)
public class CreatingJobsTest {

	/**
	 * The same tone as the encoder test, so toneShare can measure recordings and decoded uploads
	 * alike.
	 */
	private static final int RATE = 8000;
	private static final double TONE = 500;

	@After
	public void quietMicrophone() {
		// The audio source is set statically on ShadowAudioRecord, so it is cleared to keep one
		// test's tone out of the next.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void recordStopsAtItsLimitThenPreviewsAnEffectAndStartsOver() throws Exception {
		PagerActivity main = TestSupport.loggedIn(TestSupport.newName("rec"));
		shadowOf(main).clickMenuItem(R.id.record_cuaq);
		GrabaCuaqActivity rec = (GrabaCuaqActivity) TestSupport.next(main);
		ChronometerCuaqs chrono = (ChronometerCuaqs) rec.findViewById(R.id.chronometerRecCuaqs1);
		File wav = new File(rec.getCacheDir(), "my_cuaq.wav");

		microphone(RATE);
		tap(chrono);
		// 44 header bytes plus 8000 frames of 4 bytes: one second of the tone is on disk.
		TestSupport.waitUntil(() -> wav.length() >= 44 + RATE * 4);
		// 13 s pass; Robolectric keeps the windows hidden, so the chronometer's tick is given by hand
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
		// After 13 s of looper time, this tick makes the screen stop at its limit and show the
		// share button.
		chrono.getOnChronometerTickListener().onChronometerTick(chrono);
		TestSupport.waitUntil(() -> rec.findViewById(R.id.bt_go_to_shareCuaq).getVisibility() == View.VISIBLE);
		assertTrue(toneShare(Files.readAllBytes(wav.toPath())) > 0.9);

		// Echo (6000 frames = 0.75 s) on the effects list, then a tap previews it
		HorizontalListViewAdapter voices = (HorizontalListViewAdapter) rec.findViewById(R.id.horizontalListView_voice);
		assertEquals(View.VISIBLE, voices.getVisibility());
		// Runs pending layout so that the effects list has children to click.
		shadowOf(Looper.getMainLooper()).idle();
		voices.getChildAt(5).performClick();
		tap(chrono);
		File effect = new File(rec.getCacheDir(), "my_cuaqeffect.wav");
		assertTrue(played(effect, 1.0f));
		short[] in = samples(Files.readAllBytes(wav.toPath())), out = samples(Files.readAllBytes(effect.toPath()));
		// Index 2·7000+1 is the right channel of frame 7000, and subtracting 2·6000 reaches the
		// same channel 6000 frames earlier, frame 1000. The echoed sample must equal the input
		// plus half that earlier output, within 1 for rounding.
		int i = 2 * 7000 + 1;
		assertEquals(in[i] + 0.5 * out[i - 2 * 6000], out[i], 1);
		// A second tap stops the preview.
		tap(chrono);

		// Slow voice: the plain recording at half speed
		voices.getChildAt(1).performClick();
		tap(chrono);
		// The slow voice plays the plain recording at rate 0.5 instead of writing a new file.
		assertTrue(played(wav, 0.5f));
		tap(chrono);

		// Deleting returns the chronometer to recorder mode, restores the instruction text and
		// hides the share button.
		rec.DeleteCuaqClick(rec.findViewById(R.id.bt_deleteCuaq));
		assertEquals(ChronometerCuaqs.TypeOfChronometer.Recorder, chrono.get_typeChrono());
		assertEquals(rec.getString(R.string.rec_instruction), ((TextView) rec.findViewById(R.id.tv_info_rec_cuaqs)).getText().toString());
		assertEquals(View.GONE, rec.findViewById(R.id.bt_go_to_shareCuaq).getVisibility());
	}

	@Test
	public void publishNeedsATagThenUploadsTheAppsOpusTweetsAndOpensThePlayer() throws Exception {
		PagerActivity main = TestSupport.loggedIn(TestSupport.newName("pub"));
		// A numeric id that changes from run to run, used for the Twitter account's details.
		String twitterId = Long.toString(System.nanoTime() % 1000000000000L);
		SharedPreferences prefs = main.getSharedPreferences("SolleDorPrefs", 0);
		new TwitterSessionUtils(prefs).saveTwitterCredentials(prefs, twitterId + "-tok", "secret");
		new TwitterSessionUtils(prefs).saveTwitterAcountDetails(prefs, "tw" + twitterId, twitterId);
		shadowOf(main).clickMenuItem(R.id.record_cuaq);
		GrabaCuaqActivity rec = (GrabaCuaqActivity) TestSupport.next(main);
		record(rec);
		shadowOf(Looper.getMainLooper()).idle();
		((HorizontalListViewAdapter) rec.findViewById(R.id.horizontalListView_voice)).getChildAt(3).performClick();

		LocationManager locations = (LocationManager) rec.getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled before the send screen opens, and the fix simulated
		// below reaches it once the looper idles.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		rec.NextPageClick(rec.findViewById(R.id.bt_go_to_shareCuaq));
		EnviaCuaqActivity send = (EnviaCuaqActivity) TestSupport.next(rec);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(40.4168);
		here.setLongitude(-3.7038);
		shadowOf(locations).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
		tap(send.findViewById(R.id.switchShareCuaq2));

		EditText tag = (EditText) send.findViewById(R.id.eT_TagCuaq);
		tag.performClick();
		// With an empty tag the publish is refused with a toast and no dialog opens.
		send.publishCuaqClick(send.findViewById(R.id.buttonPublishCuaq));
		assertTrue(toast().contains(send.getString(R.string.title_message)));
		assertNull(ShadowDialog.getLatestDialog());

		tag.setText("sunny beach");
		((EditText) send.findViewById(R.id.eT_Location_Tag)).setText("Madrid");
		send.publishCuaqClick(send.findViewById(R.id.buttonPublishCuaq));
		// The dialog appears once the upload has finished.
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);

		String uid = prefs.getString("SOLLEDOR_USERID", null);
		// Gson maps JSON numbers to Double, so the string comparisons below also show that the
		// server sends these fields as strings.
		Map<?, ?> cuaq = (Map<?, ?>) ((List<?>) json(TestSupport.call("GET",
				"http://api.app.example:8080/api/cuaqs/nCuaqsofUser/" + uid + "/gt/10/none", null)).get("cuaqsList")).get(0);
		assertEquals("sunny beach", cuaq.get("title"));
		assertEquals("3", cuaq.get("sr"));
		assertEquals("Madrid", cuaq.get("userLoc"));
		assertEquals("40.4168", cuaq.get("latitude"));
		assertEquals("-3.7038", cuaq.get("longitude"));
		byte[] served = download((String) cuaq.get("url"));
		// The server must hold exactly the app's cached my_cuaq.opus, and the app's own decoder
		// must still find the tone in it.
		assertArrayEquals(Files.readAllBytes(new File(send.getCacheDir(), "my_cuaq.opus").toPath()), served);
		assertTrue(toneShare(decoded(served)) > 0.9);

		// The tweet links the cuaq through its url_corta value, and the wait lasts until the
		// user's timeline contains it.
		String tweet = "Listen to my cuaq: http://short.example/c/" + cuaq.get("url_corta");
		TestSupport.waitUntil(() -> TestSupport.call("GET", "https://api.twitter.com/1.1/statuses/user_timeline.json?user_id=" + twitterId, null)
				.contains(tweet));

		// Cancelling the dialog finishes the send screen. Its result is then handed back to the
		// recorder, which opens the player for the new cuaq and finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.customButtonCancel).performClick();
		assertTrue(send.isFinishing());
		shadowOf(rec).receiveResult(shadowOf(rec).getNextStartedActivityForResult().intent, shadowOf(send).getResultCode(),
				shadowOf(send).getResultIntent());
		Activity player = TestSupport.next(rec);
		assertTrue(player instanceof ReproduceCuaqActivity);
		assertEquals(cuaq.get("_id"), player.getIntent().getStringExtra("idCuaq"));
		assertTrue(rec.isFinishing());
	}

	@Test
	public void voiceCommentComesFirstInThePlayersListAndItsCountGoesUp() throws Exception {
		String author = TestSupport.newName("author");
		// The author and the cuaq are made directly through the API, so the commented cuaq belongs
		// to someone else.
		String authorId = TestSupport.call("POST", "https://api.appbackend.example/api/register_solledor",
				"{\"user\":{\"username\":\"" + author + "\",\"password\":\"password1\"}}");
		String cuaqId = (String) json(TestSupport.call("POST", "https://api.sample-app.example/api/cuaq/upload",
				"{\"cuaq\":{\"userId\":\"" + authorId + "\",\"title\":\"hello\",\"duracion\":\"2000\",\"time\":\""
						+ System.currentTimeMillis() + "\",\"sr\":\"sr\",\"content\":\"AAAA\"}}")).get("id");
		PagerActivity main = TestSupport.loggedIn(TestSupport.newName("com"));
		ListView timeline = (ListView) main.findViewById(R.id.listView_my_cuaqs);
		TestSupport.waitUntil(() -> timeline.getAdapter() != null && timeline.getAdapter().getCount() > 0);
		int row = 0;
		// Walks the timeline rows until it finds the cuaq uploaded above.
		while (!cuaqId.equals(((CuaQPacket) timeline.getAdapter().getItem(row)).getId())) {
			row++;
		}
		shadowOf(timeline).performItemClick(row);
		ReproduceCuaqActivity player = (ReproduceCuaqActivity) TestSupport.next(main);

		ListView comments = (ListView) player.findViewById(R.id.listView_comments);
		// Row 0's comment menu, then the dialog option tagged "1", opens the recorder for a voice
		// comment.
		player.onClickComment(comments.getAdapter().getView(0, null, comments).findViewById(R.id.tv_repr_cuaq_menu_2));
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("1").performClick();
		GrabaCuaqActivity rec = (GrabaCuaqActivity) TestSupport.next(player);
		record(rec);
		// A failed offline send comes first, so the send after it must still work.
		sendOffline(rec);
		rec.NextPageClick(rec.findViewById(R.id.bt_go_to_shareCuaq));
		TestSupport.waitUntil(rec::isFinishing);
		assertTrue(toast().contains(rec.getString(R.string.upload_comment_success)));

		Map<?, ?> stored = (Map<?, ?>) ((List<?>) json(TestSupport.call("GET",
				"http://api.app.example/api/cuaq/cuaqbyid?cuaqId=" + cuaqId, null)).get("commentsCuaqs")).get(0);
		// The stored comment's audio must match the app's cached Opus byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(rec.getCacheDir(), "my_cuaq.opus").toPath()), download((String) stored.get("url")));
		shadowOf(player).receiveResult(shadowOf(player).getNextStartedActivityForResult().intent, shadowOf(rec).getResultCode(),
				shadowOf(rec).getResultIntent());
		List<CommentCuaQPacket> list = ((Cuaq_item_comment_adapter) comments.getAdapter()).get_dataList();
		// Position 0 is the row whose menu opened the comment; the new comment follows it at
		// position 1, and the header count reads (1).
		assertEquals(2, list.size());
		assertEquals(stored.get("id"), list.get(1).getId());
		assertEquals(player.getString(R.string.comments) + " (1)",
				((TextView) player.findViewById(R.id.tv_text_comments_header)).getText().toString());
	}

	@Test
	public void voiceNickIsStoredAndThenPlaysFromTheProfile() throws Exception {
		PagerActivity main = TestSupport.loggedIn(TestSupport.newName("nick"));
		// Page 3 is the profile, whose list button and the dialog option tagged "1" open the
		// recorder for a voice nick.
		main.viewPager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.bt_img_lists_main_profile).performClick();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("1").performClick();
		GrabaCuaqActivity rec = (GrabaCuaqActivity) TestSupport.next(main);
		record(rec);
		sendOffline(rec);
		rec.NextPageClick(rec.findViewById(R.id.bt_go_to_shareCuaq));
		TestSupport.waitUntil(rec::isFinishing);
		assertTrue(toast().contains(rec.getString(R.string.upload_voicenick_success)));

		SharedPreferences prefs = main.getSharedPreferences("SolleDorPrefs", 0);
		// The nick's URL is kept in the preferences and must match the voiceNick the server
		// reports for the user.
		String uid = prefs.getString("SOLLEDOR_USERID", null), url = prefs.getString("SOLLEDOR_VOICENICK", "");
		assertEquals(url, json(TestSupport.call("GET", "http://api.app.example/api/getUserInfo?idUser=" + uid, null)).get("voiceNick"));
		assertArrayEquals(Files.readAllBytes(new File(rec.getCacheDir(), "my_cuaq.opus").toPath()), download(url));

		// Back on the profile, whose chronometer now plays the nick
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(rec).getResultCode(), null);
		// A pause and resume make the profile reload with the new nick before its play button is
		// tapped.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		shadowOf(Looper.getMainLooper()).idle();
		tap(main.findViewById(R.id.bt_img_play_main_profile));
		// Playing the nick writes it into the cache as voiceNick_<id>.wav, and the shadow
		// SoundPool must have played that file at normal rate.
		File nick = new File(main.getCacheDir(), "voiceNick_" + uid + ".wav");
		assertTrue(played(nick, 1.0f));
		assertTrue(toneShare(Files.readAllBytes(nick.toPath())) > 0.9);
	}

	@Test
	public void previewArcClosesWhenASlowedRecordingEnds() throws Exception {
		PagerActivity main = TestSupport.loggedIn(TestSupport.newName("rec"));
		shadowOf(main).clickMenuItem(R.id.record_cuaq);
		GrabaCuaqActivity rec = (GrabaCuaqActivity) TestSupport.next(main);
		ChronometerCuaqs chrono = (ChronometerCuaqs) rec.findViewById(R.id.chronometerRecCuaqs1);
		// the screen times a recording by the wall clock: some 3 s, twice as long slowed, plus one, is 7 or 8 s
		microphone(RATE);
		tap(chrono);
		// A real sleep, since the recording time comes from the wall clock and not from the
		// looper.
		Thread.sleep(3000);
		tap(chrono);
		((HorizontalListViewAdapter) rec.findViewById(R.id.horizontalListView_voice)).getChildAt(1).performClick();
		tap(chrono);
		// the preview plays to its end, a tick given by hand each second
		for (int s = 0; s < chrono.get_totalSeconds(); s++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			chrono.getOnChronometerTickListener().onChronometerTick(chrono);
		}
		assertEquals(View.VISIBLE, rec.findViewById(R.id.bt_go_to_shareCuaq).getVisibility());
		// The preview arc must be swept to a full 360 degrees when playback ends.
		assertEquals(360f, TestSupport.sweep(chrono), 0f);
	}

	/** Records about one second of the tone: a tap starts the recorder, a second tap stops it. */
	private static void record(GrabaCuaqActivity rec) throws Exception {
		File wav = new File(rec.getCacheDir(), "my_cuaq.wav");
		ChronometerCuaqs chrono = (ChronometerCuaqs) rec.findViewById(R.id.chronometerRecCuaqs1);
		microphone(RATE);
		tap(chrono);
		// Waits until one second of audio is on disk, then lets one second of looper time pass
		// before the stopping tap.
		TestSupport.waitUntil(() -> wav.length() >= 44 + RATE * 4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		tap(chrono);
	}

	/** A send tap with no data connection: an error, no progress bar left running, and the next tap may send. */
	private static void sendOffline(GrabaCuaqActivity rec) {
		ConnectivityManager net = (ConnectivityManager) rec.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept and restored afterwards, so later sends can go through.
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		rec.NextPageClick(rec.findViewById(R.id.bt_go_to_shareCuaq));
		assertTrue(toast().contains(rec.getString(R.string.error_dataconnection)));
		// The failed send must not leave the progress bar showing.
		assertEquals(View.GONE, rec.findViewById(R.id.myProgress).getVisibility());
		shadowOf(net).setActiveNetworkInfo(online);
	}

	private static Map<?, ?> json(String body) {
		// Parses into raw maps and lists, and callers cast the parts they read.
		return new Gson().fromJson(body, Map.class);
	}

	private static byte[] download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The WAV that the app's own decoder makes of an Opus file. */
	private static byte[] decoded(byte[] opus) throws Exception {
		// createTempFile makes the base file, and the Opus and WAV files sit beside it under the
		// same path with their extensions.
		File base = File.createTempFile("served", "");
		Files.write(new File(base.getPath() + ".opus").toPath(), opus);
		new MakeOpusFile().opus2wav(base.getPath());
		return Files.readAllBytes(new File(base.getPath() + ".wav").toPath());
	}

	/** Feeds the microphone a 500 Hz tone, the given number of stereo frames, then silence. */
	private static void microphone(int frames) {
		// The counter lives in an array so the anonymous source can advance it across reads.
		int[] fed = { 0 };
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				int n = 0;
				// Only whole 4-byte frames are written: for size 10 that is two frames, 8 bytes.
				// Both channels get the same sample, low byte first.
				for (; n + 4 <= size && fed[0] < frames; n += 4, fed[0]++) {
					short s = (short) Math.round(8000 * Math.sin(2 * Math.PI * TONE * fed[0] / RATE));
					data[offset + n] = data[offset + n + 2] = (byte) s;
					data[offset + n + 1] = data[offset + n + 3] = (byte) (s >> 8);
				}
				// Once the tone is used up, each read returns 0 after 5 ms, so a reading loop does
				// not spin. An interrupt is restored rather than swallowed.
				if (n == 0) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				return n;
			}
		});
	}

	/** A finger lifted on the view, which is what the app's chronometers and switches act on. */
	private static void tap(View v) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10000, 10, 0));
		// Idling the main looper runs the work the touch posted before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the app has loaded the file, then tells whether it was played at that rate. */
	private static boolean played(File file, float rate) throws Exception {
		TestSupport.waitUntil(() -> TestSupport.loaded(file.getPath()));
		ShadowSoundPool pool = TestSupport.soundPool();
		shadowOf(Looper.getMainLooper()).idle();
		return pool.wasPathPlayed(file.getPath())
				&& pool.getPathPlaybacks(file.getPath()).get(pool.getPathPlaybacks(file.getPath()).size() - 1).rate == rate;
	}

	private static short[] samples(byte[] wav) {
		// Skips the 44-byte header; every 16-bit sample becomes one entry, interleaved left then
		// right.
		short[] s = new short[(wav.length - 44) / 2];
		ByteBuffer.wrap(wav, 44, wav.length - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
		return s;
	}

	/** Share of the left channel's energy at the tone's frequency, in a stereo 16-bit WAV. */
	private static double toneShare(byte[] wav) {
		short[] s = samples(wav);
		double cos = 0, sin = 0, energy = 0;
		// Even indexes are the left channel, one per stereo frame.
		int frames = s.length / 2;
		for (int i = 0; i < frames; i++) {
			double x = s[2 * i];
			cos += x * Math.cos(2 * Math.PI * TONE * i / RATE);
			sin += x * Math.sin(2 * Math.PI * TONE * i / RATE);
			energy += x * x;
		}
		// The same measure as in the encoder test: 1 for a pure 500 Hz tone, and 0 for a silent
		// file instead of a division by zero.
		return energy == 0 ? 0 : 2 * (cos * cos + sin * sin) / frames / energy;
	}

	/** The text of the latest toast, whose custom view spaces its letters. */
	private static String toast() {
		StringBuilder b = new StringBuilder();
		texts(ShadowToast.getLatestToast().getView(), b);
		// The letters are spaced with no-break spaces, which are removed before the text is
		// compared.
		return b.toString().replace("\u00a0", "");
	}

	private static void texts(View v, StringBuilder b) {
		// Collects the text of every TextView in the tree, EditTexts included, each followed by a
		// space.
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append(' ');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}
}
