package com.solledor.login;

import android.content.SharedPreferences;
import android.util.Log;

import com.solledor.solledor.Constants;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterUtils {
	
	/**
	 * Dice si es la primera vez que se loguea con twitter APP
	 */
	public void setFirstLoginWithTwitter(SharedPreferences prefs,String statusFirstLogin) {
		
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(Constants.PRIMER_LOGIN_WITH_TWITTERAPP,statusFirstLogin);
		edit.commit();
		
	}
	
	/**
	 * Devuelve si es o no la primera vez que se loguea con twitter APP
	 */
	public Boolean isFirstLoginWithTwitter(SharedPreferences prefs) {
		Boolean resultado = false;
		
		
		// Only the exact string "true" counts. A missing key or any other value gives false.
		if(prefs.contains(Constants.PRIMER_LOGIN_WITH_TWITTERAPP)){
			
			String result =prefs.getString(Constants.PRIMER_LOGIN_WITH_TWITTERAPP, "false");
			
			if(result.equals("true")){
				resultado = true;
			}
			
		}
		
		return resultado;
	}
	
	
	/**
	 * Manda un tuit.
	 * 
	 * Este método devuelve si ha ido todo ok (true) o ha habido algún error (false) usando las preferencias compartidas
	 */
	public static Boolean mandaTuit(String tuit,SharedPreferences prefs) {

		Log.i("miApp","Manda tuit " +tuit);

		// Verifico los token de twitter
		AccessToken accessToken = getAccessToken(prefs);
		// With an empty stored token or secret, this returns false without any network call.
		if(accessToken!=null){


			Twitter twitter = getTwitterInstance(prefs);


			try{

				// If getScreenName below throws, false is returned even though the status was
				// already posted.
				twitter.updateStatus(tuit);

				Log.d("miApp", ""+twitter.getScreenName().toString());

			}catch(TwitterException te){
				
				Log.e("miApp", "TwitterExc: "+te.getMessage());
				return false;
			}
			return true;

		}else{
			return false;
		}
	}
	
	/**
	 * Obtiene el token y el token secreto guardados y crea con ellos el token de acceso.
	 * Si alguno de los dos está vacío devuelve null.
	 */
	private static AccessToken getAccessToken(SharedPreferences prefs) {

		TwitterSessionUtils loginManag = new TwitterSessionUtils(prefs);
		String token = loginManag.getTwitter_OAUTH_TOKEN();
		String secret = loginManag.getTwitter_OAUTH_TOKEN_SECRET();

		// Both values are non-null, because missing keys read as "".
		if(secret.equals("") || token.equals("")){
			return null;
		}else{
			AccessToken at = new AccessToken(token,secret);

			return at;
		}
	}	
	
	
	/**
	 * Devuelve una instancia de twitter usando los simbolos relacionados con la cuenta de twitter en Twitter Developers.
	 */
	public static Twitter getTwitterInstance(SharedPreferences prefs) {
		
		TwitterSessionUtils loginManag = new TwitterSessionUtils(prefs);
		String token = loginManag.getTwitter_OAUTH_TOKEN();
		String secret = loginManag.getTwitter_OAUTH_TOKEN_SECRET();

		ConfigurationBuilder cb = new ConfigurationBuilder();
		// Debug logging is enabled for every instance built here.
		cb.setDebugEnabled(true)
		.setOAuthConsumerKey(TwitterData.CONSUMER_KEY)
		.setOAuthConsumerSecret(TwitterData.CONSUMER_SECRET)
		.setOAuthAccessToken(token)
		.setOAuthAccessTokenSecret(secret);

		TwitterFactory tf = new TwitterFactory(cb.build());
		Twitter twitter = tf.getInstance();
		return twitter;

	}

	

}
