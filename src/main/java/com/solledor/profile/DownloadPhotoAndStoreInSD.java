/*
 * Downloads a photo from the URL in params[0] on a background thread and writes it to
 * Constants.PATH_SD as <params[1]>.jpg. Afterwards it tells the SolleDorMenuParentActivity in
 * params[2] through finishDownloadingPhoto. doInBackground does all the I/O and records the
 * outcome in _success. onPostExecute then runs on the UI thread and reads the _act field that
 * doInBackground stored.
 */
package com.solledor.profile;

import android.os.AsyncTask;
import android.util.Log;

import com.solledor.solledor.Constants;
import com.solledor.solledor.SolleDorMenuParentActivity;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadPhotoAndStoreInSD extends AsyncTask<Object, Integer, String> {
	
	/**
	 * Set to true only after the whole stream has been written and both streams closed; any
	 * exception or a blank URL leaves it false.
	 */
	private Boolean _success = false;
	private String _pathFile;
	private SolleDorMenuParentActivity _act;
	
	@Override
    protected String doInBackground(Object... params) {
		Log.w("miApp", "Inicio la descarga de la foto");

		// Kept outside the try so the catch block can log the URL even when the failure happens
		// before string_url is assigned.
		String urlPrueba = (String)params[0];
		InputStream input = null;
		OutputStream output = null;

		
		try {
              // Read first, so that the activity is notified even when the URL is malformed.
              _act = (SolleDorMenuParentActivity) params[2];
			  String string_url = (String)params[0];
              URL url = new URL(string_url);
              String userId = (String)params[1];
              // For user id 42 the file is Constants.PATH_SD + "/42.jpg", and a later download for
              // the same user overwrites it.
              _pathFile = Constants.PATH_SD+"/"+userId+".jpg";

          
          if(!string_url.equals("") && !string_url.equals(" ")){
              URLConnection conexion = url.openConnection();
              conexion.connect();
              // Content length from the response header; progress below is total*100 divided by
              // it, so 3072 of 10240 bytes is published as 30.
              int lenghtOfFile = conexion.getContentLength();
              input = new BufferedInputStream(url.openStream());
              output = new FileOutputStream(_pathFile);
              byte data[] = new byte[1024];
              long total = 0;
              int count;

              while ((count = input.read(data)) != -1) 
              {
                  total += count;
                  publishProgress((int)(total*100/lenghtOfFile));
                  output.write(data, 0, count);
              }

              output.flush();
              output.close();
              input.close();
              _success = true;
              Log.w("miApp", "Finalizo la descarga de la foto");
          }else{
        	  _success = false;
          }
      } catch (Exception e) {
    	  _success = false;
          Log.e("miApp", "Da un error al descargar la foto para sd "+urlPrueba+" -> error: "+e.toString());
          try {
              if (input != null) input.close();
              if (output != null) output.close();
          } catch (Exception ex) {}
      }
		
		return null;
	}

	@Override
    protected void onPreExecute() 
    {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) 
    {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(String unused) 
    {
    	super.onPostExecute(unused);
        // _act is set before the URL is parsed, so the activity hears of every download, done or
        // failed, and its photo chain goes on.
        if(_act!=null){
        	try{
         	   _act.finishDownloadingPhoto();
         	}catch(Exception e){Log.e("miApp", "Error al avisar para descargar siguiente foto "+e.getMessage());}
        }
   }
}
