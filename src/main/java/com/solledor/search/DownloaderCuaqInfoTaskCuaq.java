/*
 * Fetches cuaq info through the parent GET and passes the body to UpdatedCuaqInfo of the
 * ReproduceCuaqActivity in params[1]; a null result or missing activity does nothing.
 */
package com.solledor.search;

import android.util.Log;

import com.solledor.solledor.ReproduceCuaqActivity;

public class DownloaderCuaqInfoTaskCuaq extends DownloaderCuaqsParentTask 
{
	ReproduceCuaqActivity _act;
	
	@Override
	protected void onPostExecute(String result) 
	{
		if(result != null && _act != null)
		{
			Log.i("miApp", "A onPostExecute llega" + result);
			_act.UpdatedCuaqInfo(result);		
		}
	}
	
	@Override
	protected String doInBackground(Object... params) 
	{
		_act = (ReproduceCuaqActivity)params[1];
		
		return super.doInBackground(params);
	}

}
