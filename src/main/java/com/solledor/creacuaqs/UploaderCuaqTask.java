/*
 * Sends a JSON string by HTTP POST on a background thread and reports the status code and response
 * body to an optional delegate. doInBackground takes the JSON as argument 0 and the URL as
 * argument 1; subeCuaq sends them and stores the code and body in fields, which onPostExecute then
 * passes on from the UI thread. The delegate has to be set before the task finishes, or the
 * outcome is dropped.
 */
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

public class UploaderCuaqTask extends AsyncTask<Object, Void, String>
{
    private String _jsonCuaq;
    private String _urlUploadCuaqs;
    SharedPreferences _settings;

	public SolleDorUploaderCuaqResponse _delegate = null;
	
	public interface SolleDorUploaderCuaqResponse
	{
        public void finishUploadingCuaq(int resultCode, String resultMessage);
	}

	/**
	 * Starting values mark a failure: if the request throws or gets no response they stay 500 and
	 * empty, and that is what the delegate receives.
	 */
	private int _resultCode = 500;
	private String _resultMessage = "";
    
    @Override
    protected String  doInBackground(Object... aobjects)
    {
        _jsonCuaq = (String)aobjects[0];
        _urlUploadCuaqs = (String)aobjects[1];

        String uploadResult = subeCuaq(_jsonCuaq, _urlUploadCuaqs);
        
        return uploadResult;
    }
    
    @Override
    protected void  onPostExecute(String result)
    {
		Log.i("miApp", "onPostExecute") ;
			
		// A failed request still returns the empty string from subeCuaq, so the delegate hears
		// about failures too.
		if (result!=null)
		{
			Log.i("miApp", "onPostExecute 0 ") ;

			if (_delegate != null)
			{
				Log.i("miApp", "onPostExecute 1") ;
				_delegate.finishUploadingCuaq ( _resultCode, _resultMessage);
			}
		}
    }
    
    private String subeCuaq(String jsonConvertido, String urlUploadCuaqs)
    {
		String resultado = "";

		Log.i("miApp", "urlUploadCuaqs " + urlUploadCuaqs) ;
		
		HttpPost requestPost = new HttpPost(urlUploadCuaqs);
		Log.i("miApp", "jsonConvertido : "+jsonConvertido);
		try
		{
			// Encoded as UTF-8, like the parent task, so accented titles reach the server intact.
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
					String contentResponse = EntityUtils.toString(entity);
					// Kept in fields because the delegate needs the code as well as the body,
					// while the returned string carries only the body.
					_resultCode = code;
					_resultMessage = contentResponse;
					if (code != 200)
					{
						Log.i("miApp", "Recibo un error del servidor : " + contentResponse) ;
							resultado = contentResponse;
					}
					else
					{
							Log.i("miApp", "Codigo Respuesta: " + contentResponse) ;
								resultado = contentResponse;
					}
			}
			else
			{
					Log.i("miApp", "Recibo respuesta nula") ;
			}
		}
		catch (Exception e)
		{
		    Log.e("miApp", "Error en subeCuaq " + e.toString());
		}
    	return resultado;
    }
}
