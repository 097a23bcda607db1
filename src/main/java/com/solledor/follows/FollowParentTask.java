/*
 * Sends a follow or unfollow request as an HTTP POST with a JSON body on a background thread and
 * records the server's reply in fields. doInBackground reads four positional parameters: URL,
 * Boolean operation, user id and JSON text. Subclasses read further entries to set their own
 * targets, then call this method. They override onPostExecute to read _resultSuccessful,
 * _followOperation, _userId and _resultFollowManagement.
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

public class FollowParentTask extends AsyncTask<Object, Void, String> {


    String url_seleccionada;
    /**
     * Starts at 500 and stays there when no response arrives; otherwise it becomes the server's
     * status code.
     */
    private int _resultCode = 500;
    private String _resultMessage = "";
    String _resultFollowManagement = "";
    /**
     * True only when the server answered with status 200.
     */
    Boolean _resultSuccessful = false;
    Boolean _followOperation;
    String _userId;
    String _jsonUser;



    @Override
    protected void onPostExecute(String resultado) {
        // las subclases gestionan el resultado
    }



    /**
     * Decodes each chunk on its own with the platform default charset and appends it, stopping at
     * the first read that returns -1 or 0.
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
        // These casts run outside any try block, so a parameter of the wrong type throws out of
        // doInBackground.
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

            // If the body cannot be built, the request is still sent, without a body.
            Log.e("miApp",  e.getMessage());
        }


       HttpClient client = new DefaultHttpClient();
        try {


            requestPost.setHeader("Accept","application/json");
            requestPost.setHeader("Content-type","application/json");



            HttpResponse response = client.execute(requestPost);

            if (response != null) {
                Log.i("miApp", "Recibo respuesta");
                // Any status other than exactly 200 counts as a failure, so a 201 or 204 sets
                // _resultSuccessful to false just like a 404.
                final int SC_OK = 200;
                int sc = response.getStatusLine().getStatusCode();
                HttpEntity entity = response.getEntity();
                String contentResponse =  EntityUtils.toString ( entity );
                _resultCode = sc;
                // The response body is kept in _resultMessage and in _resultFollowManagement,
                // which the subclasses pass on.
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
            // Network or parsing errors are only logged, so on a fresh task the subclasses see
            // _resultSuccessful as false and an empty message.
            Log.e("miApp", "Error en subeUsuario " + e.toString());
        }
        // Always the empty string, never null, so the subclasses' null checks always pass and the
        // outcome travels only in the fields.
        return resultado;

    }




}
