/*
 * Shared by the search and profile cuaq loaders: each subclass overrides doInBackground to keep
 * its callback targets from params[1] onwards, calls this one for the fetch, and reacts to the
 * string in its own onPostExecute. The HTTP client is made per call, and its connection manager is
 * shut down in finally, after both the success and the failure path.
 */
package com.solledor.search;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Base GET task. params[0] is the URL, and the whole response body becomes the result passed to
 * subclasses; the result is null when the request fails.
 */
public class DownloaderCuaqsParentTask extends AsyncTask<Object, Void, String> 
{
	
	String _cuaqsFound = "";
	String url_seleccionada;
	
	/**
	 * Joins the lines with no separator, since readLine drops line terminators, so a body "a\nb"
	 * comes back as "ab"; bytes are decoded with the platform default charset.
	 */
	protected String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
        InputStream in = entity.getContent();
        
        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        StringBuilder total = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null) {
            total.append(line);
        }
        return total.toString();
	}
	

	@Override
	protected void onPostExecute(String result)
	{	
	}
	@Override
	protected String doInBackground(Object... params) 
	{
		String urlSeleccionada = (String)params[0]; 
	   	Log.i("miApp", "La url que llega es "+urlSeleccionada);
	   	HttpClient httpClient = new DefaultHttpClient();
	   	HttpContext localContext = new BasicHttpContext();
	   	HttpGet httpGet = new HttpGet(urlSeleccionada);	   	
	   	try 
	   	{
		   	// An HTTP error status does not throw here, so its body is returned like a normal
		   	// reply.
		   	HttpResponse response = httpClient.execute(httpGet, localContext);
		 		 HttpEntity entity = response.getEntity();
		 		 _cuaqsFound = getASCIIContentFromEntity(entity);
		 		Log.i("miApp", "El mensaje recibido es "+_cuaqsFound);
	    } catch (Exception e) 
	    {
		    // On any failure the result is null, which the subclasses treat as failure.
		    return null;
	    } finally
	    {
		    httpClient.getConnectionManager().shutdown();
	    }
		   	
		return _cuaqsFound;
	}

}
