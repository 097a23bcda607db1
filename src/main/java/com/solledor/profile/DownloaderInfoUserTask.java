/*
 * Turns the JSON of one user into an Intent for a profile screen and hands it to the
 * SolleDorMenuParentActivity in params[1]. doInBackground stores that activity and the logged
 * user's id from params[2] before the parent fetch. onPostExecute compares the parsed id with that
 * stored id. The logged user gets MainProfileActivity plus saved preferences and follow lists, and
 * anyone else gets PerfilActivity.
 */
package com.solledor.profile;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solledor.solledor.SolleDorMenuParentActivity;
import com.solledor.solledor.MainProfileActivity;
import com.solledor.solledor.PerfilActivity;
import com.solledor.login.SolleDorSessionUtils;
import com.solledor.model.UserLoggedSolleDor;
import com.solledor.utils.followedsListControl;
import com.google.gson.Gson;

public class DownloaderInfoUserTask extends DownloaderUserInfoParentTask 
{
	SolleDorMenuParentActivity _act;
	String _idUserLogged = "";
	
	@Override
	protected void onPostExecute(String result) 
	{
		Intent intentPass = null;
		Gson gson = new Gson(); 
		UserLoggedSolleDor myUserJsonDeserialized = null;
			
		try
		{
			// A null result makes Gson return null and a malformed one throws; both end in the
			// catch with the user still null, so nothing below runs.
			myUserJsonDeserialized = gson.fromJson(result, UserLoggedSolleDor.class);
			
			if(myUserJsonDeserialized.getIdUser().equals(_idUserLogged))
			{
				intentPass = new Intent(_act, MainProfileActivity.class);
				// CLEAR_TOP closes the activities above an existing MainProfileActivity in the
				// task.
				intentPass.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}else
			{
				intentPass = new Intent(_act, PerfilActivity.class);
			}
			
			intentPass.putExtra("username", myUserJsonDeserialized.getUsername());
			intentPass.putExtra("info1", myUserJsonDeserialized.getInfo1());
			intentPass.putExtra("info2", myUserJsonDeserialized.getInfo2());
			intentPass.putExtra("url_photo", myUserJsonDeserialized.getUrlImage());
			intentPass.putExtra("userid",myUserJsonDeserialized.getIdUser());
			intentPass.putExtra("voiceNick",myUserJsonDeserialized.getVoiceNick());
			intentPass.putExtra("durationVoiceNick",myUserJsonDeserialized.getVoicenickduration());
		
		}catch(Exception e)
		{
			Log.e("miApp",  "Error al deserializar el usuario");
		}
		
		if(myUserJsonDeserialized != null)
		{	
			if(_idUserLogged.equals(myUserJsonDeserialized.getIdUser()))
			{
				// The preferences file is SolleDorPrefs in MODE_PRIVATE, written through
				// SolleDorSessionUtils.
				SolleDorSessionUtils cuaqRetrieverData = 
						new SolleDorSessionUtils(_act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
				cuaqRetrieverData.saveSolledorUserURLimage(myUserJsonDeserialized.getUrlImage());
				cuaqRetrieverData.saveSolledorVoiceNick(myUserJsonDeserialized.getVoiceNick());
				cuaqRetrieverData.saveSolledorDurationVoiceNick(myUserJsonDeserialized.getVoicenickduration());
				
				try{
					//Solo para el usuario logueado, se crean las listas de seguidos y seguidores
					followedsListControl followsControl = new followedsListControl();
					followsControl.createFollowLists(_act, myUserJsonDeserialized.getFollowed(), myUserJsonDeserialized.getFollowers());		
				}catch(Exception e){Log.e("miApp",  "Error en hilo de bajar info "+e.getMessage());}
			}
			
			// Reached in both branches; intentPass carries the username, info1, info2, url_photo,
			// userid, voiceNick and durationVoiceNick extras.
			if(_act!=null)
				_act.onDownloadedInfoUserSelected(intentPass, myUserJsonDeserialized.getIdUser());
		}
		
	}
	
	@Override
	protected String doInBackground(Object... params) 
	{
		// Both fields are set here, before super.doInBackground, because onPostExecute needs them
		// and only the params array carries them.
		_act = (SolleDorMenuParentActivity)params[1];
		_idUserLogged = (String)params[2];
		
		return super.doInBackground(params);
	}


}
