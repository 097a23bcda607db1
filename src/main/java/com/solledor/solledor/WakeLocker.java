package com.solledor.solledor;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one PowerManager wake lock between acquire and release. Needs WAKE_LOCK.
 */
public abstract class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	/**
	 * An earlier lock still held is released first, so at most one is held.
	 */
	public static void acquire(Context context) {
		release();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solledor:WakeLocker");
		wakeLock.acquire();
	}

	/**
	 * Does nothing when no lock is held.
	 */
	public static void release() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		wakeLock = null;
	}

}
