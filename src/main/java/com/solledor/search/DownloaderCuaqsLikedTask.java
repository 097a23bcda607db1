/*
 * Fetches liked cuaqs and passes the body to fillCuaqsListLiked of the PerfilActivity in
 * params[1]; a null result is dropped without touching the activity.
 */
package com.solledor.search;

import android.util.Log;

import com.solledor.solledor.PerfilActivity;

public class DownloaderCuaqsLikedTask extends DownloaderCuaqsParentTask 
{
	PerfilActivity _act;
	
	@Override
	protected void onPostExecute(String result) 
	{
		if(result != null && _act != null)
		{
			Log.i("miApp", "A onPostExecute llega" + result);
			_act.fillCuaqsListLiked(result);		
		}
	}
	
	@Override
	protected String doInBackground(Object... params) 
	{
		_act = (PerfilActivity)params[1];
		
		return super.doInBackground(params);
	}

}
