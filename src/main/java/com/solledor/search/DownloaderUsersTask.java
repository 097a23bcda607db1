/*
 * User search for the BuscaCuaqActivity in params[1]: the body goes to fillUsersList, and a null
 * result from the user parent task only stops that activity's progress bar.
 */
package com.solledor.search;

import android.util.Log;

import com.solledor.solledor.BuscaCuaqActivity;

public class DownloaderUsersTask extends DownloaderUsersParentTask
{
	BuscaCuaqActivity _act;
	
	@Override
	protected void onPostExecute(String result) 
	{
		if(result != null && _act != null)
		{
			Log.i("miApp", "A onPostExecute llega" + result);
			_act.fillUsersList(result);		
		}else if(_act != null)
		{
			_act.stopMyProgressBar();
		}
	}
	
	@Override
	protected String doInBackground(Object... params) 
	{
		_act = (BuscaCuaqActivity)params[1];
		
		return super.doInBackground(params);
	}

}
