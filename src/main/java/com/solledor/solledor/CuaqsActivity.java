/*
 * Screen with two tabs of cuaq lists: the logged-in user's own cuaqs and cuaqs from followed
 * users. onCreate selects the own tab and starts its download. The friends list is downloaded only
 * the first time its tab is opened while the list is empty. Each download task calls back
 * fillCuaqsListMine or fillCuaqsListFriends, which parse the JSON, attach photos and bind a new
 * adapter. _currentSearch decides which list item clicks and chronometer clicks act on. When the
 * player returns an updated cuaq, it is merged into both lists and the adapters are refreshed.
 */
package com.solledor.solledor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.solledor.customcontrols.Button_tab_cuaqs;
import com.solledor.customcontrols.Cuaq_item_adapter;
import com.solledor.customcontrols.Toast_error;
import com.solledor.login.ConnectionDetector;
import com.solledor.model.CuaQPacket;
import com.solledor.search.DownloaderFriendsCuaqsCuaq;
import com.solledor.search.DownloaderMyCuaqsCuaq;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CuaqsActivity extends SolleDorMenuParentActivity implements OnItemClickListener {
	
	/**
	 * Only one list view is visible at a time; the tab click handlers toggle them.
	 */
	ListView _listViewMySolledor;
	ListView _listViewFriendsCuaqs;
	List<CuaQPacket> _listMyCuaqs = new ArrayList<CuaQPacket>();
	List<CuaQPacket> _listFriendsCuaqs = new ArrayList<CuaQPacket>();
	
	Cuaq_item_adapter _mycuaqsAdapter;
	Cuaq_item_adapter _friendscuaqsAdapter;
	
	DownloaderMyCuaqsCuaq _downloaderCuaqs;
	DownloaderFriendsCuaqsCuaq _downloaderFriendsCuaqs;
	Button_tab_cuaqs _bt_cuaqs;
	Button_tab_cuaqs _bt_people;
	
	/**
	 * Which tab is active. It picks the list used by clicks.
	 */
	private enum CuaqsMode{
		MINE,
		FRIENDS;
	};
	
	CuaqsMode _currentSearch;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cuaqs);
		// Mode and title fields belong to the parent menu activity.
		_currentScreenMode = ScreenMode.CUAQS_LIST_SCREEN;
	
		_titleView = getResources().getString(R.string.cuaqs);
		_listViewMySolledor = (ListView) findViewById(R.id.listView_my_cuaqs);
		_listViewMySolledor.setOnItemClickListener(this);
		_listViewFriendsCuaqs = (ListView) findViewById(R.id.listView2_cuaqs);
		_listViewFriendsCuaqs.setOnItemClickListener(this);
		
		_bt_cuaqs = (Button_tab_cuaqs) findViewById(R.id.buttontwotexts1_cuaqs);
		_bt_people = (Button_tab_cuaqs) findViewById(R.id.buttontwotexts2_cuaqs);
		_currentSearch = CuaqsMode.MINE;
		// Starts with the own-cuaqs tab highlighted, matching _currentSearch.
		_bt_cuaqs.setSelected(true);
		
		rellenaTabHeaders();
	
		//Realizo la búsqueda de MyCuaqs
		SearchMyCuaqs();
		
	}
	
	private void rellenaTabHeaders(){
		Resources res = getResources();
		_bt_cuaqs.setTexts(res.getString(R.string.ficono_home));
		_bt_people.setTexts(res.getString(R.string.ficono_people));
		
	}
	
	/**
	 * Forwards to the parent helper with the list and view of the active tab.
	 */
	public void chronometerClicked(View v){
		if (_currentSearch == CuaqsMode.MINE){
			chronometerCuaqClickedParent(v,_listMyCuaqs,_listViewMySolledor);
		}
		else if (_currentSearch == CuaqsMode.FRIENDS){
			chronometerCuaqClickedParent(v,_listFriendsCuaqs,_listViewFriendsCuaqs);
		}
	}
	
	private void SearchMyCuaqs(){
		// With no connection, only an error toast is shown and no task starts.
		Boolean isDataEnabled = new ConnectionDetector(getApplicationContext()).isConnectingToInternet();
		if(!isDataEnabled){
			//General Toast error
			Toast_error toastErrorConnection = new Toast_error(this);
			toastErrorConnection.createToast(this, getResources().getString(R.string.error_dataconnection));		
		}
		else{
			startMyProgressBar();
			String userNameLogged = getUsernameLogged();
			// Cancels any running download before starting a new one.
			stopTasks();
			// Uri.encode escapes the username so characters such as spaces are safe in the query.
			String linkText = "http://api.app.example/api/cuaq/all?username="+Uri.encode(userNameLogged);
			 _downloaderCuaqs = new DownloaderMyCuaqsCuaq();
			 // The task receives this activity so it can call fillCuaqsListMine when it finishes.
			 _downloaderCuaqs.execute(linkText,this);
			
		}
	}
	
	/**
	 * Replaces the list object, so the adapter is rebuilt rather than notified.
	 */
	public void fillCuaqsListMine(String resultMessage){
	
		stopMyProgressBar();
		_listMyCuaqs= getListCuaqsFromJSON(resultMessage);
		
		//Obtener Fotos
		setFotoForCuaqs(_listMyCuaqs);
				
		_mycuaqsAdapter = new Cuaq_item_adapter(this, R.layout.cuaq_item_desplegable, _listMyCuaqs);
		_listViewMySolledor.setAdapter(_mycuaqsAdapter);
		// Cleared so later cancel calls skip a finished task.
		_downloaderCuaqs = null;
	}
	
	//Cuaqs de los usuarios seguidos, los del timeline de amigos
	private void SearchFriendsCuaqs(){
		Boolean isDataEnabled = new ConnectionDetector(getApplicationContext()).isConnectingToInternet();
		if(!isDataEnabled){
			Toast_error toastErrorConnection = new Toast_error(this);
			toastErrorConnection.createToast(this, getResources().getString(R.string.error_dataconnection));		
		}
		else{
			startMyProgressBar();
			// Cancels only the running friends-cuaqs task.
			stopTaskSearchAllCuaqs();
			// The path carries the logged-in user's id.
			String linkText = "http://api.app.example:8080/api/cuaqs/followedCuaqs/"+getIdUserLogged()+"/gt/100/none";
			_downloaderFriendsCuaqs = new DownloaderFriendsCuaqsCuaq();
			_downloaderFriendsCuaqs.execute(linkText,this);
		}
	}
	
	public void fillCuaqsListFriends(String resultMessage){
	
		stopMyProgressBar();
		_listFriendsCuaqs= getPackListCuaqsFromJSON(resultMessage);
		setFotoForCuaqs(_listFriendsCuaqs);
		_friendscuaqsAdapter = new Cuaq_item_adapter(this, R.layout.cuaq_item_desplegable, _listFriendsCuaqs);
		_listViewFriendsCuaqs.setAdapter(_friendscuaqsAdapter);
		_downloaderFriendsCuaqs = null;
	}
	
	public void ClickSearchCuaqs(View v){
		_currentSearch = CuaqsMode.MINE;
		_listViewFriendsCuaqs.setVisibility(View.GONE);
		_listViewMySolledor.setVisibility(View.VISIBLE);
		_bt_people.setSelected(false);
		_bt_cuaqs.setSelected(true);
		
	}
	
	public void ClickSearchPeople(View v){
		_currentSearch = CuaqsMode.FRIENDS;
		_listViewFriendsCuaqs.setVisibility(View.VISIBLE);
		_listViewMySolledor.setVisibility(View.GONE);
		_bt_people.setSelected(true);
		_bt_cuaqs.setSelected(false);
		// Fetches only while the list is empty, so an empty result triggers a new fetch on each
		// visit to this tab.
		if (_listFriendsCuaqs.isEmpty()){
			SearchFriendsCuaqs();
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		stopMyProgressBar();
		if (_currentSearch == CuaqsMode.MINE){

			// Accepts only positions inside the list. For example, with 3 items, positions 0 to 2
			// open the player and position 3 is ignored. With 0 items the bound is -1, so nothing
			// opens.
			if (arg2<=_listMyCuaqs.size()-1){
				startPlayerCuaqActivity(_listMyCuaqs.get(arg2)); 
			}
		}
		else if (_currentSearch == CuaqsMode.FRIENDS){
			if (arg2<=_listFriendsCuaqs.size()-1){
				startPlayerCuaqActivity(_listFriendsCuaqs.get(arg2));
			}
		}

	}
	
/**
 * Request code matched in onActivityResult. Any other code goes to the parent.
 */
protected final int PLAY = 103;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case PLAY: //Play
			Log.i(Constants.DEBUG_TAG, "He de actualizar  los datos");
			if (resultCode == Activity.RESULT_OK) {
										
				String jsonCuaqUpdated = data.getExtras().getString("jsonCuaqUpdated");
				// An empty string means there is nothing to update.
				if (!jsonCuaqUpdated.equals("")){
					
					Gson gson = new Gson();
					CuaQPacket cuaqUpdated = null;
					// A parse failure leaves cuaqUpdated null, so no list is changed.
					try{
						cuaqUpdated = gson.fromJson(jsonCuaqUpdated, CuaQPacket.class);
					}
					catch(Exception ex){
						Log.e(Constants.DEBUG_TAG, "Error al deserializar el cuaq en CuaqsActivity "+ex.getMessage());
					}
					if (cuaqUpdated != null){
						//Buscar el cuaq en las listas
						UpdateIdCuaq(_listMyCuaqs, false, cuaqUpdated);
						UpdateIdCuaq(_listFriendsCuaqs, true, cuaqUpdated);
					}
				}
			
				}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * The parent helper updates the list in place, then the matching adapter is told to redraw. If
	 * isFriendsList is true but the friends adapter is null, the else branch runs and notifies the
	 * own-cuaqs adapter if it exists.
	 */
	private void UpdateIdCuaq(List<CuaQPacket> listCuaqs, Boolean isFriendsList, CuaQPacket cuaqUpdated){
		Log.i(Constants.DEBUG_TAG,"Dentro de UpdateIdCuaq en busca");
		UpdateIdCuaqList(listCuaqs, cuaqUpdated);
		if (isFriendsList && _friendscuaqsAdapter != null){

				// Adapter notification is posted to the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run(){
						_friendscuaqsAdapter.notifyDataSetChanged();		   
					} 
				});  
		}
		else{
			if (_mycuaqsAdapter != null){
				
				runOnUiThread(new Runnable() {

					@Override
					public void run(){
						_mycuaqsAdapter.notifyDataSetChanged();		   
					} 
				});  

				
				
			}
			
		}
		
	}
	
	@Override
	protected void onDestroy() {
		
		// Cancels downloads before teardown, then drops list and view references.
		stopTasks();
		super.onDestroy();
		_listMyCuaqs.clear();
		_listFriendsCuaqs.clear();
		
		_listViewMySolledor = null;
		_listViewFriendsCuaqs = null;
		_mycuaqsAdapter = null;
		_friendscuaqsAdapter = null;
		_bt_cuaqs = null;
		_bt_people = null;
	}
	
	
	private void stopTasks() {
		stopTaskSearchFriendsCuaqs();
		stopTaskSearchAllCuaqs();
	}
	
	/**
	 * Despite its name, this cancels the own-cuaqs downloader.
	 */
	private void stopTaskSearchFriendsCuaqs(){
		if (_downloaderCuaqs!=null){
			_downloaderCuaqs.cancel(true);
		}
	}
	
	/**
	 * Despite its name, this cancels the friends-cuaqs downloader.
	 */
	private void stopTaskSearchAllCuaqs(){
		if (_downloaderFriendsCuaqs!=null){
			_downloaderFriendsCuaqs.cancel(true);
		}
	}

}
