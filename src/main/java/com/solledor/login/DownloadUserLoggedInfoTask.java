/*
 * Runs the parent task's download and passes a non-null result string to the login activity. The
 * activity is read from the second task parameter before the parent's work starts.
 */
package com.solledor.login;

import android.util.Log;

import com.solledor.solledor.LoginProcessActivity;
import com.solledor.profile.DownloaderUserInfoParentTask;

public class DownloadUserLoggedInfoTask extends DownloaderUserInfoParentTask {
	
	LoginProcessActivity _act;
	
	@Override 
    protected void onPostExecute(String results) { 
    	Log.i("miApp", "Info del usuario es " + results);
    		    	
    	if (results!= null){    
    		if (_act != null){
    			_act.startActivityAppWithInfoUser(results);
    		}		
    	}
	}

	@Override
	protected String doInBackground(Object... params) {		
		_act = (LoginProcessActivity) params[1];
		return super.doInBackground(params);	
	}
}
