/*
 * Fills the TabFragment4 in params[2] through fillCuaqsListMine and then calls descargarlikedlist
 * on it, so that call happens only after a non-null result; failure stops the progress bar of the
 * PagerActivity from params[1] instead.
 */
package com.solledor.search;

import android.util.Log;

import com.solledor.solledor.PagerActivity;
import com.solledor.solledor.TabFragment4;

public class DownloaderMyCuaqsFragPer extends DownloaderCuaqsParentTask 
{
	PagerActivity _act;
	TabFragment4 _myfrag;
	
	@Override
	protected void onPostExecute(String result) 
	{
		if(result != null && _act != null)
		{
			Log.i("miApp", "A onPostExecute de mis cuaqs de perfil llega" + result);
			_myfrag.fillCuaqsListMine(result);	
			_myfrag.descargarlikedlist();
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
