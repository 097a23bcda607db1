/*
 * Records microphone audio to one fixed file at the root of external storage, as AMR wideband in a
 * 3GP container at a 16 kHz sampling rate. StartRecording builds and prepares a fresh
 * MediaRecorder on each call and starts it only if preparation succeeded. StopRecording and
 * CloseRecorder stop and release whatever recorder is held. A null mRecorder is the shared signal
 * that nothing is recording.
 */
package com.solledor.creacuaqs;

import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.IOException;

public class recorderCuaqs{
	
	private static final String LOG_TAG = "miApp";
	/**
	 * Static, so every instance writes to the same path.
	 */
	private static String mFileName = null;
	private MediaRecorder mRecorder = null;
	

	/**
	 * MediaRecorder requires the audio source before the output format, and the format before the
	 * output file and encoder, all before prepare().
	 */
	private void PrepareRecorder() {
		mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
		mFileName += "/audiorecordtest.3gp";
		
		  mRecorder = new MediaRecorder();
	      mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	      Log.i(LOG_TAG,"Entro en segunda condicion");
	      
	       mRecorder.setAudioSamplingRate(16000); 
		   mRecorder.setAudioEncodingBitRate(86600);

			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setOutputFile(mFileName);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
			try {
		         mRecorder.prepare();
		         Log.i(LOG_TAG,"El recorder ya esta preparado");
		    } catch (IOException e) {
		        Log.e(LOG_TAG, "prepare() failed");
		        // Releasing and nulling on failure makes StartRecording skip start().
		        mRecorder.release();
		        mRecorder = null;
		    }
	}
	
	public void StartRecording(){	
		PrepareRecorder(); 
		Log.i(LOG_TAG,"Voy a grabar");
		if (mRecorder != null)
			mRecorder.start();
	}
	
	/**
	 * Returns true only when a recorder was held and got stopped.
	 */
	public boolean StopRecording(){
		boolean recordingStopped = false;
		Log.i(LOG_TAG,"Voy a parar");
		if(mRecorder != null) {
	        mRecorder.stop();
	        mRecorder.release();
	        mRecorder = null;
	        
	        recordingStopped = true;
	     }
		
		return (recordingStopped);
	}
	
	public void CloseRecorder() {
		if(mRecorder != null) {
	        mRecorder.stop();
	        mRecorder.release();
	        mRecorder = null;
	     }
	}
}
