// Plain stand-in for the old GCM client library (gcm.jar): com.google.android.gcm.GCMBroadcastReceiver.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the GCM broadcasts (REGISTRATION, RECEIVE) and hands each intent, as it came, to the
 * service <app package>.GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}

}
