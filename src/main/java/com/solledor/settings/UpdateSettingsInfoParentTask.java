/*
 * Sends a JSON string as the UTF-8 body of an HTTP PUT with JSON Accept and Content-type headers
 * and returns the response body. doInBackground reads the JSON from params[0] and the URL from
 * params[1]. Subclasses read params[2] themselves, call this doInBackground, and in onPostExecute
 * check the status saved in _resultCode. AsyncTask runs onPostExecute only after doInBackground
 * returns, so the field is set by the time subclasses read it.
 */
package com.solledor.settings;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UpdateSettingsInfoParentTask extends AsyncTask<Object, Void, String> {
	
    String _json;
    String _url_seleccionada;
	/**
	 * Starts at 500 and changes only when a response arrives, so an exception or a null response
	 * leaves 500, which subclasses treat as failure.
	 */
	protected int _resultCode = 500;
    private String _resultMessage = "";


	@Override
	protected void onPostExecute(String results) {
		}
	
	
	@Override
	protected String doInBackground(Object... params){
		_json = (String)params[0];
		_url_seleccionada = (String)params[1];
		String result = updateInfo(_json,_url_seleccionada);
		return result;		
	
	}

	private String updateInfo(String jsonConvertido, String urlUpdateInfo) {
	    String resultado = "";
		Log.i("miApp","urlUpdateInfo " +urlUpdateInfo);
		HttpPut requestPost = new HttpPut(urlUpdateInfo);
		
		Log.i("miApp","jsonConvertido : " + jsonConvertido);

		try 
		{
			// If the entity can't be built, the error is only logged and the PUT is sent without a
			// body.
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
					Log.i("miApp", "Recibo respuesta");
				int statusCode = response.getStatusLine().getStatusCode();
				HttpEntity entity = response.getEntity();
			    String contentResponse = EntityUtils.toString(entity);
			    _resultCode = statusCode;
			    _resultMessage = contentResponse;
				if (statusCode != 200) 
				{
					resultado = contentResponse;
					Log.i("miApp", "Recibo un error  del servidor : " + resultado);	
				}		 					
				else 
				{
					Log.i("miApp", "Codigo Respuesta: " + contentResponse);
		 			resultado = contentResponse;	
				}	    		  				
		 	}		
				else Log.i("miApp", "Recibo respuesta nula");

		 } 
		  	catch (Exception e) 
		 	{
			  Log.e("miApp", "Error en subeCuaq " + e.toString());
		 	}
		 client.getConnectionManager().shutdown();
	    return resultado;		 	
		}




}
