package com.solledor.creacuaqs;

import android.util.Base64;

/**
 * Base64 for the Base64 audio and photo fields of the upload bodies.
 */
public class Base64Coder {

	/**
	 * Standard Base64 split into lines of 76 characters, each ended by "\n".
	 */
	public static String encodeLines(byte[] in) {
		return Base64.encodeToString(in, Base64.DEFAULT);
	}

}
