/*
 * Sends a JSON string by HTTP PUT on a background thread and reports the outcome to the recording
 * activity. doInBackground reads the JSON, URL and activity from arguments 0 to 2; subeCuaq stores
 * the status code and body in fields; onPostExecute then calls VoiceNickSuccess with the body on
 * 200 and VoiceNickError on any other code. It follows the same flow as the POST uploaders, with
 * its own callbacks.
 */
package com.solledor.creacuaqs;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.solledor.solledor.GrabaCuaqActivity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UploaderVoiceNickTask extends AsyncTask<Object, Void, String>
{
    private String _jsonCuaq;
    private String _urlUploadCuaqs;
    SharedPreferences _settings;

    /**
     * Start at 500 and empty, so a request that throws or gets no response is reported through
     * VoiceNickError.
     */
    protected int _resultCode = 500;
    protected String _resultMessage = "";

    //ACTIVITIES MANAGEMENT
    GrabaCuaqActivity  _act;

    @Override
    protected String  doInBackground(Object... aobjects)
    {
        _jsonCuaq = (String)aobjects[0];
        _urlUploadCuaqs = (String)aobjects[1];
        // Only read later in onPostExecute, which runs on the UI thread after the request has
        // finished.
        _act = (GrabaCuaqActivity)aobjects[2];

        String uploadResult = subeCuaq(_jsonCuaq, _urlUploadCuaqs);

        return uploadResult;
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);

        if (_resultCode == 200)
        {
            // Passes the stored body; after a 200 it is the same text as the result argument.
            if (_act != null) _act.VoiceNickSuccess(_resultMessage);
        }
        else
        {
            if (_act != null) _act.VoiceNickError();
        }
    }

    private String subeCuaq(String jsonConvertido, String urlUploadCuaqs)
    {
        String resultado = "";

        HttpPut requestPost = new HttpPut(urlUploadCuaqs);
        try{
            // Encoded as UTF-8, the charset of the JSON it declares.
            StringEntity se = new StringEntity( jsonConvertido,"UTF-8");
            requestPost.setEntity(se);
        }
        catch (Exception e)
        {
            Log.e("miApp", e.getMessage());
        }

        HttpClient client = new DefaultHttpClient();

        try
        {
            requestPost.setHeader("Accept", "application/json");
            requestPost.setHeader("Content-type", "application/json");

            //Execute request and get response
            HttpResponse response = client.execute(requestPost);
            if (response != null)
            {
                Log.i("miApp", "Recibo respuesta") ;
                //util para saber si todo ha ido bien y qué mensaje me informa.
                int code = response.getStatusLine().getStatusCode();
                HttpEntity entity = response.getEntity();
                // Reads the whole body into a string, so a large reply is held in memory at once.
                String contentResponse = EntityUtils.toString(entity);
                _resultCode = code;
                _resultMessage = contentResponse;
                if (code != 200)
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
            Log.e("miApp", "Error en subeCuaq " + e.toString());
        }

        return resultado;
    }

}
