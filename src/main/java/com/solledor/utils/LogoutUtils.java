/*
 * Keeps a logout flag as a string under LOGOUTAPP in the private SolleDorPrefs preferences:
 * setLogOut writes any string, and isLogOut turns it back into a Boolean.
 */
package com.solledor.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class LogoutUtils {
	
	public void setLogOut(Context context, String logoutvalue){
		SharedPreferences prefs = context.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putString("LOGOUTAPP", logoutvalue);
		// commit writes synchronously, so an isLogOut call made right after this sees the new
		// value.
		e.commit();
	}
	
	public Boolean isLogOut(Context context){
		Boolean isLogOutApp = false;
		String islogout = "false";
		try {
			SharedPreferences prefs = context.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE);
			islogout = prefs.getString("LOGOUTAPP", "false");
			if (islogout != null){
				// Only the exact text "true" counts as logged out. A missing key reads as the
				// default "false", and values such as "TRUE" or any exception give false.
				if (islogout.equals("true")){
					isLogOutApp = true;
				}else{
					isLogOutApp = false;
				}
			}else{
				isLogOutApp = false;
			}

		} catch (Exception ex) {
			isLogOutApp = false;
		}	
		return isLogOutApp;
	}

}
