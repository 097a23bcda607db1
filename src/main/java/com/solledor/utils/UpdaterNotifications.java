package com.solledor.utils;

import com.solledor.model.PushNotification;

import java.util.concurrent.TimeUnit;

public class UpdaterNotifications {
	
	public Boolean isOld(PushNotification newpush){
		// true es viejo, false si es nuevo
		Boolean isOldDate;
		long newpushDateMilis = newpush.get_currentMilis();
		// Age in milliseconds. Two days is 172,800,000 ms, and a future timestamp gives a negative
		// age, so it counts as not old.
		long nowMilis = System.currentTimeMillis() - newpushDateMilis;
		
		// Viejo si han pasado al menos dos dias
		if(nowMilis >= TimeUnit.DAYS.toMillis(2)) {
			isOldDate = true;
		}else{
			isOldDate = false;
		}
		
		return isOldDate;
	}
}
