/*
 * Shows the logged-in user's timeline of cuaqs in a paged list, and when that timeline comes back
 * empty, an intro view of suggested users who can be followed or unfollowed. buscarcuaqs builds a
 * timeline request from the shared fields nuevos, init, invalidado, hasfollowed and refoco and
 * starts DownloaderCuaqsAll. That task hands its response to fillCuaqsAllFragment, which merges it
 * into _listMyCuaqs, rebuilds the adapter and clears the stored flags. Scrolling, the jump buttons
 * and a downward swipe on the intro view all drive this cycle. Follow actions go through
 * FollowSuggFrag1, whose callbacks flag the timelines in the shared preferences for a reload from
 * the newest item.
 */
package com.solledor.solledor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.solledor.creacuaqs.PlayerCuaqsSingleton;
import com.solledor.customcontrols.Cuaq_item_adapter;
import com.solledor.customcontrols.Friend_item_adapter;
import com.solledor.customcontrols.Toast_error;
import com.solledor.follows.FollowSuggFrag1;
import com.solledor.login.ConnectionDetector;
import com.solledor.login.SolleDorSessionUtils;
import com.solledor.model.CuaQPacket;
import com.solledor.model.Follow;
import com.solledor.model.Friend;
import com.solledor.search.DownloaderCuaqsAll;
import com.solledor.search.DownloaderMyCuaqsCuaq;
import com.solledor.search.DownloaderSuggestedUsersFrag;
import com.solledor.utils.UpdaterListFriends;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TabFragment1 extends SherlockFragment implements AdapterView.OnItemClickListener {

	/**
	 * Host activity, set in onActivityCreated; it parses responses, runs the progress bar and
	 * opens the player.
	 */
	SolleDorMenuParentActivity _act;

	Cuaq_item_adapter _mycuaqsAdapter;
	/**
	 * Timeline on screen; its first and last ids are the cursors for the next page request, and
	 * each fill replaces it or merges into it.
	 */
	List<CuaQPacket> _listMyCuaqs;
	ListView _listViewMySolledor;
	/**
	 * Number of cuaqs asked for in each timeline request.
	 */
	protected final int TAMANIO_PAG=100;
	/**
	 * Size above which the merged list is cut back after a page is added.
	 */
	protected final int TAMANIO_LISTA=1000;
	DownloaderCuaqsAll _downloaderCuaqsAll;
	DownloaderMyCuaqsCuaq _downloaderCuaqs;
	/**
	 * Direction of the next page: true asks for items after the first one in the list, false for
	 * items after the last one.
	 */
	boolean nuevos;
	/**
	 * Position the list is scrolled to after a fill.
	 */
	int ultimapos;
	View vistaintro;
	/**
	 * Copy of the modified flag for fragment 1, read from preferences; when true, the next fill
	 * reloads around refoco instead of paging.
	 */
	boolean invalidado=false;
	/**
	 * Copy of the followed flag for fragment 1; when true, the next request starts from the newest
	 * item and the fill replaces the whole list.
	 */
	boolean hasfollowed=false;
	/**
	 * Position of the last clicked item, or -1; after an invalidation, the items above it are
	 * fetched again.
	 */
	int refoco=-1;
	/**
	 * True until the first buscarcuaqs call, which then starts from the newest item whatever the
	 * list holds.
	 */
	boolean init=true;
	/**
	 * Only MINE is ever set, and onItemClick opens the player only in that mode.
	 */
	private enum CuaqsMode {MINE, FRIENDS};
	CuaqsMode _currentSearch;
	Button botonarriba,botonabajo;

	Friend_item_adapter _suggestedAdapter=null;
	List<Friend> _listSuggestedFriends = new ArrayList<Friend>();
	/**
	 * Task for random user suggestions; its result comes back through fillUsersList.
	 */
	DownloaderSuggestedUsersFrag downloadersuggestions=new DownloaderSuggestedUsersFrag();
	ListView lv_suggestedfriends;


	/**
	 * The list exists from construction, so onStart's size check works before any download.
	 */
	public TabFragment1() {
		_listMyCuaqs = new ArrayList<CuaQPacket>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tab_1, container, false);
	}

	/**
	 * Starts the progress bar, then sends the same timeline request as a scroll or a swipe.
	 */
	public void searchCuaqs() {
		_act.startMyProgressBar();
		buscarcuaqs();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a SolleDorMenuParentActivity here and a PagerActivity below; both casts
		// are of the same activity.
		_act = (SolleDorMenuParentActivity) getActivity();

		_listViewMySolledor = (ListView) getActivity().findViewById(R.id.listView_my_cuaqs);
		_listViewMySolledor.setOnItemClickListener(this);

		// The buttons draw their glyphs from an icon font bundled in the assets.
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "icoaq.ttf");
		botonarriba=(Button) getActivity().findViewById(R.id.boton_arriba);
		botonabajo=(Button) getActivity().findViewById(R.id.boton_abajo);
		botonarriba.setTypeface(font);
		botonabajo.setTypeface(font);


		vistaintro=_act.findViewById(R.id.emptyfriends);

		final PagerActivity _actbis= (PagerActivity) getActivity();
		//checkeo en que seccion fue la ultima vez que estuvo el usuario para situarlo
		final SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(_act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
		// Any stored start tab above 1 moves the pager one page right; a value of 1 is written
		// back as 0 and the pager is not moved.
		int pagina=cuaqRetrieverData.getTabInicio();
		if(pagina>1){_actbis.viewPager.arrowScroll(View.FOCUS_RIGHT);}
		if(pagina==1){cuaqRetrieverData.setTabInicio(0);}



		// Records where a touch starts and ends on the intro view. Every touch is consumed by
		// returning true.
		vistaintro.setOnTouchListener(new View.OnTouchListener(){
			float x1,x2;
			float y1,y2;

			@Override
			public boolean onTouch(View view, MotionEvent touchevent)
			{ switch (touchevent.getAction())
			{
			case MotionEvent.ACTION_DOWN: 
				x1 = touchevent.getX();
			y1 = touchevent.getY();
			break;
			case MotionEvent.ACTION_UP:

				x2 = touchevent.getX();
				y2 = touchevent.getY();
				// Screen y grows downward, so a touch that goes down at y=100 and up at y=300
				// counts as a downward swipe and reloads the timeline.
				if (y1<y2)  
				{
					buscarcuaqs();
				}
			}
				return true;
			}
		});

		botonarriba.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gotoUp();

			}});
		botonabajo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gotoDown();

			}});

		_listViewMySolledor.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int mLastFirstVisibleItem;
			private boolean mIsScrollingUp;

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops, the button for the direction just travelled is hidden
				// again. If the first visible position has not changed since the previous state
				// event, the list is at an edge, and a page is requested.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					if ( view.getId() == _listViewMySolledor.getId() ) {
						final int currentFirstVisibleItem = _listViewMySolledor.getFirstVisiblePosition();
						final int ultimo=_listViewMySolledor.getLastVisiblePosition();
						if ( currentFirstVisibleItem > mLastFirstVisibleItem ) {
							mIsScrollingUp = false;
							botonabajo.setVisibility(View.GONE);	
						}

						if ( currentFirstVisibleItem < mLastFirstVisibleItem ) {
							mIsScrollingUp = true;
							botonarriba.setVisibility(View.GONE);	
						}
						if ( currentFirstVisibleItem == mLastFirstVisibleItem ) {
							//esto se ejecuta cuando el scroll se para justo antes de caer al final de la lista.
							//se actualiza el numero de items a mostrar y se carga.
							if (ultimo == _listMyCuaqs.size()-1) {
								nuevos=false;
								buscarcuaqs();
							}//final de la lista
							// At the top, newer items are asked for. If the whole list fits on
							// screen, both calls run, and the second cancels the first through
							// stopTasks.
							if (mLastFirstVisibleItem==0) {
								nuevos=true;
								buscarcuaqs();
							}

						}
						// Kept between events, so each state change is compared with the previous
						// one.
						mLastFirstVisibleItem = currentFirstVisibleItem;
					}
				}else{
					// While dragging or flinging, the button for the direction of travel is shown:
					// down after the first visible position grows, up after it shrinks.
					if ( view.getId() == _listViewMySolledor.getId() ) {

						final int currentFirstVisibleItem = _listViewMySolledor.getFirstVisiblePosition();
						_listViewMySolledor.getLastVisiblePosition();
						if ( currentFirstVisibleItem > mLastFirstVisibleItem ) {
							mIsScrollingUp = false;
							botonabajo.setVisibility(View.VISIBLE);	
						}
						if ( currentFirstVisibleItem < mLastFirstVisibleItem ) {
							mIsScrollingUp = true;
							botonarriba.setVisibility(View.VISIBLE);	
						}
						mLastFirstVisibleItem = currentFirstVisibleItem;
					}
				}

			}

			public void onScroll(AbsListView view, int firstVisibleItem, 
					int visibleItemCount, int totalItemCount) {



			}
		});

		_currentSearch = CuaqsMode.MINE; //Por defecto...

	}
	public void gotoUp() { 
		_listViewMySolledor.setSelection(0);
	}

	public void gotoDown() { 
		_listViewMySolledor.setSelection(_listMyCuaqs.size()-1);
	}

	public void chronometerClicked(View v) {
		
		// The activity handles the chronometer with the current list and view, so it sees the same
		// items as the adapter.
		_act.chronometerCuaqClickedParent(v, _listMyCuaqs, _listViewMySolledor);
		Log.w("miApp", "estoy dentro del fragment");
	}

	@Override
	public void onStart() {
		Log.w("miApp","onStart del fragment1");
		super.onStart();
		//Si es una vuelta de start y ya habia cargas...
		if(_listMyCuaqs.size()<=0){
			buscarcuaqs();
			_act.stopMyProgressBar();
		}
	}

	/**
	 * Requests the user's own cuaqs through DownloaderMyCuaqsCuaq, which answers in
	 * fillCuaqsMineFragment. Without a data connection, it only shows an error toast.
	 */
	private void SearchMyCuaqs() {

		@SuppressWarnings("deprecation")
		ConnectionDetector cDetector = new ConnectionDetector(_act.getApplicationContext());
		Boolean isDataEnabled=cDetector.isConnectingToInternet();
		if(!isDataEnabled){
			Toast_error toastErrorConnection = new Toast_error(_act);
			toastErrorConnection.createToast(_act,getResources().getString(R.string.error_dataconnection)); 
		}else {

			String usuarioLogado = _act.getUsernameLogged();


			// Any running timeline task is cancelled first, so only one response at a time is
			// applied.
			stopTasks();
			String usuario=_act.getIdUserLogged();
			String linkText="";
			linkText ="http://api.soundapp.example:8080/api/cuaqs/allCuaqs/" + usuario + "/gt/"+TAMANIO_PAG+"/none";


			_downloaderCuaqs = new DownloaderMyCuaqsCuaq();
			_downloaderCuaqs.execute(linkText,  _act, this);
		}
	}

	/**
	 * Replaces the list with the parsed response, with no merging, and builds a new adapter over
	 * it.
	 */
	public void fillCuaqsMineFragment(String resultMessage) {
		Log.w("miApp","fillCuaqsMineFragment en fragment1");

		_act.stopMyProgressBar();
		_act.stopMyProgressBar();


		_listMyCuaqs = _act.getPackListCuaqsFromJSON(resultMessage);
		_act.setFotoForCuaqs(_listMyCuaqs);
		_mycuaqsAdapter = new Cuaq_item_adapter(_act, R.layout.cuaq_item_desplegable, _listMyCuaqs);
		_listViewMySolledor.setAdapter(_mycuaqsAdapter);


		Log.w("miApp","Longitud de _listMyCuaqs es : "+_listMyCuaqs.size());


		_downloaderCuaqs=null;

		

		_act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mycuaqsAdapter.notifyDataSetChanged();
			}});
	}


	/**
	 * Picks the request from the flags. For example, with ids A to Z in the list, nuevos true asks
	 * "gt" from A and nuevos false asks "lt" from Z. hasfollowed, init or an empty list ask "gt"
	 * with none. invalidado overrides the paging choice.
	 */
	public void buscarcuaqs() {
		final SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(_act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
		// Both flags are read fresh from preferences on every call, so marks written by
		// markTimelinesFollowed or elsewhere apply to the next request.
		invalidado=cuaqRetrieverData.getModifiedStateFragments(1);
		hasfollowed=cuaqRetrieverData.getFollowedStateFragments(1);
		
	
		//se muestra la barra de progreso mientras se busca
		_act.stopMyProgressBar();
		_act.startMyProgressBar();
		stopTasks();
		String usuario = _act.getIdUserLogged();
		String linkText = "";
		String targetid = "";

		if(hasfollowed){//si el usuario ha hecho follow seguimos el proceso normal pero reseteamos la lista ya que puede ser que el estado del TL haya cambiado y sea distinto al anterior.
			linkText =  "http://api.soundapp.example:8080/api/cuaqs/timeline/" + usuario + "/gt/"+TAMANIO_PAG+"/none";
		}else{
			if(init || _listMyCuaqs.isEmpty()){//si es la primera vez o la lista esta vacia buscamos empezando desde lo mas reciente
				linkText =  "http://api.soundapp.example:8080/api/cuaqs/timeline/" + usuario + "/gt/"+TAMANIO_PAG+"/none";
			}else{	//sino seguimos el proceso normal de refresco y paginado	
				String tipo="lt";
				if(nuevos){
					tipo = "gt";
					targetid= _listMyCuaqs.get(0).getId();
				}else{
					targetid= _listMyCuaqs.get(_listMyCuaqs.size()-1).getId();
				}
				linkText =  "http://api.soundapp.example:8080/api/cuaqs/timeline/" + usuario + "/"+tipo+"/"+TAMANIO_PAG+"/" + targetid;
			}
			if(invalidado){
				// For example, with refoco 4 and 10 items, the request starts "gt" from the id of
				// item 5. With refoco 9 and 10 items, 10 is not below 10, so refoco is reset and
				// the request starts from none.
				if(refoco!=-1 && refoco+1<_listMyCuaqs.size()){//Este if evita que no de un error porque no podría acceder a esa posicion del array porque este vacio
					linkText =  "http://api.soundapp.example:8080/api/cuaqs/timeline/" + usuario + "/gt/"+TAMANIO_PAG+"/" + _listMyCuaqs.get(refoco+1).getId();
				}else{
					refoco=-1;
					linkText =  "http://api.soundapp.example:8080/api/cuaqs/timeline/" + usuario + "/gt/"+TAMANIO_PAG+"/none";
				}

			}
		}

		// A new task is made for each request. init is cleared after the first one, so later calls
		// page from the list.
		_downloaderCuaqsAll = new DownloaderCuaqsAll();
		_downloaderCuaqsAll.execute(linkText,  _act, this);
		init=false;

	}

	/**
	 * Merges the response using the same flags that shaped the request in buscarcuaqs. A followed
	 * reload and an empty list replace the list, a plain page is prepended or appended, and an
	 * invalidated reload rebuilds the part above refoco.
	 */
	public void fillCuaqsAllFragment(String resultMessage) {
		Log.w("miApp","fillCuaqsAllFragment en fragment1");

		_act.stopMyProgressBar();
		_act.stopMyProgressBar();

		if(hasfollowed){
			_listMyCuaqs = _act.getPackListCuaqsFromJSON(resultMessage);
		}else{

			if(_listMyCuaqs.isEmpty()){//Si la lista esta vacia la llenamos sin ningún paginado.
				_listMyCuaqs = _act.getPackListCuaqsFromJSON(resultMessage);
			}else{//si no está vacia seguimos paginando
				if(!invalidado){//si la lista ya esta llena hay que hacer un proceso de paginacion para la siguiente vez que haga scroll.
					List<CuaQPacket> aux = new ArrayList<CuaQPacket>();
					aux =_act.getPackListCuaqsFromJSON(resultMessage);
					// A newer page goes in front, and the view lands on the last new item. With 20
					// new items in front of 100 old ones, ultimapos is 19.
					if(nuevos){
						ultimapos=aux.size()-1;
						aux.addAll(_listMyCuaqs);
						_listMyCuaqs=aux;
						if(_listMyCuaqs.size()>TAMANIO_LISTA){
							_listMyCuaqs=_listMyCuaqs.subList(0, _listMyCuaqs.size()-1-TAMANIO_PAG);
						}
					}else{
						// An older page is appended after the current items.
						_listMyCuaqs.addAll(aux);
						ultimapos=_listMyCuaqs.size()-1-aux.size()-1;
						if(_listMyCuaqs.size()>TAMANIO_LISTA){
							_listMyCuaqs=_listMyCuaqs.subList(TAMANIO_PAG-1, _listMyCuaqs.size()-1);
						}
					}
				}
			}
			// Invalidated with a click position: the old items up to and including refoco are
			// dropped and the fresh response is put in front. With refoco 4 and 50 items, items 5
			// to 49 (45 items) are kept behind the response.
			if(invalidado){
				if(refoco!=-1){
					List<CuaQPacket> aux = new ArrayList<CuaQPacket>();
					aux =_act.getPackListCuaqsFromJSON(resultMessage);
					ultimapos=aux.size()-1;
					_listMyCuaqs=_listMyCuaqs.subList(refoco+1, _listMyCuaqs.size());
					aux.addAll(_listMyCuaqs);

					_listMyCuaqs=aux;
					refoco=-1;
				}else{
					// Invalidated without a click position: the response replaces the list and the
					// view goes to the top.
					_listMyCuaqs = _act.getPackListCuaqsFromJSON(resultMessage);
					ultimapos=0;
				}
			}
		}
		// A new adapter is built over the list on every fill, since the list object itself may
		// have been replaced.
		_act.setFotoForCuaqs(_listMyCuaqs);
		_mycuaqsAdapter = new Cuaq_item_adapter(_act, R.layout.cuaq_item_desplegable, _listMyCuaqs);
		_listViewMySolledor.setAdapter(_mycuaqsAdapter);


		Log.w("miApp","Longitud de _listMyCuaqs es : "+_listMyCuaqs.size());


		_downloaderCuaqsAll=null;

		

		_act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mycuaqsAdapter.notifyDataSetChanged();
			}});
		_act.stopMyProgressBar();
		_act.stopMyProgressBar();
		_listViewMySolledor.setSelection(ultimapos);
		// Flags are cleared both here and in preferences, so the next request pages normally
		// unless something marks them again.
		invalidado=false;//reseteamos el estado de invalidado
		final SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(_act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
		cuaqRetrieverData.saveModifiedStateFragments(1, false);
		cuaqRetrieverData.saveFollowedStateFragments(1, false);
		hasfollowed=false;

		// With an empty timeline, the intro view replaces the list and 10 random suggestions are
		// requested. The suggestion list and adapter are nulled until fillUsersList runs, so a
		// follow click before then is refused by GetUserAndStartFollow's null check.
		if(_listMyCuaqs.size()==0){

			vistaintro.setVisibility(View.VISIBLE);
			_listViewMySolledor.setVisibility(View.GONE);


			String usuario = _act.getIdUserLogged();
			String linkText = "http://api.soundapp.example:8080/api/users/suggestions/random/" + usuario + "/10";

			downloadersuggestions = new DownloaderSuggestedUsersFrag();
			downloadersuggestions.execute(linkText,  _act, this);

			_suggestedAdapter=null;
			_listSuggestedFriends = null;
			lv_suggestedfriends = (ListView) _act.findViewById(R.id.listsugfriends);

		}else{
			vistaintro.setVisibility(View.GONE);
			_listViewMySolledor.setVisibility(View.VISIBLE);

		}

	}
	/**
	 * Parses the suggestions, sets their photos and marks the users already followed, so each row
	 * shows the right follow state before the adapter is set.
	 */
	public void fillUsersList(String jsonData){

		
		UpdaterListFriends updaterFriends = new UpdaterListFriends();
		_listSuggestedFriends = updaterFriends.getPacketFriendListFromJSON(jsonData);

		_act.setFotoForFriends(_listSuggestedFriends);
		_listSuggestedFriends = updaterFriends.updateFollowedFriends(_act,_listSuggestedFriends);

		_suggestedAdapter = new Friend_item_adapter(_act, R.layout.friend_item, _listSuggestedFriends);
		lv_suggestedfriends.setAdapter(_suggestedAdapter);
		lv_suggestedfriends.setSelection(ultimapos);
		
		downloadersuggestions=null;
	}

	/**
	 * Follow button handler for a suggestion row; it passes the current suggestion list, view and
	 * adapter.
	 */
	public void FollowButtonClick(View v){

		GetUserAndStartFollow(v,_listSuggestedFriends,lv_suggestedfriends, _suggestedAdapter);	

	}



	/**
	 * Finds the clicked row through the adapter's view holder and toggles the follow. A user who
	 * is not followed gets a follow, and a followed one gets a removal. If reading the flag
	 * throws, for example when a null Boolean is unboxed, the outer catch falls back to a follow.
	 */
	public void GetUserAndStartFollow(View v, List<Friend> listFriends, ListView _listViewUsersSolledor, Friend_item_adapter friendsAdapter) {
		if(_listViewUsersSolledor==null || listFriends==null || v==null || friendsAdapter==null){
			Log.e("miApp","No puede seleccionar el usuario a seguir");
			return;
		}
		Friend_item_adapter vh = (Friend_item_adapter) _listViewUsersSolledor.getAdapter();
		Friend_item_adapter.FileHolder fh = vh.getViewHolder(v);
		int positionClicked  = vh.getPosition(fh);
		String userId = listFriends.get(positionClicked).getId();
		if(userId!=null){
			try {
				Boolean isFollowed= listFriends.get(positionClicked).get_isFollowed();
				if(!isFollowed){
					try {
						FollowSolledorUser(true,userId,"http://api.soundapp.example/api/follow");
					}catch(Exception ex) {
						Log.e("miApp","Error al seguir amigo "+ ex.getMessage());
					}

				}else{
					try {
						FollowSolledorUser(false,userId,"http://api.soundapp.example/api/followRemove");
					}catch(Exception ex) {
						Log.e("miApp","Error al dejar de seguir amigo "+ ex.getMessage());
					}
				}
			}catch (Exception e){
				FollowSolledorUser(true,userId,"http://api.soundapp.example/api/follow");
			}


		}


	}



	/**
	 * Sends a Follow built from the logged-in user id and the target id as JSON through
	 * FollowSuggFrag1. isFollow tells that task which callback to run: user_Followed or
	 * user_Unfollowed. Without a connection, only an error toast is shown.
	 */
	private void FollowSolledorUser(Boolean isFollow,String userId, String url_follow) {

		//Settings, leo el usuario logado...
		final SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(_act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
		String userIdLogged = cuaqRetrieverData.getUserIdFromSolledor();

		Follow _myFollow = new Follow(userIdLogged,userId);
		Gson gson = new Gson();
		String jsonUser = gson.toJson(_myFollow);    

		String linkText = url_follow; 

		@SuppressWarnings("deprecation")
		ConnectionDetector cDetector = new ConnectionDetector(_act.getApplicationContext());
		Boolean isDataEnabled=cDetector.isConnectingToInternet();

		if(!isDataEnabled){
			Toast_error toastErrorConnection = new Toast_error(_act);
			toastErrorConnection.createToast(_act,getResources().getString(R.string.error_dataconnection)); 
		}else {
			FollowSuggFrag1 managerFollows = new FollowSuggFrag1();
			managerFollows.execute(linkText , isFollow, userId ,jsonUser, _act, this);

		}	

	}

	/**
	 * Stores the new follow locally, marks the first row with a matching id as followed, then
	 * flags the timelines and refreshes the rows on the UI thread.
	 */
	public void user_Followed(Boolean result, String userId, String resultMessage) {
		UpdaterListFriends updateListFriends = new UpdaterListFriends();
		updateListFriends.addNewFollowedUser(_act, userId);

		//Actualizar la lista del adaptador para que desaparezca Followbutton
		//No hay una función de búsqueda por los elementos... iré buscando por mis elementos de la lista...
		// TODO: Hacerme una función propia de Friend_item_adapter! 
		for (int i=0;i<_suggestedAdapter.get_dataList().size();i++){
			if(userId.equals(_suggestedAdapter.get_dataList().get(i).getId())){
				_suggestedAdapter.get_dataList().get(i).set_isFollowed(true);
				break;
			}
		}			
		markTimelinesFollowed();

		_act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_suggestedAdapter.notifyDataSetChanged();
			}});
	}

	/**
	 * Mirror of user_Followed: it removes the stored follow, clears the flag on the first matching
	 * row and flags the timelines.
	 */
	public void user_Unfollowed(Boolean result, String userId, String resultMessage) {
		UpdaterListFriends updateListFriends = new UpdaterListFriends();
		updateListFriends.removeNewFollowedUser(_act, userId);		

		//Actualizar la lista del adaptador para que desaparezca Followbutton
		//No hay una función de búsqueda por los elementos... iré buscando por mis elementos de la lista...
		// TODO: Hacerme una función propia de Friend_item_adapter! 
		List<Friend> listFriends = _suggestedAdapter.get_dataList();
		for (int i=0;i<listFriends.size();i++){
			if(userId.equals(listFriends.get(i).getId())){
				listFriends.get(i).set_isFollowed(false);
				break;
			}		
		}
		markTimelinesFollowed();
		_act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_suggestedAdapter.notifyDataSetChanged();
			}});

	}

	// Como en el perfil: los timelines se recargan desde el principio la proxima vez
	private void markTimelinesFollowed() {
		// Marks fragment 3 as modified and followed and fragment 1 as followed. This fragment's
		// next buscarcuaqs then requests from the newest item, and its fill replaces the list.
		SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(_act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
		cuaqRetrieverData.saveModifiedStateFragments(3, true);
		cuaqRetrieverData.saveFollowedStateFragments(3, true);
		cuaqRetrieverData.saveFollowedStateFragments(1, true);
	}

	/**
	 * Like fillUsersList, but it parses with getFriendListFromJSON, skips marking already-followed
	 * users and does not scroll.
	 */
	public void fillSugestedFriends(String jsonFriends){

		UpdaterListFriends updaterFriends = new UpdaterListFriends();
		_listSuggestedFriends = updaterFriends.getFriendListFromJSON(jsonFriends);
		Log.e("numero de elementos que me sugieren",jsonFriends);
		_act.setFotoForFriends(_listSuggestedFriends);
		_suggestedAdapter = new Friend_item_adapter(_act, R.layout.friend_item, _listSuggestedFriends);
		lv_suggestedfriends.setAdapter(_suggestedAdapter);
		downloadersuggestions=null;
		return;

	}



	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		_act.stopMyProgressBar();
		_act.stopMyProgressBar();
		// The clicked position is kept, so a later invalidated reload can refetch the items above
		// it.
		refoco=arg2;

		//TODO: ¿IR A LA LLAMADA DESDE EL MENU PARENT?
		if(_currentSearch == CuaqsMode.MINE) {
			
			//solo si la posicion pulsada esta dentro de la lista
			if(arg2<=_listMyCuaqs.size()-1){
				_act.startPlayerCuaqActivity(_listMyCuaqs.get(arg2));
			}
		
		}
			
	}

	/**
	 * The player hands back the cuaq it showed, as the server has it now: its plays, likes and
	 * comments are copied into the list.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The cuaq from the player replaces its match through UpdateIdCuaqList. Any failure, such
		// as missing extras or bad JSON, is logged and the list is left as it was.
		if (requestCode == _act.PLAY && resultCode == Activity.RESULT_OK) {
			try {
				CuaQPacket cuaqUpdated = new Gson().fromJson(data.getExtras().getString("jsonCuaqUpdated"), CuaQPacket.class);
				if (cuaqUpdated != null) {
					_act.UpdateIdCuaqList(_listMyCuaqs, cuaqUpdated);
					_mycuaqsAdapter.notifyDataSetChanged();
				}
			} catch (Exception ex) {
				Log.e("miApp","Error al deserializar el cuaq que ha sido actualizado " + ex.getMessage());
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.w("miApp","on destroy del fragment 1");
		// Running timeline tasks are cancelled before the list and views are dropped.
		stopTasks();
		super.onDestroy();
		_listMyCuaqs.clear();
		_listViewMySolledor = null;
		_mycuaqsAdapter = null;
			
	}

	/**
	 * Cancels both timeline tasks when they exist; the suggestion and follow tasks are not
	 * touched.
	 */
	private void stopTasks() {
		stopTaskSearchFriendsCuaqs();
		stopTaskSearchAllCuaqs();
	}


	private void stopTaskSearchFriendsCuaqs() {
		if (_downloaderCuaqs != null) {
			_downloaderCuaqs.cancel(true);

		}
	}
	private void stopTaskSearchAllCuaqs() {
		if (_downloaderCuaqsAll != null) {
			_downloaderCuaqsAll.cancel(true);

		}
	}


	@Override
	public void onPause() {
		// Leaving the fragment stops every sound from the player singleton and the last cuaq
		// played by the activity.
		PlayerCuaqsSingleton.getInstance(_act).stopAllSounds();
		_act.stopLastCuaq();
		super.onPause();
	}
}
