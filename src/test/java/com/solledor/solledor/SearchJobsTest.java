/*
 * Drives the search screen and the Cuaqs screen under Robolectric against the backend. Each test
 * seeds users, cuaqs and follows through TestSupport and direct REST calls, then opens the screens
 * from the main screen's menu. The search helper types into the one search box and taps its
 * button. toast reads the text of the app's custom toast view. playAndOpen checks that a row's
 * chronometer counts a view on the server and that tapping the row starts the player. Names and
 * tags carry System.nanoTime digits, so counts only see rows made in this run.
 */
package com.solledor.solledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solledor.model.CuaQPacket;
import com.solledor.model.Follow;
import com.solledor.model.Friend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Search (cuaqs by tag, people by name) and the Cuaqs screen (own and friends' cuaqs). */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	/**
	 * Base of the REST calls the tests make themselves, to follow users, read followed ids and
	 * fetch a cuaq by id; each request URL is this plus a path.
	 */
	private static final String API = "http://api.app.example/api/";

	/**
	 * Seeds 101 matching cuaqs and 101 matching people, so each result list must page: the first
	 * page shows 100 rows, and dragging past the last row loads the 101st.
	 */
	@Test
	public void searchFindsCuaqsByTagAndPeopleByNameOpensThemAndFollows() throws Exception {
		// Bob's cuaq does not match the searched tag; it is there only for the followed timeline.
		String bob = TestSupport.newName("bob"), bobId = TestSupport.signUp(bob);
		TestSupport.publish(bobId, bob, "bobsong");
		// The tag and the name prefix share the same nanoTime digits, so they are unique to this
		// run and earlier runs on the same server add no matches.
		String digits = Long.toString(System.nanoTime()), tag = "song" + digits, folk = "folk" + digits;
		// 100 users share the folk prefix, and dora below makes 101 people matches, one more than
		// a page.
		for (int i = 0; i < 100; i++)
			TestSupport.signUp(folk + "u" + i);
		String dora = folk + "dora", doraId = TestSupport.signUp(dora);
		// i runs from 0 to 100 inclusive, so dora publishes 101 cuaqs; the newest, tag + x100, is
		// expected in the first row.
		for (int i = 0; i <= 100; i++)
			TestSupport.publish(doraId, dora, tag + "x" + i);
		PagerActivity first = TestSupport.loggedIn(TestSupport.newName("seeker"));
		// The seeker follows bob through the API rather than the UI, before the main screen is
		// reopened.
		TestSupport.call("POST", API + "follow", new Gson().toJson(new Follow(first.getIdUserLogged(), bobId)));
		// Selecting item3 starts a new PagerActivity, and the rest of the test works from that
		// second screen, main.
		first.onMenuItemSelected(0, first._menu.findItem(R.id.item3));
		PagerActivity main = (PagerActivity) TestSupport.next(first); // the friends' timeline holds bobsong

		main.onMenuItemSelected(0, main._menu.findItem(R.id.item2));
		BuscaCuaqActivity search = (BuscaCuaqActivity) TestSupport.next(main);
		ListView cuaqs = (ListView) search.findViewById(R.id.listView_settings);
		search(search, tag);
		// Only the first page arrives at first, so the count stops at 100 of the 101 matches.
		TestSupport.waitUntil(() -> cuaqs.getCount() == 100);
		assertEquals(tag + "x100", ((TextView) cuaqs.getChildAt(0).findViewById(R.id.tvTag_comment)).getText());
		// Scrolling to the last row and then dragging up past the end makes the list request the
		// next page, which appends the one remaining match.
		cuaqs.setSelection(99);
		TestSupport.waitUntil(() -> cuaqs.getLastVisiblePosition() == 99);
		TestSupport.drag(cuaqs, -300);
		TestSupport.waitUntil(() -> cuaqs.getCount() == 101);
		search(search, tag); // a new search shows its results from the first row
		// isLayoutRequested turning false means the list has laid out the new rows, so
		// getFirstVisiblePosition reflects the reset and not the old scroll at row 99.
		TestSupport.waitUntil(() -> cuaqs.getCount() == 100 && !cuaqs.isLayoutRequested());
		assertEquals(0, cuaqs.getFirstVisiblePosition());
		// Tapping the first row starts the player, and the row's cuaq id travels as idCuaq.
		cuaqs.performItemClick(cuaqs.getChildAt(0), 0, 0);
		assertEquals(((CuaQPacket) cuaqs.getItemAtPosition(0)).getId(),
				shadowOf(search).getNextStartedActivity().getStringExtra("idCuaq")); // the player

		// The second tab button switches the same search box over to people, and their results
		// fill listView2.
		search.findViewById(R.id.buttontwotexts2).performClick();
		ListView people = (ListView) search.findViewById(R.id.listView2);
		search(search, folk);
		TestSupport.waitUntil(() -> people.getCount() == 100);
		// Dora, who signed up after the 100 u-users, is expected in the first row.
		assertEquals(dora, ((Friend) people.getItemAtPosition(0)).getUsername());
		people.setSelection(99);
		TestSupport.waitUntil(() -> people.getLastVisiblePosition() == 99);
		TestSupport.drag(people, -300);
		TestSupport.waitUntil(() -> people.getCount() == 101);
		search(search, folk);
		TestSupport.waitUntil(() -> people.getCount() == 100 && !people.isLayoutRequested());
		assertEquals(0, people.getFirstVisiblePosition());
		people.performItemClick(people.getChildAt(0), 0, 0);
		// The profile starts after a delay, so the waiting lambda stores the intent in a one-slot
		// array, since a lambda cannot assign a local variable.
		Intent[] profile = new Intent[1];
		TestSupport.waitUntil(() -> (profile[0] = shadowOf(search).getNextStartedActivity()) != null);
		assertEquals(PerfilActivity.class.getName(), profile[0].getComponent().getClassName());
		assertEquals(doraId, profile[0].getStringExtra("userid"));

		// Following dora from her row turns its label to Unfollow, and the server's followed list
		// for the seeker must then hold her id.
		Button follow = (Button) people.getChildAt(0).findViewById(R.id.bt_follow_friend);
		follow.performClick();
		TestSupport.waitUntil(() -> ((Button) people.getChildAt(0).findViewById(R.id.bt_follow_friend)).getText().equals("Unfollow"));
		assertTrue(TestSupport.call("GET", API + "getFollowedCI?idUser=" + main.getIdUserLogged(), null).contains(doraId));

		search.onBackPressed(); // back on the main screen, the friends' timeline has her cuaqs
		TestSupport.backTo(main);
		// Page 1 of the pager is the friends' timeline: bob's one cuaq plus dora's 101 make 102,
		// yet only the first page of 100 shows, with dora's newest first.
		main.viewPager.setCurrentItem(1);
		ListView friends = (ListView) main.findViewById(R.id.listView_followed_cuaqs);
		TestSupport.waitUntil(() -> friends.getCount() == 100);
		assertEquals(tag + "x100", ((CuaQPacket) friends.getItemAtPosition(0)).getTitle());
	}

	/**
	 * Checks that a repeated search replaces the results instead of appending them, that a search
	 * with no match empties the list and toasts, that a percent sign in the query still matches,
	 * and that a name with a space is not opened.
	 */
	@Test
	public void searchStartsOverShowsNoResultAndRefusesNamesWithSpaces() throws Exception {
		String digits = Long.toString(System.nanoTime()), tag = "salt" + digits, odd = "odd" + digits;
		String pat = TestSupport.newName("pat"), patId = TestSupport.signUp(pat);
		TestSupport.publish(patId, pat, tag);
		// Pat's second cuaq, found only by the percent-sign search at the end of the cuaq part.
		TestSupport.publish(patId, pat, "100%" + digits);
		// The name with a space is signed up directly through TestSupport, bypassing the app's
		// screens.
		TestSupport.signUp(odd + " one");
		PagerActivity main = TestSupport.loggedIn(TestSupport.newName("seeker"));
		main.onMenuItemSelected(0, main._menu.findItem(R.id.item2));
		BuscaCuaqActivity search = (BuscaCuaqActivity) TestSupport.next(main);
		ListView cuaqs = (ListView) search.findViewById(R.id.listView_settings);
		search(search, tag);
		TestSupport.waitUntil(() -> cuaqs.getCount() == 1);
		search(search, tag); // again: the same one result, not appended
		// _downloaderCuaqs going back to null marks the second request as finished, so the count
		// check below sees its result.
		TestSupport.waitUntil(() -> search._downloaderCuaqs == null);
		assertEquals(1, cuaqs.getCount());

		// No cuaq has this tag, so the list empties and the info toast appears.
		search(search, "nothing" + digits);
		TestSupport.waitUntil(() -> cuaqs.getCount() == 0);
		assertEquals("No results", toast());
		search(search, "100%" + digits); // a sign that has to be escaped in the request's URL
		TestSupport.waitUntil(() -> cuaqs.getCount() == 1);

		search.findViewById(R.id.buttontwotexts2).performClick();
		ListView people = (ListView) search.findViewById(R.id.listView2);
		search(search, odd);
		// getChildCount counts laid-out rows, so the one row exists as a view that can be clicked.
		TestSupport.waitUntil(() -> people.getChildCount() == 1);
		people.performItemClick(people.getChildAt(0), 0, 0);
		assertEquals("This username contains spaces and cannot be opened", toast());
		// The refused tap starts no activity.
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	/**
	 * The owner publishes one cuaq and follows bob, so each tab of the Cuaqs screen shows exactly
	 * one row: the owner's own, then the friends'.
	 */
	@Test
	public void cuaqsScreenShowsOwnAndFriendsCuaqsToPlayAndOpen() throws Exception {
		String bob = TestSupport.newName("bob"), bobId = TestSupport.signUp(bob), theirs = TestSupport.publish(bobId, bob, "theirs");
		PagerActivity main = TestSupport.loggedIn(TestSupport.newName("owner"));
		String mine = TestSupport.publish(main.getIdUserLogged(), main.getUsernameLogged(), "mine");
		TestSupport.call("POST", API + "follow", new Gson().toJson(new Follow(main.getIdUserLogged(), bobId)));

		// The cuaqs menu item starts CuaqsActivity, which opens on the own-cuaqs tab.
		main.onMenuItemSelected(0, main._menu.findItem(R.id.cuaqs));
		CuaqsActivity screen = (CuaqsActivity) TestSupport.next(main);
		playAndOpen(screen, (ListView) screen.findViewById(R.id.listView_my_cuaqs), mine);
		screen.findViewById(R.id.buttontwotexts2_cuaqs).performClick(); // friends' cuaqs
		playAndOpen(screen, (ListView) screen.findViewById(R.id.listView2_cuaqs), theirs);
	}

	/** The list shows the one cuaq; its chronometer plays it (a view counted) and a tap opens it in the player. */
	private static void playAndOpen(Activity screen, ListView list, String id) throws Exception {
		// Each user here is new and has one cuaq on the tab, so exactly one row is expected.
		TestSupport.waitUntil(() -> list.getChildCount() == 1);
		assertEquals(id, ((CuaQPacket) list.getItemAtPosition(0)).getId());
		// Tapping the chronometer plays the cuaq; the cuaq is fetched by id until its JSON shows
		// numViews at 1.
		list.getChildAt(0).findViewById(R.id.chronometerCuaqAdapter_1).performClick();
		TestSupport.waitUntil(() -> TestSupport.call("GET", API + "cuaq/cuaqbyid?cuaqId=" + id, null).contains("\"numViews\":1"));
		// Tapping the row itself, not its chronometer, starts ReproduceCuaqActivity with the id.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent player = shadowOf(screen).getNextStartedActivity();
		assertEquals(ReproduceCuaqActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(id, player.getStringExtra("idCuaq"));
	}

	/**
	 * Serves both tabs, since the cuaq and people searches share the same box and button.
	 */
	private static void search(Activity search, String text) {
		((EditText) search.findViewById(R.id.eT_busca_cuaqs)).setText(text);
		search.findViewById(R.id.bt_search_cuaq).performClick();
	}

	/** The message of the app's latest toast (Toast_info or Toast_error), without its letter spacing. */
	private static String toast() {
		// The app shows toasts with a custom view, so the text is read from the view's TextView
		// and not from the toast itself.
		android.view.View view = ShadowToast.getLatestToast().getView();
		TextView message = (TextView) view.findViewById(R.id.textomensajeinformacion);
		// The info message view is tried first, and the error view is used when the toast lacks
		// it.
		if (message == null)
			message = (TextView) view.findViewById(R.id.textomensajeerror);
		// No-break spaces placed between letters for spacing are removed, giving the plain message
		// that is compared.
		return message.getText().toString().replace("\u00a0", "");
	}
}
