/*
 * Uses the parent GET with the URL in params[0]; a null result, the parent's sign of failure,
 * skips the fill and only calls stopMyProgressBar on the activity.
 */
package com.solledor.search;

import android.util.Log;

import com.solledor.solledor.CuaqsActivity;

/**
 * Fills the own-cuaqs list of the CuaqsActivity in params[1].
 */
public class DownloaderMyCuaqsCuaq extends DownloaderCuaqsParentTask 
{
	CuaqsActivity _act;

	
	@Override
	protected void onPostExecute(String result) 
	{
		if(result != null && _act != null)
		{
			Log.i("miApp", "A onPostExecute llega" + result);
			_act.fillCuaqsListMine(result);		
		}else if(_act != null)
		{
			_act.stopMyProgressBar();
		}
	}
	
	@Override
	protected String doInBackground(Object... params) 
	{
		_act = (CuaqsActivity)params[1];
		
		return super.doInBackground(params);
	}

}
