package com.solledor.solledor;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.solledor.customcontrols.ChronometerPlayerCuaqs;
import com.solledor.customcontrols.Cuaq_item_adapter;
import com.solledor.customcontrols.Custom_Menu_Button_Profile;
import com.solledor.customcontrols.Dialog_profile;
import com.solledor.customcontrols.Friend_item_adapter;
import com.solledor.customcontrols.Toast_error;
import com.solledor.follows.FollowProfileScreenTask;
import com.solledor.login.ConnectionDetector;
import com.solledor.login.SolleDorSessionUtils;
import com.solledor.model.CuaQPacket;
import com.solledor.model.Follow;
import com.solledor.model.Friend;
import com.solledor.model.ImageSettingUser;
import com.solledor.model.PushRegisterUser;
import com.solledor.profile.DownloaderInfoUserTask;
import com.solledor.profile.DownloaderPhotoFileUserTask;
import com.solledor.search.DownloaderCuaqsLikedTask;
import com.solledor.search.DownloaderCuaqsMineTask;
import com.solledor.search.DownloaderFollowedUserTask;
import com.solledor.search.DownloaderFollowersUserTask;
import com.solledor.settings.UpdateSettingsPhotoTask;
import com.solledor.utils.ImageUtils;
import com.solledor.utils.LogoutUtils;
import com.solledor.utils.PathFolderUtils;
import com.solledor.utils.TutorialUtils;
import com.solledor.utils.UpdaterListFriends;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Clase encargada de mostrar los datos del usuario y mostrar la pantalla del mismo
 */
public class PerfilActivity extends SolleDorMenuParentActivity implements AdapterView.OnItemClickListener,Dialog_profile.onProfileDialogSelection,ChronometerPlayerCuaqs.onTimerChronometerEnd,ChronometerPlayerCuaqs.onTimerChronometerStart{
	DownloaderCuaqsMineTask _downloaderCuaqs;
	DownloaderCuaqsLikedTask _downloaderCuaqsLike;
	DownloaderFollowedUserTask _downloaderUsersFollowed;
	DownloaderFollowersUserTask _downloaderUsersFollowers;
	DownloaderInfoUserTask _downloadInfoUserSelectedFolloweds;
	DownloaderInfoUserTask _downloadInfoUserSelectedFollowers;
	DownloaderPhotoFileUserTask _downloadPhoto;
		
	Cuaq_item_adapter _cuaqAdapterMine=null;
	Cuaq_item_adapter _cuaqAdapterLiked=null;
	Friend_item_adapter _followedsAdapter=null;
	Friend_item_adapter _followersAdapter=null;
	
	List<CuaQPacket> _listaCuaqsOfMine = new ArrayList<CuaQPacket>(); 
	List<CuaQPacket> _listaCuaqsLiked = new ArrayList<CuaQPacket>(); 
	List<Friend> _listFolloweds=new ArrayList<Friend>();
	List<Friend> _listFollowers=new ArrayList<Friend>();
	
	ListView lv;
	ListView lv2;
	ListView lv3;
	ListView lv4;
	
	String _urlVoiceNick="";
	
	TextView tvUserName;
	TextView tvInfo1;
	TextView tvInfo2;
	
	private String _userIdShowed="";
	private String _urlFoto="";
	private String _username="";
	private String _info1="";
	private String _info2="";
		
	private String _idVoiceNick="";
	private String _durationNick="";
	
	Button botonampliara;
	Button botonocultara;
	RelativeLayout ventanainfo;
	
	
	Custom_Menu_Button_Profile imgButtonLists;
	ImageView imgPhoto;
	Button btFollow;
	ChronometerPlayerCuaqs  cr_player;
	
	TabHost _tabHost;
	View view1; //se crea una vista para cada tab
	View view2;
	View view3;
	View view4;
	
	protected final  int PLAY = 103;
	public final int TAKE_FOTO_FROM_CAMERA=106;
	public final int TAKE_FOTO_FROM_SD=107;
	public final int EDIT_INFO_PROFILE=108;
	protected final int REC_NICK=111;
	
	/**
	 * Al salir del perfil principal marca el logout y limpia la cache de fotos
	 */
	@Override
	public void onBackPressed(){
		LogoutUtils logoutGetter= new LogoutUtils();
		// Only leaving the logged user's own profile marks the logout and prunes the photo cache.
		// Going back from a friend's profile just closes the screen.
		if (_currentScreenMode==ScreenMode.MAIN_PROFILE){
			logoutGetter.setLogOut(this,"true");
			
			PathFolderUtils pathSDUtil = new PathFolderUtils();
			try{
				//borramos fotos de la cache que no correspondan con amigos
				List<String> listPhotoFriends = new ArrayList<String>();
				listPhotoFriends.clear();
				int i;
				for (i=0;i<_listFolloweds.size();i++){
					if (!listPhotoFriends.contains(_listFolloweds.get(i).getId())){
						listPhotoFriends.add(_listFolloweds.get(i).getId());
					}
				}
				for (i=0;i<_listFollowers.size();i++){
					if (!listPhotoFriends.contains(_listFollowers.get(i).getId())){
						listPhotoFriends.add(_listFollowers.get(i).getId());
					}
				}
				pathSDUtil.clearPhotosOfNoFriendsFromCache(listPhotoFriends,this);
			}catch (Exception ex){
				Log.e("miApp","Error al limpiar la cache "+ex.getMessage());
			}
		}		
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_perfil);
		

		Boolean isLogoutSelected=false;	
		//amplicar y ocultar info
		botonocultara=(Button)findViewById(R.id.btocultar_p);
		botonampliara=(Button)findViewById(R.id.btampliar_p);
		if(botonocultara==null) Log.e("el boton es nulo ", "putada");
		
		Typeface font = Typeface.createFromAsset(getResources().getAssets(), "icoaq.ttf");
		botonocultara.setTypeface(font);
		botonampliara.setTypeface(font);
		
		ventanainfo=(RelativeLayout)findViewById(R.id.perfilcontrol1);

		
		botonocultara.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ocultarinfo();
			}
		});
		
		botonampliara.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ampliarinfo();
			}
		});
		
		// isLogoutSelected is fixed at false in this method, so the extras are always read here.
		if (!isLogoutSelected){
			Bundle extras = getIntent().getExtras(); 
			 _username = extras.getString("username");
			 _info1 = extras.getString("info1");
			 _info2 = extras.getString("info2");
			 _urlFoto = extras.getString("url_photo");
			 _idVoiceNick = extras.getString("voiceNick");		 
			 _userIdShowed= extras.getString("userid");
			 _durationNick= extras.getString("durationVoiceNick");
			 // When the extras carry no user id, or an empty or single-space id, every field is
			 // reloaded from the saved state if there is one. This replaces all the values just
			 // read from the extras.
			 if (_userIdShowed==null){
				 if (savedInstanceState!= null){
					 getInfoSaved(savedInstanceState);
				 }
		    }else{
				if (_userIdShowed.equals("") || _userIdShowed.equals(" ")){
					if (savedInstanceState!=null){
						getInfoSaved(savedInstanceState);
					}
				}
			}
			prepareProfileScreen();
			//mirar si mostramos tutorial
			if(GetShowTutorialValue()) mostrarTutorial();
		}
	}


/**
 * permite ocultar la ventana de información
 */
public void ocultarinfo(){
	ventanainfo.setVisibility(View.GONE);
	botonampliara.setVisibility(View.VISIBLE);
	botonocultara.setVisibility(View.GONE);
}

/**
 * permite ampliar la información de la ventana
 */
public void ampliarinfo(){
	ventanainfo.setVisibility(View.VISIBLE);
	botonampliara.setVisibility(View.GONE);
	botonocultara.setVisibility(View.VISIBLE);
}

/**
 * Obtiene el valor de si queremos mostrar tutorial o no
 * 
 * @return el valor de si queremos mostrar el tutorial o no
 */
protected Boolean GetShowTutorialValue(){// coger  de fichero de configuracion la variable
	Log.i("miApp","Entro en GetShowTutorialValue");
	
	
	SharedPreferences cuaqPrefsFbook = getSharedPreferences("SolleDorPrefs", MODE_PRIVATE);
	TutorialUtils tutorialValueSetter=new TutorialUtils();
	Boolean b;
	
	// Any stored value other than "false" counts as true. It is then saved as "false", so the
	// tutorial shows only the first time.
	if (tutorialValueSetter.getShowTutorialValue(cuaqPrefsFbook).equals("false")){
		Log.i("miApp","El valor es false");
		b=false;
	}else{
		Log.i("miApp","El valor es true");
		tutorialValueSetter.saveShowTutorialValue(cuaqPrefsFbook,"false");
		b=true;
	}
	return b;
}

/**
 * Prepara la pantalla principal del usuario (perfil)
 */
private void prepareProfileScreen(){
		//tuneamos la fuente
		Typeface font_Roboto_Medium = Typeface.createFromAsset(getAssets(),
			     "Roboto-Medium.ttf");
		//LISTA DE ITEMS
			if (lv==null){
				lv = (ListView) findViewById(R.id.listView_settings);
				lv.setOnItemClickListener(this);
			}
			if (lv2==null){
				lv2 = (ListView) findViewById(R.id.listView2);
				lv2.setOnItemClickListener(this); //listener para pulco sobre un cuaq
			}
			if (lv3==null){
				lv3 = (ListView) findViewById(R.id.listView3);
				lv3.setOnItemClickListener(this);
			}
			if (lv4==null){
				lv4 = (ListView) findViewById(R.id.listView4);
				lv4.setOnItemClickListener(this);
			}		
		//CRONOMETRO NICK (RECONOCIMIENTO)
			if (cr_player ==null){
				cr_player=(ChronometerPlayerCuaqs)findViewById(R.id.bt_img_play_main_profile);
				cr_player.setTimerListener(this, this);
			}
		//TEXTOS Y FUENTE
			tvUserName=(TextView)findViewById(R.id.tvUserName);
			tvInfo1=(TextView)findViewById(R.id.tvInfo1);
			tvInfo2=(TextView)findViewById(R.id.tvInfo2);
			tvUserName.setTypeface(font_Roboto_Medium, Typeface.BOLD);
			tvInfo1.setTypeface(font_Roboto_Medium);
			
			tvInfo2.setTypeface(font_Roboto_Medium, Typeface.BOLD);
			btFollow=(Button) findViewById(R.id.btFollower);
			btFollow.setTypeface(font_Roboto_Medium);		
		//BOTÓN LISTAS	
			imgButtonLists=(Custom_Menu_Button_Profile)findViewById(R.id.bt_img_lists_main_profile);	
		//IMAGEN USUARIO	
			imgPhoto=(ImageView)findViewById(R.id.imgPhoto);
		
		//NAVEGADOR 
			_tabHost = (TabHost) findViewById(android.R.id.tabhost);
			rellenaTabHeaders();
		
		Log.i("miApp","oncreate _userIdShowed  es "+_userIdShowed);
		
		// The duration comes in milliseconds and is cut to whole seconds, for example "12500"
		// gives 12. Text that is not a number throws, and the chronometer is then disabled. The
		// literal text "_durationNick" is skipped with only a log line.
		if (_durationNick!=null){
			if (!_durationNick.equals("_durationNick")){
				Log.i("miApp","_durationNick es "+_durationNick);
				try{
					cr_player.set_totalSeconds(Integer.valueOf(_durationNick)/1000);
				}catch (Exception ex){
					Log.e("miApp","Error al hacer el casting a entero del durationnick "+ex.getMessage());
					cr_player.disableCrono();
				}
			}else{
				Log.i("miApp","_durationNick no era un entero");
			}
		}
		
		// The title shows the shown user's name with a leading "@".
		_titleView="@"+_username; //ponemos en el titulo el username del usuario mostrado
		setTextInfo1(_info1);
		setTextInfo2(_info2);
		setTextUsername(_username);

		// Running downloads are cancelled before new ones start, so an earlier request cannot fill
		// the lists after a later one.
		stopTasks();
		
		String linkText="http://api.voiceapp.example/api/cuaq/all?username="+_username;
		searchCuaqsMineParent(linkText,lv);
		
		String linkTextLiked="http://api.voiceapp.example/api/getCuaqsLikes?idUser="+_userIdShowed;
		searchCuaqsLikedListParent(linkTextLiked,lv2);
				
		String linkTextFollowed="http://api.voiceapp.example/api/getFollowedCI?idUser="+_userIdShowed;
		searchPeopleFollowed(linkTextFollowed,lv3);
		
		String linkTextFollowers="http://api.voiceapp.example/api/getFollowersCI?idUser="+_userIdShowed;
		searchPeopleFollowers(linkTextFollowers,lv4);
		
		//vemos si estamos o no dentro de nuestro perfil para activar los botones y actualizar el menu
		if (_userIdShowed.equals(getIdUserLogged())){
			_currentScreenMode=ScreenMode.MAIN_PROFILE;
			setEnabledMenuList(true);
			
			//ocultamos el boton de seguir, ya que estamos en nuestro perfil
			Button updateEditButton=((Button)findViewById(R.id.btFollower));
			updateEditButton.setVisibility(View.GONE);
		}else{
			_currentScreenMode=ScreenMode.FRIEND_PROFILE;
			setEnabledMenuList(false);
			
			setTextFollowProfileButton(_userIdShowed);
		}
		
		Log.i("miApp","PerfilActivity  onCreate : "+_currentScreenMode);
		
		// Any non-null voice nick id enables the chronometer. A null id disables it.
		if (_idVoiceNick != null){
			_urlVoiceNick=_idVoiceNick;
			setEnableCrono(true);
		}else{
			setEnableCrono(false);
		}
		
		//Registramos el usuario en el servidor para las notificaciones push
		RegisterNewUserPushTask registerNewUser= new RegisterNewUserPushTask();
		// Creamos la instancia gson para pasar el registro como JSON
		Gson gson=new Gson();
		// Each time this screen is prepared, the logged user id and registration id are sent as
		// JSON to the push register endpoint.
		PushRegisterUser newPush=new PushRegisterUser(getIdUserLogged(),getRegIdGCM());
		String jsonNewPush = gson.toJson(newPush);
		registerNewUser.execute("https://api.voiceapp.example/api/push/register",
											 jsonNewPush);
	}

	private void getInfoSaved(Bundle savedInstanceState){
		 _username = savedInstanceState.getString("username");
		 _info1 = savedInstanceState.getString("info1");
		 _info2 = savedInstanceState.getString("info2");
		 _urlFoto = savedInstanceState.getString("url_photo");
		 _idVoiceNick = savedInstanceState.getString("voiceNick");		 
		 _userIdShowed= savedInstanceState.getString("userid");
		 _durationNick= savedInstanceState.getString("durationVoiceNick");
	}
	 
	@Override
	public void onSaveInstanceState(Bundle outState) {
	 
		 super.onSaveInstanceState(outState);
		 Log.e("miApp","Entra en onSavedInstance");
	    outState.putString("username", _username);
	    outState.putString("info1",_info1);
	    outState.putString("info2",_info2);
	    outState.putString("url_photo",_urlFoto);
	    outState.putString("voiceNick", _idVoiceNick);
	    outState.putString("userid", _userIdShowed);
	    outState.putString("durationVoiceNick", _durationNick);
	  }
	/**
	 * Recargamos los datos de la actividad si estamos en perfil viendo a otros
	 */
	@Override
	protected void onResume() {
		
		 super.onResume();
		 LogoutUtils logoutGetter= new LogoutUtils();
		 Boolean isLogoutSelected=logoutGetter.isLogOut(this);
		 if (!isLogoutSelected){
			 // The screen is rebuilt here only when the shown id is empty. Otherwise onCreate has
			 // already prepared it.
			 if (_userIdShowed.equals("")) prepareProfileScreen();
	         if (_urlFoto!= null) downloadUserPhotoProfile(_urlFoto);
	         //Determinamos si estamos en nuestro perfil o en perfil de otro 
	         if (_userIdShowed.equals(getIdUserLogged())){
	        	 _currentScreenMode=ScreenMode.MAIN_PROFILE;
	         }else{
	        	 _currentScreenMode=ScreenMode.FRIEND_PROFILE;
	         }
	         //Si estamos en perfil principal actualizamos los follow y los nickvoice
	         if (_currentScreenMode==ScreenMode.MAIN_PROFILE){
	        	 
	        	 SolleDorSessionUtils cuaqRetrieverData= new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
	     		 String voiceNickUrl=cuaqRetrieverData.getSolledorVoiceNick();
	     		 if (voiceNickUrl !=null){
		        		if (!voiceNickUrl.equals("")){
			        		setEnableCrono(true);
		        		}
	        	}
	        	
	        	Log.i("miApp","Actualizo los seguidos por mi en el onResume");
	        	String linkTextFollowed="http://api.voiceapp.example/api/getFollowedCI?idUser="+_userIdShowed;
	    		searchPeopleFollowed(linkTextFollowed,lv3);
	         }			 
		 }
	}

	@Override
	public void onDownloadedInfoUserSelected(Intent intent,String userid){
		// Both pending user info downloads are cancelled before navigating, so a slower one cannot
		// open a second screen.
		stopTaskDownloadFollowedInfo();
		stopTaskDownloadFollowerInfo();
		super.onDownloadedInfoUserSelected(intent,userid);
	}
	 private void downloadUserPhotoProfile(String url_foto){
			Boolean fotoInCache=userFotoInCache(url_foto,_userIdShowed);
			if (fotoInCache){ //si existe el fichero en la cache se setea la foto
				setUserPhoto(getPathSD()+"/"+_userIdShowed+".jpg");
			}
		}
		
		protected Boolean userFotoInCache(String url,String idUser){
			Boolean b;
			Log.i("miApp","Bajo la foto del url "+url);
			// Cached photos live at <pathSD>/<userId>.jpg, the same path that
			// downloadUserPhotoProfile reads and the photo handlers write.
			String pathFile= getPathSD()+"/"+idUser+".jpg"; //creamos el path de donde se guardaria la foto si existiera
			
			//si la foto del usuario no existe en la cache la bajamos en background
			File file = new File(pathFile);
			// When the file is missing, a background download starts and false is returned, so
			// nothing is shown by this call.
			if (file.exists()) {
		      // The file exists in the cache
				b= true;
		   } else {
		      // The file doesn't exist
				   _downloadPhoto=new DownloaderPhotoFileUserTask();
				     _downloadPhoto.execute(url, this);
				   b=false;
		   }
			return b;
		}
		
		/**
		 * Busca los CUAQS propios y los pone en la lista
		 * 
		 * @param linkText
		 * @param listViewCuaqs
		 */
		public void searchCuaqsMineParent(String linkText,ListView listViewCuaqs){
			
			Boolean isDataEnabled;
			
			//comprobamos la conexion
	 		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
	 		isDataEnabled = cd.isConnectingToInternet();
	 		
	 		if (!isDataEnabled) {
				Toast_error toastErrorConnection=new Toast_error(this);
				toastErrorConnection.createToast(this,getResources().getString(R.string.error_dataconnection));
		    }else{
				stopTaskSearchMyCuaqs();
		    	_downloaderCuaqs= new DownloaderCuaqsMineTask();
		    	_downloaderCuaqs.execute(linkText, this);
		 	}
	
		}
		/**
		 * Busca los CUAQS preferidos por el usuario y los pone en la lista
		 * 
		 * @param linkText
		 * @param listViewCuaqs
		 */
		public void searchCuaqsLikedListParent(String linkText,ListView listViewCuaqs){
			Boolean isDataEnabled;
			
			//comprobamos la conexion
	 		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
	 		isDataEnabled = cd.isConnectingToInternet();
	 		
	 		if (!isDataEnabled) {
				Toast_error toastErrorConnection=new Toast_error(this);
				toastErrorConnection.createToast(this,getResources().getString(R.string.error_dataconnection));
		     }else{
		    	 	 stopTaskSearchLikedCuaqs(); 	
			    	_downloaderCuaqsLike= new DownloaderCuaqsLikedTask();
			    	_downloaderCuaqsLike.execute(linkText, this);
		 	}
		}
		
		

		/**
		 * Carga la lista de amigos seguidos
		 * 
		 * @param linkText contiene el enlace de donde nos conectaremos para obtener los usuarios para rellenar la lista
		 * @param listViewFollowed es el listview asociado a la lista
		 */
		public void searchPeopleFollowed(String linkText,ListView listViewFollowed){
				stopTaskSearchFolloweds();
				_downloaderUsersFollowed= new DownloaderFollowedUserTask();
				_downloaderUsersFollowed.execute(linkText, this);
		}
		
		/**
		 * Carga la lista de amigos que siguen a mi usuario
		 * 
		 * @param linkText contiene el enlace de donde nos conectaremos para obtener los usuarios para rellenar la lista
		 * @param listViewFollowers es el listview asociado a la lista
		 */
		public void searchPeopleFollowers(String linkText,ListView listViewFollowers){
				stopTaskSearchFollowers();
				_downloaderUsersFollowers= new DownloaderFollowersUserTask();
				_downloaderUsersFollowers.execute(linkText, this);
		}
		
		/**
		 * Dehabilia la lista de menus de la aplicación y los pone en gris
		 * @param enableButton determina si éste está habilitado o no
		 */
		public void setEnabledMenuList(Boolean enableButton){
			imgButtonLists.setEnabled(enableButton);
			// Only disabling changes the colour to grey. Enabling does not change the button's
			// look.
			if (!enableButton) {
				imgButtonLists.setGreyColor();
			}
		}
		
		/**
		 * Pone la imagen de perfil redondeada en la vista de la foto
		 * 
		 * @param bm es el objeto en formato Bitmap con la imagen de perfil del usuario
		 */
		@Override
		public void setImagePhoto(Bitmap bm){
			// A null bitmap, or a null result from rounding, shows the default silhouette.
			if (bm!=null){
				ImageUtils imageScaler = new ImageUtils();
				Bitmap escaledAndRoundedBitmap = imageScaler.createRoundBitmap(bm);
				
				if(escaledAndRoundedBitmap!=null){
					imgPhoto.setImageBitmap(escaledAndRoundedBitmap);
				}else{
					imgPhoto.setImageDrawable(getResources()
							.getDrawable(R.drawable.silueta_mini));
				}
			}else{
				imgPhoto.setImageDrawable(getResources()
						.getDrawable(R.drawable.silueta_mini));
			}
		}
		
		/**
		 * Asigna el texto del nombre de usuario
		 * 
		 * @param textUser es el texto a poner.
		 */
		public void setTextUsername(String textUser){
			tvUserName.setText(textUser);
		}
		/**
		 * Asigna el texto de información_1
		 * 
		 * @param textUser es el texto a poner.
		 */
		public void setTextInfo1(String textUser){
			tvInfo1.setText(textUser);
		}
		/**
		 * Asigna el texto de información_2
		 * 
		 * @param textUser es el texto a poner.
		 */
		public void setTextInfo2(String textUser){
			tvInfo2.setText(textUser);
		}
		
		public void setTextLocation(String textUser){
		}
		
		/**
		 * Dehabilita el botón del cronómetro
		 * 
		 * @param enableCrono determina si el cronómetro debe de estar habilitado o no
		 */
		public void setEnableCrono(Boolean enableCrono){
			// The chronometer's look is changed first, then its enabled state is set to match.
			if (!enableCrono){
				cr_player.disableCrono();
			}else{
				cr_player.enableCronoWithBlueColor();
			}
			cr_player.setEnabled(enableCrono);
		}
		
		public void startCrono(){
			cr_player.startPlayingChrono();
		}
		
		public void stopCrono(){
			cr_player.stop();
		}
		
		/**
		 * Evento que captura el start del cronómetro del usuario logeado
		 * 
		 * @param v es la vista donde está el botón del cronómetro
		 */
		public void CronoVoiceNickClick(View v){	
			startCrono();
		}
		
		
		/**
		 * OnItemClick que permite controlar que se puede realizar en el click de sobre cada item de la lista de cuaqs del usuario
		 */

		 @Override
		 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		   //dependiendo del tab actual se hará uno u otro
			 int currentTab=_tabHost.getCurrentTab();
			 // The case numbers follow the order the tabs are added in rellenaTabHeaders: 0 mine,
			 // 1 liked, 2 followers, 3 following. The position is read from the list that backs
			 // that tab, so the tab order and these cases must change together.
			 switch (currentTab){
			 	case 0: startPlayerCuaqActivity(_listaCuaqsOfMine.get(position));
				
			 			break;
			 	case 1: startPlayerCuaqActivity(_listaCuaqsLiked.get(position));
			 			break;
			 	case 2: String idUserFollowers=_listFollowers.get(position).getId();
			 			// Picking the logged user from a list closes this screen and opens that
			 			// user's own profile instead of downloading their info.
			 			if (idUserFollowers.equals(getIdUserLogged())){
			 				finish();
			 				returnToProfile();
			 			}else{
			 				SolleDorSessionUtils cuaqRetrieverData_searchingFollowers= new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
			 				String userIdLogged_searchingFollowers=cuaqRetrieverData_searchingFollowers.getUserIdFromSolledor();
				 			String linkTextFollowers="http://api.voiceapp.example/api/getUserInfo?idUser="+idUserFollowers;
				 			_downloadInfoUserSelectedFollowers= new DownloaderInfoUserTask();
				 			// The user info download is handed the logged user id along with the
				 			// link to the selected user's info.
				 			_downloadInfoUserSelectedFollowers.execute(linkTextFollowers, this,userIdLogged_searchingFollowers);
			 			}
			 			break;
			 	case 3: Log.i("miApp","Pulso el user "+_listFolloweds.get(position).getUsername());
			 			String idUserFollowed=_listFolloweds.get(position).getId();
			 			if (idUserFollowed.equals(getIdUserLogged())){
			 				finish();
			 				returnToProfile();
			 			}else{
			 				SolleDorSessionUtils cuaqRetrieverData= new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
			 				String userIdLogged=cuaqRetrieverData.getUserIdFromSolledor();
				 			String linkTextFollowed="http://api.voiceapp.example/api/getUserInfo?idUser="+idUserFollowed;
				 			_downloadInfoUserSelectedFolloweds= new DownloaderInfoUserTask();
				 			_downloadInfoUserSelectedFolloweds.execute(linkTextFollowed, this,userIdLogged);
			 			}
			 			break;
			 default: break;
			 }         	        
		 }
		 
		 /**
		  * Crea la vista para cada uno de los tabs del menu del perfil
		  */
		 private  static View createTabView(final Context context, final String tabText,String listNumber) {
				
			 	Typeface _font_Roboto = Typeface.createFromAsset(context.getAssets(),
						     "Roboto-Light.ttf");
			 	 
			 	View view = LayoutInflater.from(context).inflate(R.layout.tab_profile_layout, null,false);
				TextView tv = (TextView) view.findViewById(R.id.tv_info1_TABmenuPerfil);
				tv.setTypeface(_font_Roboto);
				tv.setText(tabText);
				TextView tv2 = (TextView) view.findViewById(R.id.tv_info2_TABmenuPerfil);
				tv2.setTypeface(_font_Roboto,Typeface.BOLD);
				tv2.setText(listNumber);
			    return view;
			}
		
		 private void updateListValues(View v,int listNumber){
			 // The count is written into the second text of a tab header built by createTabView.
			 TextView tv2 = (TextView) v.findViewById(R.id.tv_info2_TABmenuPerfil);
			 tv2.setText(String.valueOf(listNumber));
			 
		 }
		
		 /**
		  * Rellena las cabeceras de los tabulados del menu del perfil
		  */
		private void rellenaTabHeaders(){
			Resources res=getResources();
			
			// The context is read from the TabHost that prepareProfileScreen has just looked up,
			// so that lookup must run before this method.
			Context context = _tabHost.getContext();
			
			_tabHost = (TabHost) findViewById(android.R.id.tabhost);
			// setup() must be called on a TabHost found by id before any tab is added.
			_tabHost.setup();
			
			
			//Cuaqs

		    view1 = createTabView(context, res.getString(R.string.cuaqs),"0");
		    TabHost.TabSpec spec = _tabHost.newTabSpec("mitab1");
		    spec.setContent(R.id.tab1);
		    spec.setIndicator(view1);

		    _tabHost.addTab(spec);
		
			//Liked
		    view2 = createTabView(context, res.getString(R.string.like),"0");
		    spec = _tabHost.newTabSpec("mitab2");
		    spec.setContent(R.id.tab2);
		    spec.setIndicator(view2);
		    _tabHost.addTab(spec);
		    
			//Followers
		    view3 = createTabView(context, res.getString(R.string.followers),"0");
		    spec = _tabHost.newTabSpec("mitab3");
		    spec.setContent(R.id.tab3);
		    spec.setIndicator(view3);
		    _tabHost.addTab(spec);
		    
			
		    //Followed
		    view4 = createTabView(context, res.getString(R.string.following),"0");
		    spec = _tabHost.newTabSpec("mitab4");
		    spec.setContent(R.id.tab4);
		    spec.setIndicator(view4);
		    _tabHost.addTab(spec);
		    
	    _tabHost.getTabWidget().setCurrentTab(0);	
		}
	
		public void FollowButtonClick(View v){
			// Only tabs 2 and 3 list people. On the other tabs a follow click does nothing.
			if (_tabHost.getCurrentTab()==3){
				getUserAndStartFollowing(v,_listFolloweds,lv4,_followedsAdapter);
			}else if (_tabHost.getCurrentTab()==2){
				getUserAndStartFollowing(v,_listFollowers,lv3,_followersAdapter);
			}
		}
		
		public void getUserAndStartFollowing(View v,List<Friend> listFriends,ListView _listViewUsersSolledor,Friend_item_adapter friendsAdapter){
			// If any argument is null, for example an adapter whose list has not been filled yet,
			// no request is sent and only an error is logged.
			if (_listViewUsersSolledor!=null && listFriends !=null && v!= null && friendsAdapter!=null){
				Friend_item_adapter vh= (Friend_item_adapter)_listViewUsersSolledor.getAdapter();
				// The click arrives on a button inside a row, not on the list, so the position is
				// recovered from that row's view holder.
				Friend_item_adapter.FileHolder fh = vh.getViewHolder(v);
				int positionClicked=vh.getPosition(fh);
				
				String userId=listFriends.get(positionClicked).getId();
				
				
				if (userId!=null){
					//Comprobamos si ya sigue o no
					try{
						if (!listFriends.get(positionClicked).get_isFollowed()){
							
							try{
								FollowSolledorUser(true,userId, "http://api.voiceapp.example/api/follow");
							}catch (Exception ex){
								Log.e("miApp","Error al seguir amigo "+ex.getMessage());
							}
						}else{
							try{
								FollowSolledorUser(false,userId ,"http://api.voiceapp.example/api/followRemove");
							}catch (Exception ex){
								Log.e("miApp","Error al dejar de seguir amigo "+ex.getMessage());
							}
						}
					}catch (Exception e) {
						// If reading the follow state of the entry throws, the code falls back to
						// a follow request.
						FollowSolledorUser(true,userId, "http://api.voiceapp.example/api/follow");
					}
				}
			}else{
				Log.e("miApp","No puede seleccionar el usuario a seguir");
			}
		}
		
		
		
		private void FollowSolledorUser(Boolean isFollow,String userId,String url_follow){
			
			SolleDorSessionUtils cuaqRetrieverData= new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
			String userIdLogged=cuaqRetrieverData.getUserIdFromSolledor();
			
			Follow f=new Follow(userIdLogged,userId);
			Gson gson=new Gson();
			String jsonUser = gson.toJson(f);
			
			String linkText=url_follow;
			
			Boolean isDataEnabled;
			
			
	 		
			//comprobamos la conexion
	 		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
	 		isDataEnabled = cd.isConnectingToInternet();
	 		
	 		if (!isDataEnabled) {
				Toast_error toastErrorConnection=new Toast_error(this);
				toastErrorConnection.createToast(this,getResources().getString(R.string.error_dataconnection));
			}else{
				FollowProfileScreenTask managerFollows = new FollowProfileScreenTask();
				managerFollows.execute(linkText, isFollow,userId,jsonUser, this);
		 	}
		}
		
		public void user_Followed(Boolean result,String userId,String resultMessage){
			UpdaterListFriends updateListFriends = new UpdaterListFriends();
			updateListFriends.addNewFollowedUser(this,userId);
			int i;
			int positionNewUserFollowed=-1;
			// Only the first entry with this id is marked. Its index is kept so the same object
			// can be copied into the followed list below; -1 means the user was not among the
			// followers.
			for (i=0;_followersAdapter!=null && i<_followersAdapter.get_dataList().size();i++){
				if (_followersAdapter.get_dataList().get(i).getId().equals(userId)){
					_followersAdapter.get_dataList().get(i).set_isFollowed(true);
					positionNewUserFollowed=i;
					break;
				}
			}
			
			setTextFollowProfileButton(userId);
			
			// runOnUiThread posts the refresh to the main thread, or runs it at once if already
			// there.
			runOnUiThread(new Runnable(){
	            @Override
	            public void run() {
	                if (_followersAdapter!=null) _followersAdapter.notifyDataSetChanged();
	            }
	         });
						
			
			for (i=0;_followedsAdapter!=null && i<_followedsAdapter.get_dataList().size();i++){
				if (_followedsAdapter.get_dataList().get(i).getId().equals(userId)){
					_followedsAdapter.get_dataList().get(i).set_isFollowed(true);
					break;
				}
			}
			// The followed list and its tab counter only gain the user when the profile shown is
			// the logged user's own and the list has downloaded. On someone else's profile that
			// list belongs to the other user.
			if (_userIdShowed.equals(getIdUserLogged()) && _followedsAdapter!=null){
				if (positionNewUserFollowed>=0){
					_followedsAdapter.get_dataList().add(_followersAdapter.get_dataList().get(positionNewUserFollowed));
				}
				updateListValues(view4,_followedsAdapter.get_dataList().size());
			}
			
			runOnUiThread(new Runnable(){
		            @Override
		            public void run() {
		           	 if (_followedsAdapter!=null) _followedsAdapter.notifyDataSetChanged();
		            }
		     });
			
			//seteamos a true para indicar que se han modificado los fragments, asi si tiene que refrescar aqui lo hara tambien
			SolleDorSessionUtils cuaqRetrieverData= new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
			// These flags record that the follow data has changed. The shown code sets them for
			// indexes 3 and 1.
			cuaqRetrieverData.saveModifiedStateFragments(3,true);
			cuaqRetrieverData.saveFollowedStateFragments(3, true);
			cuaqRetrieverData.saveFollowedStateFragments(1, true);
					
		}
		
		public void user_Unfollowed(Boolean result,String userId,String resultMessage){
			UpdaterListFriends updateListFriends = new UpdaterListFriends();
			updateListFriends.removeNewFollowedUser(this,userId);
			int i;
			for (i=0;_followersAdapter!=null && i<_followersAdapter.get_dataList().size();i++){
				if (userId.equals(_followersAdapter.get_dataList().get(i).getId())){
					_followersAdapter.get_dataList().get(i).set_isFollowed(false);
					break;
				}
			}
			
			setTextFollowProfileButton(userId);
			
			runOnUiThread(new Runnable(){
	            @Override
	            public void run() {
	            	if (_followersAdapter!=null) _followersAdapter.notifyDataSetChanged();
	            }
	         });
			
			for (i=0;_followedsAdapter!=null && i<_followedsAdapter.get_dataList().size();i++){
				if (_followedsAdapter.get_dataList().get(i).getId().equals(userId)){
					_followedsAdapter.get_dataList().get(i).set_isFollowed(false);
					break;
				}
			}
			// The entry is dropped from the followed list only on the logged user's own profile,
			// once that list has downloaded. The tab counter is then set from the new size.
			int positionToRemove=-1;
			for (i=0;_followedsAdapter!=null && i<_followedsAdapter.get_dataList().size();i++){
				if (userId.equals(_followedsAdapter.get_dataList().get(i).getId())){
					_followedsAdapter.get_dataList().get(i).set_isFollowed(false);
					positionToRemove=i;
					break;
				}
			}
			if (_userIdShowed.equals(getIdUserLogged()) && _followedsAdapter!=null){
				if (positionToRemove>=0){
					_followedsAdapter.get_dataList().remove(positionToRemove);
				}
				updateListValues(view4,_followedsAdapter.get_dataList().size());
			}

			runOnUiThread(new Runnable(){
		            @Override
		            public void run() {
		            	 if (_followedsAdapter!=null) _followedsAdapter.notifyDataSetChanged();
		            }
		     });
			
			//seteamos a true para indicar que se han modificado los fragments, asi si tiene que refrescar aqui lo hara tambien
			SolleDorSessionUtils cuaqRetrieverData= new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
			cuaqRetrieverData.saveModifiedStateFragments(3,true);
			cuaqRetrieverData.saveFollowedStateFragments(3, true);
			cuaqRetrieverData.saveFollowedStateFragments(1, true);
			
		}
		
		/**
		 * Evento que captura el click del cronómetro del usuario logeado
		 * 
		 * @param v es la vista donde está el botón del cronómetro
		 */
		public void chronometerClicked(View v){
			// Playback is stopped first. Tab 0 plays from the mine list, and every other tab plays
			// from the liked list.
			stopCrono();
			if (_tabHost.getCurrentTab()==0){
				Log.i("miApp","Clicka en el crono mine");
				chronometerCuaqClickedParent(v,_listaCuaqsOfMine,lv);
			}else{
				Log.i("miApp","Clicka en el crono liked");
				chronometerCuaqClickedParent(v,_listaCuaqsLiked,lv2);
			}
		}
		
		/**
		 * Rellena la lista de cuaqs propio en la pantalla principal del usuario logeado
		 * 
		 * @param resultMessage mensaje del servidor con el JSON con los cuaq del usuario
		 */
		public void fillCuaqsListMine(String resultMessage){
			Log.i("miApp","en fillCuaqsList devuelve : "+resultMessage);
			//descargamos la lista de cuaqs a la lista
			_listaCuaqsOfMine= getListCuaqsFromJSON(resultMessage);
			
			// The server order is reversed before showing the list.
			Collections.reverse(_listaCuaqsOfMine);
			setFotoForCuaqs(_listaCuaqsOfMine);
			
			ScreenMode mode= ScreenMode.MAIN_PROFILE;
			
			//actualizamos el contador
			updateListValues(view1,_listaCuaqsOfMine.size());
			
			_cuaqAdapterMine = new Cuaq_item_adapter(this,R.layout.cuaq_item_desplegable,
	        		_listaCuaqsOfMine);
			lv.setAdapter(_cuaqAdapterMine);
			// The finished task reference is cleared, so stopTasks does not cancel it later.
			_downloaderCuaqs=null;
		}
		
		/**
		 * Rellena lalista de cuaqs preferidos por el usuario logeado
		 * 
		 * @param resultMessage JSON con los cuaq preferidos por el usuario logueado
		 */
		public void fillCuaqsListLiked(String resultMessage){
			_listaCuaqsLiked=getListCuaqsFromJSON(resultMessage);
			
			Collections.reverse(_listaCuaqsLiked);
			setFotoForCuaqs(_listaCuaqsLiked);
			
			Log.i("miApp", "_listaCuaqsLiked.size es "+_listaCuaqsLiked.size());
			
			//actualizamos el contador
			updateListValues(view2,_listaCuaqsLiked.size());
			
			_cuaqAdapterLiked = new Cuaq_item_adapter(this,R.layout.cuaq_item_desplegable,
	        		_listaCuaqsLiked);
			lv2.setAdapter(_cuaqAdapterLiked);
			_downloaderCuaqsLike=null;
		}
		
		/**
		 * Rellena la lista de gente que se sigue en la sección "seguidos"
		 * 
		 * @param resultMessage contiene el mensaje que trae el JSON desde el servidor
		 */
		public void fillUsersFollowed(String resultMessage){
			//descaargamos la lista de amigos
			
			UpdaterListFriends updaterFriends= new UpdaterListFriends();
			_listFolloweds=updaterFriends.getFriendListFromJSON(resultMessage);
			// The parsed list goes through updateFollowedFriends before it is counted and shown.
			_listFolloweds=updaterFriends.updateFollowedFriends(this, _listFolloweds);
			//actualizamos el contador
			updateListValues(view4,_listFolloweds.size());
			
			setFotoForFriends(_listFolloweds);
			
			_followedsAdapter = new Friend_item_adapter(this,R.layout.friend_item,
	        		_listFolloweds);
			// The followed list is shown in lv4 and counted on view4, the "following" tab at index
			// 3.
			lv4.setAdapter(_followedsAdapter);
			_downloaderUsersFollowed=null;
		}

		
		/**
		 * Rellena la lista de gente que sigue en la seccion "seguidores" 
		 * 
		 * @param resultMessage trae el mensaje contenido en el JSON que se obtiene del servidor
		 */
		public void fillUsersFollowers(String resultMessage){
			//descaargamos la lista de amigos
			
			UpdaterListFriends updaterFriends= new UpdaterListFriends();
			_listFollowers=updaterFriends.getFriendListFromJSON(resultMessage);
			
			_listFollowers=updaterFriends.updateFollowedFriends(this, _listFollowers);
			//actualizamos el contador
			updateListValues(view3,_listFollowers.size());
			
			setFotoForFriends(_listFollowers);
			
			_followersAdapter = new Friend_item_adapter(this,R.layout.friend_item,
	        		_listFollowers);
			// The followers list is shown in lv3 and counted on view3, the "followers" tab at
			// index 2.
			lv3.setAdapter(_followersAdapter);
			_downloaderUsersFollowers=null;
		}
		
		public void EditUserClick(View v){
			Dialog_profile dp= new Dialog_profile(this,false, null);
			dp.set_listenerSelecion(this);
			dp.show();
		}
		public void takePhotofromCamera(){
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			/*
			 * tratamos la imagen que seleccionada con la camara
			 */
			PathFolderUtils pathGetter= new PathFolderUtils();
			// EXTRA_OUTPUT makes the camera write to this fixed file. The TAKE_FOTO_FROM_CAMERA
			// result reads the image back from the same path, not from the returned intent, so
			// both paths must match.
			String pathImage = pathGetter.getExternalStorageFromPhone()+"/solledor_img.jpg";
			Log.i("miApp","El _image_path para la foto es "+pathImage);
			File tmpFile=new File(pathImage);
			Uri uri= Uri.fromFile(tmpFile);
			i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			/*
			 * Retorna el result code y lo recibimos en el OnActivityResult;
			 */
			startActivityForResult(i,TAKE_FOTO_FROM_CAMERA);
		}
		
		public void takePhotoFromSD(){
			Intent i = new Intent(Intent.ACTION_PICK);
			i.setType("image/*");
			startActivityForResult(i,TAKE_FOTO_FROM_SD);
		}
		
		
		
		private void editDescription(){
		    	startEditSettingsActivity();
		    }
		
		@Override
		protected void onActivityResult(int requestCode,int resultCode, Intent data){
		 Log.i("miApp","onActivityResult  requestCode : "+requestCode+" y resultCode : "+resultCode);
		 switch (requestCode){
		 	case PLAY:
		 				Log.i("miApp","He de actualizar  los datos");
		 				if (resultCode == RESULT_OK) { // Activity.RESULT_OK
		 					String jsonCuaqUpdated=data.getExtras().getString("jsonCuaqUpdated");
		 					// An empty extra means the played cuaq was not changed, so the lists
		 					// are left as they are.
		 					if (!jsonCuaqUpdated.equals("")){
		 						Gson gson= new Gson();
		 						CuaQPacket cuaqUpdated=null;
		 				        try{
		 				        	cuaqUpdated=gson.fromJson(jsonCuaqUpdated, CuaQPacket.class);
		 				        }catch (Exception ex){
		 				        	Log.e("miApp","Error al deserializar el cuaq que ha sido actualizado "+ex.getMessage());
		 				        }
		 				        
		 				        // If the JSON cannot be parsed, the error is logged and neither
		 				        // list is touched.
		 				        if (cuaqUpdated!=null){
		 				        	//lo actualizamos en mis cuaqs y en los liked
		 				        	UpdateIdCuaq(_listaCuaqsOfMine,false,cuaqUpdated);
		 				        	UpdateIdCuaq(_listaCuaqsLiked,true,cuaqUpdated);
		 				        }
		 					}
		 				}
		 				break;
		 	case TAKE_FOTO_FROM_CAMERA:	
		 				if (resultCode == RESULT_OK) { 
							try{
								/*
							 	 * recuperamos el path de imagen 
							 	 */
								PathFolderUtils pathGetter= new PathFolderUtils();
								// This path must match the one passed to the camera in
								// takePhotofromCamera.
								String pathImage = pathGetter.getExternalStorageFromPhone()+"/solledor_img.jpg";
								  
								ImageUtils imageProccessor = new ImageUtils();
								Bitmap bm = imageProccessor.scaleBitMap(pathImage,300);
								setImagePhoto(bm);
								try{
									// The cached photo of the shown id is deleted. The new one is
									// written under the logged user id, the same id on the own
									// profile where the edit dialog is used.
									imageProccessor.deleteOldUserFoto(getPathSD(), _userIdShowed);
								}catch (Exception ex){
									Log.e("miApp","Borro anterior foto y da error "+ex.getMessage().toString());
								}
									/*
									 * escribimos en la cache la nueva imagen
									 */
									String path_foto_escalada=getPathSD()+"/"+getIdUserLogged()+".jpg";
									
									SolleDorSessionUtils cuaqRetrieverData= new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
									String userIdLogged=cuaqRetrieverData.getUserIdFromSolledor();
									
									// The scaled bitmap is written to the cache first, because the
									// upload encodes the file at this path, not the bitmap in
									// memory.
									imageProccessor.writeExternalToCache(bm, path_foto_escalada);
									String contentPhoto = imageProccessor.encodePhotoContent(path_foto_escalada);
									ImageSettingUser photoUser=new ImageSettingUser(userIdLogged,contentPhoto,".jpg");
									Gson gson=new Gson();
									String jsonNewInfo = gson.toJson(photoUser);
									
									Boolean isDataEnabled;
									isDataEnabled = new ConnectionDetector(getApplicationContext()).isConnectingToInternet();
									
									if (!isDataEnabled) {
										Toast_error toastErrorConnection=new Toast_error(this);
										toastErrorConnection.createToast(this,getResources().getString(R.string.error_dataconnection));
								    }else{
										UpdateSettingsPhotoTask updateInfoTask=new UpdateSettingsPhotoTask();
										updateInfoTask.execute(jsonNewInfo,"http://api.voiceapp.example/api/settings/image",this);
								 	}
							}catch (Exception e){
								Toast_error errorFoto=new Toast_error(this);
								errorFoto.createToast(this,getResources().getString(R.string.error_photo_camera));
							}
		 				}
		 				break;
		 	case TAKE_FOTO_FROM_SD:
		 				if (resultCode == RESULT_OK) { 
		 					try{
			 					SolleDorSessionUtils cuaqRetrieverData= new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
								String userIdLogged=cuaqRetrieverData.getUserIdFromSolledor();
								
			 					ImageUtils imageProccessorSD = new ImageUtils();
			 					// la ruta de la imagen
			 					Uri imageUri = data.getData();
			 					// The gallery returns a content Uri. Its file path is looked up
			 					// before the image is scaled from disk.
			 					String pathImagen = getPathFromSD(imageUri);
			 					Bitmap bm = imageProccessorSD.scaleBitMap(pathImagen,300); //escalar bitmap
			 					setImagePhoto(bm);
			 					try{
									imageProccessorSD.deleteOldUserFoto(getPathSD(), _userIdShowed);
								}catch (Exception ex){
									Log.e("miApp","Borro anterior foto y da error "+ex.getMessage().toString());
								}
			 					
			 					String path_foto_escalada=getPathSD()+"/"+getIdUserLogged()+".jpg";
			 					imageProccessorSD.writeExternalToCache(bm, path_foto_escalada);
			 					String contentPhoto = imageProccessorSD.encodePhotoContent(path_foto_escalada); 

			 					ImageSettingUser photoUser=new ImageSettingUser(userIdLogged,contentPhoto,".jpg");
			 					//lanzamos el request para el cambio de imagen enviando el jsonUser
								Gson gson=new Gson();
								String jsonNewInfo = gson.toJson(photoUser);
								
								UpdateSettingsPhotoTask updateInfoTask=new UpdateSettingsPhotoTask();
								updateInfoTask.execute(jsonNewInfo,"http://api.voiceapp.example/api/settings/image",this);
								
								
								try{
									updateFotoInAdapters();
								}catch (Exception ex){
									Log.e("miApp","Error al actualizar la foto en los adapters : "+ex.getMessage().toString());
								}
		 					}catch (Exception e) {
								Toast_error newError = new Toast_error(this);
								newError.createToast(this,getResources().getString(R.string.error_photo_sd));
							}
		 				}
		 				break;
		 	case EDIT_INFO_PROFILE: 
		 						Log.i("miApp","He de actualizar los datos");
		 						if (resultCode == RESULT_OK) { // Activity.RESULT_OK
		 							String text_info1=data.getExtras().getString("info1");
		 							String text_info2=data.getExtras().getString("info2");

		 							Log.i("miApp","Voy a actualizar los campos con info1 "+text_info1);
				 					setTextInfo1(text_info1);
				 					setTextInfo2(text_info2);
				 				}
		 						break;
		 	// Request codes not handled here go to the parent activity.
		 	default: 
		 				super.onActivityResult(requestCode, resultCode, data); 
	 				 	break;
		 }
		}
		
		public String getPathFromSD(Uri uri) {
			// Only the DATA column of the first row is read.
			String[] projection = { MediaStore.Images.Media.DATA };
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		
		private void updateFotoInAdapters(){
			if (_cuaqAdapterLiked!=null){
				runOnUiThread(new Runnable(){
		            @Override
		            public void run() {
		            	_cuaqAdapterLiked.notifyDataSetChanged();
		            }
		         });
			}
			if (_cuaqAdapterMine!=null){
				runOnUiThread(new Runnable(){
		            @Override
		            public void run() {
		            	_cuaqAdapterMine.notifyDataSetChanged();
		            }
		         });
			}
			if (_followedsAdapter!=null){
				runOnUiThread(new Runnable(){
		            @Override
		            public void run() {
		            	 _followedsAdapter.notifyDataSetChanged();
		            }
		         });
			}
			if (_followersAdapter!=null){
				runOnUiThread(new Runnable(){
		            @Override
		            public void run() {
		            	_followersAdapter.notifyDataSetChanged();
		            }
		         });
			}
		}
		
		/**
		 * Actualiza un cuaq en la lista de mis cuaqs con el contenido modificado (por ejemplo si ha sido LIKE o eliminado de like)
		 * 
		 * @param listCuaqs es la lista donde se debe buscar
		 * @param isLikedList indica si la lista es la de cuaqs preferidos
		 * @param cuaqUpdated es el objeto CuaQPacket devuelto por el servidor desde el cual se le hizo un like o se lo saco el like
		 */
		private void UpdateIdCuaq(List<CuaQPacket> listCuaqs, Boolean isLikedList,CuaQPacket cuaqUpdated){
			Log.i("miApp","Dentro de UpdateIdCuaq en perfil");
			
			UpdateIdCuaqList(listCuaqs, cuaqUpdated);
			
			// Only the adapter of the list that was updated is refreshed: liked when isLikedList
			// is true, otherwise mine.
			if (isLikedList && _cuaqAdapterLiked!=null){
				runOnUiThread(new Runnable(){
		            @Override
		            public void run() {
		            	_cuaqAdapterLiked.notifyDataSetChanged();
		            }
		         });
			}else{
				if (_cuaqAdapterMine!=null){
					runOnUiThread(new Runnable(){
			            @Override
			            public void run() {
			            	_cuaqAdapterMine.notifyDataSetChanged();
			            }
			         });
					
				}
			}

		}
		
		
		@Override
		public void onProfileSelection(String tagSelected){
			// The tags map to the dialog options: "1" records the voice nick, "2" edits the
			// description, "3" picks a photo from the gallery and "4" takes one with the camera.
			// Before recording, the chronometer is set to 12 seconds.
			if (tagSelected == "1"){
				cr_player.set_totalSeconds(12);
				startRecordingVoiceNick();
			}else if (tagSelected == "2"){
				editDescription();
			}else if (tagSelected == "3"){
				takePhotoFromSD();
			}else if (tagSelected == "4"){
				takePhotofromCamera();
			}
		}

		@Override
		public void setUserPhoto(String pathFile) {
			Log.i("miApp","La foto se ha descargado en "+pathFile);
			Bitmap bm = new ImageUtils().scaleBitMap(pathFile,300);
			
			if (bm!=null){
				setImagePhoto(bm);
			}
			// The reference to the photo download is cleared once a photo path has been handled,
			// even if scaling returned no bitmap.
			_downloadPhoto=null;
		}		
		
		@Override
		public void closeEditSettings(Boolean success){
			if (!success){
				Log.e("miApp","El servidor me devuelve error al subir foto");
				Toast_error new_error = new Toast_error(this);
				new_error.createToast(this, getResources().getString(R.string.changes_error));
			}
		}

	
		/**
		 * Se llama a este metodo cuando el crono del usuario logeado ha sido "clickado"
		 */
		@Override
		public void onChronometerStart() {
			if (_userIdShowed.equals(getIdUserLogged())){
				SolleDorSessionUtils cuaqRetrieverData= new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
				String voiceNickUrl=cuaqRetrieverData.getSolledorVoiceNick();
				// On the own profile the voice nick URL is read from preferences, so a newly
				// recorded nick plays. Other profiles play the one received in the extras. The
				// cache name is "voiceNick_" followed by the shown id in both cases.
				playCuaqVoiceNickParent(voiceNickUrl,"voiceNick_"+_userIdShowed, cr_player);
			}else{
				playCuaqVoiceNickParent(_urlVoiceNick,"voiceNick_"+_userIdShowed, cr_player);
			}
		}
		
		
		/**
		 * Se llama a este metodo cuando el crono del usuario logeado ha acabado
		 */
		@Override
		public void onChronometerEnd() {
			PararReproduccion();
			
		}
		
		private void setTextFollowProfileButton(String idUserFollowResult){
			// Only a result for the profile shown on this screen changes the header button. Follow
			// changes for rows in the lists leave it as it is.
			if (idUserFollowResult.equals(_userIdShowed)){
				UpdaterListFriends updaterFriends= new UpdaterListFriends();
				Boolean isFollowed=updaterFriends.isFollowedByUserLogged(this,_userIdShowed);
				Button buttonFollowProfile=(Button)findViewById(R.id.btFollower);
				if (isFollowed){
					buttonFollowProfile.setText(getResources().getString(R.string.following));
				}else{
					buttonFollowProfile.setText(getResources().getString(R.string.follow));
				}
			}
		}
		
		public void clickButtonProfile(View v){
			// The header follow button only acts on someone else's profile. On the own profile it
			// is hidden in prepareProfileScreen.
			if (_currentScreenMode==ScreenMode.FRIEND_PROFILE){
				UpdaterListFriends updaterFriends= new UpdaterListFriends();
				Boolean isFollowed=updaterFriends.isFollowedByUserLogged(this,_userIdShowed);
				if (!isFollowed){
					FollowSolledorUser(true,_userIdShowed,"http://api.voiceapp.example/api/follow");
				}else{
					FollowSolledorUser(false,_userIdShowed,"http://api.voiceapp.example/api/followRemove");
				}
			}
			
		}
	@Override
	protected void updateDataSetsWithPhoto(){
		Log.i("miApp","Actualizo datasets con foto en perfil");
		try{
			if (_followersAdapter!=null){
				runOnUiThread(new Runnable(){
		            @Override
		            public void run() {
		            	 _followersAdapter.notifyDataSetChanged();
		            }
		         });
			}
			if (_followedsAdapter!=null){
				runOnUiThread(new Runnable(){
		            @Override
		            public void run() {
		            	 _followedsAdapter.notifyDataSetChanged();
		            }
		         });
			}
			if (_cuaqAdapterLiked!=null){
				runOnUiThread(new Runnable(){
		            @Override
		            public void run() {
		            	_cuaqAdapterLiked.notifyDataSetChanged();
		            }
		         });
			}
			if (_cuaqAdapterMine!=null){
				runOnUiThread(new Runnable(){
		            @Override
		            public void run() {
		            	_cuaqAdapterMine.notifyDataSetChanged();
		            }
		         });
			}
		}catch(Exception ex){
			Log.e("miApp","Error al actualizar las fotos en las listas "+ex.getMessage());
		}
	}
	
	@Override
    protected void onDestroy(){
		// Tasks are cancelled before the views and adapters they fill are released.
		stopTasks();
		super.onDestroy();
		
		//eliminamos adapters
		_cuaqAdapterMine=null;
		_cuaqAdapterLiked=null;
		_followedsAdapter=null;
		_followersAdapter=null;
		
		//eliminamos listas
		_listaCuaqsOfMine=null;
		_listaCuaqsLiked=null;
		_listFolloweds=null;
		_listFollowers=null;
		
		//listViews
		lv =null;
		lv2=null;
		lv3=null;
		lv4=null;
		
		//textViews
		tvUserName=null;
		tvInfo1=null;
		tvInfo2=null;
		//imgButtons
		imgButtonLists=null;
		imgPhoto=null;
		btFollow=null;
		cr_player=null;
		//tabhost
		_tabHost=null;
		
	}
	
	/**
	 * Every running download is cancelled with interruption. A null reference means that task was
	 * never started or has already finished.
	 */
	private void stopTasks(){
		stopTaskSearchFollowers();
		stopTaskSearchFolloweds();
		stopTaskSearchMyCuaqs();
		stopTaskSearchLikedCuaqs();
		stopTaskDownloadFollowedInfo();
		stopTaskDownloadFollowerInfo();
		stopTaskDownloadPhoto();
	}
	
	private void stopTaskSearchFollowers(){
		if (_downloaderUsersFollowers!=null) _downloaderUsersFollowers.cancel(true);
	}
	
	private void stopTaskSearchFolloweds(){
		if (_downloaderUsersFollowed!=null) _downloaderUsersFollowed.cancel(true);
	}
	
	private void stopTaskSearchMyCuaqs(){
		if (_downloaderCuaqs!=null) _downloaderCuaqs.cancel(true);
	}
	
	private void stopTaskSearchLikedCuaqs(){
		if (_downloaderCuaqsLike!=null) _downloaderCuaqsLike.cancel(true);
	}
	
	private void stopTaskDownloadFollowerInfo(){
		if (_downloadInfoUserSelectedFollowers!=null) _downloadInfoUserSelectedFollowers.cancel(true);
	}
	
	private void stopTaskDownloadFollowedInfo(){
		if (_downloadInfoUserSelectedFolloweds!=null) _downloadInfoUserSelectedFolloweds.cancel(true);
	}
	
	private void stopTaskDownloadPhoto(){
		if (_downloadPhoto!=null) _downloadPhoto.cancel(true);
	}
}
