package com.solledor.solledor;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class RegisterNewUserPushTask extends AsyncTask<Object, Void, String> {
	
	

	/**
	 * 500 and the empty message stay in place when no response arrives, so a failed call reads as
	 * a server error.
	 */
	protected int _resultCode=500;
	protected String _resultMessage="";
	
	@Override
	protected String doInBackground(Object... params) {
		
		// params must be the URL first and the JSON body second, both Strings.
		String url = (String) params[0];
		String json = (String) params[1];
		
		Log.e("miApp","url " + url);
		Log.e("miApp","json " + json);
		
		Log.i("miApp", "Json para registrar es " + json);
		
		return registerPush(json,url);	
		}
	
	private String registerPush(final String jsonConvertido, final String urlUploadCuaqs){
		
		String resultado ="";
		
		HttpPost requestPost = new HttpPost(urlUploadCuaqs);
		
		//posteamos el json en el body del mensaje poniéndolo todo en el body del mensaje
		try {
			// If building the entity fails, the request is still sent with no body.
			StringEntity se = new StringEntity(jsonConvertido, "UTF-8");
			 requestPost.setEntity(se);     
		}
		catch (Exception e) {
			Log.e("miApp",e.getMessage());
		}
		
		 //Lanzamos la llamada
		 HttpClient client = new DefaultHttpClient();
		 	requestPost.setHeader("Accept", "application/json");
	        requestPost.setHeader("Content-type", "application/json");
		 
		 HttpResponse response = null;
		 
		 try {
			response = client.execute(requestPost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		// A null response means execute threw; the method then returns an empty string.
		if(response!=null){//significa que la llamada la ha aceptado
			
			int statusCode = response.getStatusLine().getStatusCode();
			
			HttpEntity entity = response.getEntity();
		    String contentResponse="";
			try {
				// If reading the body fails, contentResponse stays empty while the status code is
				// still recorded.
				contentResponse = EntityUtils.toString(entity);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			//1. Caso 200 --> Todo Ok, registrado correctamente
			//2. Caso 400 --> Devolvemos el código de error y el mensaje para que se lo muestre el usuario
			//3. Caso 500 --> Devolvemos el código de error
			
			_resultCode = statusCode;
			_resultMessage = contentResponse;
			
			// Both branches return the body; success or error is told apart only through
			// _resultCode.
			if( statusCode !=200){//Caso 400 si hay el tema del error con el register
			
				resultado = contentResponse;
				
			}
			else{//Caso 200, que es el Ok del register
				
				resultado = contentResponse;
				
			}	 	
	
		}//cierre del if de caso 200 o 400 en la llamada al register POST
		
		client.getConnectionManager().shutdown();
		
		return resultado;
	}
	
	
	/**
	 * The result is only logged; callers wanting the outcome read _resultCode and _resultMessage.
	 */
	@Override
	protected void onPostExecute(String result) {

		Log.i("miApp","result register user for notifications" + result) ;
	}

}
