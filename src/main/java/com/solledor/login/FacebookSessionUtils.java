/*
 * Wraps Facebook logout and the storing, reading and blanking of Facebook credentials in
 * SharedPreferences under the FACEBOOK_USERNAME, FACEBOOK_MAIL and FACEBOOK_ACCESS_TOKEN keys.
 */
package com.solledor.login;

import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.Session;

public class FacebookSessionUtils {
	
	public void logoutFacebook(SharedPreferences prefs){        
        Session session = Session.getActiveSession();          
        if (session != null) { 
        	Log.i("miApp", "Cierro la sesion de facebook  y la quito de SharedPreferences");
    	    // Closing and clearing token information comes first, because after
    	    // setActiveSession(null) this session can no longer be reached through
    	    // getActiveSession.
    	    Session.getActiveSession().closeAndClearTokenInformation();          		     					
    	    
    	    if (Session.getActiveSession() != null){
    	    	Log.i("miApp", "La sesion sigue siendo distinta de null");
    	    }else{
    	    	Log.i("miApp", "La sesion es null como se esperaba");
    	    }					    	    
        }
        Log.i("miApp", "Pongo la sesion a null");
        // Runs even when no session was active, so the active session is always null after this
        // method.
        Session.setActiveSession(null);					    
    }
	
	/**
	 * Returns "" when the key is absent, so callers cannot tell a missing key from one blanked by
	 * ClearFacebookCredentials.
	 */
	public String getValueFromPreferences(SharedPreferences solleDorPrefs,String keyPref) {
		String returnValue = "";	
		if (solleDorPrefs.contains(keyPref)) {		
			returnValue =  solleDorPrefs.getString(keyPref, ""); 
		} 	
		return returnValue;
	}
	
	public String getFacebookAccessToken(SharedPreferences solleDorPrefs){
		return getValueFromPreferences(solleDorPrefs,"FACEBOOK_ACCESS_TOKEN");
	}
	
	public String getFacebookMail( SharedPreferences solleDorPrefs) {
		return getValueFromPreferences(solleDorPrefs,"FACEBOOK_MAIL");
	}
	
	
	public void saveFacebookCredentials(SharedPreferences solleDorPrefs,String userName,String mailUser,String accessTokenFacebook) {
		Log.i("miApp", "Guardo Credenciales de Facebook " +"\n userName : " + userName + "\n mailUser : " + mailUser );	
		SharedPreferences.Editor editor = solleDorPrefs.edit();			
		editor.putString("FACEBOOK_USERNAME", userName);
		editor.putString("FACEBOOK_MAIL", mailUser);
		editor.putString("FACEBOOK_ACCESS_TOKEN", accessTokenFacebook);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
	
	public void ClearFacebookCredentials(SharedPreferences solleDorPrefs) {
		Log.i("miApp", "Borro credenciales de  facebook");
		SharedPreferences.Editor editor = solleDorPrefs.edit();
		// Keys are set to "" rather than removed, which LoginDetector.isLoggedByFacebook treats
		// the same as absent.
		editor.putString("FACEBOOK_ACCESS_TOKEN", "");	
		editor.putString("FACEBOOK_MAIL", "");
		editor.putString("FACEBOOK_USERNAME", "");
		editor.commit();
	}
}
