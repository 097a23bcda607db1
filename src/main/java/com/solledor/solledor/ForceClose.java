/*
 * Logs the user out of Facebook, Twitter and SolleDor and closes the app. onCreate clears each
 * stored credential set, posts a push registration for the user who was logged, and cancels this
 * app's notifications. It then marks the logout and restarts MainProfileActivity with the EXIT
 * extra before finishing. A failure in the credential block or in cancelling notifications is only
 * logged, so the logout mark and the closing still run.
 */
package com.solledor.solledor;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solledor.login.SolleDorSessionUtils;
import com.solledor.login.FacebookSessionUtils;
import com.solledor.login.TwitterSessionUtils;
import com.solledor.model.PushRegisterUser;
import com.solledor.utils.ExceptionHandler;
import com.solledor.utils.LogoutUtils;
import com.google.gson.Gson;

public class ForceClose extends SolleDorMenuParentActivity {



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs ExceptionHandler for uncaught exceptions on every thread of the process from
		// here on.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		try{
		// Desconexion facebook
		
		FacebookSessionUtils cleanerFB = new FacebookSessionUtils();
				  			
		cleanerFB.ClearFacebookCredentials(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
		
		// Desconexion twitter
		TwitterSessionUtils cleaner = new TwitterSessionUtils(
                getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
		cleaner.clearTwitterCredentials();
					
	

				
		// Desconexion solledor
		// (the push id is unregistered below for this user, whose id the clearing erases)
		String idUserLogged = getIdUserLogged();
		SolleDorSessionUtils solledorSessionCleaner = new SolleDorSessionUtils(
                getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
		solledorSessionCleaner.clearSolledorCredentials();
		
		
		new FacebookSessionUtils().logoutFacebook(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
		
		RegisterNewUserPushTask registerNewUser = new RegisterNewUserPushTask();
	
		Gson gson = new Gson();
		// The saved user id is sent with an empty second value to the push register endpoint
		// through RegisterNewUserPushTask.
		PushRegisterUser newPush = new PushRegisterUser(idUserLogged,"");
		String jsonNewPush = gson.toJson(newPush);
		registerNewUser.execute("https://api.service.example/api/push/register", jsonNewPush);
		}
		catch(Exception ex){
			Log.e("Error en controlar error","No se encuentra al usuario a echar");
		}
		
		try{
			cancelPreviousNotifications();
		}
		catch(Exception ex)
		{
			Log.i("miApp","Error en cancel previous notifications " + ex.getMessage());
		}
		
		LogoutUtils logout = new LogoutUtils();
		logout.setLogOut(this, "true");
		
		// cerrar app
		Intent i = new Intent(getApplicationContext(),
				MainProfileActivity.class);
		// CLEAR_TOP removes activities above an existing MainProfileActivity in the task, and
		// EXIT=true is passed for that activity to read.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("EXIT", true);
		startActivity(i);
		finish();

	}
	private void cancelPreviousNotifications() {
	    NotificationManager notificationManager =
	        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    notificationManager.cancelAll();
	}

}
