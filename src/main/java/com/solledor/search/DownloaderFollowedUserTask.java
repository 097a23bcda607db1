/*
 * Hands the followed-users body from the user parent task to fillUsersFollowed of the
 * PerfilActivity in params[1]; a null result or null activity does nothing.
 */
package com.solledor.search;

import android.util.Log;

import com.solledor.solledor.PerfilActivity;

public class DownloaderFollowedUserTask extends DownloaderUsersParentTask 
{
	PerfilActivity _act;
	
	@Override
	protected void onPostExecute(String result) 
	{
		if(result != null && _act != null)
		{
			Log.i("miApp", "A onPostExecute llega" + result);
			_act.fillUsersFollowed(result);		
		}
	}
	
	@Override
	protected String doInBackground(Object... params) 
	{
		_act = (PerfilActivity)params[1];
		
		return super.doInBackground(params);
	}

}
