/*
 * Records microphone audio into a given file through one MediaRecorder held by a lazily created
 * shared instance. StartRecording builds and prepares a new recorder for the path, then starts it;
 * StopRecording or CloseRecorder stop and release it and set the field back to null, so the next
 * start builds a fresh one. A null recorder means nothing is recording, either because none was
 * started or because prepare() failed.
 */
package com.solledor.creacuaqs;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

public class RecorderCuaqsSingleton
{
  // MediaRecorder
  private MediaRecorder mRecorder  = null;
  
  private static String mFileName = null;
  private static RecorderCuaqsSingleton instance = null;
  
  private static final String LOG_TAG = "miApp";
  
  public static RecorderCuaqsSingleton getInstance()
  {
	  if (instance == null) 
	  {
		  Log.i("miApp", "Creo el soundPool") ;
		  
		  instance = new RecorderCuaqsSingleton() ;
	  }
	  return instance;
  }

  public void PrepareRecorder(String absolutePathFile)
  {
	  mFileName = absolutePathFile;
	  
      mRecorder = new MediaRecorder();
      mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

	Log.i(LOG_TAG, "Entro en segunda  condicion");
	// Records 8000 Hz AMR-NB in a 3GPP container. A failed prepare() is logged and the recorder
	// released, so nothing is recorded.
	mRecorder.setAudioSamplingRate(8000);
	mRecorder.setAudioEncodingBitRate(66000);
	// MediaRecorder needs the source set before the output format, and the format before the
	// output file and encoder; another order makes these calls throw IllegalStateException.
	mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
	mRecorder.setOutputFile(mFileName);
	mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	try 
	{
        mRecorder.prepare();
	} 
	catch (IOException e) {
        Log.e(LOG_TAG, "prepare() failed");
        mRecorder.release();
        mRecorder = null;
    }
  }
	
  
  /**
   * Prepares with the given path and starts at once, unless prepare() failed.
   */
  public void StartRecording(String absolutePathFile)
  {
      PrepareRecorder(absolutePathFile);
      if (mRecorder != null)
          mRecorder.start();
  }
  

  public boolean StopRecording()
  {
	boolean valret = false;
	if (mRecorder != null) {
      mRecorder.stop();
      mRecorder.release();
      mRecorder = null;
      valret = true;
	}
	return valret;
  }
  
  public void CloseRecorder()
  {
		if (mRecorder != null)
		{
	      mRecorder.stop();
	      mRecorder.release();
	      mRecorder = null;
		}
  }
}
