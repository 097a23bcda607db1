package com.solledor.creacuaqs;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Shared wrapper around AudioRecord. Records 16-bit PCM from the microphone on a background
 * thread into a WAV file named like the given ".3gp" path with ".wav" instead.
 */
public class RecorderCuaqsSingletonBis
{
  // The same format the activities later pass to MakeOpusFile
  private static final int RECORDER_SAMPLERATE = 8000;
  private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_STEREO;
  private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
  private static final int NUM_CHANNELS = 2;
  private static final int BITS_PER_SAMPLE = 16;

  // AudioRecord
  private AudioRecord mRecorder = null;
  private Thread mRecordingThread = null;
  private volatile boolean mIsRecording = false;
  
  private static RecorderCuaqsSingletonBis instance = null;
  
  private static final String LOG_TAG = "miApp";
  
  public static RecorderCuaqsSingletonBis getInstance()
  {
	  if (instance == null) 
	  {
		  Log.i("miApp", "Creo el recorder") ;
		  
		  instance = new RecorderCuaqsSingletonBis() ;
	  }
	  return instance;
  }

  /**
   * Starts capture and returns at once. A device that refuses the format only logs it, and the
   * WAV is then not written.
   */
  public void startRecording(String path3gp)
  {
	  final String pathWav = path3gp.substring(0, path3gp.indexOf(".3gp")) + ".wav";
	  final int bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
	  if (bufferSize <= 0)
	  {
		  Log.e(LOG_TAG, "AudioRecord no admite el formato");
		  return;
	  }

	  mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, bufferSize);
	  if (mRecorder.getState() != AudioRecord.STATE_INITIALIZED)
	  {
		  Log.e(LOG_TAG, "AudioRecord no inicializado");
		  mRecorder.release();
		  mRecorder = null;
		  return;
	  }

	  mRecorder.startRecording();
	  mIsRecording = true;
	  mRecordingThread = new Thread(new Runnable() {
		  public void run() {
			  writeAudioDataToFile(pathWav, bufferSize);
		  }
	  }, "AudioRecorder Thread");
	  mRecordingThread.start();
  }

  /**
   * Copies what the recorder reads into the file until stopRecording, then writes the sizes into
   * the header.
   */
  private void writeAudioDataToFile(String pathWav, int bufferSize)
  {
	  byte data[] = new byte[bufferSize];
	  long totalDataLen = 0;
	  try
	  {
		  RandomAccessFile out = new RandomAccessFile(pathWav, "rw");
		  out.setLength(0);
		  out.write(wavHeader(0));
		  while (mIsRecording)
		  {
			  int read = mRecorder.read(data, 0, bufferSize);
			  if (read > 0)
			  {
				  out.write(data, 0, read);
				  totalDataLen += read;
			  }
		  }
		  out.seek(0);
		  out.write(wavHeader(totalDataLen));
		  out.close();
	  }
	  catch (IOException e)
	  {
		  Log.e(LOG_TAG, "Error escribiendo " + pathWav);
	  }
  }

  /**
   * The 44-byte RIFF/WAVE header for dataLen bytes of PCM, little-endian.
   */
  private static byte[] wavHeader(long dataLen)
  {
	  long byteRate = RECORDER_SAMPLERATE * NUM_CHANNELS * BITS_PER_SAMPLE / 8;
	  long riffLen = dataLen + 36;
	  byte[] header = new byte[44];
	  header[0] = 'R'; header[1] = 'I'; header[2] = 'F'; header[3] = 'F';
	  putInt(header, 4, riffLen);
	  header[8] = 'W'; header[9] = 'A'; header[10] = 'V'; header[11] = 'E';
	  header[12] = 'f'; header[13] = 'm'; header[14] = 't'; header[15] = ' ';
	  putInt(header, 16, 16);                                  // fmt chunk size
	  header[20] = 1;                                          // PCM
	  header[22] = NUM_CHANNELS;
	  putInt(header, 24, RECORDER_SAMPLERATE);
	  putInt(header, 28, byteRate);
	  header[32] = NUM_CHANNELS * BITS_PER_SAMPLE / 8;         // block align
	  header[34] = BITS_PER_SAMPLE;
	  header[36] = 'd'; header[37] = 'a'; header[38] = 't'; header[39] = 'a';
	  putInt(header, 40, dataLen);
	  return header;
  }

  private static void putInt(byte[] b, int offset, long value)
  {
	  b[offset] = (byte) (value & 0xff);
	  b[offset + 1] = (byte) ((value >> 8) & 0xff);
	  b[offset + 2] = (byte) ((value >> 16) & 0xff);
	  b[offset + 3] = (byte) ((value >> 24) & 0xff);
  }

  /**
   * Returns true only if a recording was running. The WAV is complete on disk when it returns.
   */
  public boolean stopRecording(String path3gp)
  {
	boolean valret = false;
	if (mRecorder != null) {
      mIsRecording = false;
      mRecorder.stop();
      try {
    	  mRecordingThread.join();
      } catch (InterruptedException e) {
    	  Log.e(LOG_TAG, "Interrumpido esperando al hilo de grabacion");
      }
      mRecorder.release();
      mRecorder = null;
      mRecordingThread = null;
      valret = true;
	}
	return valret;
  }
}
