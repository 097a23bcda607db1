/*
 * Screen where the user picks how to log in or register, built on the shared login activity. It
 * marks itself as the selection screen, sets fonts on its buttons, and each button handler opens
 * the Twitter, Facebook or user-data screen.
 */
package com.solledor.solledor;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.solledor.login.TwitterUtils;

public class LoginSelectionActivity extends LoginProcessActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0,0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_selection);
		
		// With LOGIN_SELECTION, the inherited Facebook and Twitter error callbacks open the
		// user-data screen (loginType 3 or 5) instead of returning here.
		this._currentLoginScreen = LoginActivityType.LOGIN_SELECTION;
		
		// Cargo la tipografía
		Typeface font_roboto = Typeface.createFromAsset(getAssets(),
				"Roboto-Medium.ttf");

		Button button_login = (Button) findViewById(R.id.bt_login_LS);
		Button button_register = (Button) findViewById(R.id.bt_sign_LS);
		button_login.setTypeface(font_roboto);
		button_register.setTypeface(font_roboto);

		carga_iconos();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void carga_iconos() {
		Button button_fbook = (Button) findViewById(R.id.bt_facebook_LS);
		Button button_twitter = (Button) findViewById(R.id.bt_twitter_LS);

		// An icon font, so the button texts set below draw as glyphs, not words.
		Typeface font = Typeface.createFromAsset(getAssets(), "icoaq.ttf");

		button_fbook.setTypeface(font);
		button_fbook.setText(getResources().getString(R.string.ficono_facebook));
		button_twitter.setTypeface(font);
		button_twitter.setText(getResources().getString(R.string.ficono_twitter));

	}

	public void Click_Login_Twitter(View v) {

		TwitterUtils twitterUtilsLogin = new TwitterUtils();
		// Saved in SolleDorPrefs before the Twitter screen starts, so that screen can read it.
		twitterUtilsLogin.setFirstLoginWithTwitter(getSharedPreferences(
				"SolleDorPrefs", MODE_PRIVATE), "true");
		Intent intent = new Intent(this, TwitterLoginActivity.class);
		startActivity(intent);

	}

	public void Click_Login_Solledor(View v) {
		// The user-data screen gets 0 here and 1 for sign-up, through the "loginType" extra.
		startActivityLoginUserData(0);
	}

	public void Click_Sign_Solledor(View v) {
		startActivityLoginUserData(1);
	}

	public void paso_a_fbook_click(View v) {

		// A static flag, set before the Facebook screen is launched.
		Constants.PRIMER_LOGIN_FACEBOOK = "true";

		Intent intent = new Intent(this, FacebookLoginActivity.class);

		startActivity(intent);
	}


}
