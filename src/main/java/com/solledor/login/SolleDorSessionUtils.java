/*
 * Keeps the signed-in user's account data, local paths, notification registration id and per-tab
 * flags in the SharedPreferences instance given to the constructor. Each setter opens its own
 * editor and commits at once, so every call is a separate synchronous write. Getters return "" for
 * unset string keys, false for unset tab flags and -1 for the start tab. clearSolledorCredentials
 * is the logout path and blanks the account, path and registration values in one commit.
 */
package com.solledor.login;

import android.content.SharedPreferences;
import android.util.Log;

public class SolleDorSessionUtils {
	SharedPreferences _prefsSolledor;
	public SolleDorSessionUtils(SharedPreferences prefs){
		_prefsSolledor = prefs;		
	}
	
	/**
	 * Returns "" when the key is absent, so an unset value and a blanked one look the same to
	 * callers and to LoginDetector.
	 */
	private String getValueFromPreferences(String keyPref) {
		String returnValue = "";	
		if (_prefsSolledor.contains(keyPref)) {		
			returnValue =  _prefsSolledor.getString(keyPref, ""); 
		} 	
		return returnValue;
	}
	
	public String getMailFromSolledor() {
		return getValueFromPreferences("SOLLEDOR_MAIL");
	}

	public String getUserNameFromSolledor() {
		return getValueFromPreferences("SOLLEDOR_USERNAME");
	}
	
	public String getPasswordFromSolledor() {
		return getValueFromPreferences("SOLLEDOR_PASSWORD");
	}
	
	/**
	 * All three values go into one commit; the password is stored as given and is left out of the
	 * log line above.
	 */
	public void saveSolleDorCredentials(String solleDorUserName,String solleDorPassword,String solleDorMail) {
		Log.i("miApp", "Guardo Credenciales de Solledor " +"\n  solleDorUserName : " + solleDorUserName + "\n solleDorMail : " + solleDorMail );	
		SharedPreferences.Editor editor = _prefsSolledor.edit();	
		editor.putString("SOLLEDOR_MAIL", solleDorMail);
		editor.putString("SOLLEDOR_PASSWORD", solleDorPassword);
		editor.putString("SOLLEDOR_USERNAME", solleDorUserName);
		editor.commit();
	}
		
	/**
	 * Changes only the username; mail and password keep their saved values.
	 */
	public void saveSolleDorUserName(String solleDorUserName) {
		SharedPreferences.Editor editor = _prefsSolledor.edit();	
		editor.putString("SOLLEDOR_USERNAME", solleDorUserName);
		editor.commit();
	}
	
	/**
	 * Keys are overwritten with "" rather than removed. SOLLEDOR_DURATIONVOICENICK, the
	 * TabFragment flags and fragmentinicio are not touched here and keep their values.
	 */
	public void clearSolledorCredentials(){
		Log.i("miApp", "Borro credenciales de Solledor");
		SharedPreferences.Editor editor = _prefsSolledor.edit();	
		editor.putString("SOLLEDOR_MAIL", "");
		editor.putString("SOLLEDOR_PASSWORD", "");
		editor.putString("SOLLEDOR_USERNAME", "");
		editor.putString("SOLLEDOR_USERID", "");
		editor.putString("SOLLEDOR_INFO_UNO", "");
		editor.putString("SOLLEDOR_INFO_DOS", "");
		editor.putString("SOLLEDOR_VOICENICK", "");
		editor.putString("SOLLEDOR_URL_IMAGE", "");
		editor.putString("SOLLEDOR_FOLLOWED_LIST", "");
		editor.putString("SOLLEDOR_NOTIFICATIONS_LIST", "");
		// Blanking the registration id makes getRegIdGCM return "" until saveRegIdGCM stores a new
		// one.
		editor.putString("REG_ID_GCM_KEY", "") ;
		
		editor.putString("PATH_FOLDER_SOLLEDOR", "");
		editor.putString("PATH_MY_CUAQ_FILE_SOLLEDOR", "");
		editor.commit();
	}

	/**
	 * The user id is saved apart from saveSolleDorCredentials; clearSolledorCredentials blanks it
	 * with the rest.
	 */
	public void saveSolledorUserId(String userIdSolleDor) {
		SharedPreferences.Editor editor = _prefsSolledor.edit();	
		editor.putString("SOLLEDOR_USERID", userIdSolleDor);
		editor.commit();
	}

	public String getUserIdFromSolledor() {
		return getValueFromPreferences("SOLLEDOR_USERID");
	}
	
	public void saveSolledorUserInfoUno(String userInfoUno) {
		SharedPreferences.Editor editor = _prefsSolledor.edit();	
		editor.putString("SOLLEDOR_INFO_UNO", userInfoUno);
		editor.commit();
	}

	public String getInfoUnoFromSolledor() {
		return getValueFromPreferences("SOLLEDOR_INFO_UNO");
	}


	public void saveSolledorUserInfoDos(String userInfoDos) {
		SharedPreferences.Editor editor = _prefsSolledor.edit();	
		editor.putString("SOLLEDOR_INFO_DOS", userInfoDos);
		editor.commit();
	}

	public String getInfoDosFromSolledor() {
		return getValueFromPreferences("SOLLEDOR_INFO_DOS");
	}


	public void saveSolledorUserURLimage(String urlImage) {
		SharedPreferences.Editor editor = _prefsSolledor.edit();	
		editor.putString("SOLLEDOR_URL_IMAGE", urlImage);
		editor.commit();
	}
	
	public String getSolledorUserUrlImageFromSolledor() {
		return getValueFromPreferences("SOLLEDOR_URL_IMAGE");
	}
	
	public void saveSolledorVoiceNick(String voiceNickUrl) {
		SharedPreferences.Editor editor = _prefsSolledor.edit();	
		editor.putString("SOLLEDOR_VOICENICK", voiceNickUrl);
		editor.commit();
	}
	
	public String getSolledorVoiceNick() {
		return getValueFromPreferences("SOLLEDOR_VOICENICK");
	}
	
	/**
	 * Stores the value under SOLLEDOR_DURATIONVOICENICK as a string, separate from the
	 * SOLLEDOR_VOICENICK key.
	 */
	public void saveSolledorDurationVoiceNick(String durationVoiceNickUrl) {
		SharedPreferences.Editor editor = _prefsSolledor.edit();	
		editor.putString("SOLLEDOR_DURATIONVOICENICK", durationVoiceNickUrl);
		editor.commit();
	}
	
	public String getSolledorDurationVoiceNick() {
		return getValueFromPreferences("SOLLEDOR_DURATIONVOICENICK");
	}
	
	/**
	 * Uses PATH_FOLDER_SOLLEDOR; saveAbsolutePath_MyCuaq_SD uses a different key, and
	 * clearSolledorCredentials blanks both.
	 */
	public void savePathSD(String pathSD) {
		SharedPreferences.Editor editor = _prefsSolledor.edit();	
		editor.putString("PATH_FOLDER_SOLLEDOR", pathSD);
		editor.commit();
	}
	
	public String getPathSD(){
		return getValueFromPreferences("PATH_FOLDER_SOLLEDOR");
	}

	public void saveAbsolutePath_MyCuaq_SD(String absolutePathSD) {
		SharedPreferences.Editor editor = _prefsSolledor.edit();	
		editor.putString("PATH_MY_CUAQ_FILE_SOLLEDOR", absolutePathSD);
		editor.commit();
	}

	public String getAbsolutePath_MyCuaq_SD(){
		return getValueFromPreferences("PATH_MY_CUAQ_FILE_SOLLEDOR");
	}
	
	public void saveRegIdGCM(String regIdNotifications) {
		SharedPreferences.Editor editor = _prefsSolledor.edit();	
		editor.putString("REG_ID_GCM_KEY", regIdNotifications);
		editor.commit();
	}
	
	/**
	 * frag must be 1 to 4 and selects key TabFragmentN; any other value opens an editor but
	 * commits nothing, so no flag changes.
	 */
	public void saveModifiedStateFragments(int frag,boolean modificado){
		SharedPreferences.Editor editor = _prefsSolledor.edit();	
		switch(frag){
		 case  1:
				editor.putBoolean("TabFragment1",modificado);		
				 editor.commit();	
				 break;
		 case  2:
				editor.putBoolean("TabFragment2",modificado);		
				editor.commit();			
				break;
		 case  3:
				editor.putBoolean("TabFragment3",modificado);		
				editor.commit();			
				break;
		 case  4:
				editor.putBoolean("TabFragment4",modificado);		
				editor.commit();	
				 break;
		 default:
			 break;
		}
	}
	
	
	/**
	 * Uses the same numbering as saveModifiedStateFragments but writes TabFragmentNfollowed keys,
	 * so a tab's followed and modified flags are stored separately.
	 */
	public void saveFollowedStateFragments(int frag,boolean modificado){
		SharedPreferences.Editor editor = _prefsSolledor.edit();	
		switch(frag){
		 case  1:
				editor.putBoolean("TabFragment1followed",modificado);		
				 editor.commit();	
				 break;
		 case  2:
				editor.putBoolean("TabFragment2followed",modificado);		
				editor.commit();			
				break;
		 case  3:
				editor.putBoolean("TabFragment3followed",modificado);		
				editor.commit();			
				break;
		 case  4:
				editor.putBoolean("TabFragment4followed",modificado);		
				editor.commit();	
				 break;
		 default:
			 break;
		}
	}
	
	
	/**
	 * Example: getFollowedStateFragments(2) reads TabFragment2followed and gives false if it was
	 * never saved; frag 0 or 5 always gives false.
	 */
	public boolean getFollowedStateFragments(int frag){
		boolean salida=false;
		switch(frag){
		 case  1:
			 salida= _prefsSolledor.getBoolean("TabFragment1followed", false);		
			 break;
		 case  2:
			 salida= _prefsSolledor.getBoolean("TabFragment2followed", false);		
			 break;
		 case  3:
			 salida= _prefsSolledor.getBoolean("TabFragment3followed", false);		
			 break;
		 case  4:
			 salida= _prefsSolledor.getBoolean("TabFragment4followed", false);	
			 break;
		 default:
			 break;
		}
		return salida;
	}
	
	/**
	 * Reads the flag written by saveModifiedStateFragments for the same frag; an unknown frag or
	 * an unsaved flag gives false.
	 */
	public boolean getModifiedStateFragments(int frag){
		boolean salida=false;
		switch(frag){
		 case  1:
			 salida= _prefsSolledor.getBoolean("TabFragment1", false);		
			 break;
		 case  2:
			 salida= _prefsSolledor.getBoolean("TabFragment2", false);		
			 break;
		 case  3:
			 salida= _prefsSolledor.getBoolean("TabFragment3", false);		
			 break;
		 case  4:
			 salida= _prefsSolledor.getBoolean("TabFragment4", false);	
			 break;
		 default:
			 break;
		}
		return salida;
	}
	
	public String getRegIdGCM(){
		return getValueFromPreferences("REG_ID_GCM_KEY");
	}
	
	public void setTabInicio(int fragment){
		SharedPreferences.Editor editor = _prefsSolledor.edit();
		editor.putInt("fragmentinicio", fragment);
		editor.commit();
	}
	
	/**
	 * -1 means no start tab has been saved with setTabInicio.
	 */
	public int getTabInicio(){
		return _prefsSolledor.getInt("fragmentinicio", -1);
	}
	
	
}
