package com.solledor.solledor;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Account jobs: start with auto-login, sign up, log in, reset the password, log out, leave. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Test
	public void startWithStoredLoginReachesMainScreenWithProfile() throws Exception {
		String name = TestSupport.newName("auto");
		PagerActivity main = TestSupport.loggedIn(name);
		SharedPreferences prefs = main.getSharedPreferences("SolleDorPrefs", 0);
		assertEquals(name, prefs.getString("SOLLEDOR_USERNAME", null));
		assertEquals(name, main.getIntent().getStringExtra("username"));
	}
}
