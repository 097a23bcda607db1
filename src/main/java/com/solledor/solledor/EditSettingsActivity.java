/*
 * Runs one settings screen that reshapes itself from the "typeOfEdition" intent extra: editing two
 * profile info fields, changing the password or email, reading FAQ or terms text, toggling push
 * notification flags, or writing feedback. onCreate shows, hides and labels the three text fields,
 * the button, the info text and the notification list for the chosen mode, and buttonSaveClick
 * branches on the same string to act on the input. Profile and password changes are serialized to
 * JSON with Gson and handed, with an endpoint and this activity, to an UpdateSettingsInfo task.
 * closeEditSettings then stores the accepted values, shows a toast or returns a result, and
 * finishes. Notification flags are read from and written to the preferences file opened in
 * onCreate, one boolean key per list row.
 */
package com.solledor.solledor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solledor.customcontrols.Notification_Settings_List_adapter;
import com.solledor.customcontrols.Toast_error;
import com.solledor.customcontrols.Toast_info;
import com.solledor.login.ConnectionDetector;
import com.solledor.login.SolleDorSessionUtils;
import com.solledor.model.ChangePassword;
import com.solledor.model.Notification_Setting;
import com.solledor.model.UserInfo;
import com.solledor.settings.UpdateSettingsInfo;
import com.solledor.utils.StringAppUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class EditSettingsActivity extends SolleDorMenuParentActivity
{
	

	EditText _eT_1;
	EditText _eT_2;
	EditText _eT_3;
	Button _bt;
	TextView _tv;
	Typeface _font_Roboto;
	ListView _lv_notifications;
	/**
	 * Row order is fixed by onCreate, and changeCheckBoxClick maps row index 0 to 4 back to the
	 * same five preference keys, so the two lists must stay in step.
	 */
	List<Notification_Setting> _listSettingsNotifications;
	/**
	 * Opened once in onCreate; savePreferences writes its flags through this field.
	 */
	SharedPreferences _prefs;
	/**
	 * Set once in onCreate and compared against the same literal strings in onCreate,
	 * buttonSaveClick and closeEditSettings, so a new mode needs a branch in each.
	 */
	String _typeOfEdition ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Passing 0 for both animations shows this screen without a transition.
        this.overridePendingTransition(0, 0);
		setContentView(R.layout.activity_edit_settings);
		_titleView = getResources().getString(R.string.action_settings); // set specific title
		
		// One font loaded from assets is shared by all five views below.
		_font_Roboto= Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
		
		 _prefs= getSharedPreferences("SolleDorPrefs", MODE_PRIVATE);
		
		_typeOfEdition = getIntent().getStringExtra("typeOfEdition");
		// Any value other than the profile-view one, unknown strings included, selects the
		// settings screen mode.
		if(!_typeOfEdition.equals("infoUserFromProfileView"))
			_currentScreenMode = ScreenMode.EDIT_SETTINGS_SCREEN_FROM_SETTINGS; // set specific screen mode
		else 
			_currentScreenMode = ScreenMode.EDIT_SETTINGS_SCREEN_FROM_PROFILE; // set specific screen mode
		
		_eT_1 = (EditText)findViewById(R.id.et_edit_settings_1);
		_eT_2 = (EditText)findViewById(R.id.et_edit_settings_2);
		_eT_3 = (EditText)findViewById(R.id.et_edit_settings_3);
		_bt = (Button)findViewById(R.id.bt_edit_settings);
		_tv = (TextView)findViewById(R.id.tv_edit_settings_info);

		_eT_1.setTypeface(_font_Roboto);
		_eT_2.setTypeface(_font_Roboto);
		_eT_3.setTypeface(_font_Roboto);
		_bt.setTypeface(_font_Roboto);
		_tv.setTypeface(_font_Roboto);
		
		
		_lv_notifications = (ListView)findViewById(R.id.lv_edit_settings_notif);
		// Single-line by default; the feedback branch raises _eT_1 to 4 lines afterwards.
		_eT_1.setMaxLines(1);
		_eT_2.setMaxLines(1);
		_eT_3.setMaxLines(1);
		
		


		// Both info modes share this layout and the same save request; they differ only in what
		// closeEditSettings does after success.
		if(_typeOfEdition.equals("infoUser") || _typeOfEdition.equals("infoUserFromProfileView")) // POSIBILITY 1 - Edit basic info profile user
		{
			_lv_notifications.setVisibility(View.GONE);
			_eT_1.setHint(getResources().getString(R.string.info1));
			_eT_2.setHint(getResources().getString(R.string.info2));
			_eT_3.setVisibility(View.GONE);
			_tv.setVisibility(View.GONE);
			_bt.setText(getResources().getString(R.string.cambiar));
			// Prefilling with the values the parent class returns lets the user edit the current
			// info instead of retyping it.
			_eT_1.setText(getInfoUnoLogged()); //We load info
			_eT_2.setText(getInfoDosLogged()); //We load info
			
		}

		else if(_typeOfEdition.equals("changePassword")) // POSIBILITY 2 - Change Password
		{
			_lv_notifications.setVisibility(View.GONE);
			// All three fields are masked: old password, new password and its repetition.
			_eT_1.setTransformationMethod(PasswordTransformationMethod.getInstance());
			_eT_2.setTransformationMethod(PasswordTransformationMethod.getInstance());
			_eT_3.setTransformationMethod(PasswordTransformationMethod.getInstance());
			_eT_1.setHint(getResources().getString(R.string.old_pwd));
			_eT_2.setHint(getResources().getString(R.string.new_pwd));
			_eT_3.setHint(getResources().getString(R.string.repeat_new_pwd));
			_bt.setText(getResources().getString(R.string.cambiar));
			_tv.setVisibility(View.GONE);
		}
		else if(_typeOfEdition.equals("changeEmail")) // POSIBILITY 3- Change Email
		{
			_lv_notifications.setVisibility(View.GONE);
			// Only _eT_1 stays visible, for the new address.
			_eT_2.setVisibility(View.GONE);
			_eT_3.setVisibility(View.GONE);
			_tv.setVisibility(View.GONE);
			_bt.setText(getResources().getString(R.string.cambiar));
			_eT_1.setHint(getResources().getString(R.string.mail));
		}
		else if(_typeOfEdition.equals("FAQ"))// POSIBILITY 4 - FAQ
		{
			// FAQ and Terms show only the text view; ScrollingMovementMethod lets text longer than
			// the view scroll.
			_lv_notifications.setVisibility(View.GONE);
			_eT_1.setVisibility(View.GONE);
			_eT_2.setVisibility(View.GONE);
			_eT_3.setVisibility(View.GONE);
			_bt.setVisibility(View.GONE);
			_tv.setText(getResources().getString(R.string.faqText));
			_tv.setMovementMethod(new ScrollingMovementMethod());
		}
		
		else if(_typeOfEdition.equals("Terms"))// POSIBILITY 5 - Terms
		{
			_lv_notifications.setVisibility(View.GONE);
			_eT_1.setVisibility(View.GONE);
			_eT_2.setVisibility(View.GONE);
			_eT_3.setVisibility(View.GONE);
			_bt.setVisibility(View.GONE);
			_tv.setText(getResources().getString(R.string.termsconditions));
			_tv.setMovementMethod(new ScrollingMovementMethod());
		}
		
		
		
		else if(_typeOfEdition.equals("pushNotifications"))// POSIBILITY 6 - Push Notifications
		{
			_eT_1.setVisibility(View.GONE);
			_eT_2.setVisibility(View.GONE);
			_eT_3.setVisibility(View.GONE);
			_bt.setVisibility(View.GONE);
			_tv.setVisibility(View.GONE);
			// Each row pairs a label with its stored flag; a key never saved reads as enabled,
			// because getValueFromPreferences defaults to true.
			_listSettingsNotifications = new ArrayList<Notification_Setting>();
			_listSettingsNotifications.add(new Notification_Setting(getResources().getString(R.string.push_notif_opt_like), getValueFromPreferences(_prefs, "NOTIFICATION_POST_LIKED")));
			_listSettingsNotifications.add(new Notification_Setting(getResources().getString(R.string.push_notif_opt_comment), getValueFromPreferences(_prefs, "NOTIFICATION_POST_COMMENTED")));
			_listSettingsNotifications.add(new Notification_Setting(getResources().getString(R.string.push_notif_opt_cuaq), getValueFromPreferences(_prefs, "NOTIFICATION_POST_FROM_FRIENDS")));
			_listSettingsNotifications.add(new Notification_Setting(getResources().getString(R.string.push_notif_opt_follow), getValueFromPreferences(_prefs, "NOTIFICATION_NEW_FOLLOWER")));
			_listSettingsNotifications.add(new Notification_Setting(getResources().getString(R.string.push_notif_opt_recuaq), getValueFromPreferences(_prefs, "NOTIFICATION_POST_RECUAQED")));
			Notification_Settings_List_adapter notification_adapter = new Notification_Settings_List_adapter(this, R.layout.notification_item_setting, _listSettingsNotifications);
			_lv_notifications.setAdapter(notification_adapter);
			
		}
		
		else if(_typeOfEdition.equals("feedBack"))// POSIBILITY 7 - Feedback
		{
			_eT_1.setMaxLines(4);
			_lv_notifications.setVisibility(View.GONE);
			_eT_2.setVisibility(View.GONE);
			_eT_3.setVisibility(View.GONE);
			_tv.setVisibility(View.GONE);
			_bt.setText(getResources().getString(R.string.send));
			_eT_1.setHint(getResources().getString(R.string.comment_app));
		}
	}

	@Override
	protected void onDestroy() {
		// The view references are dropped before the parent's teardown runs.
		_eT_1=null;
		_eT_2=null;
		_eT_3=null;
		_bt=null;
		_tv=null;
		_lv_notifications = null;
		super.onDestroy();
	}


	/**
	 * Button click handler; modes without a branch here, such as Terms or pushNotifications, do
	 * nothing, and both hide the button in onCreate.
	 */
	public void buttonSaveClick(View v)
	{



		if(_typeOfEdition.equals("infoUser") || _typeOfEdition.equals("infoUserFromProfileView")) // POSIBILITY 1 - Edit basic info profile
		{
			String info1 = _eT_1.getText().toString();
			String info2 =   _eT_2.getText().toString();

			try {
				// The field text is re-decoded as UTF-8; if that throws, the plain values read
				// just above are kept and sent.
				info1 = new String(_eT_1.getText().toString().getBytes(), "UTF-8");
				 info2 = new String(_eT_2.getText().toString().getBytes(), "UTF-8");
				Log.i("miApp", "Ha hecho el info1 con " +info1 );

			} catch (UnsupportedEncodingException  e) {
				Log.e("miApp", "Error al hacer la descripcion con UTF-8" + e.getMessage());
				e.printStackTrace();
			}
			
			
			// The user id comes from the same "SolleDorPrefs" file that onCreate opens.
			SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(this.getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
			// The user id from the stored session goes into the request body alongside the two
			// info strings.
			String userIdLogged = cuaqRetrieverData.getUserIdFromSolledor();
			
			
			UserInfo newUserInfo = new UserInfo(userIdLogged, info1,info2);
			Gson gson = new Gson();
			String jsonNewInfo = gson.toJson(newUserInfo);
			//Check if has data connection of internet
			Boolean isDataEnabled = (new ConnectionDetector(getApplicationContext()).isConnectingToInternet());
			// Without a connection only an error toast is shown; nothing is sent and the screen
			// stays open with its input.
			if(!isDataEnabled)
			{
				Toast_error toastErrorConnection = new Toast_error(this);
				toastErrorConnection.createToast(this, getResources().getString(R.string.error_dataconnection));
			}
			else
			{
				UpdateSettingsInfo updateInfoTask = new UpdateSettingsInfo();
				updateInfoTask.execute(jsonNewInfo,"https://api.app.example/api/settings/information", this);
			}
			


		}
		else if(_typeOfEdition.equals("changePassword")) // POSIBILITY 2 - Change Password
		{
			String oldPassword = _eT_1.getText().toString();
			String newPassword =  _eT_2.getText().toString();
			String repeatNewPassword = _eT_3.getText().toString();
			
			// The match check runs before the length check, so "short" and "shorter" report a
			// mismatch even though both are short.
			if(!newPassword.equals(repeatNewPassword)) //check if password and repeat password are the same
			{
				Toast_error new_toastError = new Toast_error(this);
				new_toastError.createToast(this, getResources().getString(R.string.error_password_not_match));
			}
			else if(!checkPasswordLength(newPassword))  //Check if password length is minimum 8 characters
			{
				Toast_error toastError = new Toast_error(this);
				toastError.createToast(this, getResources().getString(R.string.min_quantity_password));
			}
			else
			{
				SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(this.getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
				String userIdLogged = cuaqRetrieverData.getUserIdFromSolledor();
				
				//Call to change password API
				ChangePassword changePwd = new ChangePassword(userIdLogged, oldPassword, newPassword, repeatNewPassword);
				Gson gson = new Gson();
				String jsonNewInfo = gson.toJson(changePwd);
				
				UpdateSettingsInfo updateInfoTask = new UpdateSettingsInfo();
				updateInfoTask.execute(jsonNewInfo,"https://api.app.example/api/settings/changepassword", this);
			}
		}
		else if(_typeOfEdition.equals("changeEmail")) // POSIBILITY 3- Change Email
		{
			Log.i("miApp", "Voy a cambiar email");
		}
	
		
		else if(_typeOfEdition.equals("FAQ"))// POSIBILITY 4 - FAQ
		{
			Log.i("miApp", "Voy a ver FAQ");
		}
		
		else if(_typeOfEdition.equals ("feedBack"))// POSIBILITY 7 - Feedback
		{
			sendMail();
		}
		
		
	}
	
	/**
	 * Builds a plain-text ACTION_SEND intent with a fixed recipient and subject, uses the _eT_1
	 * text as the body, and lets the user pick a mail app through a chooser.
	 */
	private void sendMail()
	{
		String textContent = _eT_1.getText().toString();
		
		if(textContent == null)
			textContent = "";
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@app.example" });
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback Android App");
		i.putExtra(android.content.Intent.EXTRA_TEXT, textContent);
		startActivity(Intent.createChooser(i, getResources().getString(R.string.choose_mail_app)));
	}
	
	public void changeCheckBoxClick(View v)
	{
		// The clicked view leads to its row holder, and the holder gives both the row position and
		// its enabled state. Example: tapping the third row yields position 2, so
		// NOTIFICATION_POST_FROM_FRIENDS is saved with that row's state; positions outside 0 to 4
		// save nothing.
		Notification_Settings_List_adapter adapter = (Notification_Settings_List_adapter)_lv_notifications.getAdapter();
		Notification_Settings_List_adapter.FileHolder holder = adapter.getViewHolder(v);
		int positionClicked = adapter.getPosition(holder );
		Boolean isNotificationEnabled = adapter.isNotificationEnabled(holder);
		switch (positionClicked)
		{
		case 0:
			savePreferences(_prefs, "NOTIFICATION_POST_LIKED", isNotificationEnabled);
			break;
			
		case 1:
			savePreferences(_prefs, "NOTIFICATION_POST_COMMENTED", isNotificationEnabled);
			break;
			
		case 2:
			savePreferences(_prefs, "NOTIFICATION_POST_FROM_FRIENDS",  isNotificationEnabled);
			break;
			
		case 3:
			savePreferences(_prefs, "NOTIFICATION_NEW_FOLLOWER",  isNotificationEnabled);	
			break;
			
		case 4:
			savePreferences(_prefs, "NOTIFICATION_POST_RECUAQED",  isNotificationEnabled);
			break;
		
		default:
			break;
		}
		
	
	}
	
	public Boolean getValueFromPreferences(SharedPreferences solleDorPrefs, String keyPref)
	{
		// Missing keys return true, so every notification type starts enabled.
		return solleDorPrefs.getBoolean(keyPref, true); // By default the user is going to enable the notifications 
	}
	
	public void savePreferences(SharedPreferences solleDorPrefs, String keyToSave,Boolean valueToSave)
	{
		// commit writes synchronously, so the flag is stored before this click handler returns.
		SharedPreferences.Editor editor = _prefs.edit();
		editor.putBoolean(keyToSave, valueToSave);
		editor.commit();
	}
	
	
	/**
	 * @param success, indicate if it was successfully changed the info
	 */
	@Override
	public void closeEditSettings(Boolean success)
	{
		
		// A successful change branches on the mode: profile-view edits return their values to the
		// caller, plain info edits show a toast, and the other modes show the same toast after the
		// password step below.
		if(success)
		{
			if(_typeOfEdition.equals("infoUserFromProfileView"))
			{
				// The new info is stored in the session preferences so later screens read the
				// updated values.
				SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(this.getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
				cuaqRetrieverData.saveSolledorUserInfoUno(_eT_1.getText().toString());
				cuaqRetrieverData.saveSolledorUserInfoDos(_eT_2.getText().toString());
				
				// The caller receives RESULT_OK with "info1" and "info2" extras; this path shows
				// no toast.
				Intent intent = new Intent();
				intent.putExtra("info1", _eT_1.getText().toString());
		    	intent.putExtra("info2", _eT_2.getText().toString());
				setResult(RESULT_OK, intent);
			}
			else if (_typeOfEdition.equals("infoUser"))
			{
				SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(this.getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
				cuaqRetrieverData.saveSolledorUserInfoUno(_eT_1.getText().toString());
				cuaqRetrieverData.saveSolledorUserInfoDos(_eT_2.getText().toString());
                Toast_info new_toastInfo = new Toast_info(this);
                new_toastInfo.createToast(this, getResources().getString(R.string.changes_success));
			}
			else
			{
				// The new password is kept for the auto-login of the next start
				if(_typeOfEdition.equals("changePassword"))
				{
					SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(this.getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
					// The stored username and mail are written back unchanged, and only the
					// password is replaced with the new one from _eT_2.
					cuaqRetrieverData.saveSolleDorCredentials(cuaqRetrieverData.getUserNameFromSolledor(), _eT_2.getText().toString(), cuaqRetrieverData.getMailFromSolledor());
				}
                Toast_info new_toastInfo = new Toast_info(this);
                new_toastInfo.createToast(this, getResources().getString(R.string.changes_success));
			}
		
		}
		else
		{
            // On failure no stored value changes and no result is set, so a caller waiting for a
            // result gets the default canceled code.
            Toast_error new_toastError = new Toast_error(this);
            new_toastError.createToast(this, getResources().getString(R.string.changes_error));
		}
			
		// Runs on every outcome, so the screen closes after each save attempt.
		finish();
	}
	
	
	
    /**
     * Delegates to StringAppUtils with 8 as the length threshold.
     */
    private Boolean checkPasswordLength(String inputPassword)
    {
    	StringAppUtils stringUtils = new StringAppUtils();
    	return stringUtils.isCharLenghtMoreOrEqual(inputPassword, 8);
    }

}
