/*
 * Saves and reads the SHOWTUTORIAL flag as a string in the SharedPreferences passed in by the
 * caller.
 */
package com.solledor.utils;

import android.content.SharedPreferences;
import android.util.Log;

public class TutorialUtils {
	
	public void saveShowTutorialValue(SharedPreferences prefsSolledor, String showTutorial) {
		Log.i("miApp", "Entro en saveShowTutorialValue y lo pongo a "+showTutorial);
		SharedPreferences.Editor edit = prefsSolledor.edit();
		edit.putString("SHOWTUTORIAL",showTutorial );				
		// commit writes synchronously before returning.
		edit.commit();
	}
	
	public String getShowTutorialValue(SharedPreferences prefsSolledor) {		
		return getValueFromPreferences(prefsSolledor,"SHOWTUTORIAL");
	}
		
	private String getValueFromPreferences(SharedPreferences prefsSolledor, String keyPref) {
		String valueOfPref = "";
		Log.i("miApp", "Entro en saveShowTutorialValue getValueFromPreferences ");
		// Returns "" when the key was never stored, so callers cannot tell that case apart from a
		// stored empty string.
		if (prefsSolledor.contains(keyPref)){
			Log.i("miApp", "El valor es "+prefsSolledor.getString(keyPref, ""));
			valueOfPref = prefsSolledor.getString(keyPref, "");
		}else{
			Log.i("miApp", "El valor es que NO HAY VALOR GUARDADO");
		}
		
		return valueOfPref;
	}
	

}
