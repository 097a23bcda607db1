/*
 * Drives the account screens through TestSupport helpers and waits on their asynchronous work with
 * waitUntil. Results are checked in three places: the screens each step starts, the SolleDorPrefs
 * preferences (stored name, password and user id) and the server's state read through
 * TestSupport.call and serverState. The private helpers open a form from the login selection, type
 * into it and submit, then follow it to the main screen or read its error toast. The names come
 * from TestSupport.newName, and the taken-name checks rely on the names it returns not being
 * registered yet.
 */
package com.solledor.solledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonElement;
import com.solledor.model.PushNotification;
import com.solledor.utils.LogoutUtils;
import com.solledor.utils.UpdaterNotificationsList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: start with auto-login, sign up, log in, reset the password, log out, leave. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Test
	public void startWithStoredLoginReachesMainScreenWithProfile() throws Exception {
		String name = TestSupport.newName("auto");
		PagerActivity main = TestSupport.loggedIn(name);
		SharedPreferences prefs = main.getSharedPreferences("SolleDorPrefs", 0);
		// Auto-login keeps the stored name and passes it on to the main screen as the username
		// extra.
		assertEquals(name, prefs.getString("SOLLEDOR_USERNAME", null));
		assertEquals(name, main.getIntent().getStringExtra("username"));

		// A stored login with no id kept beside it: the login's answer gives the id
		String id = prefs.getString("SOLLEDOR_USERID", null);
		// commit writes synchronously, so the removal is in place before the app is reopened.
		prefs.edit().remove("SOLLEDOR_USERID").commit();
		// With no stored id, the id still reaches the main screen, and the next line shows it is
		// written back to the preferences.
		assertEquals(id, TestSupport.reopen().getIntent().getStringExtra("userid"));
		assertEquals(id, prefs.getString("SOLLEDOR_USERID", null));
	}

	@Test
	public void startPrunesOldNotificationsAndWithWrongStoredPasswordGoesToLoginSelection() throws Exception {
		String name = TestSupport.newName("wrong");
		TestSupport.signUp(name);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SolleDorPrefs", 0);
		// A wrong stored password makes the start's auto-login fail.
		prefs.edit().putString("SOLLEDOR_USERNAME", name).putString("SOLLEDOR_PASSWORD", "notmypassword").commit();
		UpdaterNotificationsList notifications = new UpdaterNotificationsList();
		long now = System.currentTimeMillis();
		// One notification three days old and one from now; only the recent one should survive the
		// start.
		notifications.addNewNotification(RuntimeEnvironment.getApplication(),
				new PushNotification("", "1", "old", "newLike", "1", false, now - TimeUnit.DAYS.toMillis(3)));
		notifications.addNewNotification(RuntimeEnvironment.getApplication(),
				new PushNotification("", "2", "new", "newLike", "2", false, now));

		Activity splash = TestSupport.start(SplashActivity.class, new Intent()).get();
		Intent[] reached = new Intent[1];
		// getNextStartedActivity consumes the intent, so it is kept through a one-element array,
		// which the lambda may write since captured locals must stay effectively final.
		TestSupport.waitUntil(() -> (reached[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(LoginSelectionActivity.class.getName(), reached[0].getComponent().getClassName());
		assertEquals(1, notifications.getPush_notifications_list(splash).size());
		assertEquals("new", notifications.getPush_notifications_list(splash).get(0).get_userName());
	}

	@Test
	public void signUpWithMailLogsInAndReachesMainScreen() throws Exception {
		String name = TestSupport.newName("sign");
		Activity form = form(R.id.bt_sign_LS);
		type(form, name, name + "@mail.example", "contraseña1");
		Activity main = mainScreenAfter(form);
		assertEquals(name, main.getIntent().getStringExtra("username"));
		// The login call for the new account must answer with the same id that the main screen
		// received.
		assertEquals(TestSupport.call("POST", "https://api.appbackend.example/api/login_solledor",
				"{\"user\":{\"username\":\"" + name + "\",\"password\":\"contraseña1\"}}"),
				main.getIntent().getStringExtra("userid"));
	}

	@Test
	public void logInWithNameAndPasswordStoresTheLoginForTheNextStart() throws Exception {
		String name = TestSupport.newName("login");
		String id = TestSupport.signUp(name);
		Activity form = form(R.id.bt_login_LS);
		// The login form is sent with an empty mail field.
		type(form, name, "", "password1");
		Activity main = mainScreenAfter(form);
		assertEquals(id, main.getIntent().getStringExtra("userid"));
		SharedPreferences prefs = main.getSharedPreferences("SolleDorPrefs", 0);
		assertEquals("password1", prefs.getString("SOLLEDOR_PASSWORD", null));
		assertEquals(id, prefs.getString("SOLLEDOR_USERID", null));

		Activity splash = TestSupport.start(SplashActivity.class, new Intent()).get();
		Intent[] next = new Intent[1];
		TestSupport.waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(PagerActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void formRefusesEmptyNameWrongPasswordAndTakenNameOrMail() throws Exception {
		String taken = TestSupport.newName("taken");
		TestSupport.signUp(taken);
		Activity login = form(R.id.bt_login_LS);
		// An empty name is refused before any server answer, giving the first toast.
		type(login, "", "", "password1");
		// Toasts are counted across the whole test, so each check waits for one more (1 to 4) and
		// then reads the latest.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_username_pattern), toastAfter(login, 1));
		type(login, taken, "", "wrongpass");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_error_solledor), toastAfter(login, 2));

		Activity signUp = form(R.id.bt_sign_LS);
		// The name is taken but the mail is free, so only the name check can refuse it.
		type(signUp, taken, TestSupport.newName("free") + "@mail.example", "password1");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.usernameAlreadyRegistered), toastAfter(signUp, 3));
		type(signUp, TestSupport.newName("free"), taken + "@mail.example", "password1");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.emailAlreadyRegistered), toastAfter(signUp, 4));
		// None of the refused sends may open another screen.
		assertNull(shadowOf(signUp).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordIsAskedFromTheLoginFormAndRecordedByTheServer() throws Exception {
		String name = TestSupport.newName("reset");
		String id = TestSupport.signUp(name);
		Activity login = form(R.id.bt_login_LS);
		login.findViewById(R.id.bt_forgot_LU).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The reset dialog asks for a user name, not a mail.
		assertEquals("User name", ((EditText) dialog.findViewById(R.id.et_mail_toast)).getHint());
		((EditText) dialog.findViewById(R.id.et_mail_toast)).setText(name);
		dialog.findViewById(R.id.boton_mail_toast).performClick();
		// Polls until the server holds a reset for this id. If that record carries another name,
		// the lambda returns false and the wait goes on.
		TestSupport.waitUntil(() -> {
			for (JsonElement reset : TestSupport.serverState().getAsJsonArray("resets")) {
				if (id.equals(reset.getAsJsonObject().get("idUser").getAsString())) {
					return name.equals(reset.getAsJsonObject().get("username").getAsString());
				}
			}
			return false;
		});
	}

	@Test
	public void logOutFromSettingsUnregistersThePushIdAndClosesEveryScreen() throws Exception {
		String name = TestSupport.newName("out");
		PagerActivity main = TestSupport.loggedIn(name);
		SharedPreferences prefs = main.getSharedPreferences("SolleDorPrefs", 0);
		String id = prefs.getString("SOLLEDOR_USERID", null);
		TestSupport.pushRegistered(id);

		// item5 opens the settings screen, and its row 13 together with the dialog button below
		// carries out the logout.
		shadowOf(main).clickMenuItem(R.id.item5);
		Activity settings = TestSupport.next(main);
		shadowOf((ListView) settings.findViewById(R.id.listView_settings)).performItemClick(13);
		ShadowDialog.getLatestDialog().findViewById(R.id.toast_layout_botones_contenido_iconos).performClick();
		// Logout is checked on the server first: the push id registered above must disappear.
		TestSupport.waitUntil(() -> !TestSupport.serverState().getAsJsonObject("pushIds").has(id));
		// Logout blanks the stored id and password to empty strings rather than removing them.
		assertEquals("", prefs.getString("SOLLEDOR_USERID", null));
		assertEquals("", prefs.getString("SOLLEDOR_PASSWORD", null));
		assertTrue(settings.isFinishing());
		// The screen that the settings screen started next is finishing as well.
		assertTrue(TestSupport.next(settings).isFinishing());

		Activity splash = TestSupport.start(SplashActivity.class, new Intent()).get();
		Intent[] next = new Intent[1];
		TestSupport.waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(LoginSelectionActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void backOnTheProfilePagePrunesTheCacheAndLeaves() throws Exception {
		PagerActivity main = TestSupport.loggedIn(TestSupport.newName("back"));
		// Page 3 of the pager is the profile page this test backs out of.
		main.viewPager.setCurrentItem(3);
		TestSupport.waitUntil(() -> true);
		// An extra file in the cache; pressing back must delete it.
		File stranger = new File(main.getCacheDir(), "strangerima.jpg");
		assertTrue(stranger.createNewFile());
		main.onBackPressed();
		assertFalse(stranger.exists());
		// Back also leaves the app logged out and closes the main screen.
		assertTrue(new LogoutUtils().isLogOut(main));
		assertTrue(main.isFinishing());
	}

	/** The login selection screen, and the user data form that the given button opens. */
	private static Activity form(int button) throws Exception {
		// Starts a fresh login selection screen and returns the form that its button starts.
		Activity selection = TestSupport.start(LoginSelectionActivity.class, new Intent()).get();
		selection.findViewById(button).performClick();
		return TestSupport.next(selection);
	}

	/**
	 * Fills the three form fields, blank ones included, then taps send.
	 */
	private static void type(Activity form, String name, String mail, String password) {
		((EditText) form.findViewById(R.id.et_username_LU)).setText(name);
		((EditText) form.findViewById(R.id.et_mail_LU)).setText(mail);
		((EditText) form.findViewById(R.id.et_password_LU)).setText(password);
		form.findViewById(R.id.bt_send_LU).performClick();
	}

	private static Activity mainScreenAfter(Activity form) throws Exception {
		// peek leaves the started intent queued, unlike the get calls in the tests, and
		// TestSupport.next then follows that start.
		TestSupport.waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
		assertEquals(PagerActivity.class.getName(), shadowOf(form).peekNextStartedActivity().getComponent().getClassName());
		assertTrue(form.isFinishing());
		return TestSupport.next(form);
	}

	/** The text of the error toast once the count of shown toasts reaches the given one. */
	private static String toastAfter(Activity form, int count) throws Exception {
		TestSupport.waitUntil(() -> ShadowToast.shownToastCount() >= count);
		View view = ShadowToast.getLatestToast().getView();
		// The error view pads its text with no-break spaces; removing them lets the text match the
		// plain string resource.
		return ((TextView) view.findViewById(R.id.textomensajeerror)).getText().toString().replace("\u00A0", "");
	}
}
