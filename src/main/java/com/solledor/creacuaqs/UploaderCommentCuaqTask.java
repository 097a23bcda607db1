/*
 * Posts a comment through the parent task and reports to the recording activity given as argument
 * 2: status 200 sends the response body to CuaqCommentSuccess; any other code, including the
 * default 500 after a failed request, calls CuaqCommentError with an empty message.
 */
package com.solledor.creacuaqs;

import android.util.Log;

import com.solledor.solledor.GrabaCuaqActivity;

public class UploaderCommentCuaqTask extends UploaderCuaqParentTask
{
	
	//ACTIVITIES MANAGEMENT
	GrabaCuaqActivity  _act;

    @Override
    protected void onPostExecute(String result)
    {
         super.onPostExecute(result);
         
         Log.i("miApp", result);
    				
    				if (_resultCode == 200 && _act != null)
    				{
    					_act.CuaqCommentSuccess(result);
    				}
    				else if (_act != null)
                   {
      	                    String errorMsg= "";
      	                    _act.CuaqCommentError(errorMsg);
                   }
    }
    
    @Override
    protected String doInBackground(Object... aobjects)
    {
    	 _act = (GrabaCuaqActivity)aobjects[2];
         return super.doInBackground(aobjects);
    }

}
