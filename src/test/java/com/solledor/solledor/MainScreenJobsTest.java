/*
 * Robolectric tests of the main screen: the pager's tabs and screen modes, the all-cuaqs and
 * followed timelines with their paging, suggestions and follow toggles on an empty timeline, the
 * invite, and row reloads after the player. Server data is set up through TestSupport calls. The
 * screen is then opened with TestSupport.loggedIn and driven by clicks, pager moves and list
 * drags, and each check polls with TestSupport.waitUntil. The preferences file read by prefs holds
 * the start tab, the followed list and the logout flag. The row helper flattens a cuaq row into a
 * pipe-joined string, and isSilhouette tells a placeholder photo from a loaded one.
 */
package com.solledor.solledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.TimeZone;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solledor.creacuaqs.Base64Coder;
import com.solledor.model.CuaQPacket;
import com.solledor.model.Follow;
import com.solledor.model.Friend;
import com.solledor.model.ImageSettingUser;
import com.solledor.utils.CuaqsEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Main screen jobs: the pager and its tabs, the timelines, follow and unfollow, invite friends. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

	/**
	 * Base of the REST calls made straight to the server during setup and checks; single cuaqs are
	 * fetched and uploaded through an https address instead.
	 */
	private static final String API = "http://api.app.example/api/";

	@Test
	public void mainScreenOpensTheStartTabAndPagingSetsTheScreenMode() throws Exception {
		prefs().edit().putInt("fragmentinicio", 3).commit(); // as a push notification leaves it
		PagerActivity main = TestSupport.loggedIn(TestSupport.newName("pager"));
		// A stored start tab of 3 leads to pager page 2 with the Notifications mode here, and the
		// stored value is reset to 0 once read.
		assertEquals(2, main.viewPager.getCurrentItem());
		assertEquals(SolleDorMenuParentActivity.ScreenMode.NOTIFICATIONS_SCREEN, main._currentScreenMode);
		assertEquals("Notifications", main.getSupportActionBar().getTitle());
		assertEquals(0, prefs().getInt("fragmentinicio", -1));
		assertTrue(main.getSupportActionBar().isShowing());
		assertTrue(main._menu.findItem(R.id.item2).isVisible());
		// All four tab lists are already inflated as ListViews.
		for (int list : new int[] {R.id.listView_my_cuaqs, R.id.listView_followed_cuaqs, R.id.lv_push_list_activity, R.id.listView1})
			assertTrue(main.findViewById(list) instanceof ListView);

		// Paging alone switches the screen mode: page 3 gives MAIN_PROFILE, and page 0 gives
		// PAGER_SCREEN with an empty title.
		main.viewPager.setCurrentItem(3);
		assertEquals(SolleDorMenuParentActivity.ScreenMode.MAIN_PROFILE, main._currentScreenMode);
		main.viewPager.setCurrentItem(0);
		assertEquals(SolleDorMenuParentActivity.ScreenMode.PAGER_SCREEN, main._currentScreenMode);
		assertEquals("", main.getSupportActionBar().getTitle());

		main.returnToProfile(); // "pagina" 3
		// returnToProfile starts a new PagerActivity, which reaches MAIN_PROFILE only after its
		// setup runs, hence the wait.
		PagerActivity profile = (PagerActivity) TestSupport.next(main);
		TestSupport.waitUntil(() -> profile._currentScreenMode == SolleDorMenuParentActivity.ScreenMode.MAIN_PROFILE);
		assertEquals(3, profile.viewPager.getCurrentItem());
	}

	@Test
	public void timelinesShowCuaqsOfOthersPageAtTheEndsAndJump() throws Exception {
		String bob = TestSupport.newName("bob"), cat = TestSupport.newName("cat");
		String bobId = TestSupport.signUp(bob), catId = TestSupport.signUp(cat);
		// 101 cuaqs by bob, one more than the 100 rows a page holds.
		for (int i = 0; i < 101; i++)
			TestSupport.publish(bobId, bob, "bob" + i);
		String song = TestSupport.publish(catId, cat, "catsong");
		// catsong gets a photo, one like, one view and one comment, which the row string below
		// reads as 1|1|1.
		TestSupport.call("PUT", API + "settings/image", new Gson().toJson(new ImageSettingUser(catId, jpeg(), "jpg")));
		TestSupport.call("PUT", API + "cuaq/like?idCuaq=" + song + "&idUser=" + bobId, null);
		TestSupport.call("PUT", API + "cuaq/view?idCuaq=" + song, null);
		TestSupport.call("POST", API + "cuaq/comment", new CuaqsEncoder().encodeCommentCuaq(bobId, bob, song, "1000", TestSupport.tone(), ""));

		// A slow network: each task starts late, so cat's photo lands after the timeline is drawn.
		ShadowPausedAsyncTask.overrideExecutor(task -> AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
			}
			task.run();
		}));
		PagerActivity main = TestSupport.loggedIn(TestSupport.newName("ann"));
		ListView all = (ListView) main.findViewById(R.id.listView_my_cuaqs);
		// Wait until the first row's photo is no longer the silhouette, then restore the default
		// executor for the rest of the test.
		TestSupport.waitUntil(() -> all.getChildCount() > 0 && !isSilhouette(all.getChildAt(0)));
		ShadowPausedAsyncTask.reset();
		// The age reads "just now" because catsong was published moments before.
		assertEquals("catsong|@" + cat + "|just now|1|1|1", row(all.getChildAt(0)));
		// A page holds 100 rows, though more cuaqs exist.
		assertEquals(100, all.getCount());

		// boton_abajo jumps to the last row, and a drag upward there loads the older page.
		main.findViewById(R.id.boton_abajo).performClick();
		TestSupport.waitUntil(() -> all.getLastVisiblePosition() == 99);
		TestSupport.drag(all, -300); // against the bottom: the next, older page
		TestSupport.waitUntil(() -> all.getCount() > 100);
		// boton_arriba jumps to the top, and a drag downward there fetches cuaqs newer than the
		// first row, putting catnew at position 0.
		main.findViewById(R.id.boton_arriba).performClick();
		TestSupport.waitUntil(() -> all.getFirstVisiblePosition() == 0);
		TestSupport.publish(catId, cat, "catnew");
		TestSupport.drag(all, 300); // against the top: the newer ones
		TestSupport.waitUntil(() -> ((CuaQPacket) all.getItemAtPosition(0)).getTitle().equals("catnew"));

		// The follow is posted straight to the server; the home menu item then starts a fresh main
		// screen, so the followed timeline loads with it.
		TestSupport.call("POST", API + "follow", new Gson().toJson(new Follow(main.getIdUserLogged(), bobId)));
		main.onMenuItemSelected(0, main._menu.findItem(R.id.item3)); // home: the main screen again
		PagerActivity home = (PagerActivity) TestSupport.next(main);
		home.viewPager.setCurrentItem(1);
		ListView friends = (ListView) home.findViewById(R.id.listView_followed_cuaqs);
		// The followed timeline holds bob's 101 cuaqs: the first page has 100 starting from the
		// newest, bob100, and a drag at the bottom adds bob0 at position 100.
		TestSupport.waitUntil(() -> friends.getCount() == 100);
		assertEquals("bob100", ((CuaQPacket) friends.getItemAtPosition(0)).getTitle());
		friends.setSelection(99);
		TestSupport.waitUntil(() -> friends.getLastVisiblePosition() == 99);
		TestSupport.drag(friends, -300);
		TestSupport.waitUntil(() -> friends.getCount() == 101);
		assertEquals("bob0", ((CuaQPacket) friends.getItemAtPosition(100)).getTitle());
	}

	@Test
	public void emptyTimelineSuggestsUsersToFollowAndUnfollow() throws Exception {
		TestSupport.call("POST", "http://api.app.example/stand-in/forgetCuaqs", null); // nobody has published yet
		TestSupport.signUp(TestSupport.newName("dan"));
		PagerActivity main = TestSupport.loggedIn(TestSupport.newName("eve"));
		ListView suggested = (ListView) main.findViewById(R.id.listsugfriends);
		// With no cuaqs, emptyfriends is shown and listsugfriends fills with users; the first
		// suggestion is the one followed below.
		TestSupport.waitUntil(() -> suggested.getChildCount() > 0);
		assertTrue(main.findViewById(R.id.emptyfriends).isShown());
		Friend other = (Friend) suggested.getItemAtPosition(0);
		String followed = API + "getFollowedCI?idUser=" + main.getIdUserLogged();

		// Each tap flips the button text; once it settles, the server's followed list and the
		// followed ids kept in prefs agree. The third tap leaves the user followed.
		followButton(suggested).performClick();
		TestSupport.waitUntil(() -> followButton(suggested).getText().equals("Unfollow"));
		assertTrue(TestSupport.call("GET", followed, null).contains(other.getId()));
		assertTrue(prefs().getString("SOLLEDOR_FOLLOWED_LIST", "").contains(other.getId()));
		followButton(suggested).performClick();
		TestSupport.waitUntil(() -> followButton(suggested).getText().equals("Follow"));
		assertFalse(TestSupport.call("GET", followed, null).contains(other.getId()));
		assertFalse(prefs().getString("SOLLEDOR_FOLLOWED_LIST", "").contains(other.getId()));
		followButton(suggested).performClick();
		TestSupport.waitUntil(() -> followButton(suggested).getText().equals("Unfollow"));

		// The followed user publishes after the follow, so hello must turn up in both timelines.
		TestSupport.publish(other.getId(), other.getUsername(), "hello");
		main.viewPager.setCurrentItem(1); // the next visit of each timeline reloads it
		ListView friends = (ListView) main.findViewById(R.id.listView_followed_cuaqs);
		TestSupport.waitUntil(() -> friends.getCount() == 1);
		main.viewPager.setCurrentItem(0);
		ListView all = (ListView) main.findViewById(R.id.listView_my_cuaqs);
		// The all-cuaqs list must be showing, not only filled.
		TestSupport.waitUntil(() -> all.getCount() == 1 && all.isShown());
		assertEquals("hello", ((CuaQPacket) all.getItemAtPosition(0)).getTitle());
	}

	@Test
	public void inviteFriendsSharesTheInviteWithTheUserName() throws Exception {
		String name = TestSupport.newName("inviter");
		PagerActivity main = TestSupport.loggedIn(name);
		// item6 is the invite entry: the app starts a chooser around an ACTION_SEND whose text
		// includes the user name.
		main.onMenuItemSelected(0, main._menu.findItem(R.id.item6));
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Join me on SolleDor! My username is " + name + " http://app.example/download :)",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void cuaqsLikedInThePlayerAreReloadedInTheirRowsFirstAndLast() throws Exception {
		String bob = TestSupport.newName("bob"), bobId = TestSupport.signUp(bob);
		TestSupport.publish(bobId, bob, "older");
		TestSupport.publish(bobId, bob, "newer");
		PagerActivity main = TestSupport.loggedIn(TestSupport.newName("fay"));
		ListView all = (ListView) main.findViewById(R.id.listView_my_cuaqs);
		TestSupport.waitUntil(() -> all.getChildCount() > 1);
		int rows = all.getCount();
		// Played first at row 0 and then at the last row, so both ends of the list are checked for
		// reloading in place.
		for (int played : new int[] {0, rows - 1}) {
			all.setSelection(played);
			TestSupport.waitUntil(() -> all.getLastVisiblePosition() >= played && all.getFirstVisiblePosition() <= played);
			CuaQPacket cuaq = (CuaQPacket) all.getItemAtPosition(played);
			// performItemClick needs the child view, found by its offset from the first visible
			// position.
			all.performItemClick(all.getChildAt(played - all.getFirstVisiblePosition()), played, played);
			ReproduceCuaqActivity player = (ReproduceCuaqActivity) TestSupport.next(main);
			player.findViewById(R.id.tv_repr_cuaq_menu_3).performClick(); // like
			// Waits until the server holds the like before going back.
			TestSupport.waitUntil(() -> TestSupport.call("GET", API + "cuaq/cuaqbyid?cuaqId=" + cuaq.getId(), null).contains("\"likes\":[\""));
			player.onBackPressed();
			TestSupport.waitUntil(player::isFinishing);
			TestSupport.backTo(main);
			// Identity comparison: the row counts as reloaded once its item is a different object.
			TestSupport.waitUntil(() -> all.getItemAtPosition(played) != cuaq);
			// The row count is unchanged, and the new object has the same id and one like.
			assertEquals(rows, all.getCount());
			assertEquals(cuaq.getId(), ((CuaQPacket) all.getItemAtPosition(played)).getId());
			assertEquals(1, ((CuaQPacket) all.getItemAtPosition(played)).getLikes().length);
		}
	}

	@Test
	public void pagerHandsRowClicksPlayResultsAndBackToTheirTabs() throws Exception {
		String bob = TestSupport.newName("bob");
		String bobId = TestSupport.signUp(bob), song = TestSupport.publish(bobId, bob, "bobsong");
		PagerActivity first = TestSupport.loggedIn(TestSupport.newName("gus"));
		// mysong belongs to the logged-in user, and the follow makes bobsong the only row of the
		// followed tab.
		String me = first.getIdUserLogged(), mine = TestSupport.publish(me, first.getUsernameLogged(), "mysong");
		TestSupport.call("POST", API + "follow", new Gson().toJson(new Follow(me, bobId)));
		// Home starts a new main screen, which loads the follow.
		first.onMenuItemSelected(0, first._menu.findItem(R.id.item3));
		PagerActivity main = (PagerActivity) TestSupport.next(first);

		main.viewPager.setCurrentItem(1); // a row of the friends' timeline plays its own cuaq
		ListView friends = (ListView) main.findViewById(R.id.listView_followed_cuaqs);
		TestSupport.waitUntil(() -> friends.getChildCount() == 1);
		// Tapping the row's chronometer plays bobsong inline, and the server counts a view.
		friends.getChildAt(0).findViewById(R.id.chronometerCuaqAdapter_1).performClick();
		TestSupport.waitUntil(() -> TestSupport.call("GET", API + "cuaq/cuaqbyid?cuaqId=" + song, null).contains("\"numViews\":1"));

		main.viewPager.setCurrentItem(3); // the player's result reaches the profile tab
		ListView own = (ListView) main.findViewById(R.id.listView1);
		TestSupport.waitUntil(() -> own.getChildCount() == 1);
		// Before the player opens, mysong shows 0 plays.
		assertEquals("0", ((TextView) own.getChildAt(0).findViewById(R.id.tv_numero_plays)).getText());
		// A view is added on the server directly, so the count the profile tab reloads after the
		// player's result is 1.
		TestSupport.call("PUT", API + "cuaq/view?idCuaq=" + mine, null);
		own.performItemClick(own.getChildAt(0), 0, 0);
		ReproduceCuaqActivity player = (ReproduceCuaqActivity) TestSupport.next(main);
		player.onBackPressed();
		TestSupport.waitUntil(player::isFinishing);
		// receiveResult passes the finished player's result to the main screen.
		shadowOf(main).receiveResult(player.getIntent(), shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
		TestSupport.waitUntil(() -> ((TextView) own.getChildAt(0).findViewById(R.id.tv_numero_plays)).getText().equals("1"));

		main.onBackPressed(); // leaving the own profile leaves the app
		assertTrue(main.isFinishing());
		// The logout flag is stored as the string "true".
		assertEquals("true", prefs().getString("LOGOUTAPP", null));
	}

	@Test
	public void rowsCountAgesFromUtcAndGetThePhotosOfUsersWhoComeLater() throws Exception {
		TestSupport.call("POST", "http://api.app.example/stand-in/forgetCuaqs", null); // only the cuaqs below
		String cat = TestSupport.newName("cat"), catId = TestSupport.signUp(cat);
		TestSupport.call("PUT", API + "settings/image", new Gson().toJson(new ImageSettingUser(catId, jpeg(), "jpg")));
		for (int i = 0; i < 4; i++) // rows enough to drag the list by
			TestSupport.publish(catId, cat, "cat" + i);
		// older is encoded by hand, and its cuaq time is set to 90 minutes ago as epoch
		// milliseconds in a string.
		JsonObject older = JsonParser.parseString(new CuaqsEncoder().encodeCuaq(catId, cat, "older", "older", "2000", "0.0", "0.0", "",
				TestSupport.tone(), null, "sr")).getAsJsonObject();
		older.getAsJsonObject("cuaq").addProperty("time", Long.toString(System.currentTimeMillis() - 90 * 60 * 1000));
		TestSupport.call("POST", "https://api.app.example/api/cuaq/upload", older.toString());
		// The default zone is saved here and restored in finally, so other tests keep their zone.
		TimeZone zone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			PagerActivity main = TestSupport.loggedIn(TestSupport.newName("hal"));
			ListView all = (ListView) main.findViewById(R.id.listView_my_cuaqs);
			TestSupport.waitUntil(() -> all.getChildCount() > 0 && !isSilhouette(all.getChildAt(0)));
			// 90 minutes is shown as "1 h ago".
			assertEquals("older|@" + cat + "|1 h ago|0|0|0", row(all.getChildAt(0)));
			// Under another zone, a freshly built row still reads "1 h ago", so the age does not
			// follow the local zone.
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			assertEquals("older|@" + cat + "|1 h ago|0|0|0", row(all.getAdapter().getView(0, null, all)));

			// the first photos are in; a newer cuaq brings a user whose photo is not
			String dan = TestSupport.newName("dan"), danId = TestSupport.signUp(dan);
			TestSupport.call("PUT", API + "settings/image", new Gson().toJson(new ImageSettingUser(danId, jpeg(), "jpg")));
			TestSupport.publish(danId, dan, "newer");
			// A drag at the top brings newer first; the second wait passes only once dan's photo
			// is fetched for that new row.
			TestSupport.drag(all, 300);
			TestSupport.waitUntil(() -> ((CuaQPacket) all.getItemAtPosition(0)).getTitle().equals("newer"));
			TestSupport.waitUntil(() -> !isSilhouette(all.getChildAt(0)));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	private static SharedPreferences prefs() {
		// Mode 0 is private mode; PlayerJobsTest builds the app's session utilities on the same
		// file name.
		return RuntimeEnvironment.getApplication().getSharedPreferences("SolleDorPrefs", 0);
	}

	/** Title, user, age, likes, plays and comments of a cuaq row. */
	private static String row(View row) {
		// Fields are joined by "|" only between them; the catsong row gives catsong|@ plus the
		// name|just now|1|1|1.
		StringBuilder s = new StringBuilder();
		for (int id : new int[] {R.id.tvTag_comment, R.id.tvUsuario, R.id.tvFecha_comment, R.id.tvNumeroLikes, R.id.tv_numero_plays, R.id.tv_numero_msgs})
			s.append(s.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
		return s.toString();
	}

	private static Button followButton(ListView users) {
		// Only the first row's button, since the tests act on the first suggestion.
		return (Button) users.getChildAt(0).findViewById(R.id.bt_follow_friend);
	}

	private static boolean isSilhouette(View row) {
		ImageView photo = (ImageView) row.findViewById(R.id.cuaq_item_image_user_desp);
		// A photo still created from silueta_mini means the user's image has not arrived yet.
		return shadowOf(photo.getDrawable()).getCreatedFromResId() == R.drawable.silueta_mini;
	}

	private static String jpeg() {
		// A 40×40 solid-colour bitmap, compressed as JPEG at quality 90 and Base64 encoded in
		// lines, as ImageSettingUser takes it.
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64Coder.encodeLines(out.toByteArray());
	}
}
