package com.solledor.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

/**
 * First OAuth step: gets a request token and opens the browser on the authorization page. The
 * result arrives later as a callback Uri.
 */
public class TwitterOAuthRequestTokenTask extends AsyncTask<Void, Void, Void> {


	private Context context;
	private OAuthProvider provider;
	private OAuthConsumer consumer;

	public TwitterOAuthRequestTokenTask(Context context, OAuthConsumer consumer,
			OAuthProvider provider) {
		this.context = context;
		this.consumer = consumer;
		this.provider = provider;
	}

	// ESTE ES EL PRIMER PASO DE OAUTH
	// En segundo plano, estaremos conectando con Twitter para obtener el token de solicitud
	@Override
	protected Void doInBackground(Void... params) {

		try {

			Log.i("miApp", "Retrieving  request token from twitter servers");
			// Obtiene la URL del servidor de autorización
			final String url = provider.retrieveRequestToken(consumer,TwitterData.TWITTER_CALLBACK_URL);

			Log.i("miApp", "Popping a browser with the authorize URL : " + url);

			// Abre el navegador con la URL de autorización, que lleva el token de solicitud
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
					.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_FROM_BACKGROUND);

			context.startActivity(intent);




		} catch (Exception e) {
			// Any failure is only logged. No browser opens and the caller is not told.
			Log.e("miApp", "Error during OAUth retrieve request token", e);
		}

		return null;
	}
}
