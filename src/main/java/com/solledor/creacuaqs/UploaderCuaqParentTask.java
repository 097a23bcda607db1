package com.solledor.creacuaqs;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Posts a JSON string to a URL and stores the status and body for subclasses. aobjects[0] is the
 * JSON and [1] the URL.
 */
public class UploaderCuaqParentTask extends AsyncTask<Object, Void, String>
{
    private String _jsonCuaq;
    private String _urlUploadCuaqs;
    SharedPreferences _settings;

    /**
     * Stays 500 when no response arrives or an exception is thrown, so subclasses read that as
     * failure.
     */
    protected int _resultCode = 500;
    protected String _resultMessage = "";

    @Override
    protected String  doInBackground(Object... aobjects)
    {
        _jsonCuaq = (String)aobjects[0];
        _urlUploadCuaqs = (String)aobjects[1];

        String uploadResult = subeCuaq(_jsonCuaq, _urlUploadCuaqs);

        return uploadResult;
    }

    /**
     * Left empty. Subclasses override this and read _resultCode and _resultMessage.
     */
    @Override
    protected void onPostExecute(String result)
    {
        // No quiero propagar todo esto, porque antes tendría que llamar a superonpostexecute
        //Luego dejo el método en blanco y lo sobrecargo en la clase hija
    }

    private String subeCuaq(String jsonConvertido, String urlUploadCuaqs)
    {
        String resultado = "";

        HttpPost requestPost = new HttpPost(urlUploadCuaqs);
        try
        {
            StringEntity se = new StringEntity( jsonConvertido,"UTF-8"); //Lo de poner "UTF-8" es para los acentos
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
                //util para saber si todo ha ido bien y qué mensaje me informa.
                int code = response.getStatusLine().getStatusCode();
                HttpEntity entity = response.getEntity();
                String contentResponse = EntityUtils.toString(entity);
                //Lo guardo para que las clases hijas puedan acceder
                _resultCode = code;
                _resultMessage = contentResponse;
                // Both branches return the body, so only _resultCode tells success from failure.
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

        // Empty string when the request failed before any response.
        return resultado;
    }
}
