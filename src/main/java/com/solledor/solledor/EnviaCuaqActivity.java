/*
 * Tags and uploads a recorded clip, then offers to share it. On create it reads the clip's
 * duration and voice-effect extras, listens for a network location to fill the place field, and
 * wires two share switches. Publishing converts the recorded WAV beside the stored 3gp path into
 * Opus, encodes the user, tags, coordinates and audio path as JSON, and starts an
 * UploaderNewCuaqTask, which calls back CuaqUploadSuccess or CuaqUploadError. Success builds a
 * short link, may tweet it, and opens two dialogs that can share the link through the system
 * chooser before returning the server JSON as the activity result.
 */
package com.solledor.solledor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solledor.creacuaqs.UploaderNewCuaqTask;
import com.solledor.cuaqeaopus.MakeOpusFile;
import com.solledor.customcontrols.LetterSpacingTextView;
import com.solledor.customcontrols.SwitchShareCuaq;
import com.solledor.customcontrols.Toast_error;
import com.solledor.customcontrols.Toast_info;
import com.solledor.login.ConnectionDetector;
import com.solledor.login.SolleDorSessionUtils;
import com.solledor.login.LoginDetector;
import com.solledor.login.TwitterSendTweet;
import com.solledor.login.TwitterUtils;
import com.solledor.model.CuaQPacket;
import com.solledor.utils.CuaqsEncoder;
import com.solledor.utils.DateAndTimeUtils;
import com.facebook.Session;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

public class EnviaCuaqActivity extends SolleDorMenuParentActivity implements
		SwitchShareCuaq.onSwitchChangeState, LocationListener {

	/**
	 * Audio format handed to MakeOpusFile with the raw WAV bytes in enviaCuaq: 8000 Hz, the stereo
	 * input channel mask and 16-bit PCM samples.
	 */
	private static final int RECORDER_SAMPLERATE = 8000;
	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_STEREO;
	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * Short link built in CuaqUploadSuccess from the server's short code and appended to the
	 * shared text in mostrarInput, so it is null until an upload succeeds.
	 */
	String urlCompleta;

	SwitchShareCuaq switch_fbook, switch_twitter;
	EditText _editText_location, _editText_tag;
	/**
	 * True until the tag field is first tapped, when clickEditTextTag clears its starting text
	 * once.
	 */
	Boolean _deleteDefaultTag = true;
	/**
	 * Filled by onLocationChanged; if no fix arrives before publishing, both are sent as "0.0".
	 */
	double longitude = 0;
	double latitude = 0;
	/**
	 * Server JSON of the uploaded item, returned under "cuaq_sent" in each RESULT_OK path.
	 */
	String cuaqJson;

	/**
	 * Share choices mirrored from the switches by onSwitchChange and forced false in onResume when
	 * the account is not connected.
	 */
	Boolean _sendTweet = false, _sendPostFacebook = false;
	/**
	 * Voice effect id from the "efectovoz" extra, sent unchanged in the upload JSON.
	 */
	String _voiceEffect = "0";
	CuaQPacket nuevoCuaq;

	/**
	 * Clip duration from the "duracion" extra, 0 when the extra is absent, sent as its decimal
	 * string.
	 */
	long _cuaqDuration;
	
	/**
	 * Set when an upload starts and cleared by both upload callbacks and by onResume; while set,
	 * further publish taps start no new task.
	 */
	private Boolean _waitingForServerResponse = false;

	UploaderNewCuaqTask uploadNewCuaq = null;

	TextView _tv_image_FB, _tv_image_TW, _tv_image_tag, _tv_image_location;
	RelativeLayout _rl_social_network;

	protected LocationManager locationManager;

	/**
	 * Text typed in the share-message dialog, placed before the short link in the shared text.
	 */
	String _socialmessage = "";
	
	/**
	 * Set true by each dialog button once the user leaves the share flow.
	 */
	boolean compartirterminado = false;

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the upload guard whenever the screen returns, so publishing works again even if
		// no callback arrived.
		_waitingForServerResponse = false;
		SharedPreferences prefsSolledor = getSharedPreferences("SolleDorPrefs",
				Context.MODE_PRIVATE);
		LoginDetector login_detector = new LoginDetector(prefsSolledor);
		// Re-syncs the switches with the stored login state on each return, such as after a login
		// activity: a disconnected account forces its switch and flag off, while a connected one
		// whose flag is still set shows its switch on again.
		if (!login_detector.isConnectedToFacebook()) {
			switch_fbook.setOFF(false);
			_sendPostFacebook = false;
		} else {
			if (_sendPostFacebook == true) {
				switch_fbook.setOn(false);
			}
		}
		if (!login_detector.isConnectedToTwitter()) {
			switch_twitter.setOFF(false);
			_sendTweet = false;
		} else {
			if (_sendTweet == true) {
				_sendTweet = true;
				switch_twitter.setOn(false);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_envia_cuaq);

		_currentScreenMode = ScreenMode.SEND_SCREEN;

		_deleteDefaultTag = true;
		_waitingForServerResponse = false;

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		// Listen for location updates from the network provider if it is enabled
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			// Thresholds of 0 ms and 0 m deliver every network fix; onLocationChanged removes the
			// listener after the first usable one.
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0, this);
		}

		_titleView = getResources().getString(R.string.cuaq);
		Typeface font_icoaq = Typeface.createFromAsset(getAssets(), "icoaq.ttf");
		Typeface font_roboto = Typeface.createFromAsset(getAssets(),
				"Roboto-Medium.ttf");

		Intent intent = getIntent();
		_cuaqDuration = intent.getLongExtra("duracion", 0);
		_voiceEffect = intent.getStringExtra("efectovoz");
		Log.e("valorvoiceeffect1", _voiceEffect);

		_rl_social_network = (RelativeLayout) findViewById(R.id.rl_envia_cuaq_network);

		_editText_location = (EditText) findViewById(R.id.eT_Location_Tag);
		_editText_tag = (EditText) findViewById(R.id.eT_TagCuaq);
		
		_editText_location.setTypeface(font_roboto);
		_editText_tag.setTypeface(font_roboto);

		_tv_image_FB = (TextView) findViewById(R.id.tV_img_facebook);
		_tv_image_TW = (TextView) findViewById(R.id.tV_imagen_tw);
		_tv_image_tag = (TextView) findViewById(R.id.tV_imagen_tag);
		_tv_image_location = (TextView) findViewById(R.id.tV_imagen_location);

		switch_fbook = (SwitchShareCuaq) findViewById(R.id.switchShareCuaq1);
		switch_twitter = (SwitchShareCuaq) findViewById(R.id.switchShareCuaq2);

		// Ids 0 and 1 are what onSwitchChange branches on, and they are also the request codes for
		// the login activities, which onActivityResult handles in its else branch.
		switch_fbook.setChangeStateListener(0, EnviaCuaqActivity.this);
		switch_twitter.setChangeStateListener(1, EnviaCuaqActivity.this);

		_editText_tag.setTypeface(font_roboto);
		Button bt_publish = (Button) findViewById(R.id.buttonPublishCuaq);
		bt_publish.setTypeface(font_roboto);
		// Both switches start off; onResume turns one back on only when its flag is already true.
		switch_fbook.setOFF(false);
		switch_twitter.setOFF(false);
		new DateAndTimeUtils();

		cargaIconosFuente(font_icoaq);
	}

	/**
	 * Applies the icon font to the four labels and sets their glyph strings from resources, so
	 * each label renders as an icon.
	 */
	private void cargaIconosFuente(Typeface font_icoaq) {
		_tv_image_FB.setTypeface(font_icoaq);
		_tv_image_TW.setTypeface(font_icoaq);
		_tv_image_tag.setTypeface(font_icoaq);
		_tv_image_location.setTypeface(font_icoaq);

		_tv_image_FB.setText(getResources().getString(R.string.ficono_facebook));
		_tv_image_TW.setText(getResources().getString(R.string.ficono_twitter));
		_tv_image_tag.setText(getResources().getString(R.string.ficono_tag));
		_tv_image_location.setText(getResources().getString(
				R.string.ficono_location));
	}

	/**
	 * Clears the tag field only on the first tap; later taps keep whatever the user typed.
	 */
	public void clickEditTextTag(View v) {
		if (_deleteDefaultTag) {
			_deleteDefaultTag = false;
			_editText_tag.setText("");
		}
	}

	public void publishCuaqClick(View v) {
		enviaCuaq();
	}

	/**
	 * First post-upload dialog. It is not cancelable and ignores outside touches, so the user must
	 * pick a button: cancel finishes with the uploaded JSON as RESULT_OK, and next opens the
	 * message dialog through mostrarInput.
	 */
	public void mostrarSocial() {
		final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.toasttutorial);
		
		// set up font
		Typeface font = Typeface.createFromAsset(getAssets(), "icoaq.ttf");
		Typeface font2 = Typeface.createFromAsset(getAssets(),
				"Roboto-Light.ttf");

		// set up button
		Button botoncancel = (Button) dialog.findViewById(R.id.customButtonCancel);
		botoncancel.setTypeface(font);

		ImageView image = (ImageView) dialog.findViewById(R.id.imagen);
		image.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_profile_setting));
		image.setVisibility(View.GONE);

		LetterSpacingTextView secondTextView1 = (LetterSpacingTextView) dialog
				.findViewById(R.id.secondTextView1);
		secondTextView1.setTypeface(font2);
		secondTextView1.setText(R.string.tit_publishare);
		
		Button botonsiguiente = (Button) dialog.findViewById(R.id.customButtonSiguiente);
		botonsiguiente.setTypeface(font);
		
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		
		botoncancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				compartirterminado = true;
				
				dialog.dismiss();
        	    Intent retorno = new Intent();
	   	        retorno.putExtra("cuaq_sent", cuaqJson);
	   	        setResult(RESULT_OK, retorno);
	   	        finish();
			}

		});
		
		botonsiguiente.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				compartirterminado = true;
				
		        dialog.dismiss();
		        mostrarInput(v);
			}

		});
		
	}
	
	/**
	 * Second dialog, which stays cancelable. Its send button builds a plain-text ACTION_SEND
	 * intent whose text is the typed message, a space, and urlCompleta (for "hola" that is "hola "
	 * followed by the link), shows a chooser and finishes with RESULT_OK. Cancel finishes with the
	 * same result without sharing.
	 */
	public void mostrarInput(View v) {
		final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.toastmessageshare);
        
        // set up font
		Typeface font = Typeface.createFromAsset(getAssets(), "icoaq.ttf");
		Typeface font2 = Typeface.createFromAsset(getAssets(),
				"Roboto-Light.ttf");

		// set up button
		Button botoncancel = (Button) dialog.findViewById(R.id.customButtonCancel);
		botoncancel.setTypeface(font);

		final EditText cajaTexto = (EditText) dialog.findViewById(R.id.caja);
		LetterSpacingTextView botonenviar = (LetterSpacingTextView) dialog
				.findViewById(R.id.customButtonEnviar);
		botonenviar.setTypeface(font2);

		LetterSpacingTextView secondTextViewInput = (LetterSpacingTextView)dialog.findViewById(R.id.secondTextView1);
		secondTextViewInput.setTypeface(font2);
		secondTextViewInput.setText(R.string.tit_social_message);
		
		dialog.show();
		
		botoncancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				compartirterminado = true;
				dialog.dismiss();
        	    Intent retorno = new Intent();
	   	        retorno.putExtra("cuaq_sent", cuaqJson);
	   	        setResult(RESULT_OK, retorno);
	   	        finish();
			}

		});
		
		botonenviar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_socialmessage = cajaTexto.getText().toString();
				cajaTexto.getText().toString();
				
				dialog.dismiss();
				
				// Compartir
				
				Intent intentshare = new Intent(android.content.Intent.ACTION_SEND);
				intentshare.setType("text/plain");
				intentshare.putExtra(android.content.Intent.EXTRA_SUBJECT, "SolleDor");
				intentshare.putExtra(android.content.Intent.EXTRA_TEXT, _socialmessage + " " + urlCompleta);
				// The chooser is started before finish(), so the share target opens while this
				// screen closes and its result still reaches the caller.
				startActivity(Intent.createChooser(intentshare, "Compartir con:"));
				
				Intent retorno = new Intent();
	   	        retorno.putExtra("cuaq_sent", cuaqJson);
	   	        setResult(RESULT_OK, retorno);
	   	        finish();
			}

		});
		
	}
	
	private void enviaCuaq() {

		// Stops location updates first so the coordinates stay fixed for this upload.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		
		SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(
				this.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
		String userId = cuaqRetrieverData.getUserIdFromSolledor();
		String userName = cuaqRetrieverData.getUserNameFromSolledor();
		String userUrlImage = cuaqRetrieverData
				.getSolledorUserUrlImageFromSolledor();
		String _path3gp = cuaqRetrieverData.getAbsolutePath_MyCuaq_SD();
		
		// Derives the paths by cutting the stored path at ".3gp": "/sd/rec.3gp" gives base
		// "/sd/rec", WAV "/sd/rec.wav" and later "/sd/rec.opus". The path must contain ".3gp",
		// otherwise indexOf returns -1 and substring throws.
		String path_opus = _path3gp.substring(0,_path3gp.indexOf(".3gp"));
		String pathwav = path_opus + ".wav";
		
		MakeOpusFile mwav = new MakeOpusFile();
		// Runs before the tag check, so the whole WAV is read and converted on every publish tap,
		// even one later refused for an empty tag.
		mwav.write_opus(path_opus,getBytesFromFileRecorded(pathwav),RECORDER_SAMPLERATE,RECORDER_CHANNELS,RECORDER_AUDIO_ENCODING);
		
		// The JSON carries the base path with ".opus" appended after the write.
		path_opus = path_opus + ".opus";

		String latitude_txt = String.valueOf(latitude);
		String longitude_txt = String.valueOf(longitude);

		String location_tag = _editText_location.getText().toString();
		String text_tag = _editText_tag.getText().toString();

		// An empty tag blocks the upload and only shows an info toast; no progress bar is started
		// in that case.
		if (!text_tag.equals("")) {
			startMyProgressBar();

			try {
				// Re-decodes each field's default-charset bytes as UTF-8; on Android the default
				// charset is UTF-8, so the text comes back as typed.
				location_tag = new String(_editText_location.getText()
						.toString().getBytes(), "UTF-8");
				text_tag = new String(_editText_tag.getText().toString()
						.getBytes(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e("miApp",
						"Error al hacer la descripcion con UTF-8"
								+ e.getMessage());
				e.printStackTrace();
			}

			CuaqsEncoder encoderCuaqs = new CuaqsEncoder();
			// The tag text fills two encoder parameters.
			String jsonC = encoderCuaqs.encodeCuaq(userId, userName, text_tag,
					text_tag, String.valueOf(_cuaqDuration), latitude_txt,
					longitude_txt, location_tag, path_opus, userUrlImage,
					_voiceEffect);

			Log.e("JSONEnviado", jsonC);

			ConnectionDetector conn_detect = new ConnectionDetector(
					getApplicationContext());
			Boolean isConnectingToInternet = conn_detect
					.isConnectingToInternet();
			if (isConnectingToInternet == false) {
				Toast_error toastErrorConnection = new Toast_error(this);
				toastErrorConnection.createToast(this, getResources()
						.getString(R.string.error_dataconnection));
			} else {
				// The flag blocks repeat taps, and stopSendingTask cancels any leftover task
				// before a new one is created. The task receives this activity so it can call back
				// CuaqUploadSuccess or CuaqUploadError.
				if (_waitingForServerResponse == false) {
					_waitingForServerResponse = true;
					String urlCuaq = "https://api.sample-app.example/api/cuaq/upload";
					stopSendingTask();
					uploadNewCuaq = new UploaderNewCuaqTask();
					uploadNewCuaq.execute(jsonC, urlCuaq, this);
				}
			}
		} else {
			Toast_info toastInfo = new Toast_info(this);
			toastInfo.createToast(this,
					getResources().getString(R.string.title_message));
		}
	}

	/**
	 * Cancels with interruption and drops the reference; does nothing when no task exists.
	 */
	private void stopSendingTask() {
		if (uploadNewCuaq != null) {
			uploadNewCuaq.cancel(true);
			uploadNewCuaq = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling the task and removing location updates before the views are nulled below
		// keeps those callbacks from touching the nulled fields.
		stopSendingTask();

		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		switch_fbook = null;
		switch_twitter = null;
		_editText_location = null;
		_editText_tag = null;

		_tv_image_FB = null;
		_tv_image_TW = null;
		_tv_image_tag = null;
		_tv_image_location = null;
		_rl_social_network = null;
		
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reports RESULT_CANCELED so the caller can tell a back exit from a completed upload.
		Intent retorno = new Intent();
        setResult(RESULT_CANCELED, retorno);
        finish();
	}

	/**
	 * Stores the server JSON, clears the guard and progress bar, and parses the JSON with Gson. If
	 * parsing fails or yields null, no link or dialog is made, but the modified-state flags at the
	 * end are still saved.
	 */
	public void CuaqUploadSuccess(String jsonCuaq) {
		cuaqJson = jsonCuaq;
		_waitingForServerResponse = false;
		stopMyProgressBar();
		SharedPreferences cuaqPrefs = getSharedPreferences(
				"SolleDorPrefs", Context.MODE_PRIVATE);
		
		Gson gson = new Gson();
		CuaQPacket cuaqBack = null;
		try {
			cuaqBack = gson.fromJson(cuaqJson, CuaQPacket.class);
		} catch (Exception ex) {
			Log.e("miApp", "Error al deserializar el cuaq que se ha subido "
					+ ex.getMessage());
		}

		if (cuaqBack != null) {
			
			// The short link is a fixed prefix followed by the server's short code.
			urlCompleta = "http://short.example/c/" + cuaqBack.getUrl_corta();
			mostrarSocial();
			LoginDetector loginDetector = new LoginDetector(cuaqPrefs);

			// A tweet goes out only when the switch was on and the account is still connected; for
			// Facebook only an analytics event is sent here, not a post.
			if (loginDetector.isConnectedToTwitter() && (_sendTweet == true)) {
				sendTextToFlurry("SHARE_TWITTER",
						"Comparte cuaq por Twitter",
						cuaqBack.getUrl_corta());
				TwitterSendTweet sendTweet = new TwitterSendTweet(
						getResources().getString(R.string.message_twitter)
								+ " " + urlCompleta, cuaqPrefs, this,
						false);
				sendTweet.execute();
			}
			if (loginDetector.isConnectedToFacebook()
					&& (_sendPostFacebook == true)) {
				sendTextToFlurry("SHARE_FACEBOOK",
						"Comparte cuaq por Facebook",
						cuaqBack.getUrl_corta());
			}
		}

		SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(
				this.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
		// Saves modified state for fragment indexes 1 and 4 in the shared preferences.
		cuaqRetrieverData.saveModifiedStateFragments(1, true);
		cuaqRetrieverData.saveModifiedStateFragments(4, true);
	}

	public void CuaqUploadError(String jsonCuaq) {
		_waitingForServerResponse = false;
		stopMyProgressBar();
		Toast_error toastError = new Toast_error(this);
		toastError.createToast(this,
				getResources().getString(R.string.upload_cuaq_error));
	}

	/**
	 * On switch change.
	 * 
	 * @param idSwitch
	 *            the id switch
	 * @param newState
	 *            the new state
	 */

	@Override
	public void onSwitchChange(int idSwitch, Boolean newState) {

		SharedPreferences prefsSolledor = getSharedPreferences("SolleDorPrefs",
				Context.MODE_PRIVATE);
		LoginDetector login_detector = new LoginDetector(prefsSolledor);

		// Turning a switch on while its account is disconnected launches the matching login
		// activity with the switch id as request code; turning it off only clears the flag. The
		// Twitter login is marked as a first login and given "OnlyConnect".
		if (idSwitch == 0) {
			_sendPostFacebook = newState;
			if ((newState == true)) {
				if (login_detector.isConnectedToFacebook() == false) {
					Constants.PRIMER_LOGIN_FACEBOOK = "true";
					Intent intentFacebookLogin = new Intent(
							EnviaCuaqActivity.this,
							FacebookLoginActivity.class);
					startActivityForResult(intentFacebookLogin, idSwitch);
				}
			}
		} else {
			_sendTweet = newState;
			if (newState == true) {
				if (login_detector.isConnectedToTwitter() == false) {
					TwitterUtils twitterUtilsLogin = new TwitterUtils();
					twitterUtilsLogin.setFirstLoginWithTwitter(
							getSharedPreferences("SolleDorPrefs",
									Context.MODE_PRIVATE), "true");
					Intent twitter = new Intent(EnviaCuaqActivity.this,
							TwitterLoginActivity.class);
					twitter.putExtra("OnlyConnect", true);
					startActivityForResult(twitter, idSwitch);
				}
			}
		}
	}

	/**
	 * On activity result.
	 * 
	 * @param requestCode
	 *            the request code
	 * @param resultCode
	 *            the result code
	 * @param data
	 *            the data
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("miApp","Recibo result con requestCode : " + requestCode);
		// Facebook session results are forwarded to the active session first; request code 115
		// then only sets RESULT_OK with the uploaded JSON, without finishing.
		if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			super.onActivityResult(requestCode, resultCode, data);
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);
		}
		if (requestCode == 115) {
			Intent retorno = new Intent();
			retorno.putExtra("cuaq_sent", cuaqJson);
			setResult(RESULT_OK, retorno);
		} else {
			// Other codes, such as 0 or 1 from the switches, reconcile after a login attempt: a
			// cancelled result turns the Facebook switch off if Facebook is still disconnected,
			// and any other result does the same for Twitter.
			super.onActivityResult(requestCode, resultCode, data);
			SharedPreferences prefsSolledor = getSharedPreferences("SolleDorPrefs",
					Context.MODE_PRIVATE);
			LoginDetector login_detector = new LoginDetector(prefsSolledor);
			if (resultCode == RESULT_CANCELED) {
				if (login_detector.isConnectedToFacebook() == false) {
					switch_fbook.setOFF(false);
				}
			} else {
				if (login_detector.isConnectedToTwitter() == false) {
					switch_twitter.setOFF(false);
				}
			}
		}
	}

	@Override
	public void onLocationChanged(Location locations) {
		Criteria criteria = new Criteria();
		locationManager.getBestProvider(criteria, true);
		List<String> providerList = locationManager.getAllProviders();

		// A fix counts only when it is non-null and at least one provider exists; then the
		// coordinates are stored and reverse-geocoded to at most one address.
		if (locations != null && providerList != null && providerList.size() > 0) {
			longitude = locations.getLongitude();
			latitude = locations.getLatitude();

			Geocoder geocoder;
			List<Address> list = null;
			geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
			try {
				list = geocoder.getFromLocation(latitude, longitude, 1);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (list != null && list.size() > 0) {
				Address address = list.get(0);
				// Uses the address's second line, index 1, as the place text; a geocoder
				// IOException is only logged and leaves the field unchanged.
				String _Location = address.getAddressLine(1);

				_editText_location.setText(_Location);
			}

			// Removing updates here makes the location lookup one-shot.
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Sizes the array from the file length cast to int and fills it with one read call. A missing
	 * file yields an empty array; errors are logged, not thrown, so the caller always gets an
	 * array.
	 */
	private byte[] getBytesFromFileRecorded(String absolutePathFile) {

		String absolutePath = absolutePathFile;

		File file = new File(absolutePath);
		int size = (int) file.length();
		byte[] bytes = new byte[size];
		try {
			BufferedInputStream buf;
			buf = new BufferedInputStream(new FileInputStream(file));
			buf.read(bytes, 0, bytes.length);
			buf.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bytes;
	}

}
