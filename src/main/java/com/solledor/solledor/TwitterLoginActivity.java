package com.solledor.solledor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.solledor.login.TwitterData;
import com.solledor.login.TwitterOAuthRequestTokenTask;
import com.solledor.login.TwitterRetrieveAccessTokenTask;
import com.solledor.login.TwitterUtils;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

/**
 * Twitter OAuth login. The browser opens the authorization page and Twitter sends it back to the
 * callback TwitterData.CALLBACK_URL, which reaches this same instance in onNewIntent. With the
 * extra "OnlyConnect" the account is only linked (for sharing) and the screen closes with RESULT_OK.
 */
public class TwitterLoginActivity extends LoginProcessActivity {

	// They keep the request token between the browser and the callback
	private OAuthConsumer _consumer;
	private OAuthProvider _provider;

	Boolean _onlyConnect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_twitter_login);
		startMyProgressBar();

		// Set before the login starts.
		_currentLoginScreen = LoginActivityType.LOGIN_TWITTER;

		_onlyConnect = getIntent().getBooleanExtra("OnlyConnect", false);

		SharedPreferences cuaqPrefsTW = getSharedPreferences("SolleDorPrefs", MODE_PRIVATE);
		TwitterUtils twitterUtilsLogin = new TwitterUtils();
		if (twitterUtilsLogin.isFirstLoginWithTwitter(cuaqPrefsTW)) {
			twitterUtilsLogin.setFirstLoginWithTwitter(cuaqPrefsTW, "false");

			_consumer = new CommonsHttpOAuthConsumer(TwitterData.CONSUMER_KEY, TwitterData.CONSUMER_SECRET);
			_provider = new CommonsHttpOAuthProvider(TwitterData.REQUEST_URL, TwitterData.ACCESS_URL,
					TwitterData.AUTHORIZE_URL);

			new TwitterOAuthRequestTokenTask(this, _consumer, _provider).execute();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Uri uri = intent.getData();
		Log.i("miApp", "onNewIntent de twitter login activity " + uri);

		if (uri != null && uri.toString().startsWith(TwitterData.CALLBACK_URL) && _consumer != null) {
			new TwitterRetrieveAccessTokenTask(this, _consumer, _provider, getSharedPreferences("SolleDorPrefs",
					MODE_PRIVATE)).execute(uri, this);
		}
	}

	// The tokens are saved: only linking the account ends here, without logging in to solledor.
	@Override
	public void askSolledorToLoginFromTwitter(String idTw, String token, String secret) {
		if (_onlyConnect) {
			stopMyProgressBar();
			setResult(RESULT_OK);
			finish();
		} else {
			super.askSolledorToLoginFromTwitter(idTw, token, secret);
		}
	}

	@Override
	public void LoginErrorWithTwitter(String error) {
		if (_onlyConnect) {
			showErrorInfoBecauseOfAccessTwitter();
		} else {
			// Unknown user: the base opens the user data form with loginType 5
			super.LoginErrorWithTwitter(error);
			finish();
		}
	}

	public void showErrorInfoBecauseOfAccessTwitter() {
		showErrorInfoBecauseOfAccess(R.string.login_error_twitter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		stopMyProgressBar();
	}
}
