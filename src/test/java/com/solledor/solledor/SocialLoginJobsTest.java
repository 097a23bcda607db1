/*
 * Walks the Facebook and Twitter login flows end to end under Robolectric. The splash leads to the
 * login selection screen, a button starts the provider's login activity, and the helpers stand in
 * for the provider's pages by feeding its callback a success or a denial. The Facebook flow runs
 * the SDK's own LoginActivity and web dialog, with the AndroidHttpForFacebook shadow replacing how
 * com.facebook.Request opens connections. The Twitter flow reads the authorize URL from the
 * browser intent and delivers the callback as a new intent. newPhone clears the stored preferences
 * so the next login behaves as on a fresh install.
 */
package com.solledor.solledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import com.facebook.LoginActivity;
import com.solledor.login.LoginDetector;
import com.solledor.login.TwitterData;
import com.solledor.login.TwitterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Facebook and Twitter jobs: log in or sign up with each, auto-login at start, link Twitter only. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.facebook", shadows = SocialLoginJobsTest.AndroidHttpForFacebook.class)
public class SocialLoginJobsTest {

	/**
	 * The test application, used for string resources, preferences and permissions.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs a cancelled login, then a sign-up with a username, an auto-login from the splash, and
	 * finally a login on a cleared phone that must reach the same account.
	 */
	@Test
	public void facebookNewUserSignsUpStartLogsInAndOnANewPhoneLogsInStraightAway() throws Exception {
		String token = TestSupport.newName("fbtoken");
		String name = TestSupport.newName("fb");

		// Cancelled on Facebook's login screen first: the error shows and the screen closes
		FacebookLoginActivity cancelled = started(click(loginSelection(), R.id.bt_facebook_LS), FacebookLoginActivity.class);
		// A null token feeds the denial redirect, so the login screen closes with the error toast
		// and stores no Facebook login.
		facebookLogin(cancelled, null);
		TestSupport.waitUntil(() -> cancelled.isFinishing());
		TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.textomensajeerror);
		assertEquals(app.getString(R.string.login_error_facebook), message.getText().toString().replace("\u00a0", ""));
		assertFalse(new LoginDetector(prefs()).isLoggedByFacebook());

		FacebookLoginActivity facebook = started(click(loginSelection(), R.id.bt_facebook_LS), FacebookLoginActivity.class);
		facebookLogin(facebook, token);
		LoginUserDataActivity userData = started(facebook, LoginUserDataActivity.class);
		// This flow passes loginType 3 to the username screen; the Twitter flow passes 5.
		assertEquals(3, userData.getIntent().getIntExtra("loginType", -1));
		((EditText) userData.findViewById(R.id.et_username_LU)).setText(name);
		// Sending the username starts the main screen, which carries the chosen name.
		assertEquals(name, startedIntent(click(userData, R.id.bt_send_LU), PagerActivity.class).getStringExtra("username"));
		String id = prefs().getString("SOLLEDOR_USERID", "");
		// The mail and the token from the Facebook login are stored in SolleDorPrefs.
		assertTrue(prefs().getString("FACEBOOK_MAIL", "").endsWith("@facebook.example"));
		assertEquals(token, prefs().getString("FACEBOOK_ACCESS_TOKEN", ""));

		// A fresh splash with this stored data goes straight to the main screen.
		assertEquals(name, startedIntent(TestSupport.start(SplashActivity.class, new Intent()).get(), PagerActivity.class)
				.getStringExtra("username"));

		// After newPhone, the same token logs in without the username screen, and the stored user
		// id equals the one from sign-up, so no second account was made.
		newPhone();
		facebook = started(click(loginSelection(), R.id.bt_facebook_LS), FacebookLoginActivity.class);
		facebookLogin(facebook, token);
		assertEquals(name, startedIntent(facebook, PagerActivity.class).getStringExtra("username"));
		assertEquals(id, prefs().getString("SOLLEDOR_USERID", ""));
	}

	/**
	 * Runs the same cycle as the Facebook test, with the verifier standing for the user's consent
	 * on Twitter.
	 */
	@Test
	public void twitterNewUserSignsUpStartLogsInAndOnANewPhoneLogsInStraightAway() throws Exception {
		String verifier = TestSupport.newName("verifier");
		String name = TestSupport.newName("tw");

		TwitterLoginActivity twitter = twitterLogin(click(loginSelection(), R.id.bt_twitter_LS), verifier);
		LoginUserDataActivity userData = started(twitter, LoginUserDataActivity.class);
		assertEquals(5, userData.getIntent().getIntExtra("loginType", -1));
		((EditText) userData.findViewById(R.id.et_username_LU)).setText(name);
		assertEquals(name, startedIntent(click(userData, R.id.bt_send_LU), PagerActivity.class).getStringExtra("username"));
		String id = prefs().getString("SOLLEDOR_USERID", "");
		// TWITTER_USER_ID is all digits and TWITTER_USERNAME is tw followed by it; for example, id
		// 123 gives tw123.
		assertTrue(prefs().getString("TWITTER_USER_ID", "").matches("\\d+"));
		assertEquals("tw" + prefs().getString("TWITTER_USER_ID", ""), prefs().getString("TWITTER_USERNAME", ""));

		assertEquals(name, startedIntent(TestSupport.start(SplashActivity.class, new Intent()).get(), PagerActivity.class)
				.getStringExtra("username"));

		// After newPhone, the same verifier logs in straight to the main screen with the user id
		// from sign-up.
		newPhone();
		twitter = twitterLogin(click(loginSelection(), R.id.bt_twitter_LS), verifier);
		assertEquals(name, startedIntent(twitter, PagerActivity.class).getStringExtra("username"));
		assertEquals(id, prefs().getString("SOLLEDOR_USERID", ""));
	}

	@Test
	public void twitterDeniedByTheUserShowsTheErrorAndStoresNothing() throws Exception {
		// A null verifier sends the denied callback.
		TwitterLoginActivity twitter = twitterLogin(click(loginSelection(), R.id.bt_twitter_LS), null);
		TestSupport.waitUntil(() -> twitter.isFinishing());
		TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.textomensajeerror);
		assertEquals(app.getString(R.string.login_error_twitter), message.getText().toString().replace("\u00a0", ""));
		// Nothing was stored, so isConnectedToTwitter stays false.
		assertFalse(new LoginDetector(prefs()).isConnectedToTwitter());
	}

	/**
	 * Connects Twitter from settings row 5 to an account that is already logged in, then checks
	 * that a tweet can be sent.
	 */
	@Test
	public void twitterConnectedFromSettingsIsLinkedWithoutLoggingInAgainAndTweets() throws Exception {
		PagerActivity main = TestSupport.loggedIn(TestSupport.newName("link"));
		String id = prefs().getString("SOLLEDOR_USERID", "");
		main.onMenuItemSelected(0, main._menu.findItem(R.id.item5));
		SettingsActivity settings = started(main, SettingsActivity.class);
		ListView rows = (ListView) settings.findViewById(R.id.listView_settings);
		// The click passes a row view built by the adapter for position 5 rather than a laid-out
		// child.
		rows.performItemClick(rows.getAdapter().getView(5, null, rows), 5, 5);

		TwitterLoginActivity twitter = twitterLogin(settings, TestSupport.newName("verifier"));
		// Linking only finishes with RESULT_OK and starts no screen, and the stored user id stays
		// the same.
		TestSupport.waitUntil(() -> twitter.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(twitter).getResultCode());
		assertNull(shadowOf(twitter).getNextStartedActivity());
		assertEquals(id, prefs().getString("SOLLEDOR_USERID", ""));
		assertTrue(new LoginDetector(prefs()).isLoggedByTwitter());
		// mandaTuit, using the stored Twitter credentials, must report success.
		assertTrue(TwitterUtils.mandaTuit("linked", prefs()));
	}

	/**
	 * Facebook's login screen (the SDK's LoginActivity with its web dialog) accepts the user, handing back the token,
	 * or the user cancels it (null).
	 */
	private void facebookLogin(Activity facebook, String token) throws Exception {
		// The app's screen may start other activities before the SDK's LoginActivity, so the loop
		// drains its started intents until it finds that one. It keeps the match in a one-slot
		// array the lambda can write.
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		TestSupport.waitUntil(() -> {
			ShadowActivity.IntentForResult next;
			while (started[0] == null && (next = shadowOf(facebook).getNextStartedActivityForResult()) != null) {
				if (next.intent.getComponent().getClassName().equals(LoginActivity.class.getName())) {
					started[0] = next;
				}
			}
			return started[0] != null;
		});
		ShadowActivity.IntentForResult login = started[0];
		// INTERNET is granted at install time, as a normal permission
		shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, login.intent);
		// The calling package is set before setup, since the SDK screen reads it when it starts.
		shadowOf(controller.get()).setCallingPackage(app.getPackageName());
		LoginActivity screen = controller.setup().get();
		// The SDK shows its login page in a dialog, and find walks the dialog's views depth first
		// to reach the WebView.
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView page = find(dialog.getWindow().getDecorView(), WebView.class);
		// Instead of loading a page, the WebView client is handed the redirect the page would end
		// with. On success that is a fbconnect URL with the token and an expiry of 5183999
		// seconds; on cancel it is one carrying access_denied.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, token != null
				? "fbconnect://success#access_token=" + token + "&expires_in=5183999"
				: "fbconnect://success?error=access_denied&error_reason=user_denied");
		TestSupport.waitUntil(() -> screen.isFinishing());
		// The SDK screen's result goes back to the app's screen as the result of the intent it
		// started, which completes or fails the app's login.
		shadowOf(facebook).receiveResult(login.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/**
	 * The browser shows Twitter's authorize page for the request token; the user allows it (a
	 * verifier) or denies it (null) and Twitter calls back.
	 */
	private TwitterLoginActivity twitterLogin(Activity from, String verifier) throws Exception {
		// The login screen is built from the intent the from screen started, so it carries any
		// extras, such as OnlyConnect.
		ActivityController<TwitterLoginActivity> controller = Robolectric.buildActivity(TwitterLoginActivity.class,
				startedIntent(from, TwitterLoginActivity.class)).setup();
		// A null class asks for the next intent without a component, which here is the browser
		// view of the authorize page.
		Intent browser = startedIntent(controller.get(), null);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		Uri authorize = browser.getData();
		// Only the URL before the query is compared; the request token is then read from its
		// oauth_token parameter.
		assertEquals("https://api.twitter.com/oauth/authorize", authorize.toString().replaceAll("\\?.*", ""));
		String token = authorize.getQueryParameter("oauth_token");
		// Twitter's redirect arrives as a new intent to the same screen: with the token and the
		// verifier on consent, or with denied set to the token on refusal.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(TwitterData.CALLBACK_URL
				+ (verifier != null ? "?oauth_token=" + token + "&oauth_verifier=" + verifier : "?denied=" + token))));
		return controller.get();
	}

	/** The same person on another phone: nothing stored. */
	private void newPhone() {
		// Clears both the app's SolleDorPrefs and the Facebook SDK's default token cache, so
		// neither the app login nor a cached Facebook session survives.
		prefs().edit().clear().commit();
		app.getSharedPreferences("com.facebook.SharedPreferencesTokenCachingStrategy.DEFAULT_KEY", 0).edit().clear().commit();
	}

	private LoginSelectionActivity loginSelection() throws Exception {
		// With nothing stored, the splash leads to LoginSelectionActivity.
		return started(TestSupport.start(SplashActivity.class, new Intent()).get(), LoginSelectionActivity.class);
	}

	private static Activity click(Activity screen, int button) {
		// Returns the screen so the click can be passed straight into started or startedIntent.
		screen.findViewById(button).performClick();
		return screen;
	}

	/** The screen of the given class that the other one starts, once it has started it. */
	private static <T extends Activity> T started(Activity from, Class<T> screen) throws Exception {
		// setup takes the started screen through create, start and resume before it is returned.
		return Robolectric.buildActivity(screen, startedIntent(from, screen)).setup().get();
	}

	/** With no screen class: the next intent for another app (no component). */
	private static Intent startedIntent(Activity from, Class<? extends Activity> screen) throws Exception {
		Intent[] started = new Intent[1];
		TestSupport.waitUntil(() -> {
			Intent next;
			// Started intents are popped in order, and ones that do not match are dropped, so a
			// later call never sees them.
			while (started[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null) {
				// With no class, the match is an intent without a component; otherwise it is one
				// whose component class name equals the screen's.
				if (screen == null ? next.getComponent() == null : next.getComponent() != null
						&& next.getComponent().getClassName().equals(screen.getName())) {
					started[0] = next;
				}
			}
			return started[0] != null;
		});
		return started[0];
	}

	/**
	 * Depth-first search in child order: it returns the root itself if it matches, otherwise the
	 * first matching descendant, or null.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private SharedPreferences prefs() {
		// The app's own preferences file, which LoginDetector and the assertions read.
		return app.getSharedPreferences("SolleDorPrefs", 0);
	}

	/**
	 * The Facebook SDK asks every request for chunked streaming; Android's HttpURLConnection sends
	 * no body with a GET then, the JVM's throws (doOutput=false). Same connection, without it.
	 */
	@Implements(className = "com.facebook.Request", isInAndroidSdk = false)
	public static class AndroidHttpForFacebook {
		@Implementation
		protected static HttpURLConnection createConnection(URL url) throws Exception {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("User-Agent", sdk("getUserAgent"));
			connection.setRequestProperty("Content-Type", sdk("getMimeContentType"));
			// The default locale's string form, for example en_US.
			connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
			return connection;
		}

		private static String sdk(String name) throws Exception {
			// Looks up a no-argument static method of com.facebook.Request by reflection;
			// setAccessible lets it call a private one.
			Method m = Class.forName("com.facebook.Request").getDeclaredMethod(name);
			m.setAccessible(true);
			return (String) m.invoke(null);
		}
	}
}
