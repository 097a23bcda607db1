/*
 * Downloads a body with one HTTP GET on a background thread and hands it as text to a registered
 * callback on the UI thread. doInBackground takes the URL and a search-type string and reads the
 * whole body into a shared field. onPostExecute then picks one of three callback methods from that
 * type. The caller must set _delegate before the task finishes, or the result is dropped.
 */
package com.solledor.follows;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class DownloaderFollowsTask extends AsyncTask<Object, Void, String> {

	// you may separate this or combined to caller class.
	public interface DownloaderFollowsResponse {
		void onFollowersDownloaded(String  downloadedFollowers);
		void onFollowedsDownloaded(String  downloadedFolloweds);
		void onUsersSeach(String result);
	}

	/**
	 * Receiver of the result; if it is still null when onPostExecute runs, the downloaded body is
	 * only logged.
	 */
	public DownloaderFollowsResponse _delegate = null;
	String url_seleccionada;
	/**
	 * Holds the downloaded body; doInBackground writes it, and onPostExecute passes this field,
	 * not its argument, to the delegate.
	 */
	String _resultDownloadingSolledorUsers = "";
	String _typeOfSearch;


	@Override
	protected void onPostExecute(String resultado) {
		if (resultado != null) {
			Log.i("miApp", "A onPostExecute llega" + resultado);
			if (_delegate != null) {
				// Exact, case-sensitive match: "followers" and "followeds" get their own
				// callbacks, and any other value, including null, goes to onUsersSeach.
				if ("followers".equals(_typeOfSearch)) {
					_delegate.onFollowersDownloaded(_resultDownloadingSolledorUsers);
				} else if ("followeds".equals(_typeOfSearch)) {
					_delegate.onFollowedsDownloaded(_resultDownloadingSolledorUsers);
				} else {
					_delegate.onUsersSeach(_resultDownloadingSolledorUsers);
				}
			}
		}

	}



	/**
	 * Reads in 4096-byte chunks until read returns -1 or 0. The whole body is then decoded once
	 * with the platform default charset, so a character split between two chunks stays whole.
	 */
	protected String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
		InputStream in = entity.getContent();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n = 1;
		while (n>0) {
			byte[] b = new byte[4096];
			n =  in.read(b);
			if (n>0) out.write(b, 0, n);
		}
		return out.toString();
	}


	@Override
	protected String doInBackground(Object... params) {
		// recuperamos variables
		String urlSeleccionada = (String)params[0];
		// Kept in a field because onPostExecute needs it later to choose the callback.
		_typeOfSearch = (String)params[1];
		Log.i("miApp", "La url que llega es " + urlSeleccionada);



		HttpClient httpClient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		HttpGet httpGet = new HttpGet(urlSeleccionada);
		try {
			HttpResponse response = httpClient.execute(httpGet, localContext);
			HttpEntity entity = response.getEntity();
			 _resultDownloadingSolledorUsers = getASCIIContentFromEntity( entity );
			Log.i("miApp", "El resultado de la operacion de follow es " + _resultDownloadingSolledorUsers);

		} catch (Exception e) {
			// A failed download gives a null result, and then no callback runs.
			return null;
		} finally {
			// Runs on success and failure alike, and only after the body has been read fully into
			// memory, since shutting down releases the connection.
			httpClient.getConnectionManager().shutdown();
		}
		return _resultDownloadingSolledorUsers;
	}
}
