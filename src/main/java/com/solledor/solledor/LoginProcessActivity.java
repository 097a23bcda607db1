package com.solledor.solledor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;

import com.solledor.customcontrols.Toast_error;
import com.solledor.login.ConnectionDetector;
import com.solledor.login.SolleDorSessionUtils;
import com.solledor.login.SolleDorUploaderUserTask;
import com.solledor.login.DownloadUserLoggedInfoTask;
import com.solledor.login.FacebookSessionUtils;
import com.solledor.login.TwitterSessionUtils;
import com.solledor.model.UserLoggedSolleDor;
import com.solledor.utils.LogoutUtils;
import com.solledor.utils.TutorialUtils;
import com.solledor.utils.followedsListControl;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;

public class LoginProcessActivity extends Activity  {

	public static enum LoginActivityType {
		LOGIN_SPLASH,
		LOGIN_SELECTION,
		LOGIN_USER_DATA,
		LOGIN_TWITTER,
		LOGIN_FACEBOOK 
	};
		
	/**
	 * Set by each subclass in onCreate. The success and error callbacks branch on it. If it stays
	 * null, only the branches that test for "not equal" can match.
	 */
	LoginActivityType _currentLoginScreen;
			
	private ProgressBar progressBar;
	
	private Handler myHandler = new Handler();
	
	private Boolean _showProgressBar = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		
	    // The theme must be set before super.onCreate so that the views use it.
	    setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
	    super.onCreate(savedInstanceState);
	}
	
	protected void onStop()
	{
		super.onStop();
		
		FlurryAgent.onEndSession(this);
		// Stop the analytics tracking
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	/**
	 * Starts a Flurry session and Analytics tracking for this activity. onStop ends both, so the
	 * two calls stay paired.
	 */
	protected void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// Start the analytics tracking
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	  protected void onResume() {
	    super.onResume();

	    LogoutUtils logoutGetter = new LogoutUtils();
			Boolean isLogoutSelected = logoutGetter.isLogOut(this);
			
			// If the logout flag is set when this screen returns to the foreground, it closes
			// itself. Subclasses calling super.onResume inherit this.
			if (isLogoutSelected) {
				// se habrá seleccionado la opción logout en el menú de settings
				// y esta actividad tambien se habra quedado en segundo plano
				// y hay que cerarla
				finish();
			}
	    
	}
	
	/**
	 * Returns true without adding items, so no menu entries appear.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        return true;
    }
	
	
	// Envio el login de facebook a solledor para que me mande el idUser
		public void askSolledorToLoginFromFacebook(String email, String secret) {
			// Inicio barra progreso
        	startMyProgressBar();
			
			Log.i("miApp","Hago el login facebook con email " + email);
			
			UserLoggedSolleDor userSolleDor = new UserLoggedSolleDor();
			userSolleDor.setEmail(email);
			userSolleDor.setOauthTokenFB(secret);
			
			String jSonSign = userSolleDor.converUserLoginToFacebookJson();
			SolleDorUploaderUserTask solleDorUserUploadLogin = new SolleDorUploaderUserTask();
			// The third argument and this activity go to the task along with the JSON and
			// endpoint. The matching callback below is expected to stop the bar.
			solleDorUserUploadLogin.execute(jSonSign,"https://api.appbackend.example/api/login_facebook","2",this);
		}

		// Envio el login de twitter a solledor para que me mande el idUser
		public void askSolledorToLoginFromTwitter(String idTw, String token, String secret) {
			// Inicio barra progreso
        	startMyProgressBar();
			
			Log.i("miApp","idTw: " + idTw);
			
			UserLoggedSolleDor userSolleDor = new UserLoggedSolleDor();
			userSolleDor.setIdTWitter( idTw);
			userSolleDor.setOauthTokenTW(token);
			userSolleDor.setOauthSecreTW( secret);
			
			String jSonSign = userSolleDor.converUserLoginToTwitterJson();
			SolleDorUploaderUserTask solleDorUserUploadLogin = new SolleDorUploaderUserTask();
			solleDorUserUploadLogin.execute(jSonSign,"https://api.appbackend.example/api/login_twitter","4",this);
		}
		


		// Envio el login de solledor a solledor para que me mande el idUser
		public void askSolledorToLoginFromSolleDor( String nameUser, String password  ) {
			
			// Inicio barra progreso
        	startMyProgressBar();
			
			UserLoggedSolleDor userSolleDorLogin = new UserLoggedSolleDor();
			userSolleDorLogin.setUsername(nameUser);
			userSolleDorLogin.setPwd(password);
			
			String jSonLogin = userSolleDorLogin.converUserLoginToSolleDorJson();
			SolleDorUploaderUserTask solleDorUserUploadLogin = new SolleDorUploaderUserTask();
			solleDorUserUploadLogin.execute(jSonLogin,"https://api.appbackend.example/api/login_solledor","0",this);
		}


		// Enviar el registro de facebook para sacar el idUser
		public void askSolledorToRegisterFromFacebook(String nameUser, String loginType) {
			
			// Inicio barra progreso
        	startMyProgressBar();
			
			FacebookSessionUtils retrieverDataFB = new FacebookSessionUtils();
			
			SharedPreferences cuaqPrefs =  getSharedPreferences("SolleDorPrefs",
					MODE_PRIVATE);
	        		     
			UserLoggedSolleDor userSolleDorRegFB = new UserLoggedSolleDor();
			userSolleDorRegFB.setUsername(nameUser);
			userSolleDorRegFB.setEmail(retrieverDataFB.getFacebookMail(cuaqPrefs));
			userSolleDorRegFB.setOauthTokenFB(retrieverDataFB.getFacebookAccessToken(cuaqPrefs));
		
			String jSonSignRegFB = userSolleDorRegFB.converUserRegisterToFacebookJson();
			SolleDorUploaderUserTask solleDorUserUploadReg = new SolleDorUploaderUserTask();
			solleDorUserUploadReg.execute(jSonSignRegFB, "https://api.appbackend.example/api/register_facebook",loginType,this); 
		}
		
		
		// Enviar el registro de twitter para sacar el idUser
		public void askSolledorToRegisterFromTwitter(String nameUser, String loginType) {
			
			// Inicio barra progreso
        	startMyProgressBar();
        	
        	SharedPreferences cuaqPrefsTW =  getSharedPreferences("SolleDorPrefs",
					MODE_PRIVATE);
			TwitterSessionUtils retrieverDataTW = new TwitterSessionUtils(cuaqPrefsTW);
			
			UserLoggedSolleDor userSolleDorRegTW = new UserLoggedSolleDor();
			userSolleDorRegTW.setUsername(nameUser);
			userSolleDorRegTW.setIdTWitter(retrieverDataTW.getUserIdTwitter());
			userSolleDorRegTW.setOauthTokenTW(retrieverDataTW.getTwitter_OAUTH_TOKEN());
			userSolleDorRegTW.setOauthSecreTW(retrieverDataTW.getTwitter_OAUTH_TOKEN_SECRET());
			userSolleDorRegTW.setUsernameTW(retrieverDataTW.getTwitter_USERNAME());
			
			
			String jSonSignRegTW = userSolleDorRegTW.converUserRegisterToTwitterJson();
			SolleDorUploaderUserTask solleDorUserUploadRegTW = new SolleDorUploaderUserTask();
			// String.valueOf turns a null loginType into the text "null". The other register
			// methods pass loginType unchanged.
			solleDorUserUploadRegTW.execute(jSonSignRegTW, "https://api.appbackend.example/api/register_twitter",String.valueOf(loginType),this);
		}
		
		// Enviar el registro de solledor para sacar el idUser
		public void askSolledorToRegisterFromSolledor(String userName, String mailUser,
				String password, String repeatPassword, String dateOfBirth, String loginType) {
			
			
			// Inicio barra progreso
        	startMyProgressBar();
			
			UserLoggedSolleDor userSolleDorReg = new UserLoggedSolleDor();
			userSolleDorReg.setUsername(userName);
			userSolleDorReg.setEmail(mailUser);
			userSolleDorReg.setPwd(password);
			userSolleDorReg.setRep_pwd(repeatPassword);
			userSolleDorReg.setDateOfBirth(dateOfBirth);
			
			String jSonSignReg = userSolleDorReg.converUserRegisterToSolleDorJson();
			SolleDorUploaderUserTask solleDorUserUploadReg = new SolleDorUploaderUserTask();
			solleDorUserUploadReg.execute(jSonSignReg, "https://api.appbackend.example/api/register_solledor",loginType,this);
		}
		
		// Solledor me manda el id user para loguearme automáticamente
		public void LoginCorrectWithSolleDor( String userId ) {
				
			stopMyProgressBar();
			
			// Envio el texto a Flurry para controlar lo que hacen
	    	/*
	    	 ** LOG_SOLLEDOR 		- Se manda mensaje al login de solledor
	    	 ** LOG_FACEBOOK 		- Se manda mensaje al login de Facebook
	    	 ** LOG_TWITTER 		- Se manda mensaje al login de Twitter
	    	 */ 		
	    	sendTextToFlurry("LOG_SOLLEDOR", "Login solleDor correcto");
						
			// The id is stored before getInfoUser, because getInfoUser reads it back from
			// preferences.
			SolleDorSessionUtils prefsSolledor = new  SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs",
							MODE_PRIVATE));
			prefsSolledor.saveSolledorUserId( userId);		

			// Desde el Splash o desde los datos de usuario, recupero la info del usuario
	    	if (_currentLoginScreen == LoginProcessActivity.LoginActivityType.LOGIN_SPLASH)
	    	{
	    		getInfoUser();
	    	}
	    	else if (_currentLoginScreen == LoginProcessActivity.LoginActivityType.LOGIN_USER_DATA)
	    	{
	    		// Devuelvo el usuario
	    		getInfoUser();    		
	    	}
		}
		
		// Error en el login de solledor
		public void LoginErrorWithSolleDor( String error ) {
			
			stopMyProgressBar();
			
			// Envio el texto a Flurry para controlar lo que hacen
	    	/*
	    	 ** LOG_SOLLEDOR 		- Se manda mensaje al login de solledor
	    	 ** LOG_FACEBOOK 		- Se manda mensaje al login de Facebook
	    	 ** LOG_TWITTER 		- Se manda mensaje al login de Twitter
	    	 */ 		
	    	sendTextToFlurry("LOG_SOLLEDOR", "Login solleDor error: " +error);
	    		    	
			// Desde el Splash vuelvo a la selección de login
	    	if (_currentLoginScreen == LoginProcessActivity.LoginActivityType.LOGIN_SPLASH)
	    	{
	    		startActivityLoginSelection();
	    	}
	    	else if (_currentLoginScreen == LoginProcessActivity.LoginActivityType.LOGIN_USER_DATA)
	    	{
	    		// Se debe mostrar el error
	    		Toast_error toastError = new Toast_error(this);
		    	toastError.createToast(this, error);
	    	}
		}

		// Login con facebook correcto: guardo el id y recupero la info del usuario
		public void LoginSuccessWithFacebook(String userId) {
			
			stopMyProgressBar();
			
			// Envio el texto a Flurry para controlar lo que hacen
	    	/*
	    	 ** LOG_SOLLEDOR 		- Se manda mensaje al login de solledor
	    	 ** LOG_FACEBOOK 		- Se manda mensaje al login de Facebook
	    	 ** LOG_TWITTER 		- Se manda mensaje al login de Twitter
	    	 */ 		
	    	sendTextToFlurry("LOG_FACEBOOK", "Login facebook correcto");
						
			// The id is stored before getInfoUser, because getInfoUser reads it back from
			// preferences.
			SolleDorSessionUtils prefsSolledor = new  SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs",
							MODE_PRIVATE));
			prefsSolledor.saveSolledorUserId( userId);		

			getInfoUser();			
			
		}
		
		// Error en el login con facebook
		public void LoginErrorWithFacebook(String error ) {
			
			stopMyProgressBar();
			
			Log.i("miApp", "LoginErrorWithFacebook" );	
			
			// From the selection screen or the Facebook screen, a failed Facebook login opens the
			// user data form with loginType 3. From splash it returns to selection. Any other
			// screen, including null, only logs the event.
			if (_currentLoginScreen != LoginProcessActivity.LoginActivityType.LOGIN_SELECTION
					&&
					_currentLoginScreen != LoginProcessActivity.LoginActivityType.LOGIN_FACEBOOK)
			{				
				if (_currentLoginScreen == LoginProcessActivity.LoginActivityType.LOGIN_SPLASH)
				{
					// Debería redirigir al inicio de la aplicación
					startActivityLoginSelection();
				}
				else
				{
					// Envio el texto a Flurry para controlar lo que hacen
			    	/*
			    	 ** LOG_SOLLEDOR 		- Se manda mensaje al login de solledor
			    	 ** LOG_FACEBOOK 		- Se manda mensaje al login de Facebook
			    	 ** LOG_TWITTER 		- Se manda mensaje al login de Twitter
			    	 */ 		
			    	sendTextToFlurry("LOG_FACEBOOK", "Login facebook error " +error);
				}
			}
			else
			{
				Intent intent = new Intent(getBaseContext(),
						LoginUserDataActivity.class);
				intent.putExtra("loginType",3);
				startActivity(intent);			
			}
		}
		
		// Login con twitter correcto: guardo el id y recupero la info del usuario
		public void LoginSuccessWithTwitter(String userId) {
			
			stopMyProgressBar();
			
			// Envio el texto a Flurry para controlar lo que hacen
	    	/*
	    	 ** LOG_SOLLEDOR 		- Se manda mensaje al login de solledor
	    	 ** LOG_FACEBOOK 		- Se manda mensaje al login de Facebook
	    	 ** LOG_TWITTER 		- Se manda mensaje al login de Twitter
	    	 */ 		
	    	sendTextToFlurry("LOG_TWITTER", "Login twitter correcto");
						
			SolleDorSessionUtils prefsSolledor = new  SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs",
							MODE_PRIVATE));
			prefsSolledor.saveSolledorUserId( userId);		

			getInfoUser();			
		}
		
		// Error en el login con twitter
		public void LoginErrorWithTwitter(String error ) {
			
			stopMyProgressBar();
			
			Log.i("miApp", "LoginErrorWithTwitter con _currentLoginScreen " + _currentLoginScreen );
			// Same rule as the Facebook error: selection and Twitter screens open the user data
			// form with loginType 5, splash goes to selection, and other screens only log.
			if (_currentLoginScreen != LoginProcessActivity.LoginActivityType.LOGIN_SELECTION &&
					  _currentLoginScreen != LoginProcessActivity.LoginActivityType.LOGIN_TWITTER )
			{				
				
				if (_currentLoginScreen == LoginProcessActivity.LoginActivityType.LOGIN_SPLASH)
				{
					// Debería redirigir al inicio de la aplicación
					startActivityLoginSelection();
				}
				else
				{
					// Envio el texto a Flurry para controlar lo que hacen
			    	/*
			    	 ** LOG_SOLLEDOR 		- Se manda mensaje al login de solledor
			    	 ** LOG_FACEBOOK 		- Se manda mensaje al login de Facebook
			    	 ** LOG_TWITTER 		- Se manda mensaje al login de Twitter
			    	 */ 		
			    	sendTextToFlurry("LOG_TWITTER", "Login twitter error : " +error);
				}
			}
			else
			{
				Intent intent = new Intent(getBaseContext(),
						LoginUserDataActivity.class);
				intent.putExtra("loginType",5);
				startActivity(intent);
			}
			
		}
		
		
		@SuppressWarnings("deprecation")
		protected	void SetShowTutorialValue( String valueToSave ) 
		{
			// Errors while saving the tutorial flag are only logged, so registration continues
			// either way.
			try
			{
				SharedPreferences cuaqPrefsFbook =  getSharedPreferences("SolleDorPrefs",
						MODE_PRIVATE);
			TutorialUtils tutorialValueSetter = new TutorialUtils();
			tutorialValueSetter.saveShowTutorialValue(cuaqPrefsFbook, valueToSave  );			
			}
			catch(Exception e)
			{
				Log.i("miApp", "Error al guardar las preferencias : " + valueToSave);
			}
		}		
		
		public void RegisterSuccessWithSolleDor() {
									
			
		}
		
		// Error al registrarme en solledor
		public void RegisterErrorWithSolleDor( String error) {
			stopMyProgressBar();
			
			// Envio el texto a Flurry para controlar lo que hacen
	    	/*
	    	 ** LOG_SOLLEDOR 		- Se manda mensaje al login de solledor
	    	 ** LOG_FACEBOOK 		- Se manda mensaje al login de Facebook
	    	 ** LOG_TWITTER 		- Se manda mensaje al login de Twitter
	    	 */ 		
	    	sendTextToFlurry("LOG_SOLLEDOR", "Registro solleDor error : " +error);
	    	
			if (_currentLoginScreen == LoginProcessActivity.LoginActivityType.LOGIN_USER_DATA )
	    	{
	    		// Se debe mostrar el error
	    		Toast_error toastError = new Toast_error(this);
		    	toastError.createToast(this, error);
	    	}
			
		}
		
		// Despues de registrarme en facebook, me logueo
				public void RegisterSuccessWithFacebook() {
					
					SetShowTutorialValue( "true");
					stopMyProgressBar();
					
					// Envio el texto a Flurry para controlar lo que hacen
			    	/*
			    	 ** LOG_SOLLEDOR 		- Se manda mensaje al login de solledor
			    	 ** LOG_FACEBOOK 		- Se manda mensaje al login de Facebook
			    	 ** LOG_TWITTER 		- Se manda mensaje al login de Twitter
			    	 */ 		
			    	sendTextToFlurry("LOG_FACEBOOK", "Registro facebook correcto");
					
			    	SharedPreferences cuaqPrefsFbook =  getSharedPreferences("SolleDorPrefs",
							MODE_PRIVATE);
			    	FacebookSessionUtils retrieverDataFBook = new FacebookSessionUtils();
			    	askSolledorToLoginFromFacebook(retrieverDataFBook.getFacebookMail(cuaqPrefsFbook),  retrieverDataFBook.getFacebookAccessToken(cuaqPrefsFbook));
										
				}

				// Error al registrarme con facebook
				public void RegisterErrorWithFacebook( String error) {
					stopMyProgressBar();
					
					// Envio el texto a Flurry para controlar lo que hacen
			    	/*
			    	 ** LOG_SOLLEDOR 		- Se manda mensaje al login de solledor
			    	 ** LOG_FACEBOOK 		- Se manda mensaje al login de Facebook
			    	 ** LOG_TWITTER 		- Se manda mensaje al login de Twitter
			    	 */ 		
			    	sendTextToFlurry("LOG_FACEBOOK", "Registro facebook error : " +error);
			    	
					Log.i("miApp", "RegisterErrorWithFacebook" );	
					if (_currentLoginScreen == LoginProcessActivity.LoginActivityType.LOGIN_USER_DATA )
			    	{
			    		// Se debe mostrar el error
			    		Toast_error toastError = new Toast_error(this);
				    	toastError.createToast(this, error);
			    	}
				}
				
				// Despues de registrarme con twitter, me logueo
				public void RegisterSuccessWithTwitter() {
					
					SetShowTutorialValue( "true");
					stopMyProgressBar();
					
					// Envio el texto a Flurry para controlar lo que hacen
			    	/*
			    	 ** LOG_SOLLEDOR 		- Se manda mensaje al login de solledor
			    	 ** LOG_FACEBOOK 		- Se manda mensaje al login de Facebook
			    	 ** LOG_TWITTER 		- Se manda mensaje al login de Twitter
			    	 */ 		
			    	sendTextToFlurry("LOG_TWITTER", "Registro twitter correcto");
			    			    				    	
					Log.i("miApp", "RegisterSuccessWithTwitter" );					    
				    SharedPreferences cuaqPrefsTW =  getSharedPreferences("SolleDorPrefs",
							MODE_PRIVATE);
					TwitterSessionUtils retrieverDataTW = new TwitterSessionUtils(cuaqPrefsTW);
					
					askSolledorToLoginFromTwitter(retrieverDataTW.getUserIdTwitter(), retrieverDataTW.getTwitter_OAUTH_TOKEN(), retrieverDataTW.getTwitter_OAUTH_TOKEN_SECRET());
					
				}
				
				// Error al registrarme con twitter
				public void RegisterErrorWithTwitter( String error) {
					stopMyProgressBar();
					
					// Envio el texto a Flurry para controlar lo que hacen
			    	/*
			    	 ** LOG_SOLLEDOR 		- Se manda mensaje al login de solledor
			    	 ** LOG_FACEBOOK 		- Se manda mensaje al login de Facebook
			    	 ** LOG_TWITTER 		- Se manda mensaje al login de Twitter
			    	 */ 		
			    	sendTextToFlurry("LOG_TWITTER", "Registro twitter error : " +error);
			    	
					Log.i("miApp", "RegisterErrorWithTwitter" );	
					if (_currentLoginScreen == LoginProcessActivity.LoginActivityType.LOGIN_USER_DATA )
			    	{
			    		// Se debe mostrar el error
			    		Toast_error toastError = new Toast_error(this);
				    	toastError.createToast(this, error);
			    	}
		    	}
								
				protected void startActivityLoginSelection()
				{
					Intent intent = new Intent(this, LoginSelectionActivity.class);
					startActivity(intent);
				}
				
				protected void startActivityLoginUserData(int loginActivityType) {
			    		    	
			    	Intent intent = new Intent(getBaseContext(),
								LoginUserDataActivity.class);
						intent.putExtra("loginType",loginActivityType);
						startActivity(intent);			
				}
				
				/**
				 * Fetches the profile for the id kept in SolleDorPrefs, whichever provider saved it.
				 * Without a connection it shows a toast and goes no further.
				 */
				protected	void getInfoUser() 
				{
					Boolean isDataEnabled = new ConnectionDetector(
							getApplicationContext()).isConnectingToInternet();

					if (!isDataEnabled) {
						// if user not connecting do something
						Toast_error toastErrorConnection = new Toast_error(this);
						toastErrorConnection.createToast(this, this.getResources()
								.getString(R.string.error_dataconnection));
					}
					else
					{					

						
						// Cojo el id de manera genérica independientemente de si es facebook, twitter o solledor
				    	SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs",
								MODE_PRIVATE) );
				    	String userIdLogged = cuaqRetrieverData.getUserIdFromSolledor();
				    				    	
				    	// Consumir servicio REST para recuperar los datos del usuario
				    	
				    	//idUser si tengo usuario logueado
				    	String idUser = userIdLogged;

				    	// Generate URL
						String linkText = "https://api.appbackend.example/api/getUserInfo?idUser=" + idUser;
						
						DownloadUserLoggedInfoTask downloadUserInfo = new DownloadUserLoggedInfoTask();
		                downloadUserInfo.execute(linkText, this); 
					}
				}
						
				
				// Guardo la info del usuario logueado y arranco la aplicación
				public void startActivityAppWithInfoUser(String jsonUserLogged) {
									
				        //Recuperar Username
					Gson gson = new Gson();
					UserLoggedSolleDor user = gson.fromJson(jsonUserLogged,UserLoggedSolleDor.class);
					SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs",
							MODE_PRIVATE) );
					// The id sent to PagerActivity comes from preferences, not from the downloaded
					// JSON.
					String userIdLogged = cuaqRetrieverData.getUserIdFromSolledor();

					
					cuaqRetrieverData.saveSolledorUserInfoUno(user.getInfo1());
					cuaqRetrieverData.saveSolledorUserInfoDos(user.getInfo2());
					cuaqRetrieverData.saveSolleDorUserName(user.getUsername());
					cuaqRetrieverData.saveSolledorVoiceNick(user.getVoiceNick());
					cuaqRetrieverData.saveSolledorUserURLimage(user.getUrlImage());
					cuaqRetrieverData.saveSolledorDurationVoiceNick(user.getVoicenickduration());

			                						
					//Asigno el usuario loguead
					
					Log.e("miApp", "Asigno el usuario loguead");
					followedsListControl followedsLists = new followedsListControl();
					followedsLists.createFollowLists( this, user.getFollowed(), user.getFollowers());
					

					Intent intent = new Intent(this, PagerActivity.class);
			        intent.putExtra("username", user.getUsername());
			        intent.putExtra("info1", user.getInfo1());
			        intent.putExtra("info2", user.getInfo2());
			        intent.putExtra("url_photo", user.getUrlImage());
			        intent.putExtra("userid", userIdLogged);
			        intent.putExtra("voiceNick", user.getVoiceNick());
			        intent.putExtra("durationVoiceNick", user.getVoicenickduration());
			        startActivity(intent);
					// finish() keeps this login screen out of the back stack once the main pager
					// is open.
					finish();
				}
				
				// Envio un texto a Flurry
				// con el tag de lo que ha hecho el usuario
		    	// y el texto que quiero que salga
				protected void sendTextToFlurry(String tagFlurry, String textFlurry)
				{
					FlurryAgent.logEvent(tagFlurry + " - " + textFlurry );
					sendTextToGoogleAnalyticis( tagFlurry, textFlurry );
				}
				
				// Envio al mismo tiempo el tag y el texto a Google Analytics
				private void sendTextToGoogleAnalyticis( String tagGA, String textGA)
				{
					EasyTracker easyTracker = EasyTracker.getInstance(this);
					
				    // Send an event.
				    easyTracker.send(MapBuilder.createEvent( tagGA,textGA,"play_button", null).build());
				}
				
				
				
				
				/**
				 * A null id, "" or a single space counts as not logged in. Any other value,
				 * including two spaces, counts as logged in.
				 */
				protected Boolean isAlreadyLogged() 
				{
					SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs",
							MODE_PRIVATE) );
					String userIdLogged = cuaqRetrieverData.getUserIdFromSolledor();
					if (userIdLogged == null )
						return false;
					else if (userIdLogged.equals("") == true || userIdLogged.equals(" ") == true )
						return false;
					
					return true;
					
				}
				
				
				// Funciones para arrancar y parar la progress bar
						
				protected void startMyProgressBar()
				{
					// Proteger el error
					try
					{
						beginYourTask();
					}
					catch(Exception ex)
					{
						Log.e("miApp", "Error al iniciar la progress bar " + ex.getMessage());
					}
				}
				
				/** The login's error toast: the progress bar stops and the screen closes. */
				protected void showErrorInfoBecauseOfAccess(int message)
				{
					stopMyProgressBar();
					Toast_error toastError = new Toast_error(this);
					toastError.createToast(this, getResources().getString(message));
					finish();
				}

				protected void stopMyProgressBar()
				{
					// Proteger el error
					try
					{
						stopYourTask();
					}
					catch(Exception ex)
					{
						Log.e("miApp", "Error al parar la progress bar " + ex.getMessage());
					}
				}
				
				
			// Esta función para la progress bar
			private void stopYourTask()
			{
			    _showProgressBar = false;
				
				if (progressBar != null)
				{
					progressBar.setVisibility(View.GONE);
				}
			}
			
			
			// Esta función arranca la progress bar
			private void beginYourTask() {
				_showProgressBar = true;
				
				// The bar is looked up in the subclass's layout on every start. If that layout has
				// no R.id.myProgress, no bar is shown and no thread is started.
				progressBar = (ProgressBar) findViewById(R.id.myProgress);
				if (progressBar != null)
				{
					progressBar.setVisibility(View.VISIBLE);
					new Thread(new Runnable() {
						public void run() {
							// The flag is checked once per second, so after stopYourTask the
							// thread ends up to about 1000 ms later.
							while(_showProgressBar == true) {
								performTask();								
							}
							// View changes must happen on the UI thread. myHandler is created with
							// the activity, so its posts run there.
							myHandler.post(new Runnable() {
								public void run() {
									progressBar.setVisibility(View.GONE);
								}
							});
						}
						private void performTask() {
							try { 
								// En vez de un gran Thread.sleep, lo troceo, por lo que con cada iteración de este bucle se comprueba si debe o no desaparecer
								Thread.sleep(1000); 
								
							} catch (InterruptedException e) { 
								e.printStackTrace();
							}
						}
					}).start();

				}

		}
		
}
