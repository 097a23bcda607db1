package com.solledor.solledor;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import com.solledor.customcontrols.Toast_error;
import com.solledor.login.SolleDorSessionUtils;
import com.solledor.login.FacebookSessionUtils;
import com.solledor.login.LoginDetector;
import com.solledor.login.TwitterSessionUtils;
import com.solledor.model.PushNotification;
import com.solledor.utils.LogoutUtils;
import com.solledor.utils.PathFolderUtils;
import com.solledor.utils.UpdaterNotifications;
import com.solledor.utils.UpdaterNotificationsList;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

/**
 * Startup screen. It resets the logout flag, stores the recording path, clears the old cache and
 * registers for GCM. On start it tries an automatic login with the stored credentials.
 */
public class SplashActivity  extends LoginProcessActivity{

	SharedPreferences _prefsSolledor;


	/**
	 * Non-null only while the server registration task is pending. onPostExecute clears it and
	 * onDestroy cancels it.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;



	/**
	 * Receiver que es llamado cuando se ha recibido un mensaje 
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		
			intent.getExtras().getString("message");

			// Adquiero el wake lock
			WakeLocker.acquire(getApplicationContext());

			// Libero el lock 
			WakeLocker.release();
		}
	};

	
	/**
	 * Compruebo si hay conexion a datos o a wi-fi
	 * @return
	 * 		TRUE : SI esta conectado
	 * 		FALSE: No esta conectado
	 */
	private Boolean checkDataConnection(){
		
		// When offline this already shows the connection error toast before returning false.
		Boolean isDataEnabled =false;
		
		com.solledor.login.ConnectionDetector cD = new com.solledor.login.ConnectionDetector(this.getApplicationContext());
		isDataEnabled = cD.isConnectingToInternet();
		
    	if(!isDataEnabled){
    		Toast_error toastErrorConnection = new Toast_error(this);
			toastErrorConnection.createToast(SplashActivity.this,getResources().getString(R.string.error_dataconnection));
    	}
		
		return isDataEnabled;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		
		_currentLoginScreen = LoginActivityType.LOGIN_SPLASH;
		
		//resetear variable para que el home salga del login y no del perfil del usuario
		LogoutUtils logout_utils = new LogoutUtils();
		logout_utils.setLogOut(this, "false");
		

		_prefsSolledor = getSharedPreferences("SolleDorPrefs", MODE_PRIVATE);

		PathFolderUtils pathAppGetter = new PathFolderUtils();
		
		/**
		 *  Guardo el path de my cuaq a partir del path de la aplicacion
		 */
		try{
			// The stored path is the app folder plus "/my_cuaq.3gp"; for example, "/a/b" becomes
			// "/a/b/my_cuaq.3gp".
			String pathFolderSolledor = pathAppGetter.getPathApp(this);
			
			SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
			cuaqRetrieverData.saveAbsolutePath_MyCuaq_SD(pathFolderSolledor + "/"+"my_cuaq.3gp");
			
		
		}catch(Exception ex){
			
			Log.e("miApp", "Error guardando el pathSD " + ex.getMessage());
			
		}

		
		/**
		 *  Borramos los cuaqs viejos de la cache al iniciar la aplicacion
		 */
		try{
			// Each startup step has its own try, so one failure does not skip the steps after it.
			pathAppGetter.clearOldCuaqsFromCache(this);
		}catch(Exception ex){
			
			Log.e("miApp", "Error borrando los archivos viejos de la cache");
			
		}
		
		
		/**
		 *  Registramos en GCM para identificar el device con las notificaciones de Push
		 */
		try{
			// GCMRegistrar.checkDevice and checkManifest throw when their checks fail. This catch
			// lets the splash go on without push support.
			registerGCM();
		}catch(Exception ex){
			
			Log.e("miApp", "Error registrando el cloud " + ex.getMessage());
			
		}

		
		/**
		 *  No muestro el tutorial
		 */
		SetShowTutorialValue("false");
		
	}

	@Override
	protected void onStart() {

		super.onStart();
		
		/**
		 * Remueve las notificaciones viejas
		 */
	    try{
			removeOldNotifications();
		}catch(Exception ex){
			
			Log.e("miApp","Error borrando notificaciones " + ex.getLocalizedMessage());
		
		}
				

		// Compruebo datos conexion
		if(checkDataConnection()){
			
			// obtiene el prefs solledor que ya se ha cargado en en el onCreate.
			LoginDetector loginDetector = new LoginDetector(_prefsSolledor);

			// Precedence is SolleDor, then Facebook, then Twitter. Only the first stored login found
			// is used.
			if (loginDetector.isLoggedBySolleDor()) {

				Log.i("miApp","Voy a buscar la session guardada de  solleDor ");

				SolleDorSessionUtils solledorUtils = new SolleDorSessionUtils(_prefsSolledor);

				String nameSolledor = solledorUtils.getUserNameFromSolledor();
				String passwordSolledor = solledorUtils.getPasswordFromSolledor();

				// le enviamos el nombre y el password de solledor para que se loggee
				askSolledorToLoginFromSolleDor(nameSolledor, passwordSolledor);

			} else if (loginDetector.isLoggedByFacebook()) {

				Log.i("miApp","Voy a buscar la session  guardada de facebook");

				// obtenemos el token de facebook y el email para pedirle a solledor que se loggee
				String accessFacebook = new FacebookSessionUtils().getFacebookAccessToken(_prefsSolledor);
				String mailFacebook = new FacebookSessionUtils().getFacebookMail(_prefsSolledor);
				

				// le enviamos a solledor el token de facebook y el email para que se loggee
				askSolledorToLoginFromFacebook(mailFacebook, accessFacebook);
				

			} else if (loginDetector.isLoggedByTwitter()) {

				Log.i("miApp","Voy a buscar la session guardada de  Twitter");

				// obtenemos el auth de OAUTH Y OAUTH secret de twitter para pedirle a solledor que se loggee
				TwitterSessionUtils  twitterUtils = new TwitterSessionUtils(_prefsSolledor);
				
				
				String oauthTwitter  = twitterUtils.getTwitter_OAUTH_TOKEN();
				
				String  oauthSecretTwitter= twitterUtils.getTwitter_OAUTH_TOKEN_SECRET();
				
				
				String userIdTwitter = twitterUtils.getUserIdTwitter();

				
				
				// le enviamos a solledor la oauth para que se loggee
				askSolledorToLoginFromTwitter(userIdTwitter, oauthTwitter, oauthSecretTwitter);

			} else {

				startActivityLoginSelection();

			}
		}
	}

	

	/**
	 * Elimina de la notificaciones las que
	 * han pasado viejas
	 */
	private void removeOldNotifications(){
		
		List<Integer> positionsToRemove = new ArrayList<Integer>();
		positionsToRemove.clear();
		
		UpdaterNotifications updaterNotifs = new UpdaterNotifications();
		
		UpdaterNotificationsList updaterNotifsList =  new UpdaterNotificationsList();
		
		List<PushNotification> pushNotificationsList = new ArrayList<PushNotification>();
		pushNotificationsList.clear();
		
		pushNotificationsList = updaterNotifsList.getPush_notifications_list(this);
		
		// Indices are collected in ascending order so the loop below can remove them from the end.
		for(int i = 0; i < pushNotificationsList.size(); i ++ ){
			if( updaterNotifs.isOld(pushNotificationsList.get(i)) ){
				positionsToRemove.add(i);
			}
		}
		
		
        // Borramos todas las pociciones que deba
        for (int i = positionsToRemove.size()-1; i >= 0; i--) {
        
        	
        	// Removing from the highest index down keeps the lower indices valid. With [1, 3],
        	// removing 1 first would shift the item at 3 to 2. The value is an int, so remove(int)
        	// deletes by index, not by object.
        	int removePosition = positionsToRemove.get(i);
        	
        	try{
        		
        		pushNotificationsList.remove(removePosition);
        	
        	}catch(Exception ex){
        		
        		Log.e("miApp","Error al borrar la notificacion");
        		
        	}
        	
		}
        
        
        // Si hay mas de 42 notificaciones, dejo solo las 40 primeras
        if(pushNotificationsList.size() > 42 ){
        	
        	
        	for(int i = pushNotificationsList.size() -1; i >= 40; i--){
	        	
        		try{
        			
        			pushNotificationsList.remove(i);
                	
                }catch(Exception ex){
                	
                	Log.e("miApp","Error al borrar la notificacion superior a 40");
                	
                }
	        		
        	}	
        
        	
        }
        
        updaterNotifsList.SaveListArrayNotifications(this, pushNotificationsList);
	
	}
	
	/**
	 * Cancelo todas las notificacones que esten en la barra
	 */
	private void cancelPreviousNotifications(Context context){
		
		  NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE);
	      notificationManager.cancelAll();
		
	}
	
	
	
	/**
	 * Registramos el device actual en GCM
	 */
	private void registerGCM() {

		/**
		 *  Compruebo si existen notificaciones anteriores, si es asi las borro
		 */
		try{
			cancelPreviousNotifications(this);
		}catch(Exception ex){
			Log.e("miApp", "Error quitando las notificaciones anteriores");
		}
		
		/**
		 *  Registramos en GCM para poder recibir los pushes
		 */
        // Get GCM registration id
        final String regId;
    	
        Intent intentNotification = getIntent();
        
        
        // Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);

		// Make sure the manifest was properly set
		GCMRegistrar.checkManifest(this);

		// Registered here and unregistered in onDestroy. If a GCM check throws first, this never
		// runs, and the unregister failure is caught there.
		registerReceiver(mHandleMessageReceiver, new IntentFilter("com.androidhive.pushnotifications.DISPLAY_MESSAGE"));

		regId = GCMRegistrar.getRegistrationId(this);
		
		Log.i("miApp",regId + " regId");
		
		// GCMRegistrar returns an empty id when the device has no registration. register() then
		// works asynchronously, and the id is not available in this method.
		if (regId.equals("")) {

			/**
			 * Registration is not present, register now with GCM
			 */
			Log.i("miApp"," Registration is not present, register now with GCM");
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");

		} else {
			/**
			 *  Device is already registered on GCM, check server.
			 */
			if (GCMRegistrar.isRegisteredOnServer(this)) {

				/**
				 * Skips registration.
				 */
				
				// Guardo el regid en los prefrencias y solledor
				SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
				// The id is saved to preferences only in this branch, where the server already
				// knows the device.
				cuaqRetrieverData.saveRegIdGCM(regId);
				
				Log.i("miApp","Already registered with GCM");

			} else {

				final Context context = this;
				// Server registration is a network call, so it runs off the UI thread.
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {

						Log.i("miApp","Registro en servidor de solledor");
						
						/**
						 * Registra el device en el server de SolleDor
						 */
						ServerUtilities.register(context, regId);

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mRegisterTask = null;
					}

				};

				mRegisterTask.execute(null, null, null);

			}
		}
	}
	
	

	/**
	 * Nos desregistranos del servicio de GCM
	 */
	@Override
	protected void onDestroy() {
		

		Log.i("miApp","Splash onDestroy");
		
		// Cancels a server registration that is still pending so it does not outlive the activity.
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		
		try {
			
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		
		} catch (Exception e) {
			
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		
		}
		
		
		// Clearing the bitmap drops the view's reference to it before the activity is destroyed.
		ImageView thumb_avatar = (ImageView) findViewById(R.id.cuaq_item_image_user_desp);
		thumb_avatar.setImageBitmap(null);

		
		super.onDestroy();
	}






}
