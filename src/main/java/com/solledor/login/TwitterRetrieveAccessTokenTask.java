package com.solledor.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.solledor.solledor.R;
import com.solledor.solledor.TwitterLoginActivity;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

/**
 * Second OAuth step. It trades the verifier for access tokens, stores them, and reports the
 * outcome to the login activity on the UI thread.
 */
public class TwitterRetrieveAccessTokenTask  extends AsyncTask<Object, Void, Boolean>{

	private  Context context;
	private OAuthProvider provider;
	private OAuthConsumer consumer;
	private SharedPreferences prefs;

	String _idTwitter,_usernameTW;
	String _accessToken,_accessSecretToken;
	TwitterLoginActivity _activity;

	public TwitterRetrieveAccessTokenTask(Context context, OAuthConsumer consumer, OAuthProvider provider, SharedPreferences prefs) {
		this.context = context;
		this.consumer = consumer;
		this.provider = provider;
		this.prefs = prefs;
	}

	/**
	 * Recupere la información oauth_verifier de la URI devuelta desde el proveedor de autorización y, a continuación, obtenga el token de acceso
	 * en busca del token de solicitud obtenido anteriormente.
	 */
	@Override
	protected Boolean doInBackground(Object... params) {

		// params must be exactly (Uri, TwitterLoginActivity) in that order, or the casts throw.
		Uri uri = (Uri) params[0];
		_activity = (TwitterLoginActivity) params[1];


		// This is null if the callback Uri has no oauth_verifier parameter.
		String oauth_verifier = uri.getQueryParameter(TwitterData.URL_TWITTER_OAUTH_VERIFIER);
		
		

		try {

			Log.i("miApp", "Obtained oAuth Verifier: " + oauth_verifier);


			// Obtenemos el token de acceso y el token secreto a partir del token de solicitud anterior
			provider.retrieveAccessToken(consumer, oauth_verifier);
			// La respuesta del token de acceso trae el id y el nombre de la cuenta de twitter
			_idTwitter = provider.getResponseParameters().getFirst("user_id");
			_usernameTW = provider.getResponseParameters().getFirst("screen_name");

			TwitterSessionUtils loginManag = new TwitterSessionUtils(prefs);
			// Tokens are saved before validation. The check below re-reads them from prefs, so an
			// empty token or secret yields false.
			loginManag.saveTwitterCredentials( prefs,consumer.getToken(), consumer.getTokenSecret());//guardo las credenciales de Twitter

			_accessToken = loginManag.getTwitter_OAUTH_TOKEN();// Twitter user access token
			_accessSecretToken = loginManag.getTwitter_OAUTH_TOKEN_SECRET();// Twitter user access secret token

			if(loginManag.isLoggedInTwitter()){
				// Later requests through this consumer are signed with the access token instead of
				// the request token.
				consumer.setTokenWithSecret(_accessToken, _accessSecretToken);
				Log.i("miApp", "OAuth - Access Token Retrieved");
			}else{
				return false;
			}




		} catch (Exception e) {
			Log.e("miApp", "OAuth - Access Token Retrieval Error", e);
			return false;
		}



		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {

		if(result){

			Log.i("miApp","Acceso a twitter conseguido!");

			// Normalized so the equals checks below cannot hit null.
			if(_accessToken==null){
				_accessToken = "";
			}

			// The server login needs both a live activity and a non-empty access token.
			if(_activity!=null && !_accessToken.equals("")){
				Log.i("miApp","Va a buscar la activity");

				TwitterSessionUtils loginManag = new TwitterSessionUtils(prefs);

				if(!loginManag.isLoggedInTwitter()){
					Log.i("miApp","NO esta logueado en twitter");

				}else{


					if(_idTwitter == null){
						_idTwitter = "";
					}
					Log.i("miApp","onPostExecute _idTwitter : "+_idTwitter+" _usernameTW : "+_usernameTW);

					// _usernameTW is stored as is, even when null.
					loginManag.saveTwitterAcountDetails(prefs,_usernameTW,_idTwitter); //Guardo los detallels de la cuenta de twitter (usuario e id)
					_activity.askSolledorToLoginFromTwitter(_idTwitter, _accessToken, _accessSecretToken);// mandamos el id del usuario y tokens
				}
			}
		}else
		{
			Log.i("miApp","Acceso a twitter NO conseguido! :(");

			if(_activity!=null){

				if (_accessToken == null || _accessToken.equals("")){
					//  Ha habido algun error devolviendo el token de acceso o el token secreto de acceso
					_activity.showErrorInfoBecauseOfAccessTwitter();
					
				}else{// hay token de acceso pero la sesión no es válida
					_activity.LoginErrorWithTwitter(_activity.getResources().getString(R.string.login_error_twitter));
				}
			}
		}


	}
}
