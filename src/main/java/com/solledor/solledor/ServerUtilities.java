package com.solledor.solledor;

import android.content.Context;
import android.util.Log;

import com.solledor.login.SolleDorSessionUtils;
import com.solledor.model.PushRegisterUser;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;

/**
 * Tells the SolleDor server about this device's GCM registration id. Both calls block, since their
 * callers already run off the UI thread, and a failure is only logged.
 */
public final class ServerUtilities {

	/**
	 * Only a 200 reply marks the device as registered on the server, which SplashActivity checks.
	 */
	static void register(Context context, String regId) {
		if (postPushRegister(context, regId)) {
			GCMRegistrar.setRegisteredOnServer(context, true);
		}
	}

	/**
	 * Sends an empty regId for the user, as logout does.
	 */
	static void unregister(Context context, String regId) {
		postPushRegister(context, "");
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	/**
	 * Posts {"idUser","regId"} to push/register with RegisterNewUserPushTask's request, run in the
	 * calling thread. Returns true on a 200 reply.
	 */
	private static boolean postPushRegister(Context context, String regId) {
		SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(context.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
		Gson gson = new Gson();
		PushRegisterUser newPush = new PushRegisterUser(cuaqRetrieverData.getUserIdFromSolledor(), regId);
		String jsonNewPush = gson.toJson(newPush);

		RegisterNewUserPushTask registerNewUser = new RegisterNewUserPushTask();
		registerNewUser.doInBackground(CommonUtilities.SERVER_URL, jsonNewPush);
		Log.i("miApp", "push/register responde " + registerNewUser._resultCode + " " + registerNewUser._resultMessage);
		return registerNewUser._resultCode == 200;
	}

}
