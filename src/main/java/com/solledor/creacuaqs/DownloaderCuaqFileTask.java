package com.solledor.creacuaqs;

import android.media.AudioFormat;
import android.os.AsyncTask;
import android.util.Log;

import com.solledor.solledor.SolleDorMenuParentActivity;
import com.solledor.cuaqeaopus.MakeOpusFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a cuaq file to the activity's SD path and, on success, hands the local path back to
 * the activity method chosen by the type code.
 */
public class DownloaderCuaqFileTask extends AsyncTask<Object, Integer, String>
{
	//FILE MANAGEMENT
	private String _pathFile;
	
	//CUAQ MANAGEMENT
	private String _idCuaq;
	private String _type;
	
	//ACTIVITIES MANAGEMENT
	SolleDorMenuParentActivity _act;
	
   //  PCM RECORDER preferences
        private static final int RECORDER_SAMPLERATE = 8000;
        private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_STEREO;
        private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	private Boolean _success = false;
	
	
	@Override
    protected String  doInBackground(Object... aobjects) 
    {
	    	URL url;
			try 
			{
				// Expected arguments: [0] URL string, [1] cuaq id, [2] file extension, [3]
				// SolleDorMenuParentActivity, [4] type code "0" to "3". A bad cast or a missing
				// element is caught below and leaves _success false.
				url = new URL((String)aobjects[0]);
	    		String urlstring = (String)aobjects[0];
	    	
	    		String idCuaq = (String)aobjects[1];
	    		String fileFormat = (String)aobjects[2];
	    	
	    		_act = (SolleDorMenuParentActivity)aobjects[3];
	    		
	    		//El tipo lo uso para detectar si se trata de una descarga para un cuaq que accede 
	    		//directamente desde el menu principal
	    		//indirectamente (clickando en la caja de comentarios)
	    		//o por otras raz¿n...
	    		_type = (String)aobjects[4];

	    		_idCuaq = idCuaq;
	    		// For example, id "42" and format "opus" are saved as "42.opus" under getPathSD().
	    		String nameFile = idCuaq + "." + fileFormat;
	    		_pathFile = _act.getPathSD() + "/" + nameFile;
	    		
	    		Log.i(	"miApp", "Guardo el archivo en " + _pathFile);
			    
	    		URLConnection connection = url.openConnection();
			    connection.connect();
			    // this will be useful so that you can show a typical 0-100% progress bar
			    int fileLength = connection.getContentLength();
			    
			    // download the file
			    InputStream input = new BufferedInputStream(url.openStream());
			    OutputStream output = new FileOutputStream(_pathFile);

			    byte data[] = new byte[1024];
			    long total = 0;
			    int count;
			    while ((count = input.read(data)) != -1) {
			        total += count;
			        // publishing the progress....
			        publishProgress((int)(total*100/fileLength));
			        output.write(data, 0, count);
			    }

			    output.flush();
			    output.close();
			    input.close();
			    
			    	    		    
			    // The check looks at the URL, not at fileFormat. In this branch _pathFile ends up
			    // pointing at the decoded .wav instead of the downloaded file.
			    if (urlstring.contains(".opus")) //que es opus
				    {
				    	//En esta ruta, MISTERIOSAMENTE, se generan los dos ficheros
				        //de cada caja cuaq (el comprimido y el descomprimido)
				        String rutasinext = _act.getPathSD() + "/" + idCuaq;

        				MakeOpusFile mwav = new MakeOpusFile();
						String rutadepalo = _act.getPathSD()  + "/" + "Mycuaq" ;

						String rutadepalowav = rutadepalo + ".wav" ;
						File f = new File(rutadepalowav);
                	    //Necesito el rawbytes para codificarlo
	                    byte[] rawBytes = getBytesFromFileRecorded(rutadepalowav);
						// Reads the fixed "Mycuaq.wav" under the SD path and passes it to
						// write_opus with the recorder constants. The cuaq's own opus is then
						// turned into "<id>.wav".
						mwav.write_opus(rutadepalo, rawBytes, RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
						mwav.opus2wav(rutasinext); //Esto decodifica el opus y lo guarda en wav
				    	
        				// From here on, the callbacks receive "<id>.wav".
        				_pathFile = rutasinext + ".wav";
				    	
				    } 

			    // Set only when the download and any opus conversion finished without an
			    // exception. onPostExecute depends on this flag.
			    _success = true;
			    
			    return "" ;
			}
			catch (Exception e)
			{
				_success = false;
				Log.e("miApp", "Da un error al descargar el archivo : _idCuaq "+ _idCuaq+ " error " + e.toString());
			}
    	
    	return "" ;
    }
    
    /**
     * Reads a whole file into an array sized by file.length(). A missing file gives a zero-length
     * array, and the exception is only printed.
     */
    private byte[] getBytesFromFileRecorded(String absolutePathFile)
    {
    	  String filepath = absolutePathFile; 

	        File file = new File(filepath);//Creo el objeto File
	        int size = (int) file.length();//Obtengo la longitud del fichero
	        byte[] bytes = new byte[size];//Creo el array de bytes
	        
	        try 
	        {
	         BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
	         buf.read(bytes, 0, bytes.length);//Leo del archivo al array de bytes
	         
	         buf.close();//Cierro el bufer
	        } 
	        catch (FileNotFoundException e) {   e.printStackTrace();   } 
	        catch (IOException e) {     
	         e.printStackTrace();  
	        }
		
	        return bytes;
    }
    
    
    @Override
    protected void onPostExecute(String result)
    {
         super.onPostExecute(result);
         
          // On failure, only the progress bar is stopped and the playback lock released. On
          // success, type codes other than "0" to "3" trigger no callback.
          if (_success && _act != null)
          {
                 if ("0".equals(_type))
                 {
                       // Type "0" first promotes the aux selections to the current ones, so the
                       // listen is registered against the cuaq this download was for.
                       _act._ca = _act._caaux; //Le asigno el auxiliar para registrar la escucha del cuaq!
                       _act._fhSelectedCuaq = _act._fhSelectedCuaqaux;

                       _act.DownloadedCuaqFile(_pathFile, _idCuaq);
                   }

                 else  if ("1".equals(_type))
                 {
                       _act.DownloadedCommentCuaqFile(_pathFile, _idCuaq);
                 }
                 //Aqui solamente accedo para enviar los cuaqs al reproductor en la búsqueda desde el main

                 else  if ("2".equals(_type))
                 {
                       _act.DownloadedCuaqSearchedMain(_pathFile, _idCuaq);
                 }
                 else  if ("3".equals(_type))
                 {
                     _act.DownloadedCuaqVoiceNick (_pathFile, _idCuaq);
                 }

          }
          else
          {
        	  if (_act != null)
        	  {
        		  _act.locked_chrono = false;
        		  _act.stopMyProgressBar();
        	  }
          }

    }
    
    @Override
    protected void onPreExecute() 
    {
         super.onPreExecute();
    }
    
    @Override
    protected void onProgressUpdate(Integer... values)
    {
         super.onProgressUpdate(values);
    }
    
}
