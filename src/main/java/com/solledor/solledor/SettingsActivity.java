/*
 * Shows the settings screen as a list of fourteen rows and routes each tap by its row position.
 * Editing rows open EditSettingsActivity with a typeOfEdition extra, the two network rows start
 * Facebook or Twitter login when no connection is stored, and the last row asks to confirm logout.
 * The row order built in onCreate must match the positions handled in onItemClick. Confirmed
 * logout clears the stored credentials in SolleDorPrefs, sends a push registration update, cancels
 * status bar notifications and finishes the activity.
 */
package com.solledor.solledor;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.solledor.customcontrols.Dialog_buttons;
import com.solledor.customcontrols.SettingsOptions_adapter;
import com.solledor.customcontrols.Toast_error;
import com.solledor.customcontrols.Toast_info;
import com.solledor.login.SolleDorSessionUtils;
import com.solledor.login.FacebookSessionUtils;
import com.solledor.login.LoginDetector;
import com.solledor.login.TwitterSessionUtils;
import com.solledor.login.TwitterUtils;
import com.solledor.model.PushRegisterUser;
import com.solledor.utils.LogoutUtils;
import com.facebook.Session;
import com.google.gson.Gson;

/**
 * Serves as both the list's click listener and the logout dialog's selection listener, so both
 * callbacks land on this instance.
 */
public class SettingsActivity extends SolleDorMenuParentActivity implements AdapterView.OnItemClickListener, Dialog_buttons.onProfileDialogSelection {

	/**
	 * Row labels indexed by list position, filled in onCreate and read in onItemClick for logging.
	 */
	String[] _settingsOptions;

	/**
	 * Request codes for startActivityForResult; among these three, onActivityResult has a branch
	 * of its own only for FACEBOOK_CONNECT, so results for the other two get only the parent's
	 * handling.
	 */
	private final int NEW_ACTIVITY = 0;
	private final int TWITTER_CONNECT = 200;
	private final int FACEBOOK_CONNECT = 201;


	@Override
	public void onBackPressed() {

		super.onBackPressed();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);

	}
	
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		return super.onMenuItemSelected(featureId, item);

	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Passing 0 for both animations opens the screen with no transition.
		overridePendingTransition(0, 0);

		setContentView(R.layout.activity_settings);

		// Sets the fields inherited from SolleDorMenuParentActivity to this screen's mode and
		// title.
		_currentScreenMode = ScreenMode.SETTINGS_SCREEN;
		_titleView = getResources().getString(R.string.action_settings);

		// Size 14 matches the number of rows added to the adapter below, and index i holds the
		// label of list position i.
		_settingsOptions = new String[14];
		_settingsOptions[0] = getResources().getString(R.string.settings_list_1);
		_settingsOptions[1] = getResources().getString(R.string.settings_list_2);
		_settingsOptions[2] = getResources().getString(R.string.settings_list_3);
		_settingsOptions[3] = getResources().getString(R.string.settings_list_4);
		_settingsOptions[4] = getResources().getString(R.string.settings_list_5);
		_settingsOptions[5] = getResources().getString(R.string.settings_list_6);
		_settingsOptions[6] = getResources().getString(R.string.settings_list_7);
		_settingsOptions[7] = getResources().getString(R.string.settings_list_8);
		_settingsOptions[8] = getResources().getString(R.string.settings_list_9);
		_settingsOptions[9] = getResources().getString(R.string.settings_list_10);
		_settingsOptions[10] = getResources().getString(R.string.settings_list_11);
		_settingsOptions[11] = getResources().getString(R.string.terms_and_privacy);
		_settingsOptions[12] = getResources().getString(R.string.show_apptutorial);
		_settingsOptions[13] = getResources().getString(R.string.settings_list_12);


		// Rows are added in index order 0 to 13, so each adapter position equals its array index.
		// The headers sit at positions 0, 3, 6 and 8 and have no case in onItemClick, so tapping
		// them does nothing.
		SettingsOptions_adapter set_adapter = new SettingsOptions_adapter(this);

		set_adapter.addSeparatorItem(_settingsOptions[0]); // Header
		set_adapter.addItem(_settingsOptions[1]);

		set_adapter.addItem(_settingsOptions[2]);
		set_adapter.addSeparatorItem(_settingsOptions[3]); // header
		// Positions 4 and 5 use the network row style and are the rows that onItemClick treats as
		// Facebook and Twitter connect.
		set_adapter.addNetworkItem(_settingsOptions[4]);
		set_adapter.addNetworkItem(_settingsOptions[5]);
		set_adapter.addSeparatorItem(_settingsOptions[6]); // header
		set_adapter.addItem(_settingsOptions[7]);

		set_adapter.addSeparatorItem(_settingsOptions[8]); // header
		set_adapter.addItem(_settingsOptions[9]);
		set_adapter.addItem(_settingsOptions[10]);
		set_adapter.addItem(_settingsOptions[11]);
		set_adapter.addItem(_settingsOptions[12]);

		// The button row lands at position 13, which onItemClick handles as logout.
		set_adapter.addButtonItem(_settingsOptions[13]);

		ListView listView = (ListView) findViewById(R.id.listView_settings);
		listView.setOnItemClickListener(this);
		listView.setAdapter(set_adapter);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		
		// Indexing by position works because every adapter row has a matching array entry.
		Log.i("miApp","He pulsado la setting : " + _settingsOptions[position]);

		Intent intent;

		// Example: tapping the third row gives position 2, which opens EditSettingsActivity with
		// typeOfEdition set to changeEmail.
		switch (position) {

		case 1: // Cambiar password

			intent = new Intent(this, EditSettingsActivity.class);
			intent.putExtra("typeOfEdition", "changePassword");
			startActivityForResult(intent, NEW_ACTIVITY);

			break;
			
			
		case 2: // Cambiar email

			intent = new Intent(this, EditSettingsActivity.class);
			intent.putExtra("typeOfEdition", "changeEmail");
			startActivityForResult(intent, NEW_ACTIVITY);

			break;

		case 4: // Conectar con facebook

			SharedPreferences cuaqPrefs_facebook = getSharedPreferences("SolleDorPrefs", MODE_PRIVATE);
			LoginDetector login_detector_facebook = new LoginDetector(cuaqPrefs_facebook);

			
			
			// The login flow starts only when no Facebook connection is stored; otherwise the row
			// just reports the existing connection.
			if (!login_detector_facebook.isConnectedToFacebook()) {

				Log.i("miApp","No esta conectado, y voy a conectarlo");

				// This is a static field, so the value stays set for the process until other code
				// changes it.
				Constants.PRIMER_LOGIN_FACEBOOK = "true";

				intent = new Intent(this, FacebookLoginActivity.class);
				startActivityForResult(intent, FACEBOOK_CONNECT);

			} else {

				Toast_info toastInfo = new Toast_info(this);
				toastInfo.createToast(this, getResources().getString(R.string.access_to_facebook));

			}

			break;

			
		case 5: // Conectar con twitter

			SharedPreferences cuaqPrefs = getSharedPreferences("SolleDorPrefs", MODE_PRIVATE);
			LoginDetector login_detector = new LoginDetector(cuaqPrefs);

			if (!login_detector.isConnectedToTwitter()) {

				
				// Marco el primer login con twitter y pido solo conectar la cuenta
				TwitterUtils twitterUtilsLogin = new TwitterUtils();
				twitterUtilsLogin.setFirstLoginWithTwitter(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE), "true");

				intent = new Intent(this, TwitterLoginActivity.class);
				intent.putExtra("OnlyConnect", true);

				startActivityForResult(intent, TWITTER_CONNECT);

			} else {

				Toast_info toastInfo = new Toast_info(this);
				toastInfo.createToast(this, getResources().getString(R.string.access_to_twitter));

			}

			break;

		case 7: // Notificaciones push para android
			
			intent = new Intent(this, EditSettingsActivity.class);
			intent.putExtra("typeOfEdition", "pushNotifications");
			startActivityForResult(intent, NEW_ACTIVITY);

			break;

		case 9: // FAQ
			
			intent = new Intent(this, EditSettingsActivity.class);
			intent.putExtra("typeOfEdition", "FAQ");
			startActivityForResult(intent, NEW_ACTIVITY);


			break;

		case 10: // Feedback
			
			intent = new Intent(this, EditSettingsActivity.class);
			intent.putExtra("typeOfEdition", "feedBack");
			startActivityForResult(intent, NEW_ACTIVITY);
				

			break;

		case 11: // Terminos y privacidad
			

			intent = new Intent(this, EditSettingsActivity.class);
			intent.putExtra("typeOfEdition", "Terms");
			startActivityForResult(intent, NEW_ACTIVITY);
			
			break;
			
		case 12: // Mostrar Tutorial
			
			mostrarTutorial();
			
			break;

			
		case 13: // Cerrar sesion
			
			
			// createDialog is given id 0, which is the idQuestion value that onProfileSelection
			// checks before acting. The choice comes back through the listener set with
			// set_listenerSelecion.
			Dialog_buttons dialog_close_session = new Dialog_buttons(this, false, null);
			dialog_close_session.set_listenerSelecion(this);
			dialog_close_session.createDialog(0, 
					getResources().getString(R.string.ficono_home), getResources().getString(R.string.logoutmessage));
			dialog_close_session.show();
			

			break;

		}

	}

	/**
	 * This method is called when the sending activity has finished, with the
	 * result it supplied.
	 * 
	 * @param requestCode
	 *            The original request code as given to startActivity().
	 * @param resultCode
	 *            From sending activity as per setResult().
	 * @param data
	 *            From sending activity as per setResult().
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The super call runs first, so the parent still sees every result before the branches
		// below.
		super.onActivityResult(requestCode, resultCode, data);

		Log.i("miApp","Recibo result con requestCode : " + requestCode);
		
		// Results for the Facebook SDK's default authorize code are passed to the active session
		// so it can complete authorization.
		if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			
		} else if (requestCode == FACEBOOK_CONNECT) {

			SharedPreferences cuaqPrefs_facebook = getSharedPreferences("SolleDorPrefs", MODE_PRIVATE);
			LoginDetector login_detector_facebook = new LoginDetector(cuaqPrefs_facebook);

			// Success is judged by the connection state read again from preferences, not by
			// resultCode.
			if (login_detector_facebook.isConnectedToFacebook()) {

				Toast_info toastInfo = new Toast_info(this);
				toastInfo.createToast(this, getResources().getString(R.string.access_to_facebook));

			} else {

				Toast_error toastError = new Toast_error(this);
				toastError.createToast(this, getResources().getString(R.string.login_error_facebook));

			}

		} 

	}

	
	@Override
	public void onProfileSelection(int idQuestion, String tagSelected) {

		Log.i("miApp","tagSelected " + tagSelected);
		
		if(idQuestion == 0 ){
			
			Log.i("miApp","Respuesta : Cierra sesion");
			
			// Only the tag "1" performs the logout; any other tag is just logged.
			if(tagSelected.equals("1")){
				
				// The push id is unregistered below for this user, whose id the clearing erases
				String idUserLogged = getIdUserLogged();
				
				// Each helper gets the same SolleDorPrefs file and clears the Facebook, Twitter
				// and SolleDor credentials in turn; the Facebook session is logged out after that.
				new FacebookSessionUtils().ClearFacebookCredentials(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
				
				new TwitterSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE)).clearTwitterCredentials();
				
				new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE)).clearSolledorCredentials();
				
				
				FacebookSessionUtils facebookUtilsLogout = new FacebookSessionUtils();
				facebookUtilsLogout.logoutFacebook(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
				
				
				// Registrar el device en el servidor de SolleDor
				RegisterNewUserPushTask registerNewUser = new RegisterNewUserPushTask();
            	
            	Gson gson = new Gson();
            	// Built from the id read before the credentials were cleared, with an empty second
            	// field, then serialized to JSON for the request.
            	PushRegisterUser newPush = new PushRegisterUser(idUserLogged, "");
            	String jsonNewPush = gson.toJson(newPush);
			
				
	       		// The task receives the endpoint and the JSON body as its two arguments.
	       		registerNewUser.execute("https://api.app-backend.example/api/push/register", jsonNewPush);
				
				
				// If the notification service fails, the error is logged and the rest of the
				// logout still runs.
				try {
					
					cancelPreviousNotifications();
					
				} catch (Exception ex) {
				
					
					Log.i("miApp","Error en cancel previous notifications " + ex.getMessage());
					
				}
				
				

				LogoutUtils logout_utils = new LogoutUtils();
				// The logout flag is stored as the string "true"; SplashActivity writes "false" to
				// it when it is created.
				logout_utils.setLogOut(this, "true");
				

				// After the call, finish removes the settings screen, so pressing Back after
				// logout does not return to it.
				returnToProfile();
				
				// Lo destruyo
				finish();
				
				
			}else{
				
				Log.i("miApp","Respuesta : No cierres sesion");
				
				
			}
		}

	}
	
	
	
	/**
	 * Cancelo todas las notificacones que esten en la barra
	 */
	private void cancelPreviousNotifications(){
		
		  // cancelAll removes every notification this app has posted, not only the push ones.
		  NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	      notificationManager.cancelAll();
		
	}
	
	
	

}
