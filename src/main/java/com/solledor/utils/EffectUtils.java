package com.solledor.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Voice effects on a 16-bit PCM WAV with a 44-byte header. Each effect reads the source and
 * writes the result beside it, "/d/42.wav" giving "/d/42effect.wav", which is the file the
 * callers play next. The output keeps the source's format and length.
 */
public class EffectUtils {

	private static final int HEADER_SIZE = 44;

	private String _wavPath;
	private byte[] _header;
	private short[] _samples;
	private int _channels;
	private int _sampleRate;

	public EffectUtils(String wavPath) {
		_wavPath = wavPath;
	}

	/**
	 * Echo: every sample gets back the output from delay frames before, times decay. At 8000 Hz
	 * 6000 frames are 0.75 s and 2000 are 0.25 s.
	 */
	public void myEffect(int delay, float decay) {
		if (!readWav())
			return;
		echo(delay, decay);
		writeWav();
	}

	/**
	 * Metallic voice: a comb filter with a 10 ms delay and strong feedback.
	 */
	public void myMetal() {
		if (!readWav())
			return;
		echo(_sampleRate / 100, 0.6f);
		writeWav();
	}

	/**
	 * Reverses the clip frame by frame, so each frame keeps its channel order.
	 */
	public void alreves() {
		if (!readWav())
			return;
		int frames = _samples.length / _channels;
		for (int i = 0, j = frames - 1; i < j; i++, j--) {
			for (int c = 0; c < _channels; c++) {
				short tmp = _samples[i * _channels + c];
				_samples[i * _channels + c] = _samples[j * _channels + c];
				_samples[j * _channels + c] = tmp;
			}
		}
		writeWav();
	}

	private void echo(int delay, float decay) {
		int offset = delay * _channels;
		for (int i = offset; i < _samples.length; i++) {
			int value = Math.round(_samples[i] + decay * _samples[i - offset]);
			if (value > Short.MAX_VALUE)
				value = Short.MAX_VALUE;
			else if (value < Short.MIN_VALUE)
				value = Short.MIN_VALUE;
			_samples[i] = (short) value;
		}
	}

	/**
	 * Loads header and samples. Returns false, and only logs, for a missing or header-only file.
	 */
	private boolean readWav() {
		File file = new File(_wavPath);
		int size = (int) file.length();
		if (size <= HEADER_SIZE) {
			Log.e("miApp", "EffectUtils: no hay audio en " + _wavPath);
			return false;
		}
		byte[] bytes = new byte[size];
		try {
			FileInputStream in = new FileInputStream(file);
			int total = 0;
			while (total < size) {
				int read = in.read(bytes, total, size - total);
				if (read < 0)
					break;
				total += read;
			}
			in.close();
		} catch (IOException e) {
			Log.e("miApp", "EffectUtils: error leyendo " + _wavPath + " " + e.getMessage());
			return false;
		}
		_header = new byte[HEADER_SIZE];
		System.arraycopy(bytes, 0, _header, 0, HEADER_SIZE);
		_channels = Math.max(1, (_header[22] & 0xff) | ((_header[23] & 0xff) << 8));
		_sampleRate = (_header[24] & 0xff) | ((_header[25] & 0xff) << 8) | ((_header[26] & 0xff) << 16) | ((_header[27] & 0xff) << 24);
		_samples = new short[(size - HEADER_SIZE) / 2];
		for (int i = 0; i < _samples.length; i++) {
			int pos = HEADER_SIZE + i * 2;
			_samples[i] = (short) ((bytes[pos] & 0xff) | (bytes[pos + 1] << 8));
		}
		return true;
	}

	/**
	 * Writes the source header with its two sizes set for the samples, then the samples.
	 */
	private void writeWav() {
		String pathEffect = _wavPath.substring(0, _wavPath.indexOf(".wav")) + "effect.wav";
		int dataLen = _samples.length * 2;
		putInt(_header, 4, 36 + dataLen);
		putInt(_header, 40, dataLen);
		byte[] bytes = new byte[HEADER_SIZE + dataLen];
		System.arraycopy(_header, 0, bytes, 0, HEADER_SIZE);
		for (int i = 0; i < _samples.length; i++) {
			bytes[HEADER_SIZE + i * 2] = (byte) (_samples[i] & 0xff);
			bytes[HEADER_SIZE + i * 2 + 1] = (byte) ((_samples[i] >> 8) & 0xff);
		}
		try {
			FileOutputStream out = new FileOutputStream(pathEffect);
			out.write(bytes);
			out.close();
		} catch (IOException e) {
			Log.e("miApp", "EffectUtils: error escribiendo " + pathEffect + " " + e.getMessage());
		}
	}

	private static void putInt(byte[] b, int offset, int value) {
		b[offset] = (byte) (value & 0xff);
		b[offset + 1] = (byte) ((value >> 8) & 0xff);
		b[offset + 2] = (byte) ((value >> 16) & 0xff);
		b[offset + 3] = (byte) ((value >> 24) & 0xff);
	}
}
