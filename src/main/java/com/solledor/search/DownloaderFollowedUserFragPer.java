/*
 * Loads followed users for the TabFragment4 in params[2] through the user parent task; after
 * fillUsersFollowed it calls descargarfollowers, so that call only follows a non-null result,
 * which otherwise just stops the PagerActivity progress bar.
 */
package com.solledor.search;

import android.util.Log;

import com.solledor.solledor.PagerActivity;
import com.solledor.solledor.TabFragment4;

public class DownloaderFollowedUserFragPer  extends DownloaderUsersParentTask 
{
	PagerActivity _act;
	TabFragment4 _myfrag;
	
	@Override
	protected void onPostExecute(String result) 
	{
		if(result != null && _act != null)
		{
			Log.i("miApp", "A onPostExecute llega" + result);
			_myfrag.fillUsersFollowed(result);		
			_myfrag.descargarfollowers();
		}else if(_act != null)
		{
		 	_act.stopMyProgressBar();
		}
	}
	
	@Override
	protected String doInBackground(Object... params) 
	{
		_act = (PagerActivity)params[1];
		_myfrag = (TabFragment4)params[2];
		
		return super.doInBackground(params);
	}

}
