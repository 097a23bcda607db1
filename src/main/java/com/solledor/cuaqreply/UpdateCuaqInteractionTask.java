package com.solledor.cuaqreply;

import android.os.AsyncTask;
import android.util.Log;

import com.solledor.solledor.SolleDorMenuParentActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class UpdateCuaqInteractionTask extends AsyncTask<Object, Void, String> {

	String _urlSeleccionada;
	String _userName;
	String _cuaqName;
	String _cuaqInteraction;
	
	// variable para guardar la actividad y poder llamar a un callback de la misma
	SolleDorMenuParentActivity _act; 
	
    /**
     * Reads until read() returns -1 at end of stream. n starts at 1 so the loop runs at least
     * once. The bytes are decoded once at the end, so a character split between two reads stays
     * whole.
     */
    protected String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
        InputStream in = entity.getContent();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = 1;
        while (n>0) {
                byte[] b = new byte[4096];
                n =  in.read(b);
                if (n>0) out.write(b, 0, n);
        }
        return out.toString();
    }
    
	// una vez hecho el PUT, avisa a la actividad segun el tipo de interaccion
	@Override
	protected void onPostExecute(String results) {
		
		// Runs on the UI thread. A null result (the update failed) and interaction values other
		// than "like" and "recuaq" trigger no callback.
		if ( results != null  ){

			if ( _cuaqInteraction.equals("like") && _act != null )
			{
				_act.LikeUpdated();
			}
			else if ( _cuaqInteraction.equals("recuaq") && _act != null )
			{
				_act.CuaqRecuaqed();
			}
			
		}	
	}

	@Override
	protected String doInBackground(Object... params) {

		// Expects, in this order: URL, interaction type, activity. A wrong order or type throws
		// ClassCastException here.
		_urlSeleccionada = (String)params[0];
		_cuaqInteraction = (String) params[1];
		_act = (SolleDorMenuParentActivity)params[2];
		
		String str;
		// conecta con la URL especificada.
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		
		HttpPut httpPut = new HttpPut( _urlSeleccionada );   
		
		try{   	        
	        // recibe http response.
	        HttpResponse response = httpClient.execute(httpPut,localContext);
        
        	HttpEntity entity = response.getEntity( );

        	// recoge el contenido de la respuesta
        	str = getASCIIContentFromEntity( entity );  
        	
        	Log.i("miApp", "El resultado de la interaccion " + _cuaqInteraction + " es: " + str );
        	// un error del servidor no es una interaccion hecha
        	if (response.getStatusLine().getStatusCode() != 200)
        		str = null;
		}catch (Exception e){
			// A failed request gives no result, so onPostExecute does nothing.
			str = null;
		}
		return str;		
	}

}
