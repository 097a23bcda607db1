package com.solledor.creacuaqs;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one shared SoundPool. Playback starts from the load-complete listener, and only when
 * AutoPlay is set.
 */
public class PlayerCuaqsSingleton
{
	  private static SoundPool _soundPool;
	  
	  //INSTANCE MANAGEMENT
	  private static PlayerCuaqsSingleton instance = null;
	  
	  //ACTIVITY MANAGEMENT
	  private Activity _activity;
	  
	  //SOUNDS MANAGEMENT
	  private int _soundIdAnimacion;
	  
	  private int _soundID = 0;
	  
	  private String _idCuaqPlayed = "";
	  
	  private float _pitchValue = 1.0f;
	  
	  private Boolean loaded = false;
	  private Boolean AutoPlay = false;
	  
	  public String get_idCuaqPlayed() {
		return _idCuaqPlayed;
	}

	List<Integer> streams = new ArrayList<Integer>();

	  
	  /**
	   * The first caller's Activity is kept. Later calls return the same instance and ignore their
	   * argument.
	   */
	  public static PlayerCuaqsSingleton getInstance (final Activity context)
	  {
		  if (instance == null)
		  {
			  Log.i("miApp", "Creo el soundPool") ;
			  
			  instance = new PlayerCuaqsSingleton(context) ;
		  }
		  return instance;
	  }
	  
	  protected PlayerCuaqsSingleton(final Activity context)
	  { 
		  _activity = context;
	             
		  //The following code creates a soundpool object with 10 streams on the music stream.
		  // Set the volume control stream type, cuaks are not sounds in this app
		  context.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		  // Up to 10 simultaneous streams on STREAM_MUSIC. A srcQuality of 0 is the default.
		  _soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		  
		  _soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() 
	        {
		        @Override
		        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) 
		        {
		        	if (AutoPlay)
		        	{
			    		//Cuando ya se le ha cargado lo empiezo a reproducir
			    		loaded = true;
			    		
				        // Getting the user sound settings
				        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				        float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				        float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				        // The music stream's level as a fraction, used for both channels. For
				        // example, 6 of 15 gives 0.4.
				        float volume = actualVolume / maxVolume;

				        //Reproduzco el que indica el parametro soundId desde el soundPool cargado
				        if (loaded) 
				        {
				            // Plays _soundID, not the sampleId that just loaded, with priority 1,
				            // no loop and _pitchValue as the rate (1.0 is normal speed).
				            streams.add(soundPool.play(_soundID, volume, volume, 1, 0, _pitchValue));
				        }
		        	}
		        	
		        }
	        });
	    }

	  /**
	   * Loads the file and plays it from onLoadComplete at the current pitch. The previous sample
	   * is unloaded first. Throws "errorarchivo" when the file is missing or cannot be loaded.
	   */
	  public void PlayCuaq(String path, String idCuaq) throws Exception
	  {
		  File fichero = new File(path);
		  if (!fichero.exists())
			  throw new Exception("errorarchivo");

		  if (_soundID != 0)
			  _soundPool.unload(_soundID);

		  AutoPlay = true;
		  _soundID = _soundPool.load(path, 1);
		  if (_soundID == 0)
		  {
			  AutoPlay = false;
			  throw new Exception("errorarchivo");
		  }
		  _idCuaqPlayed = idCuaq;
	  }

	  /**
	   * Stops the last stream started. AutoPlay is cleared so a load still pending does not start
	   * playing.
	   */
	  public void stopCuaq()
	  {
		  AutoPlay = false;
		  if (!streams.isEmpty())
			  _soundPool.stop(streams.remove(streams.size() - 1));
	  }

	  public void stopAllSounds()
	  {
		  AutoPlay = false;
		  for (Integer streamID : streams)
			  _soundPool.stop(streamID);
		  streams.clear();
	  }

	  /**
	   * The SoundPool rate used by the next play, from 0.5 (half speed) to 2.0 (double speed).
	   */
	  public void setPitchValue(float pitch)
	  {
		  _pitchValue = pitch;
	  }

}
