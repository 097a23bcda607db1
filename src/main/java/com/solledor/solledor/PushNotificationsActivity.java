/*
 * Shows the push notifications stored on the device that are addressed to the logged user, newest
 * first, and reacts to a tapped row by downloading either the related post or the sender's
 * profile. One list instance, _notificationList, is filled before the adapter is built, and the
 * click handler indexes into that same list. Creating the options menu marks every stored
 * notification as old and saves the list back. Each download task is kept in a field so it can be
 * cancelled before a new one starts and when the activity is destroyed.
 */
package com.solledor.solledor;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.solledor.customcontrols.PushNotification_item_adapter;
import com.solledor.customcontrols.Toast_error;
import com.solledor.login.ConnectionDetector;
import com.solledor.login.SolleDorSessionUtils;
import com.solledor.model.CuaQPacket;
import com.solledor.model.PushNotification;
import com.solledor.profile.DownloaderInfoUserTask;
import com.solledor.search.DownloaderCuaqInfoTask;
import com.solledor.utils.UpdaterNotificationsList;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class PushNotificationsActivity extends SolleDorMenuParentActivity implements AdapterView.OnItemClickListener {

	/**
	 * The adapter wraps this same instance and onItemClick reads it by row position, so its order
	 * must stay equal to the displayed order.
	 */
	List<PushNotification> _notificationList = new ArrayList<PushNotification>();
	PushNotification_item_adapter _adapter = null;
	
	//control descarga info usuario seleccionado
	DownloaderInfoUserTask _downloadInfoUserSelectedFollowers;
	//control descarga info cuaq
	DownloaderCuaqInfoTask _downloaderCuaqInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_push_notifications);

		_currentScreenMode=ScreenMode.NOTIFICATIONS_SCREEN;
		_titleView = getResources().getString(R.string.notifications);

		//get the notification list
		fillNotificationList();

		// Built after fillNotificationList so the adapter starts with the filtered entries already
		// in place.
		_adapter = new PushNotification_item_adapter(this, R.layout.push_notification_item, _notificationList);

		ListView l1 = (ListView) findViewById(R.id.lv_push_list_activity);
		l1.setAdapter(_adapter);
		l1.setOnItemClickListener(this);
		
		// A failure here is only logged, so the screen still opens even if system notifications
		// can't be cleared.
		try{
		cancelPreviousNotifications();
		}
		catch(Exception ex){
			Log.i("miApp","Error en cancel previous notifications " + ex.getMessage());
		}
	}

	private void fillNotificationList(){
		// Cleared first so a repeated call rebuilds the list instead of appending duplicates.
		_notificationList.clear();
		
		//get the userId logged
		String idUserLogged = getIdUserLogged();
		UpdaterNotificationsList updaterNotifs = new UpdaterNotificationsList();
		List<PushNotification> push_notifications_list = new ArrayList<PushNotification>();
		//first of all we have to clear the list before fill it again
		push_notifications_list.clear();
		//get the new notifications user
		push_notifications_list = updaterNotifs.getPush_notifications_list(this);
		
		//newest first; keep notifications addressed to the logged user, with a recipient set
		if(push_notifications_list.size()>0){
			// Walks the stored list backwards, so stored A, B, C (all for the logged user) display
			// as C, B, A.
			for(int i=push_notifications_list.size()-1;i>=0;i--){
				// The empty check only matters when the logged id is itself empty: with
				// idUserLogged "" an entry with recipient "" would match the first test but is
				// still dropped.
				if(push_notifications_list.get(i).get_userIdDestino().equals(idUserLogged) &&
						!push_notifications_list.get(i).get_userIdDestino().equals("")){
					_notificationList.add(push_notifications_list.get(i));
				}
			}
		}
	}

	/**
	 * Runs whenever the menu is created, marking everything as read and persisting it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		//disable animation
		overridePendingTransition(0, 0);

		//update the notifications when you get in Notifications activity
		UpdaterNotificationsList updaterNotifs = new UpdaterNotificationsList();
		//first of all we have to clear the list before fill it again
		List<PushNotification> push_notifications_list = new ArrayList<PushNotification>();
		push_notifications_list.clear();
		//get the new notifications user
		push_notifications_list = updaterNotifs.getPush_notifications_list(this);
		//Mark the notifications as old
		for(int i=0;i<push_notifications_list.size();i++){
			// Marks every stored notification, not only the filtered ones shown in the list.
			push_notifications_list.get(i).set_isOld(true);			
		}
		//save the notifications again in shared preferences
		updaterNotifs.SaveListArrayNotifications(this, push_notifications_list);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy(){
		// Cancels any post or profile download started from a tap before the activity goes away.
		_notificationList.clear();
		stopTaskDownloadCuaqInfo();
		stopTaskDownloadFollowerInfo();
		_adapter = null;
		super.onDestroy();
	}

	private void cancelPreviousNotifications(){

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted to the status bar.
		notificationManager.cancelAll();	
		
	}


	@Override
	public void onDownloadedInfoUserSelected(Intent profileIntent,String dataResults){

		super.onDownloadedInfoUserSelected(profileIntent,dataResults);
		// Dropped after the base class handles the result, so a later stopTaskDownloadFollowerInfo
		// has no stale task to cancel.
		_downloadInfoUserSelectedFollowers = null;

	}

	@Override
	public void OpenCuaqPage(String result){
		Log.i("miApp", "resutls en OpenCuaqPage : " + result);
		
		Gson gson = new Gson();

		//Estudiamos primero el tema del parseo del Json
		CuaQPacket cuaqSelected=null;

		try{
			// A parse failure is logged and leaves cuaqSelected null, so no player screen is
			// opened.
			cuaqSelected = gson.fromJson(result,CuaQPacket.class);
		}
		catch(Exception ex){
			Log.e("miApp", "Error al deserializar el cuaq seleccionado " + ex.getMessage());
		}

		if(cuaqSelected!=null)
			startPlayerCuaqActivity(cuaqSelected);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {

		// Connectivity is checked on every tap; without data only an error toast is shown and
		// nothing is downloaded.
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean isDataEnabled = cd.isConnectingToInternet();

		if(!isDataEnabled){
			//SHOW ERROR MESSAGE WITH CONNECTION
			Toast_error toastErrorConnection = new Toast_error(this);
			toastErrorConnection.createToast(this, getResources().getString(R.string.error_dataconnection));
		}
		else{

			// arg2 is the tapped row position, valid because the adapter shows _notificationList
			// in the same order.
			PushNotification notificacionPulsada = _notificationList.get(arg2);
			// Four post-related types open the post, "newFollower" opens a profile, and any other
			// type is ignored.
			if(notificacionPulsada.get_TypeOfNotification().equals("newLike") || notificacionPulsada.get_TypeOfNotification().equals("newComment") 
					||notificacionPulsada.get_TypeOfNotification().equals("newRecuaq") || notificacionPulsada.get_TypeOfNotification().equals("newCuaq")){
				//launch the post
				String idUserPressed= notificacionPulsada.get_userId();
				String idCuaqPressed = notificacionPulsada.get_idCuaq();
				
				// Cancels the previous post download so only the task for the latest tap remains.
				stopTaskDownloadCuaqInfo();
				
				// For userId "u1" and cuaqId "c9" this builds ...cuaqbyid?userId=u1&cuaqId=c9,
				// with both values appended without URL encoding.
				String urlCuaq = "http://api.sample-host.example/api/cuaq/cuaqbyid?" + "userId=" + idUserPressed + "&" + "cuaqId=" + idCuaqPressed;
				_downloaderCuaqInfo = new DownloaderCuaqInfoTask();
				_downloaderCuaqInfo.execute(urlCuaq,this);

			}
			else{
				if(notificacionPulsada.get_TypeOfNotification().equals("newFollower")){
					//get user selected information
					String linkTextFollowers = "http://api.sample-host.example/api/getUserInfo?idUser="+notificacionPulsada.get_userId();
					// The logged user's id is read from the private "SolleDorPrefs" preferences
					// and passed to the task as its third argument.
					SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
					String userIdLogged = cuaqRetrieverData.getUserIdFromSolledor();
					
					stopTaskDownloadFollowerInfo();
					_downloadInfoUserSelectedFollowers = new DownloaderInfoUserTask();
					_downloadInfoUserSelectedFollowers.execute(linkTextFollowers,this,userIdLogged);
				}
			}
		}
	}
	
	//para los controles 
		private void stopTaskDownloadFollowerInfo(){

			// cancel(true) may interrupt the running thread; on a task that has already finished
			// it has no effect.
			if(_downloadInfoUserSelectedFollowers!=null){
				_downloadInfoUserSelectedFollowers.cancel(true);          
			}
		}
		
		private void stopTaskDownloadCuaqInfo(){

			if(_downloaderCuaqInfo!=null){
				_downloaderCuaqInfo.cancel(true);          
			}
		}

}
