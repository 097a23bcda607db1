/*
 * Robolectric tests of the player's actions on its header row: like, re-cuaq through a confirm
 * dialog, actions the server refuses, sharing with a message or reporting by mail, and opening the
 * author's profile. Each test publishes a cuaq through TestSupport and opens it with
 * TestSupport.openPlayer as another user. It then clicks views in header, which is child 0 of the
 * player's comment list. Results are checked against the server through cuaq, against dialogs,
 * toasts and started intents through Robolectric's shadows, and against the tab flags in the app's
 * shared preferences.
 */
package com.solledor.solledor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solledor.login.SolleDorSessionUtils;
import com.solledor.model.CuaQPacket;
import com.solledor.model.Follow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Player jobs: like, re-cuaq, share or report, the author's profile. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

	@Test
	public void likeOnceMarksTheCuaqAndFlagsTheListsToReload() throws Exception {
		String author = TestSupport.newName("voz");
		String authorId = TestSupport.signUp(author);
		String id = TestSupport.publish(authorId, author, "like me", "sr", TestSupport.opusTone(1));
		String myId = TestSupport.loggedIn(TestSupport.newName("fan")).getIdUserLogged();
		// The follow is posted straight to the server before the player opens.
		TestSupport.call("POST", "http://api.soundapp.example/api/follow", new Gson().toJson(new Follow(myId, authorId)));
		ReproduceCuaqActivity player = TestSupport.openPlayer(TestSupport.reopen(), id);
		TextView like = (TextView) header(player).findViewById(R.id.tv_repr_cuaq_menu_3);

		like.performClick();
		// checked before the looper runs on: the main screen's tabs clear their flags when their loads end
		SolleDorSessionUtils session = new SolleDorSessionUtils(player.getSharedPreferences("SolleDorPrefs", 0));
		for (int tab : new int[] {1, 3, 4}) {
			assertTrue(session.getModifiedStateFragments(tab));
			session.saveModifiedStateFragments(tab, false); // as the tabs do once reloaded
		}
		// The like shows as done through the yellow_level_1 text colour.
		TestSupport.waitUntil(() -> like.getCurrentTextColor() == player.getResources().getColor(R.color.yellow_level_1));
		// The server lists this user exactly once.
		assertArrayEquals(new String[] {myId}, cuaq(id).getLikes());

		// A second tap on like sets none of the three flags again.
		like.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (int tab : new int[] {1, 3, 4}) {
			assertFalse(session.getModifiedStateFragments(tab));
		}
	}

	@Test
	public void recuaqOnlyOnceConfirmedReachesTheFollowersTimeline() throws Exception {
		String author = TestSupport.newName("voz");
		String authorId = TestSupport.signUp(author);
		String id = TestSupport.publish(authorId, author, "pass it on", "sr", TestSupport.opusTone(1));
		PagerActivity main = TestSupport.loggedIn(TestSupport.newName("eco"));
		String followerId = TestSupport.signUp(TestSupport.newName("seg"));
		// The new user follows the logged-in user, so the re-cuaq should reach this follower's
		// timeline.
		TestSupport.call("POST", "http://api.soundapp.example/api/follow", new Gson().toJson(new Follow(followerId, main.getIdUserLogged())));
		ReproduceCuaqActivity player = TestSupport.openPlayer(main, id);
		String followersTimeline = "http://api.soundapp.example:8080/api/cuaqs/followedCuaqs/" + followerId + "/gt/100/none";

		View recuaq = header(player).findViewById(R.id.tv_repr_cuaq_menu_1);
		recuaq.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirm dialog asks with the recuaq_cuaq text; text strips its spacers first.
		assertEquals(player.getString(R.string.recuaq_cuaq), text(confirm.findViewById(R.id.textomensajebotones)));
		// Cancel sends nothing: after the looper idles, the cuaq is not in the follower's
		// timeline.
		confirm.findViewById(R.id.boton_cancel_toast).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(TestSupport.call("GET", followersTimeline, null).contains(id));

		recuaq.performClick();
		// Tapping the dialog's icon area confirms the re-cuaq.
		ShadowDialog.getLatestDialog().findViewById(R.id.toast_layout_botones_contenido_iconos).performClick();
		TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
		// A cuaq_recuaqued toast appears, and the follower's timeline now holds the cuaq.
		assertEquals(player.getString(R.string.cuaq_recuaqued), text(ShadowToast.getLatestToast().getView().findViewById(R.id.textomensajeinformacion)));
		assertTrue(TestSupport.call("GET", followersTimeline, null).contains(id));
	}

	@Test
	public void likeAndRecuaqThatTheServerRefusesAreNotShownAsDone() throws Exception {
		String author = TestSupport.newName("voz");
		String id = TestSupport.publish(TestSupport.signUp(author), author, "gone soon");
		ReproduceCuaqActivity player = TestSupport.openPlayer(TestSupport.loggedIn(TestSupport.newName("fan")), id);
		TestSupport.call("POST", "http://api.app.example/stand-in/forgetCuaqs", null); // the cuaq is no longer on the server
		TextView like = (TextView) header(player).findViewById(R.id.tv_repr_cuaq_menu_3);
		// The colour before the tap, to compare with afterwards.
		int color = like.getCurrentTextColor();

		like.performClick();
		header(player).findViewById(R.id.tv_repr_cuaq_menu_1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.toast_layout_botones_contenido_iconos).performClick();
		// A one-slot array lets the lambda set the flag.
		boolean[] answered = new boolean[1];
		AsyncTask.SERIAL_EXECUTOR.execute(() -> answered[0] = true); // after both requests
		TestSupport.waitUntil(() -> answered[0]);
		shadowOf(Looper.getMainLooper()).idle();
		// With both actions refused, the like keeps its colour and no toast is shown.
		assertEquals(color, like.getCurrentTextColor());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void shareWithAMessageAndReportByMail() throws Exception {
		String author = TestSupport.newName("voz");
		String authorId = TestSupport.signUp(author);
		String id = TestSupport.publish(authorId, author, "share me", "sr", TestSupport.opusTone(1));
		String me = TestSupport.newName("oye");
		ReproduceCuaqActivity player = TestSupport.openPlayer(TestSupport.loggedIn(me), id);
		View share = header(player).findViewById(R.id.tv_repr_cuaq_menu_4);

		share.performClick();
		// customButtonLayout1S opens the message dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.customButtonLayout1S).performClick();
		Dialog message = ShadowDialog.getLatestDialog();
		((EditText) message.findViewById(R.id.caja)).setText("Listen to this");
		// Sending starts a chooser around ACTION_SEND whose text is the typed message, a space and
		// the short link built from the cuaq's getUrl_corta.
		message.findViewById(R.id.customButtonEnviar).performClick();
		Intent chooser = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Listen to this http://short.example/c/" + cuaq(id).getUrl_corta(), send.getStringExtra(Intent.EXTRA_TEXT));

		share.performClick();
		// customButtonLayout3S reports by mail; the mail text names the user and the cuaq id.
		ShadowDialog.getLatestDialog().findViewById(R.id.customButtonLayout3S).performClick();
		Intent mail = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"info@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("el usuario " + me + " reporta el cuaq con id " + id, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void authorOpensAnothersProfileAndOneselfReturnsToTheProfileTab() throws Exception {
		String author = TestSupport.newName("voz");
		String authorId = TestSupport.signUp(author);
		String id = TestSupport.publish(authorId, author, "whose is it", "sr", TestSupport.opusTone(1));
		String me = TestSupport.newName("oye");
		String myId = TestSupport.loggedIn(me).getIdUserLogged();
		// A cuaq of one's own, so the profile tab's list has a row to open.
		TestSupport.publish(myId, me, "mine", "sr", TestSupport.opusTone(1));
		PagerActivity main = TestSupport.reopen();

		ReproduceCuaqActivity player = TestSupport.openPlayer(main, id);
		header(player).findViewById(R.id.tv_repr_cuaq_username).performClick();
		Activity[] profile = new Activity[1];
		// The one-slot array lets the lambda keep the started PerfilActivity.
		TestSupport.waitUntil(() -> (profile[0] = TestSupport.next(player)) != null);
		assertEquals(PerfilActivity.class, profile[0].getClass());
		assertEquals(author, ((TextView) profile[0].findViewById(R.id.tvUserName)).getText().toString());

		// one's own cuaq, opened from the profile tab's list
		main.viewPager.setCurrentItem(3);
		ListView mine = (ListView) main.findViewById(R.id.listView1);
		TestSupport.waitUntil(() -> mine.getChildCount() > 0);
		mine.performItemClick(mine.getChildAt(0), 0, 0);
		ReproduceCuaqActivity own = (ReproduceCuaqActivity) TestSupport.next(main);
		TestSupport.waitUntil(() -> header(own) != null);
		// Tapping one's own name in the player starts a PagerActivity on page 3 instead of
		// PerfilActivity.
		header(own).findViewById(R.id.tv_repr_cuaq_username).performClick();
		PagerActivity back = (PagerActivity) TestSupport.next(own);
		assertEquals(3, back.viewPager.getCurrentItem());
	}

	private static View header(ReproduceCuaqActivity player) {
		return player.lv_comments.getChildAt(0);
	}

	/** The cuaq as the server holds it now. */
	private static CuaQPacket cuaq(String id) throws Exception {
		// The same lookup by cuaqId that the listening tests poll, read into a CuaQPacket.
		return new Gson().fromJson(TestSupport.call("GET", "https://api.app.example/api/cuaq/cuaqbyid?cuaqId=" + id, null), CuaQPacket.class);
	}

	/** A LetterSpacingTextView's text without its spacers. */
	private static String text(View v) {
		// Non-breaking spaces are removed, leaving the plain text.
		return ((TextView) v).getText().toString().replace("\u00a0", "");
	}
}
