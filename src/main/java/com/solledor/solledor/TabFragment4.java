/*
 * Shows one user's profile: a header with name, two info lines, a round photo and a voice-nick
 * player, above four tabs listing the user's cuaqs, liked cuaqs, followers and followed users.
 * onActivityCreated reads the profile from the "SolleDorPrefs" preferences, or from the saved
 * bundle, then calls prepareProfileScreen, which wires the views and starts the downloads. Each
 * downloader task is given this fragment and delivers its result to a fill method, which rebuilds
 * that tab's adapter. The cuaq lists page by id, using the fields nuevos, init, invalidado, refoco
 * and ultimapos. Follow, photo and edit actions send JSON requests and refresh the adapters from
 * the replies and from onActivityResult.
 */
package com.solledor.solledor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.solledor.customcontrols.ChronometerPlayerCuaqs;
import com.solledor.customcontrols.Cuaq_item_adapter;
import com.solledor.customcontrols.Custom_Menu_Button_Profile;
import com.solledor.customcontrols.Dialog_profile;
import com.solledor.customcontrols.Friend_item_adapter;
import com.solledor.customcontrols.Toast_error;
import com.solledor.follows.FollowProfileScreenFragPer;
import com.solledor.login.ConnectionDetector;
import com.solledor.login.SolleDorSessionUtils;
import com.solledor.model.CuaQPacket;
import com.solledor.model.Follow;
import com.solledor.model.Friend;
import com.solledor.model.ImageSettingUser;
import com.solledor.model.PushRegisterUser;
import com.solledor.profile.DownloaderInfoUserTask;
import com.solledor.profile.DownloaderPhotoFileUserFragPer;
import com.solledor.search.DownloaderCuaqsLikedFragPer;
import com.solledor.search.DownloaderFollowedUserFragPer;
import com.solledor.search.DownloaderFollowersUserFragPer;
import com.solledor.search.DownloaderMyCuaqsFragPer;
import com.solledor.settings.UpdateSettingsPhotoTask;
import com.solledor.utils.ImageUtils;
import com.solledor.utils.LogoutUtils;
import com.solledor.utils.PathFolderUtils;
import com.solledor.utils.TutorialUtils;
import com.solledor.utils.UpdaterListFriends;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must be a SolleDorMenuParentActivity. The fragment is the item-click listener
 * of all four lists, takes menu choices from Dialog_profile, and takes start and end events from
 * the voice-nick chronometer.
 */
public class TabFragment4 extends SherlockFragment implements AdapterView.OnItemClickListener, Dialog_profile.onProfileDialogSelection, ChronometerPlayerCuaqs.onTimerChronometerEnd, ChronometerPlayerCuaqs.onTimerChronometerStart  {

	/**
	 * Pair 1 of arrow buttons sits over the own-cuaqs list and pair 2 over the liked list. The
	 * scroll listeners show and hide them. botonocultar and botonampliar collapse and expand the
	 * info panel.
	 */
	Button botonarriba1, botonabajo1, botonarriba2, botonabajo2, botonocultar, botonampliar;
	/**
	 * Info panel toggled by ocultarinfo and ampliarinfo; at any moment only one of the two toggle
	 * buttons is visible.
	 */
	RelativeLayout ventanainfo;

	//Constantes relacionadas con el paginador
	protected final int TAMANIO_PAG = 100;
	/**
	 * TAMANIO_PAG is the page size placed in every paging URL. TAMANIO_LISTA is the length above
	 * which the fill methods trim a merged cuaq list.
	 */
	protected final int TAMANIO_LISTA = 1000;

	/**
	 * Refreshed from the preferences flag for slot 4 on each paging request. While true, the fill
	 * methods replace or splice the list instead of merging a page. A completed fill resets both
	 * the field and the stored flag to false.
	 */
	boolean invalidado = false;

	/**
	 * Assigned in onActivityCreated; almost every method dereferences it, so none of them may run
	 * before that.
	 */
	SolleDorMenuParentActivity _act;

	//Adaptadores que manejaran los cuaqs y los amigos
	Cuaq_item_adapter _cuaqAdapterMine = null,_cuaqAdapterLiked = null ;
	/**
	 * Recreated by every fill; each stays null until its first download lands, which is why the
	 * follow callbacks and photo refreshes test for null.
	 */
	Friend_item_adapter _followedsAdapter = null,_followersAdapter= null;

	//Listas de cuaqs y amigos
	List<CuaQPacket> _listaCuaqsOfMine = new ArrayList<CuaQPacket>(), _listaCuaqsLiked= new ArrayList<CuaQPacket>();
	/**
	 * Position-indexed backing lists for the four tabs. The cuaq lists start empty so that the
	 * first fill takes the parsed page as the whole list. onDestroy sets all four to null.
	 */
	List<Friend> _listFolloweds = new ArrayList<Friend>(), _listFollowers = new ArrayList<Friend>();

	//Url nick y foto
	String _urlVoiceNick = "";
	/**
	 * State of the profile on screen. Comparing _userIdShowed with the logged-in id decides
	 * between MAIN_PROFILE and FRIEND_PROFILE in several methods.
	 */
	private String _userIdShowed = "", _urlFoto = "", _username = "", _info1= "", _info2= "";
	/**
	 * _durationNick holds the voice-nick length in milliseconds as text; prepareProfileScreen
	 * converts it to seconds for the chronometer.
	 */
	private String _idVoiceNick = "", _durationNick= "";

	//Listas
	ListView lv, lv2, lv3, lv4;

	//View elements
	Custom_Menu_Button_Profile imgButtonLists;
	/**
	 * Header texts, set through setTextUsername, setTextInfo1 and setTextInfo2, and directly when
	 * the edit-info screen returns.
	 */
	TextView tvUserName,tvInfo1,tvInfo2;


	/**
	 * Looked up once, then reused. Clicking it ends in onChronometerStart, and the end of playback
	 * ends in onChronometerEnd.
	 */
	ChronometerPlayerCuaqs cr_player;

	// Views that are stored in the fragment
	View view1,view2,view3,view4;

	// Main views
	TabHost _tabHost;

	// Tasks
	DownloaderPhotoFileUserFragPer _downloadPhoto;
	/**
	 * Each field keeps the last task started for its list so the stop methods can cancel it; the
	 * matching fill method sets it back to null after delivery.
	 */
	DownloaderMyCuaqsFragPer _downloaderCuaqs;
	DownloaderCuaqsLikedFragPer _downloaderCuaqsLike;
	DownloaderFollowedUserFragPer _downloaderUsersFollowed;
	DownloaderFollowersUserFragPer _downloaderUsersFollowers;

	/**
	 * Lookups of a tapped follower or followed user, started from onItemClick and cancelled once
	 * any result comes back through onDownloadedInfoUserSelected.
	 */
	DownloaderInfoUserTask _downloadInfoUserSelectedFolloweds;
	DownloaderInfoUserTask _downloadInfoUserSelectedFollowers;

	//Estado de los botones del listview principal

	boolean nuevos;

	/**
	 * Row to scroll to after a fill, so the view stays near what the user was reading. Example: a
	 * newer page of 20 items is prepended, ultimapos becomes 19, and the last new row lands at the
	 * top.
	 */
	int ultimapos;
	/**
	 * -1 means no splice point. Any other value, when invalidado is set, makes paging fetch items
	 * newer than element refoco+1 and makes the fill keep the tail after refoco; the fill then
	 * resets it to -1.
	 */
	int refoco=-1;

	/**
	 * True until the first paging request. That request always asks for target "none"; later ones
	 * page relative to the first or last loaded item.
	 */
	boolean init = true;

	/**
	 * Request code handled in onActivityResult; the returning player supplies the JSON of an
	 * updated cuaq.
	 */
	protected final int PLAY = 103;
	/**
	 * Request codes for the camera capture, the gallery pick and the edit-info screen, each with
	 * its own case in onActivityResult.
	 */
	public final int TAKE_FOTO_FROM_CAMERA = 106, TAKE_FOTO_FROM_SD = 107, EDIT_INFO_PROFILE = 108;
	protected final int REC_NICK = 111;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) 
	{
		// Only inflates. All child views are fetched later through _act.findViewById, so they
		// exist only after the activity is created.
		View root = inflater.inflate(R.layout.fragment_tab_4, container, false);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Log.e("log de prueba ", "mola");
		
		// Throws ClassCastException if the host is any other activity.
		_act = (SolleDorMenuParentActivity)getActivity();
		
		//Recogemos los botones para esconder y mostrar la informacion
				botonocultar=(Button)_act.findViewById(R.id.btocultar);
				botonampliar=(Button)_act.findViewById(R.id.btampliar);
				//Cogemos la fuente del icono
				Typeface font = Typeface.createFromAsset(_act.getAssets(), "icoaq.ttf");
				botonocultar.setTypeface(font);
				botonampliar.setTypeface(font);

				//parte de los nuevos botones estan
				ventanainfo=(RelativeLayout)_act.findViewById(R.id.perfilcontrol1);
				LogoutUtils logoutGetter = new LogoutUtils();
				// onBackPressed sets this flag on the main profile. While it is set, neither this
				// method nor onResume loads the profile.
				Boolean isLogoutSelected = logoutGetter.isLogOut(_act);

				//Parte de la funcion para definir los botones en general y su diseno en fuentes y demas
				//En el orden 1-Flecha arriba superior 2- Flecha abajo superior 3- Flecha arriba inferior 4- Flecha abajo inferior
				//Cogemos control de los botones
		
		 		botonarriba1=(Button)getActivity().findViewById(R.id.boton_arriba1);
		   		botonabajo1=(Button)getActivity().findViewById(R.id.boton_abajo1);
		       	botonarriba1.setTypeface(font);
				botonabajo1.setTypeface(font);
		    	botonarriba2=(Button)getActivity().findViewById(R.id.boton_arriba2);
		    	botonabajo2=(Button)getActivity().findViewById(R.id.boton_abajo2);
		    	botonarriba2.setTypeface(font);
				botonabajo2.setTypeface(font);
				
				//Listeners de los botones
				//Primero los de los botones arriba y abajo(flechas)
				botonarriba1.setOnClickListener(new View.OnClickListener() {
					@Override
				    public void onClick(View v) {
						gotoUp();		
				   	}
				});
				botonabajo1.setOnClickListener(new View.OnClickListener() {
					@Override
				    public void onClick(View v) {	
						gotoDown();	
				   	}
				});
				botonarriba2.setOnClickListener(new View.OnClickListener() {
					@Override
				    public void onClick(View v) {	
						gotoUp();	
				   	}
				});
				botonabajo2.setOnClickListener(new View.OnClickListener() {
					@Override
				    public void onClick(View v) {
						gotoDown();	
				   	}
				});
				
				//Despues los botones de esconder o ampliar info
				botonocultar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ocultarinfo();
					}		
				});
				
				botonampliar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ampliarinfo();
					}
					
				});
		if (!isLogoutSelected)
		{
			// Every profile value comes from the shared "SolleDorPrefs" session store.
			SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(_act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
			_username = cuaqRetrieverData.getUserNameFromSolledor();
			_info1 = cuaqRetrieverData.getInfoUnoFromSolledor();
			_info2 =cuaqRetrieverData.getInfoDosFromSolledor();
			_urlFoto = cuaqRetrieverData.getSolledorUserUrlImageFromSolledor();
			_idVoiceNick = cuaqRetrieverData.getSolledorVoiceNick();
			_userIdShowed = cuaqRetrieverData.getUserIdFromSolledor();
			_durationNick= cuaqRetrieverData.getSolledorDurationVoiceNick();

			Log.e("miApp", "estos son los valores del usuario  _username:"+_username+" _info1:"
					+_info1+" _info2"+_info2+" _urlFoto"+_urlFoto+" _idVoiceNick"+_idVoiceNick+" _userIdShowed"+_userIdShowed+" _durationNick"+_durationNick );
			//Es posible que el movil haya muerto el proceso en el background de esta actividad
			if (_userIdShowed == null)
			{
				if (savedInstanceState!=null)
				{
					getInfoSaved(savedInstanceState);
				}
			}
			else if (_userIdShowed.equals("") || _userIdShowed.equals(" ")) 
			{
				//Recuperar la informacion desde el bundle guardado
				if (savedInstanceState!=null)
				{
					getInfoSaved(savedInstanceState);
				}
			}

			// Must run after the values above are final, because it fills the header and builds
			// URLs from them.
			prepareProfileScreen();

			// GetShowTutorialValue clears its own flag, so the tutorial appears on the first pass
			// only.
			if (GetShowTutorialValue())
			{	
				_act.mostrarTutorial();
			}
		}
	}

	/**
	 * Only on the main profile: sets the logout flag and deletes cached photos of users who are in
	 * neither friend list. It then always hands the back press to the activity.
	 */
	public void onBackPressed()
	{	
		LogoutUtils logoutGetter = new LogoutUtils();

		//Si el usuario esta en la pagina principal, borro las fotos que no se usan
		if(_act._currentScreenMode == SolleDorMenuParentActivity.ScreenMode.MAIN_PROFILE)
		{
			//Marco el flag de logout y limpio la cache de fotos que se no utilizan
			logoutGetter.setLogOut(_act, "true");
			//Borrado de las fotos para no amigos. 
			PathFolderUtils pathSDUtil = new PathFolderUtils();
			try
			{
				// Builds the set of ids to keep. An id present in both lists is added once.
				// Example: followeds [a,b] and followers [b,c] give [a,b,c].
				List<String> listPhotoFriends =  new ArrayList<String>();
				listPhotoFriends.clear();
				//Recorro la lista de amigos seguidos y seguidores
				for (int i = 0; i<_listFolloweds.size();i++)
				{
					if (!listPhotoFriends.contains(_listFolloweds.get(i).getId()))
					{
						listPhotoFriends.add(_listFolloweds.get(i).getId());
					}					
				}
				for (int i = 0; i<_listFollowers.size();i++)
				{
					if (!listPhotoFriends.contains(_listFollowers.get(i).getId()))
					{
						listPhotoFriends.add(_listFollowers.get(i).getId());
					}					
				}	
				// Any failure while clearing is logged, and the back press still goes through
				// below.
				pathSDUtil.clearPhotosOfNoFriendsFromCache(listPhotoFriends,_act);
			}
			catch (Exception ex)
			{
				Log.e("miApp","Error al limpiar la cache " + ex.getMessage());
			}
		}	
		_act.onBackPressed();
	}

	//hay que revisar estos dos metodos que tengo mas abajos
	public void ocultarinfo(){	
		// Collapses the info panel and swaps which toggle button is visible; ampliarinfo does the
		// exact reverse.
		ventanainfo.setVisibility(android.view.View.GONE);
		botonampliar.setVisibility(android.view.View.VISIBLE);
		botonocultar.setVisibility(android.view.View.GONE);
		
	}

	public void ampliarinfo(){	
		ventanainfo.setVisibility(android.view.View.VISIBLE);
		botonampliar.setVisibility(android.view.View.GONE);
		botonocultar.setVisibility(android.view.View.VISIBLE);
		
	}

	/**
	 * Reading the flag also consumes it. Any stored value other than "false" returns true and
	 * writes "false" at once, so two calls in a row return true, then false.
	 */
	protected Boolean GetShowTutorialValue()
	{
		Log.i("miApp","Entro en GetShowTutorialValue");
		Boolean result = false;
		SharedPreferences cuaqPrefsFbook = _act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE);			
		TutorialUtils tutorialValueSetter = new TutorialUtils();
		if (tutorialValueSetter.getShowTutorialValue(cuaqPrefsFbook).equals("false")) //El tutorial se ha hecho ya y puede que sea del mismo usuario, no lo muestro mas
		{
			Log.i("miApp","El valor es false");
			result = false;
		}
		else //La primera vez que pasa por la aplicacion. Setteamos a false el flag para que no se vuelva a lanzar mas
		{
			Log.i("miApp","El valor es true");
			tutorialValueSetter.saveShowTutorialValue(cuaqPrefsFbook, "false"); //En este caso considero que el tutorial se ha hecho ya
			result = true;
		}
		return result;
	}

	/**
	 * The null checks make list and chronometer wiring happen once, so onResume can call this
	 * again without stacking listeners. The header, tabs, first cuaq page and push registration
	 * are redone on every call.
	 */
	private void prepareProfileScreen()
	{
		Typeface font_Roboto_Medium = Typeface.createFromAsset(_act.getAssets(), "Roboto-Medium.ttf");

		// Obtencion de los listView default
		if (lv == null)
		{
			lv = (ListView) _act.findViewById(R.id.listView1);
			lv.setOnItemClickListener(this);
			lv.setOnScrollListener(new AbsListView.OnScrollListener()
			{
				// Per-list memory of the first visible row at the previous scroll-state change;
				// direction is judged against it.
				private int mLastFirstVisibleItem;
				private boolean mIsScrollingUp; ;
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{	
					// When scrolling stops, the arrow for the direction just travelled is hidden.
					// If the list did not move since the last change, the edges are checked to
					// load another page.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					{		
						if (view.getId() == lv.getId())
						{

							final int currentFirstVisibleItem = lv.getFirstVisiblePosition();
							
							final int ultimo = lv.getLastVisiblePosition();

							if (currentFirstVisibleItem > mLastFirstVisibleItem)
							{
								     mIsScrollingUp = false;
								    botonabajo1.setVisibility(android.view.View.GONE);
								   
									
							}

							if (currentFirstVisibleItem < mLastFirstVisibleItem)
							{
								mIsScrollingUp = true;	
								botonarriba1.setVisibility(android.view.View.GONE);
									
							}

							if(currentFirstVisibleItem == mLastFirstVisibleItem)
							{

								//Si se ha encontrado el final de la lista se recargan mas cuaqs
								if (ultimo == _listaCuaqsOfMine.size()-1)
								{
									nuevos = false;
									searchCuaqsMineParent(null, null);
								}

								//Si estoy en el top
								if (mLastFirstVisibleItem == 0)
								{
									nuevos = true;
									// If the whole list fits on screen, both conditions hold. This
									// second call cancels the first through stopTaskSearchMyCuaqs, so
									// only the newer-page request runs.
									searchCuaqsMineParent(null, null);
								}
							}

							// Saved for both branches so the next change compares against this
							// position.
							mLastFirstVisibleItem = currentFirstVisibleItem;
						}
					}
					else{
						// While the user drags or flings, the arrow for the direction of travel
						// appears, giving a one-tap jump to the top or bottom.
						if (view.getId() == lv.getId())
						{

							final int currentFirstVisibleItem = lv.getFirstVisiblePosition();
							
							final int ultimo = lv.getLastVisiblePosition();

							if (currentFirstVisibleItem > mLastFirstVisibleItem)
							{
								     mIsScrollingUp = false;
								     
								    botonabajo1.setVisibility(android.view.View.VISIBLE);
							}

							if (currentFirstVisibleItem < mLastFirstVisibleItem)
							{
								mIsScrollingUp = true;	
								botonarriba1.setVisibility(android.view.View.VISIBLE);
							}

							

							mLastFirstVisibleItem = currentFirstVisibleItem;
							
						}

					}

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			});

		}

		// Obtencion de los listView default
		if (lv2 == null)
		{
			lv2 = (ListView) _act.findViewById(R.id.listView2);
			lv2.setOnItemClickListener(this);
			// Same logic as the lv listener, applied to the liked list, arrow pair 2 and
			// searchCuaqsLikedListParent.
			lv2.setOnScrollListener(new AbsListView.OnScrollListener()
			{
				private int mLastFirstVisibleItem;
				private boolean mIsScrollingUp; 
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{	
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					{		
						if (view.getId() == lv2.getId())
						{

							final int currentFirstVisibleItem = lv2.getFirstVisiblePosition();
							
							final int ultimo = lv2.getLastVisiblePosition();


							if (currentFirstVisibleItem > mLastFirstVisibleItem)
							{
								     mIsScrollingUp = false;
								    botonabajo2.setVisibility(android.view.View.GONE);
								    

							}

							if (currentFirstVisibleItem < mLastFirstVisibleItem)
							{
								mIsScrollingUp = true;	
								botonarriba2.setVisibility(android.view.View.GONE);
									
							}

							if(currentFirstVisibleItem == mLastFirstVisibleItem)
							{

								//Si se ha encontrado el final de la lista se recargan mas cuaqs
								if (ultimo== _listaCuaqsLiked.size()-1)
								{
									nuevos = false;
									searchCuaqsLikedListParent(null, null);
								}

								//Si estoy en el top
								if (mLastFirstVisibleItem == 0)
								{
									nuevos = true;
									searchCuaqsLikedListParent(null, null);
								}
							}

							mLastFirstVisibleItem = currentFirstVisibleItem;
						}
					}
					else{
						if (view.getId() == lv2.getId())
						{
							
							final int currentFirstVisibleItem = lv2.getFirstVisiblePosition();

							final int ultimo = lv2.getLastVisiblePosition();


							if (currentFirstVisibleItem > mLastFirstVisibleItem)
							{
								     mIsScrollingUp = false;
								     
								    botonabajo2.setVisibility(android.view.View.VISIBLE);
							}

							if (currentFirstVisibleItem < mLastFirstVisibleItem)
							{
								mIsScrollingUp = true;	
								botonarriba2.setVisibility(android.view.View.VISIBLE);
							}

							

							mLastFirstVisibleItem = currentFirstVisibleItem;
							
						}

					}

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {


				}
			});

		}

		// The follower and followed lists only need click handling; they load whole, without
		// paging.
		if (lv3 == null)
		{
			lv3 = (ListView) _act.findViewById(R.id.listView3);
			lv3.setOnItemClickListener(this);						

		}

		if (lv4 == null)
		{
			lv4 = (ListView) _act.findViewById(R.id.listView4);
			lv4.setOnItemClickListener(this);


		}

		// Obtencion del crono con el nick de voz
		if (cr_player == null)
		{
			// The fragment fills both listener roles, start and end of playback.
			cr_player = (ChronometerPlayerCuaqs) _act.findViewById(R.id.bt_img_play_main_profile);
			cr_player.setTimerListener(this, this); 	
		}

		tvUserName = (TextView) _act.findViewById(R.id.tvUserName);
		tvInfo1 = (TextView) _act.findViewById(R.id.tvInfo1);
		tvInfo2 = (TextView) _act.findViewById(R.id.tvInfo2);
		tvUserName.setTypeface(font_Roboto_Medium,Typeface.BOLD);
		tvInfo1.setTypeface(font_Roboto_Medium);
		tvInfo2.setTypeface(font_Roboto_Medium,Typeface.BOLD);	


		btFollow = (Button) _act.findViewById(R.id.btFollower);
		btFollow.setTypeface(font_Roboto_Medium);

		imgButtonLists= (Custom_Menu_Button_Profile) _act.findViewById(R.id.bt_img_lists_main_profile);
		imgPhoto = (ImageView) _act.findViewById(R.id.imgPhoto);

		// TAB HOST
		_tabHost = (TabHost) _act.findViewById(android.R.id.tabhost);
		rellenaTabHeaders();

		Log.i("miApp", "oncreate _userIdShowed  es "+_userIdShowed);


		// A null duration leaves the chronometer untouched. The literal "_durationNick" is skipped
		// with a log line. Any other text is parsed as milliseconds.
		if (this._durationNick !=null)
		{	

			if (!_durationNick.equals("_durationNick"))
			{
				Log.i("miApp", "_durationNick es " + this._durationNick);
				try
				{
					// Integer division: "4500" becomes 4 seconds. Text that is not a number
					// throws, and the catch disables the chronometer.
					cr_player.set_totalSeconds(Integer.valueOf(this._durationNick)/1000);
				}
				catch (Exception ex)			
				{
					Log.e("miApp", "Error al hacer el casting a entero del durationnick " + ex.getMessage());
					cr_player.disableCrono();
				}				
			}
			else
			{
				Log.i("miApp", "_durationNick no era un entero");
			}

		}


		setTextInfo1(this._info1);
		setTextInfo2(this._info2);
		setTextUsername(this._username);

		// Cancels every pending list and info download before new ones start, so results for an
		// earlier profile cannot fill these lists.
		stopTasks();

		String linkText = "http://api.appserver.example/api/cuaq/all?username="+_userIdShowed; 
		// init is still true on the first call, so this request asks for the first page with
		// target "none".
		searchCuaqsMineParent(linkText,lv);

		// Own profile: the list menu is enabled and the follow button hidden. Friend profile: the
		// menu is greyed, and the follow button is labelled from the locally stored followed
		// state.
		if (_userIdShowed.equals(_act.getIdUserLogged()))
		{
			_act._currentScreenMode = SolleDorMenuParentActivity.ScreenMode.MAIN_PROFILE;		
			setEnabledMenuList(true);
			final Button buttonFollow = (Button) _act.findViewById(R.id.btFollower);
			buttonFollow.setVisibility(Button.GONE);

		}
		else
		{
			_act._currentScreenMode = SolleDorMenuParentActivity.ScreenMode.FRIEND_PROFILE;		
			setEnabledMenuList(false);
			setTextFollowProfileButton(_userIdShowed);
		}
		Log.i("miApp", "PerfilActivity  onCreate : "+ _act._currentScreenMode);

		// A stored voice-nick id enables playback in blue. Without one, the own profile shows the
		// microphone image and a friend's profile disables the player.
		if ( !_idVoiceNick.equals("")) 
		{
			this._urlVoiceNick = _idVoiceNick;
			setEnableCrono(true);
		}
		else
		{ 
			if (_userIdShowed.equals(_act.getIdUserLogged()))
			{
				cr_player.set_showMicrophoneImage(true);
			}
			else
			{
				cr_player.disableCrono();
			}

		}

		//DETECTAREMOS TODOS LOS USUARIOS QUE ENGANCHEN A SOLLEDOR
		RegisterNewUserPushTask registerNewUser = new RegisterNewUserPushTask();
		Gson gson = new Gson();
		PushRegisterUser newPush = new PushRegisterUser(_act.getIdUserLogged(),_act.getRegIdGCM() );
		String jsonNewPush = gson.toJson(newPush);
		registerNewUser.execute("https://api.appserver.example/api/push/register", jsonNewPush);

	}

	/**
	 * Keys mirror onSaveInstanceState; a key absent from the bundle yields null for that field.
	 */
	private void getInfoSaved(Bundle savedInstanceState)
	{
		_username = savedInstanceState.getString("username");
		_info1 = savedInstanceState.getString("info1");
		_info2 = savedInstanceState.getString("info2");
		_urlFoto = savedInstanceState.getString("url_photo");
		_idVoiceNick = savedInstanceState.getString("voiceNick");
		_userIdShowed = savedInstanceState.getString("userid") ;
		_durationNick = savedInstanceState.getString("durationVoiceNick");	
	}

	/**
	 * Saves the seven profile values so getInfoSaved can rebuild the screen after the process is
	 * killed.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		Log.e("miApp", "Entra en onSavedInstance");
		outState.putString("username", _username);
		outState.putString("info1", _info1);
		outState.putString("info2",_info2);
		outState.putString("url_photo", _urlFoto);
		outState.putString("voiceNick", _idVoiceNick);
		outState.putString("userid",this._userIdShowed);
		outState.putString("durationVoiceNick", _durationNick);
	}

	/**
	 * Skipped while logged out. An empty id triggers a full prepareProfileScreen. The screen mode
	 * is set again because it lives on the activity.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();	
		LogoutUtils logoutGetter = new LogoutUtils();
		Boolean isLogoutSelected = logoutGetter.isLogOut(_act);
		if (!isLogoutSelected)
		{
			if (_userIdShowed.equals(""))
			{
				prepareProfileScreen();
			}

			if (_urlFoto != null)
			{			
				// Shows the cached photo or starts its download; see downloadUserPhotoProfile.
				downloadUserPhotoProfile(_urlFoto);		
			}

			if (_userIdShowed.equals(_act.getIdUserLogged()))
			{
				_act._currentScreenMode = SolleDorMenuParentActivity.ScreenMode.MAIN_PROFILE;				
			}
			else
			{
				_act._currentScreenMode = SolleDorMenuParentActivity.ScreenMode.FRIEND_PROFILE;		
			}

			// On the own profile, re-enables the voice nick if one is stored now and reloads the
			// followed list, so follows made on other screens appear.
			if (_act._currentScreenMode == SolleDorMenuParentActivity.ScreenMode.MAIN_PROFILE)
			{
				
				SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(_act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
				String voiceNickUrl = cuaqRetrieverData.getSolledorVoiceNick();
				if (voiceNickUrl != null && !voiceNickUrl.equals(""))
				{
					setEnableCrono(true);
				}

				Log.i("miApp", "Actualizo los seguidos por mi en el onResume");
				String linkTextFollowed = "http://api.appserver.example/api/getFollowedCI?idUser=" + _userIdShowed;
				searchPeopleFollowed(linkTextFollowed, lv3);
			}
		}


	}

	/**
	 * Result of a tapped user's info lookup. Both lookup tasks are cancelled first so the other
	 * pending lookup cannot deliver a second result, then the intent goes to the activity.
	 */
	public void onDownloadedInfoUserSelected(Intent intent, String userId)
	{
		stopTaskDownloadFollowedInfo();
		stopTaskDownloadFollowerInfo(); 
		_act.onDownloadedInfoUserSelected( intent, userId);	
	}


	/**
	 * A cached photo is shown at once. Otherwise userFotoInCache starts a download whose
	 * completion arrives through setUserPhoto.
	 */
	private void downloadUserPhotoProfile(String urlFoto) 
	{
		Boolean fotoInCache = userFotoInCache(urlFoto,_userIdShowed);
		if (fotoInCache)
		{
			setUserPhoto(_act.getPathSD()+ "/"+ _userIdShowed + ".jpg");
		}

	}
	/**
	 * The cache file is <pathSD>/<userId>.jpg. Returns false while the download it just started is
	 * still running.
	 */
	@SuppressWarnings("deprecation")
	protected Boolean userFotoInCache(String url, String userId)
	{
		Boolean result = false;
		Log.i("miApp", "Bajo la foto del url " +url);		
		String pathFile = _act.getPathSD()+ "/"+ userId + ".jpg";
		File file = new File(pathFile);
		if (file.exists())
		{	
			result = true;
		}
		else
		{
			_downloadPhoto = new DownloaderPhotoFileUserFragPer();			
			_downloadPhoto.execute(url, _act,this);
		}
		return result;
	}

	/**
	 * Builds the page URL for the logged-in user from the paging state. Example: nuevos true with
	 * first id X gives ".../gt/100/X"; nuevos false with last id Y gives ".../lt/100/Y". The
	 * result goes to fillCuaqsListMine.
	 */
	public void searchCuaqsMineParent(String linkTextt,ListView listViewCuaqs)
	{  
		SolleDorSessionUtils carga = new SolleDorSessionUtils(_act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
		// Re-read on every request so a change marked by another screen applies to the next page
		// fetch and to the fill that follows.
		invalidado = carga.getModifiedStateFragments(4);

		Log.e("Estoyen ", "searchCuaqsMineParent");
		// Stop then start restarts the progress bar; the fill method stops it again.
		_act.stopMyProgressBar();
		_act.startMyProgressBar();

		// Cancels a running page download of this list, so only the latest request delivers a result.
		stopTaskSearchMyCuaqs();


		String usuario = _act.getIdUserLogged();

		String targetid;

		String tipo;



		String linkText;

		// Before the first request, or with an empty list, no item id exists to page from, so the
		// first page ("gt", "none") is requested.
		if( (!init) && (!_listaCuaqsOfMine.isEmpty()) )
		{
			if(nuevos)
			{
				tipo="gt";
				targetid=_listaCuaqsOfMine.get(0).getId();
			}
			else
			{
				tipo = "lt";
				targetid=_listaCuaqsOfMine.get(_listaCuaqsOfMine.size()-1).getId();
			}
			linkText = "http://api.appserver.example:8080/api/cuaqs/nCuaqsofUser/"+usuario+"/"+tipo+"/"+TAMANIO_PAG+"/"+targetid; 
		}
		else
		{
			tipo = "gt";
			targetid="none";
			linkText = "http://api.appserver.example:8080/api/cuaqs/nCuaqsofUser/"+usuario+"/"+tipo+"/"+TAMANIO_PAG+"/"+targetid; 
		}

		// Invalidation overrides the choice above: either items newer than element refoco+1, or a
		// fresh first page.
		if (invalidado)
		{
			if(refoco!=-1)
			{
				targetid = _listaCuaqsOfMine.get(refoco+1).getId();
				linkText = "http://api.appserver.example:8080/api/cuaqs/nCuaqsofUser/"+usuario+"/gt/"+TAMANIO_PAG+"/"+targetid;  
			}
			else
			{
				linkText ="http://api.appserver.example:8080/api/cuaqs/nCuaqsofUser/"+usuario+"/gt/"+TAMANIO_PAG+"/none";  
			}
		}

		// A new task each time, because each task object is executed only once here; the field
		// lets stopTaskSearchMyCuaqs cancel it.
		_downloaderCuaqs = new DownloaderMyCuaqsFragPer();
		Log.e("Estoyen ", "searchCuaqsMineParent y ejecuto"+linkText);
		_downloaderCuaqs.execute(linkText, _act, this);


		// From now on, requests page relative to the loaded list.
		init=false;

	}

	//Descarga la pagina de cuaqs que le gustan al usuario con DownloaderCuaqsLikedFragPer
	public void searchCuaqsLikedListParent(String linkTextt,ListView  listViewCuaqs)
	{
		// Same paging scheme as searchCuaqsMineParent, applied to the likedCuaqs endpoint and
		// _listaCuaqsLiked; results go to fillCuaqsListLiked.
		SolleDorSessionUtils carga = new SolleDorSessionUtils(_act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
		invalidado = carga.getModifiedStateFragments(4);

		_act.stopMyProgressBar();
		_act.startMyProgressBar();

		stopTaskSearchLikedCuaqs();

		String linkText;

		String usuario = _act.getIdUserLogged();

		String targetid;

		String tipo;


		if((!init) && !_listaCuaqsLiked.isEmpty())
		{


			if(this.nuevos)
			{
				tipo="gt";
				targetid=_listaCuaqsLiked.get(0).getId();
			}
			else
			{
				tipo = "lt";
				targetid=_listaCuaqsLiked.get(_listaCuaqsLiked.size()-1).getId();
			}
			linkText = "http://api.appserver.example:8080/api/cuaqs/likedCuaqs/"+usuario+"/"+tipo+"/"+TAMANIO_PAG+"/"+targetid;
		}
		else
		{
			tipo = "gt";
			targetid="none";
			linkText = "http://api.appserver.example:8080/api/cuaqs/likedCuaqs/"+usuario+"/"+tipo+"/"+TAMANIO_PAG+"/"+targetid;		
		}

		if (invalidado)
		{
			if(refoco!=-1)
			{
				targetid=_listaCuaqsLiked.get(refoco+1).getId();
				linkText = "http://api.appserver.example:8080/api/cuaqs/likedCuaqs/"+usuario+"/gt/"+TAMANIO_PAG+"/"+targetid;

			}
			else
			{
				linkText = "http://api.appserver.example:8080/api/cuaqs/likedCuaqs/"+usuario+"/gt/"+TAMANIO_PAG+"/none"; 

			}
		}



		_downloaderCuaqsLike = new DownloaderCuaqsLikedFragPer(); 
		_downloaderCuaqsLike.execute(linkText, _act,this);

		init=false;
	}

	public void searchPeopleFollowed(String linkText,ListView listViewFollowed)
	{
		// Any earlier followed-list download is cancelled first; the new result arrives in
		// fillUsersFollowed.
		stopTaskSearchFolloweds();
		_downloaderUsersFollowed = new DownloaderFollowedUserFragPer();
		_downloaderUsersFollowed.execute(linkText, _act,this);
	}

	public void searchPeopleFollowers(String linkText,ListView listViewFollowers)
	{
		// Any earlier follower download is cancelled first; the new result arrives in
		// fillUsersFollowers.
		stopTaskSearchFollowers();
		_downloaderUsersFollowers = new DownloaderFollowersUserFragPer();
		_downloaderUsersFollowers.execute(linkText, _act,this);	
	}

	/**
	 * Disabling also greys the button. Enabling only changes the enabled state and leaves the
	 * colour as it is.
	 */
	public void setEnabledMenuList(Boolean enableButton)
	{
		this.imgButtonLists.setEnabled(enableButton);
		if (!enableButton)
		{
			imgButtonLists.setGreyColor();
		}
	}

	ImageView imgPhoto;

	/**
	 * Shows a rounded copy of the bitmap. A null input, or a failed rounding, falls back to the
	 * silhouette drawable.
	 */
	public void setImagePhoto(Bitmap bm)
	{
		if (bm != null)
		{
			ImageUtils imageScaler = new ImageUtils();		
			Bitmap escaledAndRoundedBitmap = imageScaler.createRoundBitmap(bm);

			if (escaledAndRoundedBitmap != null)
			{
				imgPhoto.setImageBitmap(escaledAndRoundedBitmap);
			}
			else
			{
				imgPhoto.setImageDrawable(getResources().getDrawable( R.drawable.silueta_mini));
			}
		}
		else
		{
			imgPhoto.setImageDrawable(getResources().getDrawable( R.drawable.silueta_mini));
		}
	}



	public void setTextUsername(String textUser)
	{
		this.tvUserName.setText(textUser);
	}

	public void setTextInfo1(String textUser)
	{
		this.tvInfo1.setText(textUser);
	}

	public void setTextInfo2(String textUser)
	{
		this.tvInfo2.setText(textUser);
	}

	public void setTextLocation(String textUser)
	{
	}






	/**
	 * Enabling shows the blue style and disabling the disabled style; the view's enabled state
	 * follows the same flag.
	 */
	public void setEnableCrono(Boolean enableCrono)
	{		
		if (!enableCrono)
		{
			cr_player.disableCrono();
		}
		else
		{
			cr_player.enableCronoWithBlueColor();
		}
		cr_player.setEnabled(enableCrono);
	}

	public void startCrono()
	{
		cr_player.startPlayingChrono();
	}

	public void stopCrono()
	{
		cr_player.stop();
	}

	/**
	 * In microphone mode it only shows a toast; otherwise it starts playback, which reaches
	 * onChronometerStart.
	 */
	public void CronoVoiceNickClick(View v)
	{
		if (cr_player.get_showMicrophoneImage())
		{
			Toast.makeText(getActivity().getBaseContext(), "Esto funciona 2", Toast.LENGTH_LONG ).show();
		}
		else
		{
			startCrono();
		}
	}



	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{  
		//Identifico el fragment con el que estoy
		int currentTab = _tabHost.getCurrentTab();
		// arg2 indexes the list of the current tab, since each adapter is built over that same
		// list object. The tab order is set in rellenaTabHeaders.
		switch (currentTab)
		{

		case 0:
			_act.startPlayerCuaqActivity(_listaCuaqsOfMine.get(arg2));
			break;
		case 1:
			_act.startPlayerCuaqActivity(_listaCuaqsLiked.get(arg2));
			break;
		case 2: //Ir al protoflie del follower seleccionado
		{
			String idUserFollowers = _listFollowers.get(arg2).getId();	
			
			// Tapping the logged-in user closes this activity and brings the own profile forward
			// instead of loading it again.
			if (idUserFollowers.equals(_act.getIdUserLogged()))
			{
				//Me quedo en mi protoflie
				_act.finish();
				//Le digo a la main activity que se ponga al frente
				_act.returnToProfile();
			}
			else
			{
				SolleDorSessionUtils cuaqRetrieverData_searchingFollowers = new SolleDorSessionUtils(_act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));			
				String userIdLogged_searchingFollowers = cuaqRetrieverData_searchingFollowers.getUserIdFromSolledor();

				// Looks up the tapped user, passing the logged-in id read from the preferences;
				// the result returns through onDownloadedInfoUserSelected.
				String linkTextFollowers = "http://api.appserver.example/api/getUserInfo?idUser=" + idUserFollowers;

				_downloadInfoUserSelectedFollowers =new DownloaderInfoUserTask();
				_downloadInfoUserSelectedFollowers.execute(linkTextFollowers, _act, userIdLogged_searchingFollowers);

			}
		}
		break;

		case 3: // Ir al protoflie del followed seleccionado
		{
			Log.i("miApp", "Pulso el user "+_listFolloweds.get(arg2).getUsername());
			String idUserFollowed = _listFolloweds.get(arg2).getId();
		
			if (idUserFollowed.equals(_act.getIdUserLogged()))
			{
				//Me quedo en mi protoflie
				_act.finish();
				//Le digo a la main activity que se ponga al frente
				_act.returnToProfile();
			}
			else
			{


				SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(_act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));			
				String userIdLogged = cuaqRetrieverData.getUserIdFromSolledor();

				String linkTextFollowed = "http://api.appserver.example/api/getUserInfo?idUser=" + idUserFollowed;

				_downloadInfoUserSelectedFolloweds = new DownloaderInfoUserTask();
				_downloadInfoUserSelectedFolloweds.execute(linkTextFollowed, _act, userIdLogged);
				}
		}
		break;

		default:
			break;
		}


	}

	/**
	 * Builds a tab indicator with a light label and a bold count. It is static and depends only on
	 * its arguments.
	 */
	private static View createTabView(final Context context, final String tabText, String listNumber) 
	{
		Typeface _font_Roboto = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");

		View view = LayoutInflater.from(context).inflate(R.layout.tab_profile_layout, null,false);		
		TextView tv = (TextView) view.findViewById(R.id.tv_info1_TABmenuPerfil);
		tv.setTypeface(_font_Roboto);

		tv.setText(tabText);
		TextView tv2 =(TextView) view.findViewById(R.id.tv_info2_TABmenuPerfil);
		tv2.setTypeface(_font_Roboto,Typeface.BOLD);

		tv2.setText(listNumber);

		return view;
	}

	/**
	 * Overwrites the count text of an indicator made by createTabView.
	 */
	private  void updateListValues(View v, int listNumber)
	{
		TextView tv2 = (TextView)v.findViewById(R.id.tv_info2_TABmenuPerfil);
		tv2.setText(String.valueOf(listNumber));
	}

	/**
	 * Indices follow the order of addTab: 0 own cuaqs, 1 liked, 2 followers, 3 following.
	 * onItemClick, gotoUp, gotoDown, FollowButtonClick and chronometerClicked depend on this
	 * order. All counts start at "0".
	 */
	private void rellenaTabHeaders() 
	{
		Resources res = getResources(); // Resource object to get strings

		Context context =_tabHost.getContext();;		
	      _tabHost = (TabHost) _act.findViewById(android.R.id.tabhost);

		_tabHost.setup();  // you must call this before adding your tabs!

		//Tabs Pestanya 1 (Cuaqs publicados)
		view1 = createTabView(context,res.getString(R.string.cuaqs),"0"  );

		TabHost.TabSpec spec  = _tabHost.newTabSpec("mitab1");
		spec.setContent(R.id.tab1);
		spec.setIndicator(view1);

		_tabHost.addTab(spec);


		//Tabs Pestanya 2 (Cuaqs like))

		view2 = createTabView(context,res.getString(R.string.like),"0");

		spec = _tabHost.newTabSpec("mitab2");
		spec.setContent(R.id.tab2);
		spec.setIndicator(view2);


		_tabHost.addTab(spec);

		//Tabs Pestanya 3 (Followers)

		view3 =	 createTabView(context,res.getString(R.string.followers),"0");
		spec = _tabHost.newTabSpec("mitab3");
		spec.setContent(R.id.tab3);
		spec.setIndicator(view3);
		_tabHost.addTab(spec);


		//Tabs Pestanya 4 (Following)
		view4 =	createTabView(context,res.getString(R.string.following),"0");
		spec = _tabHost.newTabSpec("mitab4");
		spec.setContent(R.id.tab4);
		spec.setIndicator(view4);
		_tabHost.addTab(spec);


		//Call this to set the first tab as current tab when app starts 
		_tabHost.getTabWidget().setCurrentTab(0);

	}

	/**
	 * The follow button inside a row acts on the list of the current tab: tab 3 the followed list
	 * (lv4), tab 2 the followers (lv3). Any other tab does nothing.
	 */
	public void FollowButtonClick(View v)
	{
		if (_tabHost.getCurrentTab() == 3)
		{
			getUserAndStartFollowing(v,_listFolloweds,lv4,_followedsAdapter);
		}
		else
		{
			if (_tabHost.getCurrentTab() == 2)
			{
				getUserAndStartFollowing(v,_listFollowers,lv3,_followersAdapter);		

			}
		}

	}

	public void getUserAndStartFollowing(View v, List<Friend> listFriends, ListView _listViewUsersSolledor, Friend_item_adapter friendsAdapter)
	{
		// Every argument is required. A null adapter means that list has not been downloaded yet,
		// so the click is only logged.
		if (_listViewUsersSolledor != null && listFriends !=null && v!= null && friendsAdapter != null)
		{
			Friend_item_adapter vh = (Friend_item_adapter) _listViewUsersSolledor.getAdapter();						
			// Maps the clicked button back to its row position through the adapter's view holder.
			// Example: button in row 5 leads to listFriends.get(5).
			Friend_item_adapter.FileHolder fh = vh.getViewHolder(v);
			int positionClicked = vh.getPosition(fh);
			String userId = listFriends.get(positionClicked).getId();
			if (userId != null)
			{

				try
				{
					// Toggles: a user not yet followed gets a follow request, a followed one an
					// unfollow request.
					if (!listFriends.get(positionClicked).get_isFollowed())
					{
						try
						{
							FollowSolledorUser(true, userId, "http://api.appserver.example/api/follow");
						}
						catch (Exception ex)
						{
							Log.e("miApp","Error al seguir amigo " + ex.getMessage());
						}
					}
					else
					{
						try
						{
							FollowSolledorUser(false, userId, "http://api.appserver.example/api/followRemove");
						}
						catch (Exception ex)
						{
							Log.e("miApp","Error al dejar de seguir amigo " + ex.getMessage());
						}
					}
				}
				catch (Exception e)
				{
					// If the followed flag cannot be read, the fallback sends a follow request.
					FollowSolledorUser(true, userId, "http://api.appserver.example/api/follow");
				}

			}
		}
		else 
		{
			Log.e("miApp","No puede seleccionar el usuario a seguir");
		}
	}


	//Llamada al servidor para o seguir o dejar de seguir el usuario
	private void FollowSolledorUser(Boolean isFollow, String userId, String url_follow)
	{
		// The JSON body pairs the logged-in user with the target. Without connectivity only an
		// error toast appears; otherwise the task posts it and is handed this fragment for the
		// reply.
		SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(_act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));			
		String userIdLogged = cuaqRetrieverData.getUserIdFromSolledor();	
		// Creacion del paquete
		Follow f= new Follow(userIdLogged,userId);

		Gson gson = new Gson();
		String jsonUser = gson.toJson(f);
		String linkText = url_follow;


		Boolean isDataEnabled = (new ConnectionDetector(_act.getApplicationContext())).isConnectingToInternet();
		if (!isDataEnabled)
		{
			Toast_error toastErrorConnection = new Toast_error(_act);
			toastErrorConnection.createToast(_act, getResources().getString(R.string.error_dataconnection));
		}
		else
		{
			FollowProfileScreenFragPer managerFollows = new FollowProfileScreenFragPer();
			managerFollows.execute(linkText, isFollow, userId,jsonUser,_act,this);			
		}
	}

	//Metodo que se llama al recibir la respuesta del servidor en el caso de ser un amigo nuevo
	public void user_Followed(Boolean result, String userId, String resultMessage)
	{					
		//Actualizo esta operacion en la base de datos del smartphone
		UpdaterListFriends updateListFriends = new UpdaterListFriends();
		// The local friend store is updated first so isFollowedByUserLogged, used for the button
		// label just below, already sees the new follow.
		updateListFriends.addNewFollowedUser(_act, userId);

		//se sigue el usuario correctamente en el servidor, actualizo la lista interna
		int positionNewUserFollowed = -1;
		// Marks the user as followed in the followers list and remembers the row, so the same
		// Friend object can be added to the followed list later.
		for (int i=0; _followersAdapter != null && i <_followersAdapter.get_dataList().size();i++)
		{
			if (_followersAdapter.get_dataList().get(i).getId().equals(userId))
			{
				_followersAdapter.get_dataList().get(i).set_isFollowed(true);
				positionNewUserFollowed = i;
				break;
			}	
		}

		//Actualizo el texto del boton de follow
		setTextFollowProfileButton(userId);	

		// Adapter refreshes are posted to the UI thread, so this method works whichever thread the
		// task calls it on.
		_act.runOnUiThread(new Runnable() {
			public void run() {
				if (_followersAdapter != null) _followersAdapter.notifyDataSetChanged();
			}
		});


		for (int i=0; _followedsAdapter != null && i <_followedsAdapter.get_dataList().size();i++)
		{
			if (_followedsAdapter.get_dataList().get(i).getId().equals(userId))
			{
				_followedsAdapter.get_dataList().get(i).set_isFollowed(true);
				break;
			}	
		}

		//Si estoy en mi perfil y la lista ya se ha descargado, actualizo el contador de amigos y la lista
		if (_userIdShowed.equals(_act.getIdUserLogged()) && _followedsAdapter != null)
		{
			// actualizo la lista de los followeds 
			if (positionNewUserFollowed >= 0)
			{
				_followedsAdapter.get_dataList().add(_followersAdapter.get_dataList().get(positionNewUserFollowed));
			}
			updateListValues(view4, _followedsAdapter.get_dataList().size()) ;
		}	

		_act.runOnUiThread(new Runnable() {
			public void run() {
				if (_followedsAdapter != null) _followedsAdapter.notifyDataSetChanged();
			}
		});

		// Marco los flags de los fragments como modificados
		PagerActivity activity = (PagerActivity) getActivity();	
		SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(_act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
		// Stores modified and followed flags for slots 3 and 1 in the preferences; other screens
		// read them to refresh.
		cuaqRetrieverData.saveModifiedStateFragments(3, true);
		cuaqRetrieverData.saveFollowedStateFragments(3, true);
		cuaqRetrieverData.saveFollowedStateFragments(1, true);

	}

	//Metodo que se llama al recibir la respuesta del servidor en el caso de ser un amigo eliminado
	public void user_Unfollowed(Boolean result, String userId, String resultMessage)
	{
		//Actualizo esta operacion en la base de datos del smartphone
		UpdaterListFriends updateListFriends = new UpdaterListFriends();
		// The local store forgets the follow before the button label is recomputed below.
		updateListFriends.removeNewFollowedUser(_act, userId);

		//se deja de seguir el usuario correctamente en el servidor, actualizo la lista interna
		// actualizo la lista de los followers cambio el color del boton seguir
		for (int i=0; _followersAdapter != null && i <_followersAdapter.get_dataList().size();i++)
		{
			if (userId.equals(_followersAdapter.get_dataList().get(i).getId()))
			{
				_followersAdapter.get_dataList().get(i).set_isFollowed(false);
				break;
			}
		}

		//Actualizo el texto del boton de follow
		setTextFollowProfileButton(userId);

		_act.runOnUiThread(new Runnable() {
			public void run() {
				if (_followersAdapter != null) _followersAdapter.notifyDataSetChanged();
			}
		});

		// actualizo la lista de los followeds localizo el seguidor y updateo la lista
		for (int i=0; _followedsAdapter != null && i <_followedsAdapter.get_dataList().size();i++)
		{
			if (_followedsAdapter.get_dataList().get(i).getId().equals( userId))
			{
				_followedsAdapter.get_dataList().get(i).set_isFollowed(false);
				break;
			}
		}

		// Finds the row to drop. The removal and the count update happen only on the own profile,
		// the only case where this list holds the logged-in user's follows.
		int positionToRemove= -1;
		for (int i=0; _followedsAdapter != null && i <_followedsAdapter.get_dataList().size();i++)
		{
			if (userId.equals(_followedsAdapter.get_dataList().get(i).getId()))
			{
				_followedsAdapter.get_dataList().get(i).set_isFollowed(false);
				positionToRemove = i;
				break;
			}
		}

		//Si estoy en mi perfil y la lista ya se ha descargado, actualizo el contador de amigos y la lista
		if (_userIdShowed.equals(_act.getIdUserLogged()) && _followedsAdapter != null)
		{
			if (positionToRemove >= 0)
			{
				_followedsAdapter.get_dataList().remove(positionToRemove);
			}
			updateListValues(view4,  _followedsAdapter.get_dataList().size()) ;

		}

		_act.runOnUiThread(new Runnable() {
			public void run() {
				if (_followedsAdapter != null) _followedsAdapter.notifyDataSetChanged();
			}
		});

		// Same preference flags as after a follow, so other screens refresh.
		SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(_act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
		cuaqRetrieverData.saveModifiedStateFragments(3, true);
		cuaqRetrieverData.saveFollowedStateFragments(3,true);
		cuaqRetrieverData.saveFollowedStateFragments(1, true);

	}

	public void chronometerClicked(View v)
	{

		// Any voice-nick playback stops before a cuaq plays. Tab 0 plays from the own list; every
		// other tab plays from the liked list.
		stopCrono();
		if(_tabHost.getCurrentTab()==0)
		{			
			Log.i("miApp", "Clicka en el crono mine");
			_act.chronometerCuaqClickedParent(v,this._listaCuaqsOfMine, lv);
		}
		else
		{
			Log.i("miApp", "Clicka en el crono liked");
			_act.chronometerCuaqClickedParent(v,this._listaCuaqsLiked,lv2);			
		}
	}

	//Metodo desde el que se actualiza la lista con los cuaqs recibidos en el Servicio REST
	public void fillCuaqsListMine(String resultMessage)
	{
		Log.e("Estoyen ", "fillCuaqsListMine dentrooo");
		Log.w("miApp", " estoy en fillCuaqsListMine");


		_act.stopMyProgressBar();
		_act.stopMyProgressBar();

		// The first page, or any page while the list is empty, becomes the list as parsed.
		if(_listaCuaqsOfMine.isEmpty())
		{
			_listaCuaqsOfMine = _act.getPackListCuaqsFromJSON(resultMessage);
		}
		else if (!invalidado)
		{
			List<CuaQPacket> aux = new ArrayList<CuaQPacket>();

			aux =_act.getPackListCuaqsFromJSON(resultMessage);				
			// A newer page is prepended, and ultimapos points at its last item so the previously
			// first row stays just below the top. Example: 20 new plus 100 old gives 120 rows,
			// selection 19.
			if(nuevos)
			{
				ultimapos=aux.size()-1;
				aux.addAll(_listaCuaqsOfMine);
				_listaCuaqsOfMine=aux;

				if (_listaCuaqsOfMine.size()>TAMANIO_LISTA)
				{
					_listaCuaqsOfMine=_listaCuaqsOfMine.subList(0, _listaCuaqsOfMine.size()-1-TAMANIO_PAG);
				}
			}
			else
			{
				// An older page is appended after the current items.
				_listaCuaqsOfMine.addAll(aux);
				ultimapos=_listaCuaqsOfMine.size()-1-aux.size()-1;	

				if (_listaCuaqsOfMine.size()>TAMANIO_LISTA)
				{
					_listaCuaqsOfMine=_listaCuaqsOfMine.subList(TAMANIO_PAG-1, _listaCuaqsOfMine.size()-1);
				}						
			}
		}

		// After invalidation, the fresh page is put before the kept tail after refoco; with no
		// splice point the list is replaced and the view returns to the top.
		if(invalidado)
		{
			if(refoco!=-1)
			{
				List<CuaQPacket> aux = new ArrayList<CuaQPacket>();
				aux=_act.getPackListCuaqsFromJSON(resultMessage);
				ultimapos=aux.size()-1;
				_listaCuaqsOfMine=_listaCuaqsOfMine.subList(refoco+1, _listaCuaqsOfMine.size()-1);
				aux.addAll(_listaCuaqsOfMine);
				_listaCuaqsOfMine=aux;

				refoco=-1;
			}
			else
			{
				_listaCuaqsOfMine=_act.getPackListCuaqsFromJSON(resultMessage);
				ultimapos=0;
			}
		}

		// The activity attaches photos to the cuaqs before the adapter is built, so the rows
		// render with them.
		_act.setFotoForCuaqs(_listaCuaqsOfMine);
		Log.i("miApp", "_listaCuaqsOfMine.size es " + this._listaCuaqsOfMine.size());

		// The tab count comes from the activity's total_fill_list, not from the size of this list.
		updateListValues(view1, _act.total_fill_list);
		// A new adapter over the current list object keeps onItemClick positions in line with what
		// is shown.
		_cuaqAdapterMine = new Cuaq_item_adapter(_act, R.layout.cuaq_item_desplegable, this._listaCuaqsOfMine);
		lv.setAdapter(_cuaqAdapterMine);


		_downloaderCuaqs = null;




		_act.runOnUiThread(new Runnable() {
			public void run() {
				_cuaqAdapterMine.notifyDataSetChanged();
			}
		});


		_act.stopMyProgressBar();
		_act.stopMyProgressBar();

		// Scrolls to the position worked out above, then clears invalidation both here and in
		// preferences slot 4.
		lv.setSelection(ultimapos);
		invalidado = false;

		SolleDorSessionUtils carga = new SolleDorSessionUtils(_act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
		carga.saveModifiedStateFragments(4,false);


	}

	//Algo similar al metodo anterior pero con la lista de cuaqs liked
	public void fillCuaqsListLiked(String resultMessage)
	{
		// Same merging and invalidation rules as fillCuaqsListMine, applied to the liked list, lv2
		// and the tab-2 count.
		Log.w("miApp", "fillCuaqsliked en fragment4");

		_act.stopMyProgressBar();
		_act.stopMyProgressBar();

		if(_listaCuaqsLiked.isEmpty())
		{
			_listaCuaqsLiked = _act.getPackListCuaqsFromJSON(resultMessage);	
		}
		else if (!invalidado)
		{
			List<CuaQPacket> aux = new ArrayList<CuaQPacket>();

			aux=_act.getPackListCuaqsFromJSON(resultMessage);

			if(nuevos)
			{
				ultimapos=aux.size()-1;
				aux.addAll(_listaCuaqsLiked);
				_listaCuaqsLiked=aux;

				if (_listaCuaqsLiked.size()>TAMANIO_LISTA)
				{
					_listaCuaqsLiked=_listaCuaqsLiked.subList(0, _listaCuaqsLiked.size()-1-TAMANIO_PAG);
				}
			}
			else
			{
				_listaCuaqsLiked.addAll(aux);
				ultimapos=_listaCuaqsLiked.size()-1-aux.size()-1;
				if (_listaCuaqsLiked.size()>TAMANIO_LISTA)
				{
					_listaCuaqsLiked=_listaCuaqsLiked.subList(TAMANIO_PAG-1, _listaCuaqsLiked.size()-1);
				}						
			}
		}

		if(invalidado)
		{
			if(refoco!=-1)
			{
				List<CuaQPacket> aux = new ArrayList<CuaQPacket>();
				aux=_act.getPackListCuaqsFromJSON(resultMessage);
				ultimapos=aux.size()-1;
				_listaCuaqsLiked=_listaCuaqsLiked.subList(refoco+1, _listaCuaqsLiked.size()-1);
				aux.addAll(_listaCuaqsLiked);
				_listaCuaqsLiked=aux;

				refoco=-1;
			}
			else
			{
				_listaCuaqsLiked=_act.getPackListCuaqsFromJSON(resultMessage);
				ultimapos=0;
			}

		}

		_act.setFotoForCuaqs(_listaCuaqsLiked);
		Log.i("miApp", "_listaCuaqsLiked.size es " + this._listaCuaqsLiked.size());

		updateListValues(view2, _act.total_fill_list);

		_cuaqAdapterLiked = new Cuaq_item_adapter(_act, R.layout.cuaq_item_desplegable, this._listaCuaqsLiked);
		lv2.setAdapter(_cuaqAdapterLiked);

		_downloaderCuaqsLike = null;

		_act.runOnUiThread(new Runnable() {
			public void run() {
				_cuaqAdapterLiked.notifyDataSetChanged();
			}
		});

		_act.stopMyProgressBar();
		_act.stopMyProgressBar();

		lv2.setSelection(ultimapos);
		invalidado = false;

		SolleDorSessionUtils carga = new SolleDorSessionUtils(_act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
		carga.saveModifiedStateFragments(4,false);
	}

	public void fillUsersFollowed(String resultMessage)
	{
		UpdaterListFriends updaterFriends = new UpdaterListFriends();
		// Parses the followed users, then marks each with the locally stored followed state so the
		// row buttons show the right label.
		_listFolloweds= updaterFriends.getFriendListFromJSON(resultMessage);
		_listFolloweds = updaterFriends.updateFollowedFriends(_act, _listFolloweds);
		// The count goes on the "following" tab and the adapter on lv4; clearing the task field
		// ends its cancellable lifetime.
		updateListValues(view4, this._listFolloweds.size());
		_act.setFotoForFriends(_listFolloweds); 
		_followedsAdapter = new Friend_item_adapter(_act, R.layout.friend_item, this._listFolloweds);
		lv4.setAdapter(_followedsAdapter);
		_downloaderUsersFollowed = null;
	}

	public void fillUsersFollowers(String resultMessage)
	{		
		UpdaterListFriends updaterFriends = new UpdaterListFriends();
		// Same steps as fillUsersFollowed, for followers: the count goes on view3 and the adapter
		// on lv3.
		_listFollowers = updaterFriends.getFriendListFromJSON(resultMessage);		
		_listFollowers = updaterFriends.updateFollowedFriends(_act, _listFollowers);
		updateListValues(view3, this._listFollowers.size());
		_act.setFotoForFriends(_listFollowers);		
		_followersAdapter = new Friend_item_adapter(_act, R.layout.friend_item, this._listFollowers);
		lv3.setAdapter(_followersAdapter);
		_downloaderUsersFollowers = null;
	}


	// Clasic menu function
	public void EditUserClick(View v) 
	{


		// The dialog reports the chosen option back through onProfileSelection.
		Dialog_profile dp = new Dialog_profile(_act,false,null);
		dp.set_listenerSelecion(this);
		dp.show();
	}

	public void takePhotofromCamera(){
		// The camera writes its full-size image to a fixed file, solledor_img.jpg in external
		// storage; the TAKE_FOTO_FROM_CAMERA case reads that same path back.
		Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
		PathFolderUtils pathGetter = new PathFolderUtils();
		String pathImage = pathGetter.getExternalStorageFromPhone() + "/solledor_img.jpg";
		Log.i("miApp", "El _image_path para la foto es " + pathImage);
		File tmpFile = new File(pathImage);
		Uri uri = Uri.fromFile(tmpFile);
		i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(i, TAKE_FOTO_FROM_CAMERA);
	}

	public void takePhotoFromSD(){
		// Gallery pick; the chosen image comes back as a content uri, resolved to a file path by
		// getPathFromSD.
		Intent i = new Intent(Intent.ACTION_PICK);
		i.setType("image/*");
		startActivityForResult(i, TAKE_FOTO_FROM_SD);
	}

	private void editDescription(){
		// The edit screen returns new info1 and info2 extras, which are handled in
		// EDIT_INFO_PROFILE.
		Intent intentInfoUser = new Intent(_act, EditSettingsActivity.class);
		intentInfoUser.putExtra("typeOfEdition", "infoUserFromProfileView");			
		startActivityForResult(intentInfoUser, this.EDIT_INFO_PROFILE);
	}


	private void startEditSettingsActivity()
	{

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.i("miApp","onActivityResult  requestCode : " + requestCode + " y resultCode : "+  resultCode);				

		switch (requestCode) 
		{
		case PLAY: // En el caso de que retorne el reproductor puedo pedir actualizar el cuaq con el id del cuaq que se ha actualizado el player			
			Log.i("miApp","He de actualizar  los datos");
			if ( resultCode == Activity.RESULT_OK )
			{			
				// A parse failure is logged and leaves both lists unchanged. A parsed cuaq is
				// applied to the own list and to the liked list.
				String jsonCuaqUpdated = data.getExtras().getString("jsonCuaqUpdated");

				if (!jsonCuaqUpdated.equals(""))
				{
					Gson gson = new Gson();
					CuaQPacket cuaqUpdated = null;
					try 
					{
						cuaqUpdated= gson.fromJson(jsonCuaqUpdated, CuaQPacket.class);
					}
					catch (Exception ex)
					{
						Log.e("miApp","Error al deserializar el cuaq que ha sido actualizado " + ex.getMessage());
					}
					if (cuaqUpdated != null)
					{
						UpdateIdCuaq(_listaCuaqsOfMine,false,cuaqUpdated );
						UpdateIdCuaq(_listaCuaqsLiked,true,cuaqUpdated );
					}
				}
			}
			break;

		case	TAKE_FOTO_FROM_CAMERA: //La foto se ha sacado de la camara
			if (resultCode == Activity.RESULT_OK)
			{
				try
				{
					PathFolderUtils pathGetter = new PathFolderUtils();
					String pathImage = pathGetter.getExternalStorageFromPhone() + "/solledor_img.jpg";
					ImageUtils imageProccessor = new ImageUtils();

					// Scales the captured file (300 passed as the size), shows it, and replaces
					// the cached photo at <pathSD>/<loggedId>.jpg.
					Bitmap bm = imageProccessor.scaleBitMap(pathImage, 300);
					setImagePhoto(bm);


					//borrado de la foto anterior
					try
					{
						imageProccessor.deleteOldUserFoto(this.getPathSD(), _userIdShowed);						
					}
					catch (Exception ex)
					{
						Log.e("miApp","Borro anterior foto y da error " + ex.getMessage().toString());
					}


					String path_foto_escalada = this.getPathSD() + "/" + _act.getIdUserLogged() +".jpg";
					SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(_act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
					String userIdLogged = cuaqRetrieverData.getUserIdFromSolledor();

					imageProccessor.writeExternalToCache(bm,path_foto_escalada) ;

					// The cached file is encoded and uploaded only with connectivity. Any
					// exception in this block ends in the camera error toast.
					String contentPhoto =imageProccessor.encodePhotoContent(path_foto_escalada);

					ImageSettingUser photoUser = new ImageSettingUser(userIdLogged, contentPhoto,".jpg" );
					Gson gson = new Gson();
					String jsonNewInfo = gson.toJson(photoUser);
					Boolean isDataEnabled = (new ConnectionDetector(_act.getApplicationContext())).isConnectingToInternet();
					if (!isDataEnabled)
					{
						Toast_error toastErrorConnection = new Toast_error(_act);
						toastErrorConnection.createToast(_act, getResources().getString(R.string.error_dataconnection));
					}
					else
					{
						UpdateSettingsPhotoTask updateInfoTask = new UpdateSettingsPhotoTask();
						updateInfoTask.execute(jsonNewInfo,"http://api.appserver.example/api/settings/image", _act);
					}
				}
				catch (Exception e)
				{
					Toast_error errorFoto = new Toast_error(_act);
					errorFoto.createToast(_act, getResources().getString(R.string.error_photo_camera));
				}
			}
			break;

		case	TAKE_FOTO_FROM_SD:			
			if (resultCode == Activity.RESULT_OK)
			{
				try
				{
					SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(_act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
					String userIdLogged = cuaqRetrieverData.getUserIdFromSolledor();

					ImageUtils imageProccessorSD = new ImageUtils();

					Uri imageUri = data.getData();
					// Resolves the picked uri to a file path; from there the steps match the
					// camera case.
					String pathImagen =this.getPathFromSD(imageUri); //rutaFoto 

					Bitmap bm = imageProccessorSD.scaleBitMap(pathImagen, 300);	
					setImagePhoto(bm);

					//borrado de la foto anterior
					try
					{
						imageProccessorSD.deleteOldUserFoto(this.getPathSD(), _userIdShowed);		
					}
					catch (Exception ex)
					{
						Log.e("miApp","Borro anterior foto y da error " + ex.getMessage().toString());
					}


					String path_foto_escalada = this.getPathSD() + "/" + _act.getIdUserLogged() +".jpg";
					imageProccessorSD.writeExternalToCache(bm,path_foto_escalada);


					String contentPhoto =imageProccessorSD.encodePhotoContent(path_foto_escalada);

					ImageSettingUser photoUser = new ImageSettingUser(userIdLogged, contentPhoto,".jpg" );

					Gson gson = new Gson();
					String jsonNewInfo = gson.toJson(photoUser);

					// This path uploads without a connectivity check, then redraws every adapter
					// so rows using the user's photo pick up the new file.
					UpdateSettingsPhotoTask updateInfoTask = new UpdateSettingsPhotoTask();
					updateInfoTask.execute(jsonNewInfo,"http://api.appserver.example/api/settings/image", _act);


					try
					{
						updateFotoInAdapters();						
					}
					catch (Exception ex)
					{
						Log.e("miApp", "Error al actualizar la foto en los adapters : " + ex.getMessage().toString());
					}
				}
				catch (Exception e)
				{
					Toast_error newError = new Toast_error(_act);
					newError.createToast(_act, getResources().getString(R.string.error_photo_sd));
				}
			}
			break;

		case EDIT_INFO_PROFILE :// En el caso de que retorne el editinfo profile puedo pedir actualizar el user

			Log.i("miApp","He de actualizar los datos");
			if ( resultCode == Activity.RESULT_OK )
			{
				// Puts the returned texts straight on the header; the profile values in the fields
				// stay as they were.
				String text_info1 = data.getExtras().getString("info1");
				String text_info2 = data.getExtras().getString("info2");
				Log.i("miApp", "Voy a actualizar los campos con info1 " + text_info1);

				tvInfo1.setText(text_info1);
				tvInfo2.setText(text_info2); 
				tvInfo1.invalidate();
				tvInfo2.invalidate(); 				
			}
			break;

		default:
			// Other request codes go to the framework default.
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}


	private String getPathSD()
	{		
		PathFolderUtils pathAppGetter = new PathFolderUtils();
		// App folder from PathFolderUtils, the directory where user photos are cached as
		// <userId>.jpg.
		String pathFolderSolledor= pathAppGetter.getPathApp(getActivity().getBaseContext());
		return pathFolderSolledor;
	}


	public String getPathFromSD(Uri uri)
	{      
		// Reads the file path from the MediaStore DATA column of the first row for the picked uri.
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor;
			cursor=_act.managedQuery(uri, projection, null, null, null);     
		
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Queues a redraw on the UI thread for each adapter that exists, so rows showing the user's
	 * photo reload it.
	 */
	private void updateFotoInAdapters()
	{		

		if (_cuaqAdapterLiked != null)
		{
			_act.runOnUiThread(new Runnable() {
				public void run() {
					_cuaqAdapterLiked.notifyDataSetChanged();
				}
			});
		}
		if (_cuaqAdapterMine != null)
		{
			_act.runOnUiThread(new Runnable() {
				public void run() {
					_cuaqAdapterMine.notifyDataSetChanged();
				}
			});
		}

		if (_followedsAdapter != null)
		{
			_act.runOnUiThread(new Runnable() {
				public void run() {
					_followedsAdapter.notifyDataSetChanged();
				}
			});
		}
		if (_followersAdapter != null)
		{
			_act.runOnUiThread(new Runnable() {
				public void run() {
					_followersAdapter.notifyDataSetChanged();
				}
			});
		}

	}

	private void UpdateIdCuaq(List<CuaQPacket> listCuaqs, Boolean isLikedList, CuaQPacket cuaqUpdated)
	{
		Log.i("miApp","Dentro de UpdateIdCuaq en perfil");


		// The activity applies the updated cuaq to the list; the adapter notify below redraws it.
		_act.UpdateIdCuaqList(listCuaqs, cuaqUpdated);


		if (isLikedList && _cuaqAdapterLiked != null)
		{
			_act.runOnUiThread(new Runnable() {
				public void run() {
					_cuaqAdapterLiked.notifyDataSetChanged();
				}
			});
		}
		else if (_cuaqAdapterMine != null)
		{
			_act.runOnUiThread(new Runnable() {
				public void run() {
					_cuaqAdapterMine.notifyDataSetChanged();
				}
			});
		}	
	}

	@Override
	public void onProfileSelection(String tagSelected)
	{ 	 
		// Tags "1" to "5" choose: record a voice nick with a 12-second limit, edit the
		// description, pick a gallery photo, take a camera photo, or open settings.
		if (tagSelected == "1")
		{
			cr_player.set_totalSeconds(12);
			_act.startRecordingVoiceNick();

		}
		else if(tagSelected == "2")
		{
			editDescription();
		}
		else if(tagSelected == "3")
		{
			takePhotoFromSD();  
		}
		else if(tagSelected == "4")
		{
			takePhotofromCamera();
		}
		else if (tagSelected == "5")
		{
			_act.startSettingsActivity();	
		}

	}

	public void setUserPhoto(String pathFile)
	{
		Log.i("miApp", "La foto se ha descargado en "+pathFile);
		// Called with the cache path, either at once or after a download. The 300 size matches the
		// other photo paths. A null bitmap keeps the current image.
		Bitmap bm = new ImageUtils().scaleBitMap(pathFile, 300);
		if (bm != null)
		{
			setImagePhoto(bm);
		}

		_downloadPhoto = null;

	}

	public void closeEditSettings(Boolean success)
	{		
		// Reports only failure of the photo upload; success is silent.
		if (!success)
		{
			Log.e("miApp", "El servidor me devuelve error al subir foto");
			Toast_error new_error = new Toast_error(_act );
			new_error.createToast(_act, getResources().getString(R.string.changes_error));
		}		
	}


	Button btFollow;


	@Override
	public void onChronometerStart() 
	{
		// On the own profile the nick is read from preferences at play time, so a newly recorded
		// nick plays; a friend's profile uses _urlVoiceNick. The name "voiceNick_<id>" goes to the
		// activity along with it.
		if (_userIdShowed.equals(_act.getIdUserLogged()))
		{
			SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(_act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
			String voiceNickUrl = cuaqRetrieverData.getSolledorVoiceNick();
			_act.playCuaqVoiceNickParent(voiceNickUrl, "voiceNick_"+_userIdShowed,cr_player);
		}
		else
		{
			_act.playCuaqVoiceNickParent(this._urlVoiceNick, "voiceNick_"+_userIdShowed,cr_player);
		}
	}

	@Override
	public void onChronometerEnd() 
	{
		// Playback end stops the activity's player as well.
		_act.PararReproduccion();
	}

	private void setTextFollowProfileButton(String idUserFollowResult)
	{
		// Replies for other users leave the profile button as it is; the label comes from the
		// local followed store.
		if (idUserFollowResult.equals(_userIdShowed))
		{

			UpdaterListFriends updaterFriends = new UpdaterListFriends();
			Boolean isFollowed = updaterFriends.isFollowedByUserLogged(this._act, this._userIdShowed);
			Button buttonFollowProfile = (Button) _act.findViewById(R.id.btFollower);
			if (isFollowed)
			{
				buttonFollowProfile.setText(this.getResources().getString(R.string.following));
			}
			else
			{
				buttonFollowProfile.setText(this.getResources().getString(R.string.follow));
			}

		}
	}

	public void clickButtonProfile(View v)
	{
		// Acts only on a friend's profile, toggling between follow and unfollow by the local
		// followed state.
		if (_act._currentScreenMode == SolleDorMenuParentActivity.ScreenMode.FRIEND_PROFILE )
		{
			UpdaterListFriends updaterFriends = new UpdaterListFriends();
			Boolean isFollowed = updaterFriends.isFollowedByUserLogged(this._act, this._userIdShowed);
			if (!isFollowed)
			{
				FollowSolledorUser(true, this._userIdShowed,  "http://api.appserver.example/api/follow");
			}
			else
			{
				FollowSolledorUser(false, this._userIdShowed, "http://api.appserver.example/api/followRemove");
			}
		}
	}

	protected void updateDataSetsWithPhoto() 
	{
		Log.i("miApp", "Actualizo datasets con foto en perfil");
		// Posts a redraw for each adapter that exists; a failure is logged and the others keep
		// their state.
		try
		{			 
			if (_followersAdapter != null)
			{
				_act.runOnUiThread(new Runnable() {
					public void run() {
						_followersAdapter.notifyDataSetChanged(); 
					}
				});
			}
			if (_followedsAdapter != null)
			{
				_act.runOnUiThread(new Runnable() {
					public void run() {
						_followedsAdapter.notifyDataSetChanged();
					}
				});
			}			
			if (_cuaqAdapterLiked != null)
			{
				_act.runOnUiThread(new Runnable() {
					public void run() {
						_cuaqAdapterLiked.notifyDataSetChanged();
					}
				});
			}
			if (_cuaqAdapterMine != null)
			{
				_act.runOnUiThread(new Runnable() {
					public void run() {
						_cuaqAdapterMine.notifyDataSetChanged();
					}
				});
			}
		}
		catch (Exception ex)
		{
			Log.e("miApp", "Error al actualizar las fotos en las listas " + ex.getMessage());
		}

	}

	@Override
	public void onDestroy()
	{
		// Pending downloads are asked to stop before the lists and views they fill are set to null
		// below.
		stopTasks();
		stopTaskDownloadPhoto();
		super.onDestroy();
		_cuaqAdapterMine = null;
		_cuaqAdapterLiked = null;
		_followedsAdapter = null;
		_followersAdapter = null;
		_listaCuaqsOfMine = null;
		_listaCuaqsLiked = null;
		_listFolloweds = null;
		_listFollowers = null;
		lv = null;
		lv2 = null;
		lv3 = null;
		lv4 = null;
		tvUserName = null;
		tvInfo1 = null;
		tvInfo2 = null;
		imgButtonLists = null;
		imgPhoto = null;
		btFollow = null;
		cr_player = null;
		_tabHost = null;

	}

	private void stopTasks()
	{
		// Cancels every list and info task; the photo download has its own stop method, called
		// from onDestroy.
		stopTaskSearchFollowers();
		stopTaskSearchFolloweds();
		stopTaskSearchMyCuaqs();
		stopTaskSearchLikedCuaqs();
		stopTaskDownloadFollowedInfo();
		stopTaskDownloadFollowerInfo();
	}

	private void stopTaskSearchFollowers()
	{
		if (_downloaderUsersFollowers != null)
		{
			// cancel(true) may interrupt a running task; the field still points to it until the
			// next search replaces it.
			_downloaderUsersFollowers.cancel(true); 		
		}
	}

	private void stopTaskSearchFolloweds()
	{
		if (_downloaderUsersFollowed !=null)
		{
			_downloaderUsersFollowed.cancel(true); 	
		}
	}

	private void stopTaskSearchMyCuaqs()
	{
		if (_downloaderCuaqs != null  )
		{
			_downloaderCuaqs.cancel(true); 	
		}
	}

	private void stopTaskSearchLikedCuaqs()
	{
		if (_downloaderCuaqsLike != null)
		{
			_downloaderCuaqsLike.cancel(true); 	
		}

	}

	private void stopTaskDownloadFollowerInfo()
	{
		if (_downloadInfoUserSelectedFollowers != null)
		{
			_downloadInfoUserSelectedFollowers.cancel(true);
		}
	}

	private void stopTaskDownloadFollowedInfo()
	{
		if (_downloadInfoUserSelectedFolloweds != null)
		{
			_downloadInfoUserSelectedFolloweds.cancel(true); 	
		}
	}

	private void stopTaskDownloadPhoto()
	{
		if ( _downloadPhoto != null )
		{
			_downloadPhoto.cancel(true); 	
		}
	}



	public void descargarlikedlist(){

		// Loads the liked tab through the paging search.
		String linkTextLiked = "http://api.appserver.example/api/getCuaqsLikes?idUser="+_userIdShowed;

		searchCuaqsLikedListParent(linkTextLiked, lv2);

	}

	public void descargarfolloweds(){

		// Loads the followed tab through searchPeopleFollowed.
		String linkTextFollowed = "http://api.appserver.example/api/getFollowedCI?idUser="+_userIdShowed;

		searchPeopleFollowed(linkTextFollowed, lv3);		


	}

	public void descargarfollowers(){

		// Loads the followers tab through searchPeopleFollowers.
		String linkTextFollowers = "http://api.appserver.example/api/getFollowersCI?idUser="+_userIdShowed;

		searchPeopleFollowers(linkTextFollowers, lv4);
		
	}
	
	public void gotoUp(){
		// Jumps the list of the current tab to its first row.
		int tab = _tabHost.getCurrentTab();
		
		switch(tab)
		{
		case 0:
			lv.setSelection(0);
			break;
		case 1:
			lv2.setSelection(0);
			break;
		case 2:
			lv3.setSelection(0);
			break;
		case 3:
			lv4.setSelection(0);
			break;
		default:
			break;
		}
	}
	
	public void gotoDown(){
		// Jumps the list of the current tab to its last row, index size-1 of the matching backing
		// list.
		int tab = _tabHost.getCurrentTab();
		
		switch(tab)
		{
		case 0:
			lv.setSelection(_listaCuaqsOfMine.size()-1);
			
			
			break;
		case 1:
			lv2.setSelection(_listaCuaqsLiked.size()-1);
			break;
		case 2:
			lv3.setSelection(_listFollowers.size()-1);
			break;
		case 3:
			lv4.setSelection(_listFolloweds.size()-1);
			break;
		default:
			break;
		}
	}

}
