/*
 * Fetches a user list through the user parent task for the TabFragment1 in params[2] and fills it
 * with fillUsersList; when the result is null, the PagerActivity in params[1] stops its progress
 * bar instead.
 */
package com.solledor.search;

import android.util.Log;

import com.solledor.solledor.PagerActivity;
import com.solledor.solledor.TabFragment1;

public class DownloaderSuggestedUsersFrag extends DownloaderUsersParentTask 
{
	PagerActivity _act;
	TabFragment1 _myfrag;
	
	@Override
	protected void onPostExecute(String result) 
	{
		if(result != null && _act != null)
		{
			Log.i("miApp", "A onPostExecute llega" + result);
			_myfrag.fillUsersList(result);		
		}else if(_act != null)
		{
		 	_act.stopMyProgressBar();
		}
	}
	
	@Override
	protected String doInBackground(Object... params) 
	{
		_act = (PagerActivity)params[1];
		_myfrag = (TabFragment1)params[2];
		
		return super.doInBackground(params);
	}

}
