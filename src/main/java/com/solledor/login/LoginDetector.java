/*
 * Decides which sign-in method a user has, using values saved in SharedPreferences; for Facebook
 * it also looks at the SDK's active session. Each check treats a missing key and an empty string
 * alike, so a blanked credential counts as not logged in.
 */
package com.solledor.login;

import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.Session;

/**
 * Clase para detectar con qué servicio ha iniciado sesión un usuario
 */
public class LoginDetector {
	
	SharedPreferences _prefsSolledor;
	
	public LoginDetector(SharedPreferences prefs){
		_prefsSolledor = prefs;		
	}
	

	private String getValueFromPreferences(String keyPref) {
		String returnValue = "";	
		if (_prefsSolledor.contains(keyPref)) {		
			returnValue =  _prefsSolledor.getString(keyPref, ""); 
		} 	
		return returnValue;
	}
	
	/**
	 * Looks only at the live SDK session and ignores saved credentials: true only when a session
	 * exists and is open.
	 */
	public Boolean isConnectedToFacebook() {
		Boolean result = false;
		if (Session.getActiveSession() != null){
			if (Session.getActiveSession().isOpened()) {
				Log.i("miApp", "Si esta abierta la sesion");
				result = true;				
		    } 
			else{
				Log.i("miApp", "No esta abierta la sesion");
				result = false;
			}
		}else{
			Log.i("miApp", "No esta conectado a facebook");
			result = false;
		}	
		return result;			
	}	
	
	/**
	 * True whenever both the saved token and mail are non-empty, even if the active session is
	 * null, which is only logged.
	 */
	public Boolean isLoggedByFacebook() {
		Boolean result = true;
		Log.i("miApp", "this.getValueFromPreferences(Constants.FACEBOOK_ACCESS_TOKEN) es " + (this.getValueFromPreferences("FACEBOOK_ACCESS_TOKEN").equals("") ? "vacio" : "guardado")); 
		Log.i("miApp", " this.getValueFromPreferences(Constants.FACEBOOK_MAIL) es " + this.getValueFromPreferences("FACEBOOK_MAIL")); 
		
		// Each getValueFromPreferences call reads preferences again, so the token is read twice
		// here.
		if(this.getValueFromPreferences("FACEBOOK_ACCESS_TOKEN").equals("")||this.getValueFromPreferences("FACEBOOK_MAIL").equals("")){
			Log.i("miApp", "NO HABIA NADA GUARDADO");		
			result = false;
		}else{
			Log.i("miApp", "Habia una sesion de facebook");		
			if (Session.getActiveSession() == null)
				Log.i("miApp", "PERO LA SESION ES NULA");
		}
		return result;
	}
	
	/**
	 * Needs only the token and its secret, while isLoggedByTwitter also requires TWITTER_USER_ID,
	 * so a user can be connected but not logged in.
	 */
	public Boolean isConnectedToTwitter() {
		Boolean salida = false;						
		if (this.getValueFromPreferences("TWITTER_ACCESS_TOKEN").equals("")||this.getValueFromPreferences("TWITTER_ACCESS_TOKEN_SECRET").equals("")){																		
			salida = false; 				
		}else{
			salida = true;
		}				
		return salida;
	}
	
	public Boolean isLoggedByTwitter() {
		Boolean salida = false;						
		if (this.getValueFromPreferences("TWITTER_ACCESS_TOKEN").equals("")||this.getValueFromPreferences("TWITTER_ACCESS_TOKEN_SECRET").equals("")||this.getValueFromPreferences("TWITTER_USER_ID").equals("")){
			salida = false;												
		}else{
			salida = true;
		}								
		return salida;
	}
	
	/**
	 * Example: a saved username "user1" with a blank password gives false;
	 * clearSolledorCredentials blanks both, so afterwards this also gives false.
	 */
	public Boolean isLoggedBySolleDor() {
		Boolean salida = false; 
		if (this.getValueFromPreferences("SOLLEDOR_USERNAME").equals("")||this.getValueFromPreferences("SOLLEDOR_PASSWORD").equals("")){																		
			salida = false; 				
		}else{
			salida = true;
		}				
		return salida;
	}
}
