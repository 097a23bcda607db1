/*
 * Keeps the logged-in user's followed ids as a JSON string array under "SOLLEDOR_FOLLOWED_LIST" in
 * "SolleDorPrefs". Adding and removing run a read, edit and write-back cycle on the whole array.
 * Readers get a fresh ArrayList each time, so changing a returned list leaves storage untouched
 * until it is saved.
 */
package com.solledor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class followedsListControl {
	
	/**
	 * Overwrites the stored followed list with followed exactly as given, without removing
	 * duplicates.
	 */
	public void createFollowLists(Context context, String[] followed, String[] followers){
		SaveListFriends(context, followed);
	}
	
	/**
	 * Returns null when nothing is stored, the JSON fails to parse or preferences cannot be read.
	 */
	public String[] GetListFriends(Context context) {
		SharedPreferences prefs;
		String[] friends = null;
		try {
			prefs = context.getSharedPreferences("SolleDorPrefs", context.MODE_PRIVATE);
			String value = prefs.getString("SOLLEDOR_FOLLOWED_LIST", null);
			if (value != null) {
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();
				try {
					friends = gson.fromJson(value, String[].class);
				} catch (Exception ex) {
					Log.e("miApp","Error en GetListFriends de followedListControl "+ex.getMessage());
					friends = null;
				}
			} else {
				friends = null;
			}
		} catch (Exception ex) {
			
		}
		return friends;
	}
	
	/**
	 * There is no try block here, unlike GetListFriends, so a failure reaches the caller.
	 */
	public void SaveListFriends(Context context, String[] list) {
		Gson gson = new Gson();
		String value = gson.toJson(list);
		SharedPreferences prefs = context.getSharedPreferences("SolleDorPrefs", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("SOLLEDOR_FOLLOWED_LIST", value);
		editor.commit();
	}
	
	private List<String> refillFollowedList(Context context) {
		Log.w("miApp", "nuevo refillFollowedList en followedsListControl");
		String [] followedsArray = GetListFriends(context);
		List<String> listFollowedsByUserLogged = new ArrayList<String>();
		listFollowedsByUserLogged.clear();
		if (followedsArray!=null){
			listFollowedsByUserLogged = new ArrayList<String>(Arrays.asList(followedsArray));
		}
		return listFollowedsByUserLogged;
	}
	
	private String[] listToString(Context context, List<String> friendsList){
		String[] vectorFriends = new String[friendsList.size()];
		vectorFriends = friendsList.toArray(vectorFriends);
		return vectorFriends;
	}
	
	public void addNewFollowed(String newFollowed, Context context){
		List<String> listFollowedsByUserLogged = new ArrayList<String>();
		listFollowedsByUserLogged.clear();
		listFollowedsByUserLogged = refillFollowedList(context);
		// The contains check keeps ids unique: with ["a","b"] stored, adding "b" leaves it
		// unchanged and adding "c" gives ["a","b","c"]. The list is rewritten in both cases.
		if (!listFollowedsByUserLogged.contains(newFollowed)){
			listFollowedsByUserLogged.add(newFollowed);
		}
		SaveListFriends(context, listToString(context, listFollowedsByUserLogged));
	}
	
	public void removeFollowed(String oldFollowed, Context context){
		List<String> listFollowedsByUserLogged = new ArrayList<String>();
		listFollowedsByUserLogged.clear();
		listFollowedsByUserLogged = refillFollowedList(context);
		if (listFollowedsByUserLogged.contains(oldFollowed)){
			// remove(Object) drops only the first equal entry, which is the only one when ids were
			// added through addNewFollowed.
			listFollowedsByUserLogged.remove(oldFollowed);
		}
		SaveListFriends(context, listToString(context, listFollowedsByUserLogged));
	}
	
	public List<String> get_listFollowedsByUserLogged(Context context) {
		return refillFollowedList(context);
	}
	

}
