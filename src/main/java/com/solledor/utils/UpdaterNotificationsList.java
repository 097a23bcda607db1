/*
 * Stores the app's push notifications as one JSON array string under "SOLLEDOR_NOTIFICATIONS_LIST"
 * in "SolleDorPrefs". Each change reads the whole array, turns it into a mutable list, edits it
 * and writes the full array back. Nothing is cached between calls, so the preferences value is the
 * only shared state. A missing or unreadable value reads as no notifications.
 */
package com.solledor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.solledor.model.PushNotification;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdaterNotificationsList {
	
	public void addNewNotification(Context context, PushNotification newPush){
		List<PushNotification> push_notifications_list = new ArrayList<PushNotification>();
		push_notifications_list.clear();
		
		push_notifications_list = refillNotificationsList(context);
		
		// New entries go at the end with no duplicate check, so stored order is insertion order.
		push_notifications_list.add(newPush);
		
		SaveListNotifications(context, listToString(context, push_notifications_list));
	}
	
	public List<PushNotification> getPush_notifications_list(Context context) {
		return refillNotificationsList(context);
	}
	
	private PushNotification[] listToString(Context context, List<PushNotification> notificationsList){
		// Copies the list into an exactly sized array, the form Gson writes here and
		// GetListNotifications reads back.
		PushNotification[] vectorNotifs = new PushNotification[notificationsList.size()];
		vectorNotifs = notificationsList.toArray(vectorNotifs);
		return vectorNotifs;
	}

	private List<PushNotification> refillNotificationsList(Context context) {
		Log.w("miApp", "nuevo refillNotificationsList en UpdaterNotificationsList");
		List<PushNotification> push_notifications_list = new ArrayList<PushNotification>();
		push_notifications_list.clear();
		PushNotification[] notificationsList = null;
		notificationsList = GetListNotifications(context);
		if (notificationsList != null){
			// Arrays.asList gives a fixed-size view, so copying into an ArrayList lets
			// addNewNotification append to the result.
			push_notifications_list = new ArrayList<PushNotification>(Arrays.asList(notificationsList));
		}
		return push_notifications_list;
	}
	
	/**
	 * Returns null, not an empty array, when the key is absent, the JSON does not parse or reading
	 * preferences throws, so callers must check for null.
	 */
	public PushNotification[] GetListNotifications(Context context) {
		SharedPreferences prefs;
		PushNotification[] notifications = null;
		try {
			prefs = context.getSharedPreferences("SolleDorPrefs", context.MODE_PRIVATE);
			String value = prefs.getString("SOLLEDOR_NOTIFICATIONS_LIST", null);
			if (value != null) {
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();
				try {
					notifications = gson.fromJson(value, PushNotification[].class);
				} catch (Exception ex) {
					Log.e("miApp","Error en GetListNotifications de UpdaterNotificationList "+ex.getMessage());
					notifications = null;
				}
			} else {
				notifications = null;
			}
		} catch (Exception ex) {
			
		}
		return notifications;
	}
	
	/**
	 * Overwrites the whole stored list under "SOLLEDOR_NOTIFICATIONS_LIST" in the shared
	 * "SolleDorPrefs" file. commit writes synchronously and its result is ignored.
	 */
	public void SaveListNotifications(Context context, PushNotification[] list) {
		try {
			Gson gson = new Gson();
			String value = gson.toJson(list);
			SharedPreferences prefs = context.getSharedPreferences("SolleDorPrefs", context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("SOLLEDOR_NOTIFICATIONS_LIST", value);
			editor.commit();
			
		} catch (Exception ex){
			Log.e("miApp", "Error al guardar la lista de notificaciones "+ex.getMessage());
		}		
	}
	
	/**
	 * Replaces the whole stored list with listNotifs, through the same array conversion used when
	 * appending.
	 */
	public void SaveListArrayNotifications(Context context, List<PushNotification> listNotifs){
		PushNotification[] notifs = null;
		notifs = listToString(context, listNotifs);
		SaveListNotifications(context, notifs);
	}

}
