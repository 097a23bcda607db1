/*
 * Robolectric tests that run the profile screens of the app against its server, through the
 * helpers in TestSupport. Each test sets up server state with direct HTTP calls (uploads, likes,
 * follows, settings), starts the app again through SplashActivity into PagerActivity, and then
 * checks views and server state. The static queue `held` is the one piece of shared state. A
 * caller sets it before `restart` or before starting a screen, and `tapFollowAsSoonAsShown` uses
 * it up and resets it to null. Between those two calls, AsyncTasks wait in the queue instead of
 * running.
 */
package com.solledor.solledor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solledor.model.Friend;
import com.solledor.profile.DownloaderInfoUserTask;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Profile jobs: own profile, another user's profile, change the photo, edit the description. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {

	/**
	 * Base URL for the direct server calls that set up and check state.
	 */
	private static final String API = "http://api.app.example/api/";

	/** While not null, the app's background tasks wait here instead of running, as on a slow network. */
	private static LinkedBlockingQueue<Runnable> held;

	@Test
	public void ownProfileShowsInfoPhotoNickAndFourListsRegistersPushAndShowsTheTutorialOnce() throws Exception {
		PagerActivity first = TestSupport.loggedIn(TestSupport.newName("me"));
		SharedPreferences prefs = first.getSharedPreferences("SolleDorPrefs", 0);
		String me = prefs.getString("SOLLEDOR_USERID", null);
		// GCM hands the device's registration to the app's service; then the server is told to forget
		// it (as logout does), so that only the profile can register it again
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
		// The service stores the registration id in the prefs, and a second wait checks that the
		// server has received the same id.
		TestSupport.waitUntil(() -> !prefs.getString("REG_ID_GCM_KEY", "").isEmpty());
		String regId = prefs.getString("REG_ID_GCM_KEY", "");
		TestSupport.waitUntil(() -> regId.equals(TestSupport.pushIdOnServer(me)));
		// With the id blanked on the server, the wait further down can only pass if opening the
		// profile sends the id again.
		TestSupport.call("POST", API + "push/register", "{\"idUser\":\"" + me + "\",\"regId\":\"\"}");

		TestSupport.call("PUT", API + "settings/information", "{\"idUser\":\"" + me + "\",\"info1\":\"Sings\",\"info2\":\"Madrid\"}");
		TestSupport.call("PUT", API + "settings/image", "{\"idUser\":\"" + me + "\",\"content\":\"" + jpeg(Color.BLUE) + "\"}");
		TestSupport.call("PUT", API + "settings/voiceNick", "{\"cuaq\":{\"idUser\":\"" + me + "\",\"content\":\"AAAA\",\"voicenickduration\":\"2000\"}}");
		upload(me, "one");
		upload(me, "two");
		// `other` likes nothing, so `me`'s like of `other`'s upload is the only entry in the liked
		// list.
		String other = TestSupport.signUp(TestSupport.newName("other")), third = TestSupport.signUp(TestSupport.newName("third"));
		TestSupport.call("GET", API + "cuaq/like?idCuaq=" + upload(other, "theirs") + "&idUser=" + me, null);
		follow(me, other);
		follow(other, me);
		follow(third, me);

		// The tutorial flag is set to "true" so the profile tutorial dialog should appear on this
		// start.
		PagerActivity main = restart(first, "true");
		main.viewPager.setCurrentItem(3);
		// Tab counts are 0-based: own uploads (2), liked (1), followers (`other` and `third`, 2),
		// following (`other`, 1). The followers adapter is also awaited because the list
		// assertions read it.
		TestSupport.waitUntil(() -> count(main, 0).equals("2") && count(main, 1).equals("1") && count(main, 2).equals("2")
				&& count(main, 3).equals("1") && ((ListView) main.findViewById(R.id.listView3)).getAdapter() != null);
		assertEquals(2, ((ListView) main.findViewById(R.id.listView1)).getAdapter().getCount());
		assertEquals(1, ((ListView) main.findViewById(R.id.listView2)).getAdapter().getCount());
		assertEquals(2, ((ListView) main.findViewById(R.id.listView3)).getAdapter().getCount());
		assertEquals(1, ((ListView) main.findViewById(R.id.listView4)).getAdapter().getCount());
		assertEquals("Sings", ((TextView) main.findViewById(R.id.tvInfo1)).getText().toString());
		assertEquals("Madrid", ((TextView) main.findViewById(R.id.tvInfo2)).getText().toString());
		assertTrue(main.findViewById(R.id.bt_img_play_main_profile).isEnabled());
		// The follow button in the header is hidden on one's own profile.
		assertEquals(View.GONE, main.findViewById(R.id.btFollower).getVisibility());
		ImageView photo = (ImageView) main.findViewById(R.id.imgPhoto);
		TestSupport.waitUntil(() -> shown(photo, Color.BLUE));
		// This passes only if the profile registered the id again after the server's copy was
		// blanked.
		TestSupport.waitUntil(() -> regId.equals(TestSupport.pushIdOnServer(me)));
		TextView tutorial = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.secondTextView1);
		// Non-breaking spaces in the dialog text are removed before it is compared with the string
		// resource.
		assertEquals(main.getString(R.string.tuto_perfilmenu), tutorial.getText().toString().replace("\u00a0", ""));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// After the tutorial is shown once, the flag is switched off so later starts skip it.
		assertEquals("false", prefs.getString("SHOWTUTORIAL", ""));
	}

	@Test
	public void anotherUsersProfileFromAFollowerRowShowsTheirListsAndTheHeaderFollowsAndUnfollows() throws Exception {
		PagerActivity first = TestSupport.loggedIn(TestSupport.newName("me"));
		String me = first.getSharedPreferences("SolleDorPrefs", 0).getString("SOLLEDOR_USERID", null);
		String other = TestSupport.signUp(TestSupport.newName("other")), third = TestSupport.signUp(TestSupport.newName("third"));
		// Resulting graph: `other` follows `me` and `third`, `third` follows `other`, `me` follows
		// only `third`, and `other` has liked `third`'s upload.
		upload(other, "mine");
		TestSupport.call("GET", API + "cuaq/like?idCuaq=" + upload(third, "liked") + "&idUser=" + other, null);
		follow(other, me);
		follow(other, third);
		follow(third, other);
		follow(me, third);

		// As on a slow network, the lists come one at a time: a row of one's "following" tab, tapped before
		// one's followers have come, unfollows
		held = new LinkedBlockingQueue<>();
		// `held` is already set, so `restart` queues the main screen's downloads and they run only
		// as `tapFollowAsSoonAsShown` releases them.
		PagerActivity main = restart(first, "false");
		main.viewPager.setCurrentItem(3);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		tapFollowAsSoonAsShown((ListView) main.findViewById(R.id.listView4), third);
		// In one's own following list, the tap turns following `third` off on the server.
		TestSupport.waitUntil(() -> !TestSupport.call("GET", API + "getFollowedCI?idUser=" + me, null).contains(third));
		ListView followers = (ListView) main.findViewById(R.id.listView3);
		// The only follower of `me` is `other`, so row 0 below is `other`.
		TestSupport.waitUntil(() -> followers.getAdapter() != null && followers.getAdapter().getCount() == 1);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		shadowOf(followers).performItemClick(0);
		TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		// The previous queue was cleared by `tapFollowAsSoonAsShown`, so a fresh one is needed for
		// the profile screen about to be created.
		held = new LinkedBlockingQueue<>();
		// Set before `TestSupport.next` builds PerfilActivity, so that screen's downloads are
		// queued from its start.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		PerfilActivity profile = (PerfilActivity) TestSupport.next(main);
		assertEquals(other, profile.getIntent().getStringExtra("userid"));
		// and a row of their "following" tab, tapped before their followers have come, follows
		((TabHost) profile.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// `me` no longer follows `third`, so the same button here turns following on again.
		tapFollowAsSoonAsShown((ListView) profile.findViewById(R.id.listView4), third);
		TestSupport.waitUntil(() -> TestSupport.call("GET", API + "getFollowedCI?idUser=" + me, null).contains(third));
		// Counts for `other`: one upload, one like, one follower (`third`), and two followed (`me`
		// and `third`).
		TestSupport.waitUntil(() -> count(profile, 0).equals("1") && count(profile, 1).equals("1") && count(profile, 2).equals("1")
				&& count(profile, 3).equals("2"));

		Button header = (Button) profile.findViewById(R.id.btFollower);
		assertEquals(profile.getString(R.string.follow), header.getText().toString());
		// Each click flips the header between follow and following, and the server's followed list
		// for `me` is checked after each flip.
		profile.clickButtonProfile(header);
		TestSupport.waitUntil(() -> header.getText().toString().equals(profile.getString(R.string.following)));
		assertTrue(TestSupport.call("GET", API + "getFollowedCI?idUser=" + me, null).contains(other));
		profile.clickButtonProfile(header);
		TestSupport.waitUntil(() -> header.getText().toString().equals(profile.getString(R.string.follow)));
		assertFalse(TestSupport.call("GET", API + "getFollowedCI?idUser=" + me, null).contains(other));

		// The logged user in their "following" list leads back to the own profile page
		((TabHost) profile.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		ListView following = (ListView) profile.findViewById(R.id.listView4);
		int row = 0;
		// Searches by id because row order comes from the server. The loop assumes `me` is in the
		// list.
		while (!me.equals(((Friend) following.getAdapter().getItem(row)).getId())) {
			row++;
		}
		shadowOf(following).performItemClick(row);
		Intent back = shadowOf(profile).getNextStartedActivity();
		assertEquals(PagerActivity.class.getName(), back.getComponent().getClassName());
		// "pagina" 3 is the profile page of the main pager.
		assertEquals(3, back.getIntExtra("pagina", -1));
		assertTrue(profile.isFinishing());
	}

	@Test
	public void galleryPhotoIsShownRoundInProfileAndListsCachedUploadedAndServedAfterARestart() throws Exception {
		PagerActivity first = TestSupport.loggedIn(TestSupport.newName("me"));
		String me = first.getSharedPreferences("SolleDorPrefs", 0).getString("SOLLEDOR_USERID", null);
		TestSupport.call("PUT", API + "settings/image", "{\"idUser\":\"" + me + "\",\"content\":\"" + jpeg(Color.BLUE) + "\"}");
		upload(me, "mine");
		// Started again so the profile loads the blue photo and the upload that were just set on
		// the server.
		PagerActivity main = restart(first, "false");
		main.viewPager.setCurrentItem(3);
		ImageView photo = (ImageView) main.findViewById(R.id.imgPhoto);
		ListView mine = (ListView) main.findViewById(R.id.listView1);
		// The photo counts only when drawn as the 100 px round bitmap; `shown` checks both the
		// header photo and the photo in the uploads row.
		TestSupport.waitUntil(() -> shown(photo, Color.BLUE) && mine.getAdapter() != null && mine.getAdapter().getCount() == 1
				&& shown(rowPhoto(mine), Color.BLUE));

		// Kept to detect when the server has received the new upload.
		Object oldUrl = user(me).get("urlImage");

		// The gallery holds a new picture, and gives it back when picked
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
		image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Stores a red JPEG in the media store so the pick result can point to it.
		Uri uri = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		try (OutputStream out = main.getContentResolver().openOutputStream(uri)) {
			out.write(Base64.getDecoder().decode(jpeg(Color.RED)));
		}
		// Opens the profile options dialog. The option tagged "3" starts the pick that the next
		// lines answer.
		main.findViewById(R.id.bt_img_lists_main_profile).performClick();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("3").performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Delivering the result synchronously lets the next assertion check the photo without
		// waiting.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

		assertTrue(shown(photo, Color.RED));
		File cached = new File(main.getCacheDir(), me + ".jpg");
		// The picked 400x300 JPEG is cached as `<userId>.jpg` and must be non-empty and at most 70
		// KB (71680 bytes).
		assertTrue(cached.length() > 0 && cached.length() <= 70 * 1024);
		TestSupport.waitUntil(() -> !oldUrl.equals(user(me).get("urlImage")));
		// The server serves the same bytes that were cached, so no new encoding happened between
		// the cache and the upload.
		assertArrayEquals(Files.readAllBytes(cached.toPath()), download((String) user(me).get("urlImage")));
		// Lets queued main-thread work run before the row is redrawn with the new photo.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(rowPhoto(mine), Color.RED));

		// Started again with nothing cached, the profile shows the photo the server now has
		for (File f : main.getCacheDir().listFiles()) {
			f.delete();
		}
		// With the cache empty, the red photo can only come from the server.
		PagerActivity again = restart(main, "false");
		ImageView photoAgain = (ImageView) again.findViewById(R.id.imgPhoto);
		TestSupport.waitUntil(() -> shown(photoAgain, Color.RED));
	}

	@Test
	public void descriptionEditedFromTheProfileMenuIsSavedOnTheServerAndShown() throws Exception {
		PagerActivity main = TestSupport.loggedIn(TestSupport.newName("me"));
		String me = main.getSharedPreferences("SolleDorPrefs", 0).getString("SOLLEDOR_USERID", null);
		main.viewPager.setCurrentItem(3);
		// Runs pending main-thread work so the profile page is set up before its options button is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.bt_img_lists_main_profile).performClick();
		// The dialog option tagged "2" starts EditSettingsActivity.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("2").performClick();
		EditSettingsActivity edit = (EditSettingsActivity) TestSupport.next(main);
		((EditText) edit.findViewById(R.id.et_edit_settings_1)).setText("Sings in the shower");
		((EditText) edit.findViewById(R.id.et_edit_settings_2)).setText("Lives in Bilbao");
		// The save call finishes the edit screen, and only then is the server state read.
		edit.buttonSaveClick(edit.findViewById(R.id.bt_edit_settings));
		TestSupport.waitUntil(edit::isFinishing);

		Map<?, ?> stored = user(me);
		assertEquals("Sings in the shower", stored.get("info1"));
		assertEquals("Lives in Bilbao", stored.get("info2"));
		// Passes the edit screen's result code and data back to the main screen, which fills the
		// two info fields from them.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(edit).getResultCode(),
				shadowOf(edit).getResultIntent());
		assertEquals("Sings in the shower", ((TextView) main.findViewById(R.id.tvInfo1)).getText().toString());
		assertEquals("Lives in Bilbao", ((TextView) main.findViewById(R.id.tvInfo2)).getText().toString());
	}

	@Test
	public void mainProfileScreenBringsTheOwnProfilePageForOnesOwnInfoAndOnlyClosesOnTheCrashExit() throws Exception {
		PagerActivity main = TestSupport.loggedIn(TestSupport.newName("me"));
		String me = main.getSharedPreferences("SolleDorPrefs", 0).getString("SOLLEDOR_USERID", null);

		// One's own info, as a list row or a notification asks for it
		new DownloaderInfoUserTask().execute(API + "getUserInfo?idUser=" + me, main, me);
		// The task starts an activity once the user info has downloaded.
		TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Activity own = TestSupport.next(main);
		// For one's own id the task opens MainProfileActivity, which finishes at once.
		assertTrue(own instanceof MainProfileActivity && own.isFinishing());
		Intent profilePage = shadowOf(own).getNextStartedActivity();
		assertEquals(PagerActivity.class.getName(), profilePage.getComponent().getClassName());
		// MainProfileActivity's intent is delivered to the existing main screen, which moves its
		// pager to page 3.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, profilePage);
		assertEquals(3, main.viewPager.getCurrentItem());

		// The crash screen logs out and asks MainProfileActivity to close the app
		Thread.UncaughtExceptionHandler tests = Thread.getDefaultUncaughtExceptionHandler();
		Activity crash = Robolectric.buildActivity(ForceClose.class, new Intent().putExtra("error", "report")).setup().get();
		// The crash screen installs the app's handler, which ends the process: not in a test run
		Thread.setDefaultUncaughtExceptionHandler(tests);
		Activity exit = TestSupport.next(crash);
		assertTrue(exit instanceof MainProfileActivity && exit.isFinishing());
		// On the crash exit MainProfileActivity starts nothing.
		assertNull(shadowOf(exit).getNextStartedActivity());
		// A pause and resume of the main screen makes it finish after the crash exit.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		assertTrue(main.isFinishing());
	}

	/**
	 * Runs the held downloads one at a time until the people list has come (those after it have not), taps
	 * the follow button in the user's row, then lets the downloads run as they do.
	 */
	private static void tapFollowAsSoonAsShown(ListView list, String userId) throws Exception {
		// Each check runs at most one held task, and only while the adapter is null, so the tasks
		// queued after the one that fills the list stay held.
		TestSupport.waitUntil(() -> {
			Runnable next = list.getAdapter() == null ? held.poll() : null;
			if (next != null) {
				next.run();
			}
			return list.getAdapter() != null;
		});
		int row = 0;
		while (!userId.equals(((Friend) list.getAdapter().getItem(row)).getId())) {
			row++;
		}
		// A row view is built from the adapter and its follow button is clicked, as a tap on the
		// shown row would do.
		list.getAdapter().getView(row, null, list).findViewById(R.id.bt_follow_friend).performClick();
		// Clearing the override restores normal AsyncTask execution for tasks started from now on.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The remaining held tasks go to the serial executor in the order they were queued.
		held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
		// Cleared so a later `restart` does not hold tasks again.
		held = null;
	}

	/** The photo shown in the first row of a list, as the list draws it. */
	private static ImageView rowPhoto(ListView list) {
		// Builds a fresh view for row 0 through the adapter, so the photo reflects the adapter's
		// current state.
		return (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.cuaq_item_image_user_desp);
	}

	/** Whether the view shows a 100 px circle of about the colour given, clear outside. */
	private static boolean shown(ImageView photo, int color) {
		// Anything other than a 100 px wide bitmap fails at once, so an unscaled or placeholder
		// image does not count.
		if (!(photo.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() != 100) {
			return false;
		}
		Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
		int c = shown.getPixel(50, 50);
		// A transparent pixel at (2,2) means the photo was clipped round. Each channel of the
		// centre pixel may differ by less than 40: for blue (0,0,255), a centre of (10,5,230)
		// passes.
		return Color.alpha(shown.getPixel(2, 2)) == 0 && Math.abs(Color.red(c) - Color.red(color)) < 40
				&& Math.abs(Color.green(c) - Color.green(color)) < 40 && Math.abs(Color.blue(c) - Color.blue(color)) < 40;
	}

	private static Map<?, ?> user(String id) throws Exception {
		// Parses the server's user info into a Map, so fields such as "urlImage" and "info1" are
		// read by key.
		return new Gson().fromJson(TestSupport.call("GET", API + "getUserInfo?idUser=" + id, null), Map.class);
	}

	private static byte[] download(String url) throws Exception {
		// Downloads the file at `url` and returns all of its bytes.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The app started again: the launcher's auto-login opens a new main screen, with the tutorial flag as given. */
	private static PagerActivity restart(Activity previous, String showTutorial) throws Exception {
		// Empties the previous screen's started-activity queue, so the next intent read is the one
		// the splash screen starts.
		while (shadowOf(previous).getNextStartedActivity() != null) {
			// what the earlier screens started is not the launcher's
		}
		Activity splash = TestSupport.start(SplashActivity.class, new Intent()).get();
		Intent[] main = new Intent[1];
		// The array lets the lambda hand the intent the splash screen started back to the
		// enclosing method.
		TestSupport.waitUntil(() -> (main[0] = shadowOf(splash).getNextStartedActivity()) != null);
		// Written after the splash screen has run and before the main screen is built, so the main
		// screen reads the given value.
		previous.getSharedPreferences("SolleDorPrefs", 0).edit().putString("SHOWTUTORIAL", showTutorial).commit();
		// Routes the new main screen's AsyncTasks into `held` when a test has set it.
		if (held != null) {
			ShadowPausedAsyncTask.overrideExecutor(held::add);
		}
		PagerActivity pager = Robolectric.buildActivity(PagerActivity.class, main[0]).setup().get();
		// Runs pending main-thread work so the caller gets a screen that is already laid out.
		shadowOf(Looper.getMainLooper()).idle();
		return pager;
	}

	/** The count in the header of profile tab i (Robolectric's TabHost keeps the headers with the tabs). */
	private static String count(Activity profile, int tab) {
		TabHost tabs = (TabHost) profile.findViewById(android.R.id.tabhost);
		// Tab `tab` has the tag "mitab" + (tab + 1), so tab 0 is "mitab1".
		View header = shadowOf(shadowOf(tabs).getSpecByTag("mitab" + (tab + 1))).getIndicatorAsView();
		return ((TextView) header.findViewById(R.id.tv_info2_TABmenuPerfil)).getText().toString();
	}

	/** A 400x300 JPEG of one colour, Base64, as a camera or the gallery would give it. */
	private static String jpeg(int color) {
		// Fills a 400x300 bitmap with one colour and compresses it as JPEG at quality 90, then
		// Base64-encodes the result.
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	private static String upload(String userId, String title) throws Exception {
		// Returns the "id" field of the server's JSON reply, which is the new cuaq's id.
		return (String) new Gson().fromJson(TestSupport.call("POST", "https://api.sample-app.example/api/cuaq/upload",
				"{\"cuaq\":{\"userId\":\"" + userId + "\",\"title\":\"" + title + "\",\"duracion\":\"2000\",\"time\":\""
						+ System.currentTimeMillis() + "\",\"sr\":\"sr\",\"content\":\"AAAA\"}}"), Map.class).get("id");
	}

	private static void follow(String user, String followed) throws Exception {
		// Makes `user` follow `followed` on the server.
		TestSupport.call("POST", API + "follow", "{\"user\":\"" + user + "\",\"userFollow\":\"" + followed + "\"}");
	}
}
