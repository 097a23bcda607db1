package com.solledor.solledor;

import android.content.Context;
import android.content.Intent;

public class CommonUtilities {
	
	static final String USER_ID_CUAQ = "5230a3b9273684a6b3e37ba8";
		static final String TAG = "AndroidHive GCM";
		
		// give your server registration url here
		static final String SERVER_URL = "https://api.app.example/api/push/register"; // Servidor remoto
		
		
		
		// Google project id
		public static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; 

		/**
		 * Intent used to display a message in the screen.
		 */
		public static final String DISPLAY_MESSAGE_ACTION = "com.androidhive.pushnotifications.DISPLAY_MESSAGE";

		/**
		 * Intent's extra that contains the message to be displayed.
		 */
		public static final String EXTRA_MESSAGE = "message";

		/**
		 * Notifies UI to display a message.
		 * 
		 * @param context
		 *            application's context.
		 * @param message
		 *            message to be displayed.
		 */
		static void displayMessage(Context context, String message) {
			Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
			intent.putExtra(EXTRA_MESSAGE, message);
			context.sendBroadcast(intent);
		}
}
