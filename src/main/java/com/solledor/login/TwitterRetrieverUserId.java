/*
 * Background task taking Object arguments whose work step only returns null.
 */
package com.solledor.login;

import android.os.AsyncTask;

public class TwitterRetrieverUserId  extends AsyncTask<Object, Void, Boolean>{

	@Override
	protected Boolean doInBackground(Object... params) {
		return null;
	}

}
