/*
 * Declares two native methods that the solleDorOpus library provides, loaded when the class
 * initializes.
 */
package com.solledor.cuaqeaopus;

public class MakeOpusFile {

	public native void write_opus( String wavfile, byte [] buffer, int sampleRate, int numChannels, int rawSampleSize );

	public native void opus2wav( String wavfile );

	// Load the .so
	static {
		System.loadLibrary("solleDorOpus");
	}
}
