/*
 * Keeps Friend objects in step with the followed-user ids saved through followedsListControl, and
 * builds Friend lists from server JSON. The class holds no state: every follow check reloads the
 * saved ids, so it sees the latest write. The JSON helpers take either a bare array of friends or
 * a packet object wrapping one, and return an empty list instead of throwing when parsing fails.
 */
package com.solledor.utils;

import android.content.Context;
import android.util.Log;

import com.solledor.model.Friend;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdaterListFriends {
	
	public List<Friend> updateFollowedFriends(Context context, List<Friend> listFriends){
		// Para cada elemento de listFriends miro si esta en le SharedPreferences de "seguidos".
		// En caso afirmativo, cambio el valor de is_Followed a TRUE en el objeto Friend
		
		followedsListControl controlFolloweds = new followedsListControl();
		
		for (int i=0;i<listFriends.size();i++){
			// The saved id list is reloaded from preferences for each friend, and contains matches
			// by equals against the stored strings.
			if (controlFolloweds.get_listFollowedsByUserLogged(context).contains(listFriends.get(i).getId())) {
				listFriends.get(i).set_isFollowed(true);
			} else {
				// Setting false explicitly clears a flag left true on the same objects by an
				// earlier call.
				listFriends.get(i).set_isFollowed(false);
			}
		}
		return listFriends;
	}
	
	public void addNewFollowedUser(Context context, String userId){
		followedsListControl control = new followedsListControl();
		control.addNewFollowed(userId, context);
	}
	public void removeNewFollowedUser(Context context, String userId){
		followedsListControl control = new followedsListControl();
		control.removeFollowed(userId, context);
	}
	
	public Boolean isFollowedByUserLogged(Context context, String userIdSelected){
		followedsListControl control = new followedsListControl();
		Log.e("miApp", "isFollowedByUserLogged con userIdSelected : "+userIdSelected);
		List<String> stringsFollowed = new ArrayList<String>();
		stringsFollowed.clear();
		stringsFollowed = control.get_listFollowedsByUserLogged(context);
		
		Boolean isFollowed = false;
		for (int i=0;i<stringsFollowed.size();i++){
			// A null userIdSelected never equals a stored id, so the result is then false.
			if (stringsFollowed.get(i).equals(userIdSelected))
				isFollowed = true;
		}
		return isFollowed;		
	}
	
	public List<Friend> getFriendListFromJSON(String jsonListFriends){
		List<Friend> listToReturn = new ArrayList<Friend>();
		listToReturn.clear();
		Gson gson = new Gson(); 
		try {
			listToReturn = gson.fromJson(jsonListFriends, new TypeToken<List<Friend>>(){}.getType());
		} catch (Exception ex){
			Log.e("miApp", "Error al obtener la lista de amigos desde el Json "+ex.getMessage());
		}
		
		return listToReturn;
	}
	
	public List<Friend> getPacketFriendListFromJSON(String jsonListFriends){
		List<Friend> listToReturn = new ArrayList<Friend>();
		listToReturn.clear();
		try {
			Gson gson = new Gson();
			JSONTokener tokener = new JSONTokener(jsonListFriends);
			// Expects a top-level object holding areThereMore, usersList and usersListLength. A
			// non-object value or a missing key makes the cast, getBoolean, getJSONArray or getInt
			// throw, and the empty list is returned.
			JSONObject friendsPacket = (JSONObject)tokener.nextValue();
			Boolean areThereMore = friendsPacket.getBoolean("areThereMore");
			JSONArray friendsJArray = friendsPacket.getJSONArray("usersList");
			
			int usersListLength = friendsPacket.getInt("usersListLength");
			
			// Only usersList becomes Friend objects, by turning the array back into a string for
			// Gson.
			listToReturn = gson.fromJson(friendsJArray.toString(), new TypeToken<List<Friend>>(){}.getType());
		} catch (Exception ex){
			Log.e("miApp", "Error al obtener la lista de amigos desde el Json "+ex.getMessage());
		}		
		return listToReturn;
	}
	
}
