package com.solledor.solledor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The own profile is the profile page of PagerActivity, so this screen only brings that page to
 * the front and closes. With the extra "EXIT" (ForceClose) it only closes: the logout flag already
 * set makes every screen below close as it comes back.
 */
public class MainProfileActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!getIntent().getBooleanExtra("EXIT", false)) {
			Intent intentPerfil = new Intent(this, PagerActivity.class);
			intentPerfil.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intentPerfil.putExtra("pagina", 3);
			startActivity(intentPerfil);
		}
		finish();
	}
}
