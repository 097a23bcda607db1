/*
 * Sends a JSON string as the UTF-8 body of an HTTP POST with JSON Accept and Content-type headers,
 * off the UI thread, and returns the response body as the task's result. doInBackground takes the
 * JSON from params[0] and the URL from params[1] and hands them to resetPassword, which builds,
 * sends and closes the request.
 */
package com.solledor.settings;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UpdateResetPwdTask extends AsyncTask<Object, Void, String> {
	
    String _jsonCuaq;
    String _urlUploadCuaqs;
    String  _result;
    int _statusCode;

	@Override
	protected void onPostExecute(String result) {
	}

	@Override
	protected String doInBackground(Object... params) {
		// These casts throw unless params holds two Strings, JSON first and URL second.
		_jsonCuaq = (String)params[0];
		_urlUploadCuaqs = (String)params[1];
		String result = resetPassword(_jsonCuaq,_urlUploadCuaqs);
		return result;		
	
	}
	
	private String resetPassword(String jsonConvertido, String urlUploadCuaqs) {
	    String resultado = "";
		HttpPost requestPost = new HttpPost(urlUploadCuaqs);

		try 
		{
			// If the entity can't be built, the error is only logged and the POST is still sent,
			// with no body.
			StringEntity se = new StringEntity(jsonConvertido, "UTF-8");  
			requestPost.setEntity(se);
			 
		} 
		catch (Exception e) 
		{	
			Log.e("miApp", e.getMessage());
		}	
		
		// instantiates a new Http Client
		 HttpClient client = new DefaultHttpClient();
		 try 
		 {
			 requestPost.setHeader("Accept", "application/json");
			 requestPost.setHeader("Content-type", "application/json");
			 HttpResponse response = client.execute(requestPost);
				if (response != null) 
				{
				int statusCode = response.getStatusLine().getStatusCode();
				HttpEntity entity = response.getEntity();
			    String contentResponse = EntityUtils.toString(entity);
			    _statusCode = statusCode;
				// Both branches keep the body, so the returned text is the same for any status;
				// only _statusCode records which status came back.
				if (statusCode != 200) 
				{
					resultado = contentResponse;
				}		 					
				else 
				{
		 			resultado = contentResponse;	   			
				}	    		  				
		 	}				
		 } 
		  	catch (Exception e) 
		 	{
			  Log.e("miApp", "Error en updateResetPwd " + e.toString());
		 	}
		 // Runs after a success or a caught exception; a null response or an exception leaves the
		 // empty string as the result.
		 client.getConnectionManager().shutdown();
	    return resultado;		 			
		}
}
