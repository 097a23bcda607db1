package com.solledor.login;

import android.content.SharedPreferences;
import android.util.Log;

/**
 * Contiene la información de las preferencias que usamos para conectar con twitter, así como los métodos para añadir,quitar o rellenar los valores
 * .
 */
public class TwitterSessionUtils {
	// Datos en las preferencias compartidas
	
	private SharedPreferences _solleDorPrefs; //!< SharedPreferences referente a la aplicación de Solledor


	/**
	 * Reads go through this instance. The save methods write to the prefs argument instead, so
	 * callers must pass the same SharedPreferences.
	 */
	public TwitterSessionUtils(SharedPreferences prefs){
		_solleDorPrefs = prefs;
	}
	
	
	/**
	 * Guarda las credenciales de twitter del consumidor para poder conectar siempre con twitter.
	 */
	public void saveTwitterCredentials(SharedPreferences prefs,String tokenTw, String tokenskSecret) {

		Log.i("miApp","Guardo Credenciales de Twitter");


		// commit writes synchronously, so an immediate read through another instance sees the new
		// values. Its boolean result is ignored.
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("TWITTER_ACCESS_TOKEN", tokenTw);
		edit.putString("TWITTER_ACCESS_TOKEN_SECRET", tokenskSecret);
		edit.commit();

	}

	/**
	 * Guarda los detalles de la cuenta de twitter
	 */
	public void saveTwitterAcountDetails(SharedPreferences prefs,String usernameTW, String idTw) {

		Log.i("miApp","Guardo Credenciales de Twitter "
				+ "\n usernameTW : "+usernameTW
				+ " \n idTw : "+idTw);

		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("TWITTER_USERNAME", usernameTW);
		edit.putString("TWITTER_USER_ID", idTw);
		edit.commit();

	}

	/**
	 * ELIMINAR las credenciales de twitter.
	 */
	public void clearTwitterCredentials() {
		Log.i("miApp","Borro Credenciales de Twitter");
		// Keys are set to "" rather than removed, and TWITTER_USERNAME is left untouched. Readers
		// treat "" as no session.
		SharedPreferences.Editor edit = _solleDorPrefs.edit();
		edit.putString("TWITTER_ACCESS_TOKEN", "");
		edit.putString("TWITTER_ACCESS_TOKEN_SECRET", "");
		edit.putString("TWITTER_USER_ID", "");
		edit.commit();
	}

	/**
	 * Devuelve el token del consumidor.
	 */
	public String getTwitter_OAUTH_TOKEN() {
		return getValueFromPreferences("TWITTER_ACCESS_TOKEN");
	}

	/**
	 * Devuelve el token secreto  del consumidor.
	 */
	public String getTwitter_OAUTH_TOKEN_SECRET() {
		return getValueFromPreferences("TWITTER_ACCESS_TOKEN_SECRET");
	}
	
	/**
	 * Devuelve el nombre dle usuario  reconocido por twitter.
	 */
	public String getTwitter_USERNAME() {
		return getValueFromPreferences("TWITTER_USERNAME");
	}
	
	/**
	 * Devuelve el id del usuario que twitter reconoce.
	 */
	public String getUserIdTwitter() {
		return getValueFromPreferences("TWITTER_USER_ID");
	}
	
	/**
	 * Devuelve si el usuario está logueado en twitter. Para saberlo comprueba si tiene el token secreto y el token que devuelve twitter.
	 */
	public Boolean isLoggedInTwitter() {
		// devuelve el estado de login en Twitter
		String oauth_token = getTwitter_OAUTH_TOKEN();
		// getValueFromPreferences returns "" for missing keys, so a never-saved or cleared session
		// falls into the empty check below.
		String oauth_token_secret = getTwitter_OAUTH_TOKEN_SECRET();

		if (oauth_token_secret==null || oauth_token==null) {
			Log.i("miApp","isLoggedInTwitter return false");
			return false;
		}
		if(oauth_token_secret.equals("") || oauth_token.equals("")){
			Log.i("miApp","isLoggedInTwitter return false");
			return false;
		}

		Log.i("miApp","isLoggedInTwitter return true");
		return true;

	}
	
	// Metodos comunes y reutilizados
	// Obtiene el valor de las preferencias a través de la key
	public String getValueFromPreferences(String keyPref){

		// A missing key yields "", never null, so callers can call equals directly.
		String returnValue= "";

		if(_solleDorPrefs.contains(keyPref)){
			returnValue = _solleDorPrefs.getString(keyPref, "");
		}

		return returnValue;
	}
	
	// Modifica o añade (si no existe) un nuewo valor para las preferencias compartidas
	public void putOrUpdateNewValueInPrefs(String keyPref,String valuePrefs){
		// Si no existe la añado
		SharedPreferences.Editor editPrefs = _solleDorPrefs.edit();
		// putString overwrites an existing value or adds a new one. There is no separate insert
		// path.
		editPrefs.putString(keyPref,valuePrefs);
		editPrefs.commit();
	}

}
