package com.solledor.search;

import android.util.Log;

import com.solledor.solledor.SolleDorMenuParentActivity;

/**
 * Hands downloaded cuaq info to the SolleDorMenuParentActivity in params[1]; a null result is
 * dropped.
 */
public class DownloaderCuaqInfoTask extends DownloaderCuaqsParentTask 
{
	SolleDorMenuParentActivity _act;
	
	@Override
	protected void onPostExecute(String result) 
	{
		if(result != null && _act != null)
		{
			Log.i("miApp", "A onPostExecute llega" + result);
			_act.OpenCuaqPage(result);		
		}
	}
	
	@Override
	protected String doInBackground(Object... params) 
	{
		_act = (SolleDorMenuParentActivity)params[1];
		
		return super.doInBackground(params);
	}

}
