/*
 * Opens the settings screen from a logged-in main screen and drives single rows: the password
 * editor, the FAQ and terms texts, the feedback mail, the tutorial dialogs and the account-connect
 * rows. row clicks a settings list position and returns the activity that click started, so the
 * tests depend on the fixed order of the rows. Toast and dialog texts are compared with string
 * resources once spaced has stripped their no-break spaces. save waits for a toast count, so
 * successive calls each read the newest toast.
 */
package com.solledor.solledor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Date;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.solledor.login.TwitterSessionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings jobs: change the password, FAQ and terms, feedback, tutorial, connect accounts. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Three saves run on one edit screen: a mismatched repeat, a too-short password, then a valid
	 * one. Each adds one toast, so save waits for counts 1, 2 and 3.
	 */
	@Test
	public void changePasswordRefusesBadNewOnesAndKeepsTheGoodOneForTheNextStart() throws Exception {
		Activity settings = settings(TestSupport.loggedIn(TestSupport.newName("pwd")));
		Activity edit = row(settings, 1);
		// The new password and its repeat differ: newpass12 against newpass13.
		assertEquals(text(R.string.error_password_not_match), save(edit, "password1", "newpass12", "newpass13", 1));
		// short has five characters and both copies match, so only the minimum length is left to
		// fail.
		assertEquals(text(R.string.min_quantity_password), save(edit, "password1", "short", "short", 2));
		assertEquals(text(R.string.changes_success), save(edit, "password1", "newpass12", "newpass12", 3));
		// A successful change closes the editor.
		assertTrue(edit.isFinishing());
		// The new password is stored under SOLLEDOR_PASSWORD in SolleDorPrefs, and a fresh splash
		// must log in with it.
		assertEquals("newpass12", edit.getSharedPreferences("SolleDorPrefs", 0).getString("SOLLEDOR_PASSWORD", null));

		Activity splash = TestSupport.start(SplashActivity.class, new Intent()).get();
		Intent[] next = new Intent[1];
		// The splash starts its next screen asynchronously, so the intent is caught in a one-slot
		// array inside the waiting lambda.
		TestSupport.waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(PagerActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void faqAndTermsRowsShowTheirTexts() throws Exception {
		Activity settings = settings(TestSupport.loggedIn(TestSupport.newName("faq")));
		// Positions 9 and 11 open the same info screen with different texts.
		assertEquals(text(R.string.faqText), ((TextView) row(settings, 9).findViewById(R.id.tv_edit_settings_info)).getText().toString());
		assertEquals(text(R.string.termsconditions), ((TextView) row(settings, 11).findViewById(R.id.tv_edit_settings_info)).getText().toString());
	}

	@Test
	public void feedbackRowOpensTheMailChooserToTheFeedbackAddress() throws Exception {
		// Position 10 is the feedback row, and the editor's first field becomes the mail body.
		Activity edit = row(settings(TestSupport.loggedIn(TestSupport.newName("feed"))), 10);
		((EditText) edit.findViewById(R.id.et_edit_settings_1)).setText("Nice app");
		edit.findViewById(R.id.bt_edit_settings).performClick();
		// The send intent is wrapped in a chooser, so the mail intent is read from the chooser's
		// EXTRA_INTENT.
		Intent chooser = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		// The mail goes to a single fixed recipient.
		assertArrayEquals(new String[] { "feedback@app.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Nice app", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void tutorialRowShowsTheDialogsPageByPageToTheEnd() throws Exception {
		Activity settings = settings(TestSupport.loggedIn(TestSupport.newName("tuto")));
		// Position 12 shows the tutorial as dialogs rather than a new activity, so it is read
		// through ShadowDialog.
		shadowOf((ListView) settings.findViewById(R.id.listView_settings)).performItemClick(12);
		Dialog pages = ShadowDialog.getLatestDialog();
		assertWide(pages);
		// Five pages share one dialog, and each Next click replaces the text of secondTextView1 in
		// place.
		int[] texts = { R.string.tuto_perfilmenu, R.string.tuto_recperfil, R.string.tuto_playperfil, R.string.tuto_micro,
				R.string.tuto_busca };
		for (int page : texts) {
			assertEquals(text(page), spaced(pages.findViewById(R.id.secondTextView1)));
			pages.findViewById(R.id.customButtonSiguiente).performClick();
		}
		// After the fifth Next, the first dialog closes and a second dialog with the tab pictures
		// shows.
		Dialog tabs = ShadowDialog.getLatestDialog();
		assertTrue(!pages.isShowing() && tabs.isShowing());
		assertEquals(text(R.string.tuto_menupreg), spaced(tabs.findViewById(R.id.secondTextView1)));
		assertWide(tabs);
		// Each tab label must be at least as wide as its text measured with its own paint, so no
		// label is cut off.
		for (int label : new int[] { R.id.titulocuaqs, R.id.titulolikes, R.id.tituloseguidores, R.id.titulosiguiendo }) {
			TextView tab = (TextView) tabs.findViewById(label); // its whole label
			assertTrue(tab.getWidth() >= tab.getPaint().measureText(tab.getText().toString()));
		}
		// Tapping the likes tab switches the dialog's text to the friends-tab tip.
		tabs.findViewById(R.id.botonlikes).performClick();
		assertEquals(text(R.string.tuto_tab_amigos), spaced(tabs.findViewById(R.id.secondTextView1)));
		tabs.findViewById(R.id.customButtonSiguiente).performClick();
		// Next on the tabs dialog opens a third dialog, whose own Next ends the tutorial with a
		// toast.
		Dialog lists = ShadowDialog.getLatestDialog();
		assertEquals(text(R.string.tuto_pespreg), spaced(lists.findViewById(R.id.secondTextView1)));
		lists.findViewById(R.id.customButtonSiguiente).performClick();
		assertTrue(!lists.isShowing());
		assertEquals(text(R.string.finish_tutorial), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void connectRowsStartTheLoginsInConnectOnlyModeOrShowTheAccountConnected() throws Exception {
		Activity settings = settings(TestSupport.loggedIn(TestSupport.newName("conn")));
		ListView rows = (ListView) settings.findViewById(R.id.listView_settings);
		// Position 4 starts the Facebook login for a result with request code 201, and position 5
		// starts the Twitter login with 200.
		shadowOf(rows).performItemClick(4);
		ShadowActivity.IntentForResult facebook = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(FacebookLoginActivity.class.getName(), facebook.intent.getComponent().getClassName());
		assertEquals(201, facebook.requestCode);
		// For Facebook the connect-only mode shows in the static Constants.PRIMER_LOGIN_FACEBOOK
		// set to "true"; for Twitter it shows in the OnlyConnect extra.
		assertEquals("true", Constants.PRIMER_LOGIN_FACEBOOK);
		shadowOf(rows).performItemClick(5);
		ShadowActivity.IntentForResult twitter = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(TwitterLoginActivity.class.getName(), twitter.intent.getComponent().getClassName());
		assertTrue(twitter.intent.getBooleanExtra("OnlyConnect", false));
		assertEquals(200, twitter.requestCode);

		// What the two logins leave once the accounts are linked: Facebook's open session, Twitter's tokens.
		Session.openActiveSessionWithAccessToken(settings, AccessToken.createFromExistingAccessToken("fbtoken",
				new Date(System.currentTimeMillis() + 3600000), null, AccessTokenSource.WEB_VIEW, Arrays.asList("email")), null);
		// The Facebook token expires an hour from now (3600000 ms), and the Twitter token and
		// secret go into SolleDorPrefs.
		new TwitterSessionUtils(settings.getSharedPreferences("SolleDorPrefs", 0))
				.saveTwitterCredentials(settings.getSharedPreferences("SolleDorPrefs", 0), "twtoken", "twsecret");
		// With both accounts linked, the same rows toast that the account is connected instead of
		// starting a login.
		try {
			shadowOf(rows).performItemClick(4);
			assertEquals(text(R.string.access_to_facebook), toast());
			shadowOf(rows).performItemClick(5);
			assertEquals(text(R.string.access_to_twitter), toast());
		} finally {
			// The active session is static state of the Facebook SDK, so clearing it in finally
			// stops it reaching later tests even when an assertion fails.
			Session.setActiveSession(null);
		}
	}

	/** The settings screen, opened from the main screen's action bar. */
	private static Activity settings(PagerActivity main) throws Exception {
		// item5 in the main screen's menu starts the settings screen.
		shadowOf(main).clickMenuItem(R.id.item5);
		return TestSupport.next(main);
	}

	/** The screen that a settings row opens. */
	private static Activity row(Activity settings, int position) throws Exception {
		// Positions used by the tests: 1 password, 4 and 5 connect, 9 FAQ, 10 feedback, 11 terms,
		// 12 tutorial.
		shadowOf((ListView) settings.findViewById(R.id.listView_settings)).performItemClick(position);
		return TestSupport.next(settings);
	}

	/** Types the three passwords, saves and gives back the toast once the count of shown toasts reaches the given one. */
	private static String save(Activity edit, String old, String fresh, String repeat, int toasts) throws Exception {
		((EditText) edit.findViewById(R.id.et_edit_settings_1)).setText(old);
		((EditText) edit.findViewById(R.id.et_edit_settings_2)).setText(fresh);
		((EditText) edit.findViewById(R.id.et_edit_settings_3)).setText(repeat);
		edit.findViewById(R.id.bt_edit_settings).performClick();
		// shownToastCount counts every toast since the test began, so the target includes earlier
		// saves; for example, the third save waits for 3.
		TestSupport.waitUntil(() -> ShadowToast.shownToastCount() >= toasts);
		return toast();
	}

	/** The message of the app's error or info toast. */
	private static String toast() {
		View view = ShadowToast.getLatestToast().getView();
		// The error message view is tried first, and the info view is used when the toast lacks
		// it.
		TextView message = view.findViewById(R.id.textomensajeerror);
		return spaced(message != null ? message : view.findViewById(R.id.textomensajeinformacion));
	}

	private static String spaced(View letterSpaced) {
		// Removes the no-break spaces placed between letters for spacing.
		return ((TextView) letterSpaced).getText().toString().replace("\u00A0", "");
	}

	/** A dialog as wide as a dialog on the screen, whatever the size of its pictures. */
	private static void assertWide(Dialog dialog) {
		// Idling the main looper runs the pending layout passes, so the decor view has a real
		// width before it is measured.
		shadowOf(Looper.getMainLooper()).idle();
		int screen = dialog.getContext().getResources().getDisplayMetrics().widthPixels;
		// The dialog must be wider than nine tenths of the screen; on a 480-pixel-wide screen it
		// must exceed 432 pixels, since 480 * 9 / 10 uses integer division.
		assertTrue(dialog.getWindow().getDecorView().getWidth() > screen * 9 / 10);
	}

	private static String text(int id) {
		// Resolves the resource through the test application, giving the text the app itself
		// shows.
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
