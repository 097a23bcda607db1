/*
 * Loads the liked cuaqs for the TabFragment4 in params[2], then calls descargarfolloweds on it, so
 * that call only follows a successful fill; a null result instead stops the progress bar of the
 * PagerActivity from params[1].
 */
package com.solledor.search;

import android.util.Log;

import com.solledor.solledor.PagerActivity;
import com.solledor.solledor.TabFragment4;

public class DownloaderCuaqsLikedFragPer extends DownloaderCuaqsParentTask 
{
	PagerActivity _act;
	TabFragment4 _myfrag;
	
	@Override
	protected void onPostExecute(String result) 
	{
		if(result != null && _act != null)
		{
			Log.i("miApp", "A onPostExecute del liked llega" + result);
			_myfrag.fillCuaqsListLiked(result);	
			_myfrag.descargarfolloweds();
		}
		else if(_act != null)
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
