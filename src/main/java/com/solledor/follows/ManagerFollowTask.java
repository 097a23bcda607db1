/*
 * Sends a follow or unfollow request as an HTTP POST with a JSON body on a background thread and
 * reports the outcome through a listener interface on the UI thread. doInBackground takes the URL,
 * a Boolean operation flag, the user id and the JSON text, then stores the reply's status and body
 * in fields. onPostExecute reads those fields to call user_Followed or user_Unfollowed. Unlike the
 * FollowParentTask subclasses, this task calls the listener for failures too, with the success
 * flag set to false.
 */
package com.solledor.follows;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ManagerFollowTask extends AsyncTask<Object, Void, String> {

	// you may separate this or combined to caller class.
	public interface ManagerFollowsResponse {
		void user_Followed(Boolean resultSuccessful, String userId, String resultMessage);
		void user_Unfollowed(Boolean resultSuccessful,String userId,  String resultMessage);
	}

	/**
	 * Must be assigned before the task finishes; if it is null, the outcome is only logged.
	 */
	public ManagerFollowsResponse _delegate = null;
	String url_seleccionada;
	private int _resultCode = 500;
	private String _resultMessage = "";
	String _resultFollowManagement = "";
	/**
	 * Changed only when a response arrives: true for status 200, false otherwise; it keeps its
	 * initial false if the request throws.
	 */
	Boolean _resultSuccessful = false;
	Boolean _followOperation;
	String _userId;
	String _jsonUser;




	@Override
	protected void onPostExecute(String resultado) {
		if (resultado != null) {
			Log.i("miApp", "A onPostExecute llega" + resultado);
			if (_delegate != null) {
				//Metodo tipo OnActivityResult hacia la actividad padre
				if (_followOperation){
					_delegate.user_Followed(_resultSuccessful, _userId, _resultFollowManagement);
				}else{
					_delegate.user_Unfollowed(_resultSuccessful, _userId, _resultFollowManagement);
				}

			}
		}

	}



	/**
	 * Reads 4096-byte chunks and decodes each one separately with the platform default charset,
	 * ending at the first read that returns -1 or 0.
	 */
	protected String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
		InputStream in = entity.getContent();
		StringBuffer out = new StringBuffer();
		int n = 1;
		while (n>0) {
			byte[] b = new byte[4096];
			n =  in.read(b);
			if (n>0) out.append(new String(b, 0, n));
		}
		return out.toString();
	}


	@Override
	protected String doInBackground(Object... params) {
		// recuperamos variables
		String urlSeleccionada = (String)params[0];
		_followOperation = (Boolean) params[1];
		_userId = (String) params[2];
		_jsonUser = (String) params[3];
		Log.i("miApp", "La url que llega es  " + urlSeleccionada);
		Log.i("miApp", "el json es " + _jsonUser);

        String resultado="";
        HttpPost requestPost = new HttpPost(urlSeleccionada);
        Log.i("miApp", "jsonConvertido : " + _jsonUser);

        try{
            //preparamos los parametros para el request
            StringEntity se = new StringEntity(_jsonUser, "UTF-8");
            //seteamos parametros en el request
            requestPost.setEntity(se);
        }catch(Exception e){

            // A body that cannot be built is only logged, and the POST is still sent without it.
            Log.e("miApp", e.getMessage());
        }


        HttpClient client = new DefaultHttpClient();
        try {


            requestPost.setHeader("Accept","application/json");
            requestPost.setHeader("Content-type","application/json");



            HttpResponse response = client.execute(requestPost);

            if (response != null) {
                Log.i("miApp", "Recibo respuesta");
                final int SC_OK = 200;
                // A 201 or 204 also counts as a failure here, since only exactly 200 sets the
                // success flag.
                int sc = response.getStatusLine().getStatusCode();
                HttpEntity entity = response.getEntity();
                String contentResponse =  EntityUtils.toString ( entity );
                _resultCode = sc;
                _resultMessage = contentResponse;
                _resultFollowManagement = contentResponse;
                // Do something with data or with the HttpStatus Code

                if(sc!=SC_OK){
                    Log.i("miApp", "Recibo un error del servidor : " + _resultFollowManagement);
					_resultSuccessful = false;
                }else{
					_resultSuccessful = true;
				}
            }else{
                Log.i("miApp", "Recibo respuesta nula");
            }
        } catch (Exception e) {
            // Errors are only logged; on a fresh task the delegate is still called, with the flag
            // false and an empty message.
            Log.e("miApp", "Error en subeUsuario " + e.toString());
        }
        // Always the empty string, so onPostExecute never skips the delegate because of a null
        // result.
        return resultado;
	}
}
