package com.solledor.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.solledor.solledor.R;
import com.solledor.customcontrols.Toast_info;

/**
 * Manda un tuit. 
 * 
 * Cuando termine muestra un aviso al usuario con el resultado.
 */
public class TwitterSendTweet extends AsyncTask<Void, Void, Void> {

	/**
	 * _resultSharingTwitter is set in doInBackground and read in onPostExecute. AsyncTask makes
	 * the write visible on the UI thread.
	 */
	private String tuit;
	private SharedPreferences prefs;
	Activity _act;
	Boolean _showResult;

	// Variables necesarias para ver al final del proceso si ha ido todo bien o no
	Boolean _resultSharingTwitter = false;

	public TwitterSendTweet(String tuit, SharedPreferences prefs,Activity act,Boolean showResults) {
		this.tuit = tuit;
		this.prefs = prefs;
		this._act = act;
		this._showResult = showResults;
	}

	@Override
	protected Void doInBackground(Void... params) {

		Log.i("miApp","Intento mandar tweet");

		//envío el tuit : 
		_resultSharingTwitter = TwitterUtils.mandaTuit(tuit,prefs);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// onPostExecute runs on the UI thread, so the toasts are shown here rather than in
		// doInBackground.
		if(_resultSharingTwitter){

			// With showResults false the outcome is silent either way.
			if(_showResult){
				Toast_info newInfoPosted = new Toast_info(_act);
				newInfoPosted.createToast(_act, _act.getResources().getString(R.string.shared_success)); 
			}

		}else{

			if(_showResult){
				Toast_info newInfoPosted = new Toast_info(_act);
				newInfoPosted.createToast(_act, _act.getResources().getString(R.string.shared_error)); 
			}
		}
	}
}
