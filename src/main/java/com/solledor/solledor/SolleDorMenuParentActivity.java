/*
 * Supplies the base activity the app's screens extend: the shared action-bar menu, analytics
 * session calls, the notification-icon refresh and a single audio playback flow for list cuaqs,
 * comment cuaqs, a voice nick and a searched cuaq. A tap enters through a *ClickedParent or
 * play*Parent method. That method stops what is playing, stores the tapped row and its duration in
 * shared fields, and then either plays a file already in the app folder or starts a
 * DownloaderCuaqFileTask whose completion reaches the matching Downloaded* method. Those methods
 * start the row's chronometer and pass the file to ReproduceArchivo, which applies the voice
 * effect and plays it through PlayerCuaqsSingleton. User photos are queued and fetched one at a
 * time through getPhotoUserOrDownload and finishDownloadingPhoto, and the subclass's
 * _currentScreenMode decides how menu actions and playback behave.
 */
package com.solledor.solledor;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.solledor.creacuaqs.DownloaderCuaqFileTask;
import com.solledor.creacuaqs.PlayerCuaqsSingleton;
import com.solledor.cuaqreply.UpdateCuaqInteractionTask;
import com.solledor.customcontrols.ChronometerCuaqAdapter;
import com.solledor.customcontrols.ChronometerPlayerCuaqs;
import com.solledor.customcontrols.Cuaq_item_adapter;
import com.solledor.customcontrols.Cuaq_item_comment_adapter;
import com.solledor.customcontrols.LetterSpacingTextView;
import com.solledor.customcontrols.Toast_error;
import com.solledor.login.SolleDorSessionUtils;
import com.solledor.model.CommentCuaQPacket;
import com.solledor.model.CuaQPacket;
import com.solledor.model.Friend;
import com.solledor.model.PhotoUserModel;
import com.solledor.model.PushNotification;
import com.solledor.profile.DownloadPhotoAndStoreInSD;
import com.solledor.profile.DownloaderPhotoFileUserTask;
import com.solledor.utils.BitmapCacheUtils;
import com.solledor.utils.CuaqInfoGetter;
import com.solledor.utils.DateAndTimeUtils;
import com.solledor.utils.EffectUtils;
import com.solledor.utils.ImageUtils;
import com.solledor.utils.LogoutUtils;
import com.solledor.utils.PathFolderUtils;
import com.solledor.utils.UpdaterNotificationsList;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * updateDataSetsWithPhoto, LikeUpdated and CuaqRecuaqed have empty bodies here, and
 * onActivityResult only delegates to super, so they do nothing unless a subclass overrides them.
 */
public class SolleDorMenuParentActivity extends SherlockFragmentActivity
{

	//Variables
	public Cuaq_item_adapter						_ca, _caaux;							//Adaptador sobre el que se actua el ChronometerCuaq que se pulsa	
	/**
	 * _ca and _fhSelectedCuaq name the list row whose chronometer runs for the cuaq being played.
	 * stopOtherCuaqsPlayingFromList nulls them on every list tap until the tap handler reassigns
	 * them. _caaux and _fhSelectedCuaqaux keep a copy taken just before a download starts, and
	 * DownloadedCuaqFile uses that copy while locked_chrono is set.
	 */
	public Cuaq_item_adapter.FileHolder				_fhSelectedCuaq,						//ItemuserView que se ha seleccionado y se debe reproducir
													_fhSelectedCuaqaux;													

	

	//Menu
	public static int								THEME					= R.style.Theme_Sherlock;
	/**
	 * Read by menu handling and playback to choose a branch. This class never assigns it, so it
	 * stays null unless a subclass sets it, and a null mode matches none of the enum comparisons.
	 */
	protected ScreenMode							_currentScreenMode;
	/**
	 * Kept from onCreateOptionsMenu so checkForNewNotifications can swap the notification icon
	 * later. It is null until the menu has been built.
	 */
	Menu											_menu;

	/**
	 * Screens identify themselves with one of these values. Comparisons against it decide, for
	 * example, whether the record button finishes the send screen or opens a new recording.
	 */
	public enum ScreenMode
	{
		SEARCH_SCREEN, MAIN_PROFILE, FRIEND_PROFILE, PLAY_CUAQ_SCREEN, SETTINGS_SCREEN, EDIT_SETTINGS_SCREEN_FROM_SETTINGS,
		EDIT_SETTINGS_SCREEN_FROM_PROFILE, RECORD_SCREEN, NOTIFICATIONS_SCREEN, SEND_SCREEN, CUAQS_LIST_SCREEN, PAGER_SCREEN
	}

	//Codes to sendIntent
	protected final int								PROFILE					= 100;
	/**
	 * Request codes passed to startActivityForResult. In this class only PLAY, REC_COMMENT,
	 * REC_NICK and EDIT_INFO_PROFILE are used, and onActivityResult here only calls super, so
	 * matching a returned code is up to subclasses.
	 */
	protected final int								SEARCH					= 101;
	protected final int								REC_CUAQ				= 102;
	protected final int								PLAY					= 103;
	protected final int								NOTIFICATIONS			= 104;
	protected final int								CUAQS					= 105;
	public final int								TAKE_FOTO_FROM_CAMERA	= 106;
	public final int								TAKE_FOTO_FROM_SD		= 107;
	public final int								EDIT_INFO_PROFILE		= 108;
	public final int								RECORD_VOICE_NICK		= 109;
	protected final int								UPDATED_CUAQ_INTERACTION	= 110;
	protected final int								REC_NICK				= 111;
	protected final int								COME_BACK_FROM_FACEBOOK	= 112;
	protected final int								COME_BACK_FROM_TWITTER	= 123;
	protected final int								REC_COMMENT				= 124;
	protected final int								SEND_NEW_CUAQ			= 125;
	protected final int								TWITTER_CONNECT			= 200;
	protected final int								FACEBOOK_CONNECT		= 201;

	/**
	 * Overwritten by getPackListCuaqsFromJSON whenever the response carries totalCuaqs, and left
	 * unchanged when the key is missing.
	 */
	public int										total_fill_list			= 0;
	/**
	 * Set to true on any action-bar selection and reset only in onCreate. After the first menu tap
	 * it therefore stays true for the rest of this activity's life, which changes how
	 * startSettingsActivity and startCuaqsActivity behave.
	 */
	private Boolean									_SELECTION_IN_ACTION_BAR	= false;
	/**
	 * Id of the cuaq last tapped in any player, or "" for none. The stopOther* methods compare a
	 * new id against it to decide whether the previous chronometer must stop.
	 */
	private String									_lastIDCuaqSelected		= "";
	/**
	 * Step counter for the first tutorial dialog. mostrarTutorial sets it to 0, and each tap on
	 * that dialog's next button advances it by one.
	 */
	private int										mensaje					= -1;
	//Variables para descargar las fotos en segundo plano
	List<PhotoUserModel>							_listPhotosToDownload	= new ArrayList<PhotoUserModel>();
	/**
	 * Index into _listPhotosToDownload of the photo most recently started. -1 means nothing has
	 * started yet, and a value equal to the list size means every queued photo has been handled.
	 */
	int												_positionPhotoToDownload	= -1;
	/**
	 * The running photo task, kept so stopDownloadedSDPhotos can cancel it.
	 */
	DownloadPhotoAndStoreInSD						_downloaderPhotosUsers;

	/**
	 * Shown as the action-bar title in onCreateOptionsMenu, so a subclass must set it before the
	 * menu is created.
	 */
	protected String								_titleView				= "";

	/**
	 * The one cuaq download task at a time. Each new download first goes through stopCuaqTask,
	 * which cancels the previous one.
	 */
	DownloaderCuaqFileTask							_downloadFile;

	//Variables chrono
	public boolean									locked_chrono			= false;
	/**
	 * Durations in whole seconds, which the chronometers take. _cuaQDuration may already include
	 * the voice-effect adjustment from applyVoiceEffectsSelected.
	 */
	int												_cuaQDuration			= 1,
													_cuaQCommentDuration	= 1;							

	//Player
	ChronometerCuaqAdapter							_crMain;								//ChronometerPlayerCuaqs del cuaq main
	/**
	 * Chronometer of the voice nick. It is set by playCuaqVoiceNickParent and must be non-null
	 * when DownloadedCuaqVoiceNick runs.
	 */
	ChronometerPlayerCuaqs							_crPlayer;								//ChronometerPlayerCuaqs del voiceNick
	/**
	 * Either "sr" for no effect or a numeric code string. ReproduceArchivo reads it at play time,
	 * so every entry point sets it before a file is played.
	 */
	String											_voiceEffect;															//Efecto de voz del cuaq

	//Cuaq Comment
	Cuaq_item_comment_adapter						_commentAdapter;			//Adaptador sobre el que se actua el ChronometerCuaq que se pulsa	
	/**
	 * Comment-list equivalent of _commentAdapter. Both are assigned on each comment tap and read
	 * by DownloadedCommentCuaqFile.
	 */
	Cuaq_item_comment_adapter.FileHolder			_fhCommentSelected;														//ItemuserView que se ha seleccionado y se debe reproducir

	//Array de fotos
	List<String>									idUserFotoSearched		= new ArrayList<String>();
	/**
	 * Cleared by setUserPhoto once a downloaded photo has been applied.
	 */
	DownloaderPhotoFileUserTask						_downloadPhoto;
	/**
	 * Target view of setImagePhoto. Nothing in this class assigns it, so it must point at a view
	 * before setUserPhoto or setImagePhoto runs.
	 */
	ImageView										imgPhoto;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		// Android applies a theme only to views inflated after setTheme, so the call comes before
		// super.onCreate and before any layout is set.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);

		idUserFotoSearched.clear();

		// The receiver registered next listens for NEW_NOTIFICATION broadcasts. onDestroy
		// unregisters it, so the two calls stay paired over the activity's life.
		_SELECTION_IN_ACTION_BAR = false;
		//para la notificaciones
		registerReceiver(uiUpdated, new IntentFilter("NEW_NOTIFICATION"));
		_listPhotosToDownload.clear();
		
	}

	@Override
	public void onTrimMemory(int level)
	{
		// Only the moderate and running-low levels clear the bitmap cache. Every other level goes
		// straight to super.
		if (level == TRIM_MEMORY_MODERATE || level == TRIM_MEMORY_RUNNING_LOW)
		{
			Log.w("miApp", "Libero memoria en onTrimMemory");

			// A new BitmapCacheUtils is created for each call to clearBitmapCache.
			BitmapCacheUtils bmUtils = new BitmapCacheUtils();
			bmUtils.clearBitmapCache();

		}
		super.onTrimMemory(level);
	}

	@Override
	public void onLowMemory()
	{
		Log.w("miApp", "Libero memoria en onLowMemory");

		BitmapCacheUtils bmUtils = new BitmapCacheUtils();
		bmUtils.clearBitmapCache();

		super.onLowMemory();
	}

	//Codigo Google Analytcs
	@Override
	protected void onStart()
	{
		super.onStart();
		// The analytics sessions opened here are closed in onStop, so the two callbacks bracket
		// each visible period of the screen.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * A null label becomes "" before sending. The event name is tag, " - " and text, so ("SEARCH",
	 * "typed") logs "SEARCH - typed". Tag, text and label are then sent again as category, action
	 * and label of an analytics event.
	 */
	protected void sendTextToFlurry(String tagFlurry, String textFlurry, String labelFlurry)
	{

		if (labelFlurry == null)
			labelFlurry = "";

		FlurryAgent.logEvent(tagFlurry + " - " + textFlurry);

		sendTextToGoogleAnalyticis(tagFlurry, textFlurry, labelFlurry);
	}

	private void sendTextToGoogleAnalyticis(String tagGA, String textGA, String textLabel)
	{
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		// The event's numeric value is left null, so only the three strings identify it.
		easyTracker.send(MapBuilder.createEvent(tagGA, textGA, textLabel, null)

		.build());
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The app folder path is recomputed on every resume and stored in Constants.PATH_SD for
		// code that reads it from there.
		Constants.PATH_SD = getPathSD();

		LogoutUtils logoutGetter = new LogoutUtils();
		// If a logout was requested elsewhere, each screen that resumes finishes itself, which
		// closes the stack one screen at a time.
		Boolean isLogoutSelected = logoutGetter.isLogOut(this);

		if (isLogoutSelected)
		{
			Log.i("miApp", "Cierro la pantalla");
			finish();
		}
	}

	@Override
	protected void onPause()
	{
		// Stops every sound on pause, so nothing keeps playing after the user leaves the screen.
		PlayerCuaqsSingleton.getInstance(this).stopAllSounds();
		super.onPause();
	}

	//MENU
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		this._menu = menu;

		// The home arrow enabled here is handled by the android.R.id.home case of
		// onMenuItemSelected as a back press.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(_titleView);
		getSupportActionBar().setIcon(R.drawable.ic_nav_logo1);

		getSupportMenuInflater().inflate(R.menu.main, menu);

		try
		{
			Log.e("estado", "estoy en el onCreateOptionsMenu");
			// Sets the notification icon to match the stored notifications as soon as the menu
			// exists. Failures are caught and only logged.
			checkForNewNotifications();
		}
		catch (Exception e)
		{
			Log.e("miApp", "Error al comprobar las notificaciones");
		}

		return true;
	}

	/**
	 * Reads the stored push notifications and shows the active icon when at least one is not old,
	 * or the normal icon otherwise. An empty list shows the normal icon. It can also run from the
	 * broadcast receiver before the menu exists, in which case the null _menu throws inside the
	 * try and only a log line results.
	 */
	private void checkForNewNotifications()
	{
		// ACTUALIZO EL ICONO DE LAS NOTIFICACIONES

		UpdaterNotificationsList updaterNotifs = new UpdaterNotificationsList();

		List<PushNotification> push_notifications_list = new ArrayList<PushNotification>();
		push_notifications_list.clear();
		push_notifications_list = updaterNotifs.getPush_notifications_list(this);

		Boolean newNotifications = false;

		// Stops at the first notification not marked old, because one is enough to show the active
		// icon.
		for (int i = 0; i < push_notifications_list.size(); i++)
		{
			Boolean is_old_notification = push_notifications_list.get(i).get_isOld();

			if (!is_old_notification)
			{
				newNotifications = true;
				break;
			}
		}

		if (newNotifications)
		{
			try
			{
				MenuItem menuNotifications = _menu.findItem(R.id.item_action_settings);
				if (menuNotifications != null)
					menuNotifications.setIcon(getResources().getDrawable(R.drawable.notification_active));

			}
			catch (Exception ex)
			{
				Log.e("miApp", "0 No puede llegar hasta el menu de notificaciones " + ex.getMessage());
			}
		}
		else
		{
			try
			{
				MenuItem menuNotifications = _menu.findItem(R.id.item_action_settings);
				if (menuNotifications != null)
					menuNotifications.setIcon(getResources().getDrawable(R.drawable.notificationmenu));

			}
			catch (Exception ex)
			{
				Log.e("miApp", "1 No puede llegar hasta el menu de notificaciones " + ex.getMessage());
			}
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		// Any running progress bar is hidden before the action is dispatched.
		int itemIdMenu = item.getItemId();
		
		stopMyProgressBar();

		// Must be set before the switch, because startSettingsActivity and startCuaqsActivity read
		// it to decide on FLAG_ACTIVITY_CLEAR_TOP.
		_SELECTION_IN_ACTION_BAR = true;

		switch (itemIdMenu)
		{

		// The home arrow behaves exactly like the back key.
		case android.R.id.home:			
			onBackPressed();			
			break;

		case R.id.item6:
			// The invite text is the localized invite message followed by the logged-in user's
			// name and a download link, offered through the system share chooser as plain text.
			SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
			String name = cuaqRetrieverData.getUserNameFromSolledor();
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.invite_message) + name
					+ " http://app.example/download :)");
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.invite_friends)));

			break;

		case R.id.item2:
			
			// Opening search from the search screen itself does nothing. From elsewhere, CLEAR_TOP
			// reuses an existing search screen in the stack instead of stacking a new one.
			if (_currentScreenMode != ScreenMode.SEARCH_SCREEN)
			{
				Intent intent = new Intent(this, BuscaCuaqActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;

		case R.id.record_cuaq:

			// On the send screen the record button closes that screen. On the record screen it
			// does nothing, and on any other screen it opens a new recording.
			if (_currentScreenMode == ScreenMode.SEND_SCREEN)
			{
				finish();

			}

			else if (_currentScreenMode != ScreenMode.RECORD_SCREEN)
			{				
				startRecordingNewCuaqActivity();
			}

			break;
		case R.id.item3:
			
			// Opens PagerActivity with request code REC_COMMENT, so that code comes back to
			// onActivityResult when the pager closes.
			Intent intenttabs = new Intent(this,  PagerActivity.class);			
			
			startActivityForResult(intenttabs, REC_COMMENT);
			
			break;

		case R.id.item5:
			// Ignored when the settings screen is already showing.
			if (_currentScreenMode != ScreenMode.SETTINGS_SCREEN)
				startSettingsActivity();
			break;

		// startCuaqsActivity only launches when _SELECTION_IN_ACTION_BAR is true, and at this
		// point it always is.
		case R.id.cuaqs:
			startCuaqsActivity();
			break;

		case R.id.item_action_settings:

			// On the notifications screen the same button closes the list, so it acts as a toggle.
			// The main screen stays open on its notifications tab.
			if (_currentScreenMode != ScreenMode.NOTIFICATIONS_SCREEN || this instanceof PagerActivity)
			{
				sendTextToFlurry("PRESSED_NOTF_BUTTON", "Entra a ver las notificaciones", "");
				startNotificationsList();
			}
			else
				finish();

			break;

		default:
			break;
		}

		return true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		// Calcula el hash SHA de las firmas del paquete (el resultado no se usa)
		try
		{
			PackageInfo info = getPackageManager().getPackageInfo("com.solledor.solledor", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures)
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String sign = new String(Base64.encode(md.digest(), Base64.DEFAULT));
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("name not found", e.toString());
		}
		catch (NoSuchAlgorithmException e)
		{
			Log.e("no such an algorithm", e.toString());
		}
		catch (Exception e)
		{
			Log.e("exception", e.toString());
		}
	}

	protected void startRecordingCommentActivity(String idCuaqToComment)
	{
		// GrabaCuaqActivity picks its mode from the typeOfRecording extra. This call sends
		// "commentCuaq" together with the id of the cuaq being answered.
		Intent intent = new Intent(this, GrabaCuaqActivity.class);
		intent.putExtra("typeOfRecording", "commentCuaq");
		intent.putExtra("idCuaqToComment", idCuaqToComment);
		startActivityForResult(intent, REC_COMMENT);
	}

	protected void startRecordingVoiceNick()
	{
		// Returns to onActivityResult with REC_NICK. The caller here is playCuaqVoiceNickParent
		// when the nick has no audio URL and the microphone image is shown.
		Intent intent = new Intent(this, GrabaCuaqActivity.class);
		intent.putExtra("typeOfRecording", "voiceNick");
		startActivityForResult(intent, REC_NICK);
	}

	protected void startRecordingNewCuaqActivity()
	{
		// Started without a request code, so nothing comes back to onActivityResult when the
		// recording screen closes.
		Intent intentRec = new Intent(this, GrabaCuaqActivity.class);
		intentRec.putExtra("typeOfRecording", "recordCuaq");
		startActivity(intentRec);
	}

	protected void startSendActivity(String cuaqDuration)
	{
		// The duration is passed on as the string extra "duracion", unchanged.
		Intent intent = new Intent(this, EnviaCuaqActivity.class);
		intent.putExtra("duracion", cuaqDuration);
		startActivity(intent);
	}

	protected void startSettingsActivity()
	{
		// With the flag set, CLEAR_TOP brings back a settings screen already in the stack instead
		// of adding another. Otherwise a new one is always pushed.
		if(_SELECTION_IN_ACTION_BAR)
		{
			Intent intent5 = new Intent(this, SettingsActivity.class);
			//Evito que se coloquen actividades una sobre otra
			intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent5);
		}
		else
		{
			Intent intent5 = new Intent(this, SettingsActivity.class);
			startActivity(intent5);
		}
		
	}
	
	protected void startEditSettingsActivity()
	{
		// Only the main profile can open the profile editor. On any other screen mode the call
		// does nothing.
		if (_currentScreenMode == ScreenMode.MAIN_PROFILE)
		{
			Intent intentInfoUser = new Intent(this, EditSettingsActivity.class);
			intentInfoUser.putExtra("typeOfEdition", "infoUserFromProfileView");
			startActivityForResult(intentInfoUser, EDIT_INFO_PROFILE);
		}
	}

	private void startCuaqsActivity()
	{
		// Does nothing when the call did not come through the action bar.
		if (_SELECTION_IN_ACTION_BAR)
		{
			Intent intentCuaqs = new Intent(this, CuaqsActivity.class);
			
			//Evito que se coloquen actividades una sobre otra
			intentCuaqs.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intentCuaqs);
		}
	}
	
	protected void startPlayerCuaqActivity(CuaQPacket cuaqToPlay)
	{
		
		// createIntentFromCuaqPacket never returns null, so the null check below always passes.
		Intent intentNuevoCuaq = createIntentFromCuaqPacket(cuaqToPlay);

		if (intentNuevoCuaq != null)
		{
			// From the notifications screen the player opens with CLEAR_TOP and no result. From
			// any other screen it opens for result with PLAY, so the calling screen gets that code
			// back.
			if (_currentScreenMode == ScreenMode.NOTIFICATIONS_SCREEN)
			{
				//Evito que se coloquen actividades una sobre otra
				intentNuevoCuaq.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(intentNuevoCuaq);
			}

			else
				startActivityForResult(intentNuevoCuaq, PLAY);

		}
	}

	private Intent createIntentFromCuaqPacket(CuaQPacket cuaqToPlay)
	{
		
		// Packs the cuaq for ReproduceCuaqActivity both as single extras and as the whole packet
		// serialized to JSON with Gson under "jsonCuaq".
		String idCuaq = cuaqToPlay.getId();
		String urlCuaq = cuaqToPlay.getUrl();
		Gson gson = new Gson();
		String jsonCuaq = gson.toJson(cuaqToPlay);		
		
		Intent intent = new Intent(getBaseContext(), ReproduceCuaqActivity.class);

		intent.putExtra("idCuaq", idCuaq);
		intent.putExtra("urlCuaq", urlCuaq);
		intent.putExtra("jsonCuaq", jsonCuaq);
		intent.putExtra("urlSocialNetwork",    cuaqToPlay.getUrl_corta());
		intent.putExtra("idUser", cuaqToPlay.getUserId());
		intent.putExtra("username", cuaqToPlay.getUsername());
		intent.putExtra("efectovoz", cuaqToPlay.getSr());

		try
		{
			// getTime holds milliseconds as a string, and DateAndTimeUtils turns it into display
			// text. Any exception leaves dateTime as "", so the intent is still built.
			String miliSecondsString = cuaqToPlay.getTime();

			DateAndTimeUtils stringDateCalculator = new DateAndTimeUtils();
			String cuaQtimeString = stringDateCalculator.getStringDate(this, miliSecondsString);

			intent.putExtra("dateTime", cuaQtimeString);

		}
		
		catch (Exception ex)
		{
			Log.e("miApp", "Error al calcular la fecha del cuaq " + ex.getMessage());
			intent.putExtra("dateTime", "");

		}
		// Liked stays false when the cuaq has no likes list. Otherwise CuaqInfoGetter checks that
		// list against the logged-in user id from SolleDorPrefs.
		Boolean isCuaqLiked = false;
		if (cuaqToPlay.getLikes() != null)
		{
			SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(getSharedPreferences(
					"SolleDorPrefs", MODE_PRIVATE));
			String userIdLogged = cuaqRetrieverData.getUserIdFromSolledor();

			CuaqInfoGetter cuaqGetter = new CuaqInfoGetter();
			isCuaqLiked = cuaqGetter.isCuaqLiked(cuaqToPlay.getLikes(), userIdLogged);
		}

		intent.putExtra("isLiked", isCuaqLiked);

		// getDuracion is in milliseconds and integer division truncates to seconds, so "12500"
		// becomes 12 and anything under "1000" becomes 0. A non-numeric or null value makes
		// Integer.valueOf throw, and that exception is not caught here.
		intent.putExtra("duracionCuaq", Integer.valueOf(cuaqToPlay.getDuracion()) / 1000);

		return intent;
	}
	
		
	
		
public void onDownloadedInfoUserSelected(Intent intent, String userId){
		// userId must not be null, because equals is called on it. The caller's own id opens the
		// main profile and any other id opens a friend profile, both with the intent the caller
		// built.
		if (userId.equals(getIdUserLogged()))
		{
			Log.i("miApp", "Start Main Profile");
			startMainProfile( intent);
		}
		else
		{
			Log.i("miApp", "Start Friend Profile");

			startFriendProfileActivity( intent);
		}
	}

	protected void startMainProfile(Intent intentMainProfile)
	{
		
		startActivity(intentMainProfile);
	}

	
	protected void startNotificationsList()
	{
		Intent intent6 = new Intent(this, PushNotificationsActivity.class);
		// NO_HISTORY keeps the notifications list out of the back stack once the user leaves it.
		intent6.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		startActivity(intent6);

	}

	protected void startFriendProfileActivity(Intent intentFriendProfile)
	{		
		startActivity(intentFriendProfile);

		// Opening a friend profile from a friend profile replaces the current one, so such screens
		// do not pile up in the stack.
		if (_currentScreenMode == ScreenMode.FRIEND_PROFILE)
		{
			finish();
		}
	}

	public void returnToProfile()
	{
		
		
		Intent intentPerfil = new Intent(this,PagerActivity.class);
		// The pager gets the page index 3 through the "pagina" extra, and no flags are added, so a
		// new pager is pushed.
		intentPerfil.putExtra("pagina", 3);
		startActivity(intentPerfil);
		

	}
	
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only delegates to super. Results for the request codes above are handled only in
		// subclasses that override this.
		super.onActivityResult(requestCode, resultCode, data);

	}
	

	protected void UpdateIdCuaqList(List<CuaQPacket> listCuaqs, CuaQPacket cuaqUpdated)
	{
		// Copies view count, likes and comments from the updated packet into the first entry with
		// the same id, then stops. With no matching id the list is left unchanged, and every id in
		// the list must be non-null for equals to run.
		for (int i = 0; i < listCuaqs.size(); i++)
		{
			String idCuaqSaved = listCuaqs.get(i).getId();
			String idCuaq = cuaqUpdated.getId();

			if (idCuaqSaved.equals(idCuaq))
			{
				listCuaqs.get(i).setNumViews(cuaqUpdated.getNumViews());
				listCuaqs.get(i).setLikes(cuaqUpdated.getLikes());
				listCuaqs.get(i).setCommentsCuaqs(cuaqUpdated.getCommentsCuaqs());

				break;
			}
		}
	}
	//-----------------PLAYER CUAQ----------------------
	public void chronometerCuaqClickedParent(View v, List<CuaQPacket> listCuaqs, ListView _listViewCuaqs)
	{

		// A cuaq-list row was tapped. The steps below stop the old sound, work out the new row and
		// its duration, and then play from disk or download.
		Log.w("miApp", "Entro en chronometerCuaqClickedParent");
				
		// PararReproduccion also resets the pitch to 1.0, so no effect from the previous cuaq
		// carries over.
		PararReproduccion();

		// On profile screens a voice nick may be playing, and its chronometer is stopped here as
		// well.
		if (_currentScreenMode == ScreenMode.MAIN_PROFILE || _currentScreenMode == ScreenMode.FRIEND_PROFILE)
			stopVoiceNickPlaying();

		// The row's holder and position come from the ListView's adapter, and listCuaqs must be in
		// the same order as that adapter for the index to match.
		Cuaq_item_adapter newCa = (Cuaq_item_adapter) _listViewCuaqs.getAdapter();

		Cuaq_item_adapter.FileHolder newFhSelectedCuaq = newCa.getViewHolder(v);
		int positionClicked = newCa.getPosition(newFhSelectedCuaq);

		String idCuaqSelected = listCuaqs.get(positionClicked).getId();
		
		
		// Seconds for the chronometer, truncated: "7500" gives 7. This must be set before
		// applyVoiceEffectsSelected, which reads the field.
		_cuaQDuration = Integer.parseInt(listCuaqs.get(positionClicked).getDuracion()) / 1000;

		// This comparison needs the previous _lastIDCuaqSelected, so it runs before
		// resetearLastId. It also nulls _ca and _fhSelectedCuaq, which are set again a few steps
		// below.
		stopOtherCuaqsPlayingFromList(idCuaqSelected);

		resetearLastId();

		String efecto = listCuaqs.get(positionClicked).getSr();

		_voiceEffect = efecto;

		// Any value other than "sr" must parse as an integer, because applyVoiceEffectsSelected
		// calls parseInt on it. The returned duration replaces the one computed above and includes
		// the effect's speed change.
		if (!efecto.equals("sr"))
		{
			_cuaQDuration = applyVoiceEffectsSelected(efecto);
		}
		else
		{
			PlayerCuaqsSingleton.getInstance(this).setPitchValue(1.0f);
		}

		// Both fields are set before getCuaqOrDownload, because that method snapshots them into
		// _caaux and _fhSelectedCuaqaux before a download.
		_ca = newCa;
		_fhSelectedCuaq = newFhSelectedCuaq;

		_lastIDCuaqSelected = idCuaqSelected;

		// Tapping the same row again reaches getCuaqOrDownload with its chronometer running, so
		// the second tap stops playback.
		getCuaqOrDownload(positionClicked, listCuaqs, _ca, _fhSelectedCuaq);

	}

	protected void getCuaqOrDownload(int position, List<CuaQPacket> listCuaqs, Cuaq_item_adapter ca,
			Cuaq_item_adapter.FileHolder fhSelected)
	{

		// Opus cuaqs are cached as <id>.wav in the app folder and all others as <id>.3gp. The URL
		// alone decides which name is checked.
		String urlcuaq = listCuaqs.get(position).getUrl();
		String titulo = listCuaqs.get(position).getTitle();

		if (!urlcuaq.contains(".opus"))
		{
			String pathFile = getPathSD() + "/" + listCuaqs.get(position).getId() + ".3gp";

			// A stopped chronometer means play: from the cached file, or after a download. A
			// running one means the tap was a stop.
			if (ca.isChronoStopped(fhSelected))
			{

				File file = new File(pathFile);

				if (file.exists())
				{

					Log.e("engetCuaqOrDownload", titulo);

					// A cached file plays at once and, through DownloadedCuaqFile, also counts a
					// view on the server.
					DownloadedCuaqFile(pathFile, listCuaqs.get(position).getId());

				}
				else
				{
					Log.e("engetsin", titulo);

					// The download callback makes this snapshot the current row again, as for opus.
					_caaux = _ca;
					_fhSelectedCuaqaux = _fhSelectedCuaq;

					downloadFile(position, listCuaqs, ca, fhSelected);

				}
			}

			else
			{
				// Stops sound and clears the last id, so the next tap on any row starts fresh.
				PararReproduccion();
				resetearLastId();
				
			}

		}
		else
		{
			// Same flow for opus cuaqs, except that while locked_chrono is set a cached .wav is
			// not started here.
			String pathFile = getPathSD() + "/" + listCuaqs.get(position).getId() + ".wav";

			if (ca.isChronoStopped(fhSelected))
			{

				File file = new File(pathFile);

				if (file.exists())
				{
					if (!locked_chrono)
					{

						Log.e("engetCuaqOrDownloadwav", titulo);

						DownloadedCuaqFile(pathFile, listCuaqs.get(position).getId());

					}

				}
				else
				{
					_caaux = _ca;
					_fhSelectedCuaqaux = _fhSelectedCuaq;

					Log.e("engetsinwav", titulo);

					downloadFile(position, listCuaqs, _caaux, _fhSelectedCuaqaux);

				}
			}

			else
			{
				PararReproduccion();
				resetearLastId();
			}
		}

	}

	private void downloadFile(int position, List<CuaQPacket> listCuaqs, Cuaq_item_adapter ca,
			Cuaq_item_adapter.FileHolder fhSelected)
	{
		// Without a data connection only an error toast appears. No progress bar is shown and no
		// task is started, so locked_chrono is left as it was.
		Boolean isDataEnabled = new com.solledor.login.ConnectionDetector(getApplicationContext()).isConnectingToInternet();

		if (!isDataEnabled)
		{
			Toast_error toastErrorConnection = new Toast_error(this);
			toastErrorConnection.createToast(this, getResources().getString(R.string.error_dataconnection));
		}

		else
		{
			startMyProgressBar();

			String urlCuaq = listCuaqs.get(position).getUrl();
			
			// Cancels any earlier download before replacing the reference, and stopCuaqTask also
			// clears locked_chrono. The lock for a new opus download is set again below.
			stopCuaqTask();
			_downloadFile = new DownloaderCuaqFileTask();
			   
			    if (!urlCuaq.contains(".opus")){
			    	  // The task receives URL, cuaq id, format, this activity and a caller tag.
			    	  // The tag is "0" for list cuaqs, "1" for comments, "2" for a searched cuaq
			    	  // and "3" for a voice nick.
			    	  _downloadFile.execute(urlCuaq, listCuaqs.get(position).getId(), "3gp", this, "0");
			    	
			    }
			    else{
			    	  _downloadFile.execute( urlCuaq, listCuaqs.get(position).getId(), "opus", this, "0"); 

			    	  // While this download runs, a tap on another opus cuaq whose .wav already
			    	  // exists plays nothing. DownloadedCuaqFile then starts the saved row instead of
			    	  // the current one. stopCuaqTask clears it when the download is cancelled.
			    	  locked_chrono = true;
			    }
		}

	}

	public void DownloadedCuaqFile(String pathFile, String idCuaq)
	{

		// Also called directly for cached files, so this path runs whether or not a download
		// happened.
		stopMyProgressBar();

		// Every list cuaq played through here counts as a view on the server, including plays from
		// the local cache.
		UpdatePlayedInServer(idCuaq);
		// locked_chrono is set only when an opus download starts from getCuaqOrDownload. In that
		// case the row saved in _caaux/_fhSelectedCuaqaux gets the chronometer. _ca and
		// _fhSelectedCuaq are cleared and reassigned by the next tap, so they may point elsewhere
		// when the download ends. The lock is released once playback has started, or when the
		// download is cancelled or fails.
		if (locked_chrono)
		{
			_caaux.startChrono(_fhSelectedCuaqaux, _cuaQDuration, idCuaq);
			ReproduceArchivo(pathFile, idCuaq);
			locked_chrono = false;

		}
		else
		{
			_ca.startChrono(_fhSelectedCuaq, _cuaQDuration, idCuaq);
			ReproduceArchivo(pathFile, idCuaq);
		}

		// Clearing the reference marks that no download is pending, so a later stopCuaqTask has
		// nothing to cancel.
		if (_downloadFile != null)
			_downloadFile = null;

	}

	private void stopOtherCommentCuaqsPlayingFromList(String idCuaqSelected)
	{
		// Stops the previous comment's chronometer only when a different id was tapped and some id
		// was recorded before. Unlike the list version, it keeps the adapter and holder fields.
		if (_commentAdapter != null && _fhCommentSelected != null && !idCuaqSelected.equals(_lastIDCuaqSelected)
				&& !_lastIDCuaqSelected.equals(""))
		{
			_commentAdapter.stopChrono(_fhCommentSelected);
		}
	}

	public void stopLastCuaq()
	{

		// Stops the list row's chronometer if one is recorded. ReproduceArchivo calls this when
		// the file cannot be played.
		if (_ca != null && _fhSelectedCuaq != null)
			_ca.stopChrono(_fhSelectedCuaq);
	}

	private void stopOtherCuaqsPlayingFromList(String idCuaqSelected)
	{
		// The previous row's chronometer stops only for a different, non-empty previous id.
		// Retapping the same cuaq is left to the running-chronometer check in getCuaqOrDownload.
		if (_ca != null && _fhSelectedCuaq != null && !idCuaqSelected.equals(_lastIDCuaqSelected)
				&& !_lastIDCuaqSelected.equals(""))
		{
			_ca.stopChrono(_fhSelectedCuaq);

		}

		// Nulled on every call. Any caller that later needs them must reassign them, as
		// chronometerCuaqClickedParent does and playCuaqVoiceNickParent does not.
		_ca = null;
		_fhSelectedCuaq = null;
	}


	private void stopVoiceNickPlaying()
	{
		// Null-safe, so it can be called before any voice nick has played.
		if (_crPlayer != null)
			_crPlayer.StopChronoFromExt();

	}

	/**
	 * Stops both the voice nick chronometer and the searched or main cuaq chronometer. Each is
	 * skipped when it was never set.
	 */
	private void stopMainCuaqPlaying()
	{

		// player
		if (_crPlayer != null)
			_crPlayer.StopChronoFromExt();

		// main
		if (_crMain != null)
		{
			_crMain.StopChronoFromExt();
		}
	}

	//-----------------END PLAYER CUAQS----------------------
	//------------------------------------------------------
	//-------------------PLAYER COMMENTS CUAQS----------------------

	public void chronometerCommentCuaqClickedParent(View v, List<CommentCuaQPacket> listCommentCuaqs,
			ListView listViewCommentCuaqs)
	{

		// Entry point for a tap on a comment row. It follows the list flow, using the comment
		// fields and _cuaQCommentDuration instead.
		PararReproduccion();

		// On the player screen the main cuaq's chronometer is stopped too, so only the comment's
		// chronometer runs.
		if (_currentScreenMode == ScreenMode.PLAY_CUAQ_SCREEN)
		{
			stopMainCuaqPlaying();
		}

		// Position comes from the comment adapter's holder, and listCommentCuaqs must share that
		// adapter's order.
		Cuaq_item_comment_adapter newCommentAdapter = (Cuaq_item_comment_adapter) listViewCommentCuaqs.getAdapter();

		Cuaq_item_comment_adapter.FileHolder newFhCommentSelected = newCommentAdapter
				.getViewHolder(v);
		int positionClicked = newCommentAdapter.getPosition(newFhCommentSelected);

		// A comment without an id is tracked as "", which stopOtherCommentCuaqsPlayingFromList
		// treats like no previous selection.
		String idCuaqSelected = "";
		if (listCommentCuaqs.get(positionClicked).getId() != null)
			idCuaqSelected = listCommentCuaqs.get(positionClicked).getId();

		// Comment duration in whole seconds, truncated: "4900" gives 4. No effect adjustment is
		// applied, since comments play with "sr".
		_cuaQCommentDuration = Integer.parseInt(listCommentCuaqs.get(positionClicked).getDuracion()) / 1000;

		// Comments are sent with no effect ("sr"), so none is left from the cuaq played before.
		_voiceEffect = "sr";

		// Needs the old _lastIDCuaqSelected, so it runs before resetearLastId and before the new
		// id is stored.
		stopOtherCommentCuaqsPlayingFromList(idCuaqSelected);

		resetearLastId();

		// Set before the download starts, because DownloadedCommentCuaqFile reads these fields
		// rather than the arguments.
		_commentAdapter = newCommentAdapter;
		_fhCommentSelected = newFhCommentSelected;

		_lastIDCuaqSelected = idCuaqSelected;

		getCommentCuaqOrDownload(positionClicked, listCommentCuaqs, _commentAdapter, _fhCommentSelected);

	}

	protected void getCommentCuaqOrDownload(int position, List<CommentCuaQPacket> listCuaqs,
			Cuaq_item_comment_adapter commentAdapter, Cuaq_item_comment_adapter.FileHolder fhCommentSelected)
	{
		// Same file naming as for list cuaqs: opus comments are cached as <id>.wav and others as
		// <id>.3gp. There is no locked_chrono handling on this path.
		if (listCuaqs.get(position).getUrl().contains(".opus")){
			
			String pathFile = getPathSD() + "/" + listCuaqs.get(position).getId() + ".wav";
			File file = new File(pathFile);

			// A running chronometer means the tap asks to stop, so the else branch only silences
			// playback and forgets the last id.
			if (commentAdapter.isChronoStopped(fhCommentSelected))
			{
				if (file.exists())
				{
					Log.i("miApp", "Ya existía  el archivo commentcuaq con path " + pathFile);
					DownloadedCommentCuaqFile(pathFile, listCuaqs.get(position).getId());
				}
				else
				{
					downloadCommentFile(position, listCuaqs, commentAdapter, fhCommentSelected);
				}
			}

			else
			{
				PararReproduccion();
				resetearLastId();
			}
		}else{
		// Non-opus comments are looked up as <id>.3gp in the app folder.
		String pathFile = getPathSD() + "/" + listCuaqs.get(position).getId() + ".3gp";

		File file = new File(pathFile);

		if (commentAdapter.isChronoStopped(fhCommentSelected))
		{
			if (file.exists())
			{
				Log.i("miApp", "Ya existía  el archivo commentcuaq con path " + pathFile);
				DownloadedCommentCuaqFile(pathFile, listCuaqs.get(position).getId());
			}
			else
			{
				downloadCommentFile(position, listCuaqs, commentAdapter, fhCommentSelected);
			}
		}

		else
		{
			PararReproduccion();
			resetearLastId();
		}
		}
	}

	private void downloadCommentFile(int position, List<CommentCuaQPacket> listCuaqs,
			Cuaq_item_comment_adapter commentAdapter, Cuaq_item_comment_adapter.FileHolder fhCommentSelected)
	{
		String urlCuaq = listCuaqs.get(position).getUrl();

		Log.i("miApp", "Voy a descargar el archivo comentado de la direccion " + urlCuaq);

		// With no connection only the error toast appears and the comment does not play.
		Boolean isDataEnabled = new com.solledor.login.ConnectionDetector(getApplicationContext()).isConnectingToInternet();

		if (!isDataEnabled)
		{
			Toast_error toastErrorConnection = new Toast_error(this);
			toastErrorConnection.createToast(this, getResources().getString(R.string.error_dataconnection));
		}

		else
		{
			startMyProgressBar();
			
			// Cancels any download in progress, whatever it was for, so a comment download
			// replaces a list or voice-nick download.
			stopCuaqTask();		
		
			 _downloadFile = new DownloaderCuaqFileTask();			

			if (!urlCuaq.contains(".opus"))
			{
				// Tag "1" marks the download as a comment, so DownloadedCommentCuaqFile is the
				// completion method.
				_downloadFile.execute(urlCuaq, listCuaqs.get(position).getId(), "3gp", this, "1");
			}
			else
			{
				_downloadFile.execute(urlCuaq, listCuaqs.get(position).getId(), "opus", this, "1");
			}
		}
	}

	public void DownloadedCommentCuaqFile(String pathFile, String idCuaq)
	{
		// Unlike DownloadedCuaqFile, no view is sent to the server for a comment play.
		stopMyProgressBar();
		// Uses the adapter and holder saved at tap time, so they must still be set when a download
		// completes.
		_commentAdapter.startChrono(_fhCommentSelected, _cuaQCommentDuration, idCuaq);
		ReproduceArchivo(pathFile, idCuaq);

		if (_downloadFile != null)
			_downloadFile = null;

	}

	//-----------------END PLAYER COMMENTS CUAQS----------------------
	//------------------------------------------------------
	//-------------------PLAYER CUAQ VOICE NICK----------------------
	public void playCuaqVoiceNickParent(String urlCuaq, String idCuaq, ChronometerPlayerCuaqs crPlayer)
	{

		// Stops a list chronometer only when a list cuaq with another id was last tapped. It also
		// nulls _ca and _fhSelectedCuaq, which this method does not reassign.
		stopOtherCuaqsPlayingFromList(idCuaq);
		Log.i("miApp", "Voy a descargar el archivo searched de la direccion " + urlCuaq);
		_crPlayer = crPlayer;

		// A voice nick has no effect: neither the effect nor the pitch of the cuaq played before.
		_voiceEffect = "sr";
		PlayerCuaqsSingleton.getInstance(this).setPitchValue(1.0f);
		_lastIDCuaqSelected = idCuaq;

		// An empty URL means the user has no recorded nick. A non-empty one is always downloaded,
		// because no cached-file check is made on this path.
		if (!urlCuaq.equals(""))
		{
			Boolean isDataEnabled = new com.solledor.login.ConnectionDetector(getApplicationContext()).isConnectingToInternet();

			if (!isDataEnabled)
			{
				Toast_error toastErrorConnection = new Toast_error(this);
				toastErrorConnection.createToast(this, getResources().getString(R.string.error_dataconnection));
			}

			else
			{
				
				startMyProgressBar();
				
				// The previous download is cancelled first, and its lock is cleared with it.
				stopCuaqTask();
				_downloadFile = new DownloaderCuaqFileTask();				
				
				if (!urlCuaq.contains(".opus")){
					_downloadFile.execute(urlCuaq, idCuaq, "3gp", this, "3");
				}
				else{
					_downloadFile.execute(urlCuaq, idCuaq, "opus", this, "3");
				}
				
			}
		}
		else
		{
			// With no nick recorded, the microphone image on the chronometer leads to the
			// recording screen. The image is hidden and redrawn so it shows no longer. Otherwise
			// the chronometer is disabled.
			if (_crPlayer.get_showMicrophoneImage())
			{
				Toast.makeText(getBaseContext(), "Esto funciona 1", Toast.LENGTH_LONG).show();

				// The recording comes back to onActivityResult with REC_NICK.
				startRecordingVoiceNick();
				_crPlayer.set_showMicrophoneImage(false);
				_crPlayer.invalidate();
			}
			else
			{
				_crPlayer.disableCrono();
			}
		}
	}

	/**
	 * Completion for downloads tagged "3". _crPlayer must still hold the chronometer set by
	 * playCuaqVoiceNickParent.
	 */
	public void DownloadedCuaqVoiceNick(String pathFile, String idCuaq)
	{
		stopMyProgressBar();
		// The nick plays with the effect and pitch set to none by playCuaqVoiceNickParent, unless
		// another play changed them in the meantime.
		_crPlayer.startPlayingChrono();
		ReproduceArchivo(pathFile, idCuaq);

		if (_downloadFile != null)
			_downloadFile = null;

	}

	//-----------------END PLAYER CUAQ VOICE NICK----------------------
	//------------------------------------------------------
	//-------------------PLAYER CUAQ SEARCHED FROM SEARCH FRAGMENT----------------------

	public void playCuaqMainSearchedParent(String urlCuaq, String idCuaq, ChronometerCuaqAdapter crPlayer, String efecto)
	{
		// The effect is stored before anything else, so ReproduceArchivo applies it even when the
		// file is already cached.
		_voiceEffect = efecto;
		// A playing comment chronometer is stopped when a different cuaq is searched and played.
		stopOtherCommentCuaqsPlayingFromList(idCuaq);
		// The searched cuaq's chronometer is kept so DownloadedCuaqSearchedMain and
		// stopMainCuaqPlaying can reach it.
		_crMain = crPlayer;

		//Si el chronometer está parado inicio la reproducción
		if (_crMain.isChronoStopped())
		{
			// The id is recorded only when playback is about to start. A stop tap leaves it as it
			// was.
			_lastIDCuaqSelected = idCuaq;

			// The connection is checked before the cached-file lookup, so without data nothing
			// plays on this path.
			Boolean isDataEnabled = new com.solledor.login.ConnectionDetector(getApplicationContext()).isConnectingToInternet();

			if (!isDataEnabled)
			{
				Toast_error toastErrorConnection = new Toast_error(this);
				toastErrorConnection.createToast(this, getResources().getString(R.string.error_dataconnection));
			}

			else
			{
				getSearchedMainCuaqOrDownload(urlCuaq, idCuaq);
			}
		}
		else
		{
			// A running chronometer means the tap was a stop, so sound and chronometer are both
			// halted.
			PararReproduccion();
			_crMain.StopChronoFromExt();
		}
	}

	protected void getSearchedMainCuaqOrDownload(String urlCuaq, String idCuaq)
	{
		// Cache naming as elsewhere: <id>.3gp for non-opus and <id>.wav for opus. A cached file
		// skips the progress bar and the download.
		if (!urlCuaq.contains(".opus")){
			
			String pathFile = getPathSD() + "/" + idCuaq + ".3gp";
			File file = new File(pathFile);

			if (file.exists())
			{
				Log.i("miApp", "Ya existía el archivo search cuaq");

				DownloadedCuaqSearchedMain(pathFile, idCuaq);
			}
			else
			{
				startMyProgressBar();
				
				stopCuaqTask();
				_downloadFile = new DownloaderCuaqFileTask();
				// Tag "2" routes completion to DownloadedCuaqSearchedMain.
				_downloadFile.execute(urlCuaq, idCuaq, "3gp", this, "2");
			}
			
		}else{
			String pathFile = getPathSD() + "/" + idCuaq + ".wav";
			File file = new File(pathFile);

			if (file.exists())
			{
				Log.i("miApp", "Ya existía el archivo search cuaq");

				DownloadedCuaqSearchedMain(pathFile, idCuaq);
			}
			else
			{
				startMyProgressBar();
				
				stopCuaqTask();
				_downloadFile = new DownloaderCuaqFileTask();
				_downloadFile.execute(urlCuaq, idCuaq, "opus", this, "2");
			}
		}		
	}

	/**
	 * Called for cached files as well as for finished downloads. The progress bar is hidden either
	 * way.
	 */
	public void DownloadedCuaqSearchedMain(String pathFile, String idCuaq)
	{
		stopMyProgressBar();
		// A searched cuaq counts a view on every play, as list cuaqs do.
		UpdatePlayedInServer(idCuaq);

		Log.i("miApp", "Inico el crono con idcuaq " + idCuaq + " y pathFile " + pathFile);
		// The chronometer starts before the audio, so a failure in ReproduceArchivo leaves it
		// running unless that failure is "errorarchivo".
		_crMain.StartChronoFromExt(idCuaq);
		ReproduceArchivo(pathFile, idCuaq);

		if (_downloadFile != null)
			_downloadFile = null;

	}

	//-----------------END PLAYER CUAQ SEARCHED FROM SEARCH FRAGMENT----------------------
	//------------------------------------------------------
	//-------------------GENERIC ACTIONS PLAYER----------------------
	private void ReproduceArchivo(String pathFile, String idCuaq)
	{
		// Any sound still playing stops first, so only one cuaq plays at a time.
		PlayerCuaqsSingleton.getInstance(this).stopCuaq();

		try
		{

			// applyTransformVoiceEffectsSelected may return a new effect file, and that path is
			// what gets played. Pitch effects are set earlier, in applyVoiceEffectsSelected.
			PlayerCuaqsSingleton.getInstance(this).PlayCuaq(applyTransformVoiceEffectsSelected(_voiceEffect, pathFile), idCuaq);

		}
		catch (Exception e)
		{
			// Only an exception whose message is exactly "errorarchivo" stops the list chronometer
			// and shows the cannot-play toast. Any other exception is only printed.
			if ("errorarchivo".equals(e.getMessage()))
			{
				
				stopLastCuaq();
				Toast_error toast = new Toast_error(getBaseContext());
				toast.createToast(this, getResources().getString(R.string.error_notplay));
			}
			e.printStackTrace();
		}
	}

	/**
	 * Resets pitch along with stopping, so any playback started afterwards begins at normal pitch
	 * unless an effect sets it again.
	 */
	public void PararReproduccion()
	{
		Log.i("miApp", "Le doy a parar reproduccion");
		PlayerCuaqsSingleton.getInstance(this).stopCuaq();
		PlayerCuaqsSingleton.getInstance(this).setPitchValue(1.0f);
	}

	/**
	 * With "" no previous selection exists, so the stopOther* checks skip stopping any
	 * chronometer.
	 */
	public void resetearLastId()
	{
		_lastIDCuaqSelected = "";
	}

	//-----------------CUAQINTERACTION----------------------
	//------------------------------------------------------
	private void UpdatePlayedInServer(String _idCuaq)
	{
		// With no connection the view is not sent, and the toast shows even when the file played
		// from the cache.
		Boolean isDataEnabled = new com.solledor.login.ConnectionDetector(getApplicationContext()).isConnectingToInternet();

		if (!isDataEnabled)
		{
			Toast_error toastErrorConnection = new Toast_error(this);
			toastErrorConnection.createToast(this, getResources().getString(R.string.error_dataconnection));
		}

		else
		{
			// The view endpoint takes the cuaq id as the idCuaq query parameter, with no encoding
			// applied to it.
			String urlSeleccionadaView = "http://api.example/api/cuaq/view?idCuaq=" + _idCuaq;
			Log.i("miApp", "urlSeleccionada para el view: " + urlSeleccionadaView);

			UpdateCuaqInteractionTask updateTaskView = new UpdateCuaqInteractionTask();
			// Runs in the background with the "view" type. The play does not wait for it.
			updateTaskView.execute(urlSeleccionadaView, "view", this);
		}
	}

	/**
	 * Entries without an image URL are skipped. For the rest, the result of getPhotoUserOrDownload
	 * is stored, and that call queues a missing photo for download.
	 */
	protected void setFotoForCuaqs(List<CuaQPacket> listCuaqs)
	{

		for (int i = 0; i < listCuaqs.size(); i++)
		{
			// The photo key is userId plus a fragment taken from the URL, so the same user with a
			// new image URL gets a separate file.
			if (listCuaqs.get(i).getUserImageURL() != null)
				listCuaqs.get(i).set_photo(
						getPhotoUserOrDownload(listCuaqs.get(i).getUserImageURL(), listCuaqs.get(i).getUserId()));
		}
	}

	/**
	 * Parses a bare JSON array of cuaqs with Gson. A parse failure is logged and an empty list is
	 * returned.
	 */
	protected List<CuaQPacket> getListCuaqsFromJSON(String jsonCuaqsList)
	{
		
		

		List<CuaQPacket> newListCuaqs = new ArrayList<CuaQPacket>();
		newListCuaqs.clear();
		try
		{
			//Deserializamos la respuesta del servidor con la lista de cuaqs
			Gson gson = new Gson();
			newListCuaqs = gson.fromJson(jsonCuaqsList, new TypeToken<List<CuaQPacket>>()
			{
			}.getType());

		}
		catch (Exception ex)
		{
			Log.e("miApp", "Error al deserializar el json de los cuaqs " + ex.getMessage());

		}

		// Callers get the empty list created above when parsing throws, and the Gson result
		// otherwise.
		return newListCuaqs;
	}
	
	/**
	 * Parses an object holding areThereMore, cuaqsList and an optional totalCuaqs, returning just
	 * the cuaqs. Any failure (a top-level array, no areThereMore, bad JSON) gives an empty list.
	 */
	protected List<CuaQPacket> getPackListCuaqsFromJSON(String jsonCuaqsList)
	{
		
		

		List<CuaQPacket> newListCuaqs = new ArrayList<CuaQPacket>();
		newListCuaqs.clear();
		try
		{
			
			//Deserializamos la respuesta del servidor con la lista de cuaqs
			String cambiado = jsonCuaqsList.replace("_id", "id");
			Gson gson = new Gson();
			Boolean noMas;
			
			// A top-level array fails this cast with a ClassCastException, which the outer catch
			// turns into an empty list.
			JSONObject jObject = (JSONObject)new JSONTokener(cambiado).nextValue();
			
			// getBoolean throws when areThereMore is missing, and then no cuaqs are returned even
			// if the list is present.
			noMas = jObject.getBoolean("areThereMore");
			
			JSONArray cuaqs = jObject.getJSONArray("cuaqsList");

			// totalCuaqs is optional. When it is missing, the JSONException is caught here and
			// total_fill_list keeps its earlier value.
			try{
				jObject.getInt("totalCuaqs");
				total_fill_list = jObject.getInt("totalCuaqs");
				Log.e("esto lo que le paso al tab ", String.valueOf(total_fill_list));
			}
			catch(JSONException e)
			{
				Log.e("el int es null", "por lo de los primeros metodos");
				
			}
				
			// The array is serialized back to text so Gson can map it to CuaQPacket objects.
			newListCuaqs = gson.fromJson(cuaqs.toString(), new TypeToken<List<CuaQPacket>>()
			{
			}.getType());

		}
		catch (Exception ex)
		{
			Log.e("miApp", "Error al deserializar el json de los cuaqs " + ex.getMessage());

		}

		return newListCuaqs;
	}
	
	/**
	 * Same parsing as getListCuaqsFromJSON: a bare array, with an empty list on failure.
	 */
	protected List<CuaQPacket> getListCuaqsFriendsFromJSON(String jsonCuaqsList)
	{

		List<CuaQPacket> newListCuaqs = new ArrayList<CuaQPacket>();
		newListCuaqs.clear();
		try
		{
			//Deserializamos la respuesta del servidor con la lista de cuaqs
			Gson gson = new Gson();
			newListCuaqs = gson.fromJson(jsonCuaqsList, new TypeToken<List<CuaQPacket>>()
			{
			}.getType());

		}
		catch (Exception ex)
		{
			Log.e("miApp", "Error al deserializar el json de los cuaqs " + ex.getMessage());

		}

		return newListCuaqs;
	}

	//-----------Inicio Descarga y visualización fotos ---------
	protected void setFotoForFriends(List<Friend> listFriends)
	{
		// Friends without a photo URL are skipped. For the others, a missing file is queued for
		// download.
		for (int i = 0; i < listFriends.size(); i++)
		{
			if (listFriends.get(i).getUrl() != null)
				listFriends.get(i).set_photo(getPhotoUserOrDownload(listFriends.get(i).getUrl(), listFriends.get(i).getId()));
		}
	}
		
	
	/**
	 * Each call advances the shared position by one: from finishDownloadingPhoto, or from
	 * getPhotoUserOrDownload when no download is running. One photo downloads at a time, and
	 * updateDataSetsWithPhoto runs once the position equals the list size, after the last one.
	 * Example: one photo is queued and position 0 downloads; on finish, position 1 equals size 1,
	 * so the update runs.
	 */
	private void startDownloadingNewFoto()
	{
		Log.i("miApp", "Entro en startDownloadingNewFoto");

		// Increment comes first. The caller sets the position one below the index to download, or
		// the finished photo's index.
		_positionPhotoToDownload++;

		if (_positionPhotoToDownload < _listPhotosToDownload.size())
		{
			Log.i("miApp", "Descargo nueva foto para " + _listPhotosToDownload.get(_positionPhotoToDownload).get_userId());

			_downloaderPhotosUsers = new DownloadPhotoAndStoreInSD();
			_downloaderPhotosUsers.execute(_listPhotosToDownload.get(_positionPhotoToDownload).get_userImageUrl(), _listPhotosToDownload
					.get(_positionPhotoToDownload).get_userId(), this);
		}
		else if (_positionPhotoToDownload == _listPhotosToDownload.size())
		{
			Log.w("miApp", "Se han descargado todas las fotos");
			updateDataSetsWithPhoto();
		}
	}

	/**
	 * Completion hook of DownloadPhotoAndStoreInSD. It advances the queue so the next photo starts
	 * only after this one ends.
	 */
	public void finishDownloadingPhoto()
	{
		Log.i("miApp", "Entro en finishDownloadingPhoto");
		startDownloadingNewFoto();

	}

	/**
	 * Runs once, after the last queued photo. It has no body here, so refreshing views with the
	 * new photos is left to subclasses.
	 */
	protected void updateDataSetsWithPhoto()
	{

	}

	/**
	 * Always returns null; no bitmap is loaded here. The file name is userId followed by what
	 * ImageUtils.getStringUrlImage returns, plus ".jpg". When that file is missing, its key is
	 * queued once for the download chain. url must not be null, because equals("") runs
	 * before the null check.
	 */
	protected Bitmap getPhotoUserOrDownload(String url, String userId)
	{
		// Keys and file names are computed before the cache check, so the check and the queue use
		// the same name.
		ImageUtils imageUrlGetter = new ImageUtils();
		String urlNeeded = imageUrlGetter.getStringUrlImage(url);

		urlNeeded = userId + urlNeeded;

		// Photos are stored as <userId + URL fragment>.jpg in the app folder.
		String pathFile = getPathSD() + "/" + urlNeeded + ".jpg";

		File file = new File(pathFile);

		// An existing file is not loaded here. The caller gets null whether or not the photo is on
		// disk.
		if (file.exists())
		{
			return null;
		}
		else
		{
			if (!idUserFotoSearched.contains(urlNeeded))
			{
				if (!url.equals(""))
				{
					Log.w("miApp", "Lanzo hilo para la foto del " + url);

					if (url != null)
					{
						_listPhotosToDownload.add(new PhotoUserModel(url, urlNeeded));

						// The stored key is the PhotoUserModel user id, userId plus the URL
						// fragment, so the contains check above matches the same form while the
						// photo waits its turn.
						idUserFotoSearched.add(urlNeeded);

						// A running download reaches the new photo when the ones before it
						// finish. With none running (none yet, or all done), it starts now.
						if (_positionPhotoToDownload == -1 || _positionPhotoToDownload == _listPhotosToDownload.size() - 1)
						{
							// Setting the position one below the new last index makes
							// startDownloadingNewFoto's increment land on the new photo. Example:
							// after three photos, position is 3; a fourth gives size 4, position 3
							// equals 4 - 1, so it becomes 2 and then 3, which starts the new
							// entry. A first photo: position -1, set to -1, incremented to 0.
							_positionPhotoToDownload = _listPhotosToDownload.size() - 2;
							startDownloadingNewFoto();
						}

					}
				}

			}
			return null;
		}		

	}

	/**
	 * Empty hook, with no effect unless a subclass overrides it.
	 */
	public void LikeUpdated()
	{

	}

	/**
	 * Empty hook, as LikeUpdated.
	 */
	public void CuaqRecuaqed()
	{
	}

	/**
	 * Errors from looking up or showing the progress bar are caught and only logged, so playback
	 * goes on without it.
	 */
	protected void startMyProgressBar()
	{
		try
		{
			beginYourTask();
		}
		catch (Exception ex)
		{
			Log.e("miApp", "Error al iniciar la progress bar " + ex.getMessage());
		}
	}

	/**
	 * Safe to call when no progress bar was started, since stopYourTask checks for a null view.
	 */
	public void stopMyProgressBar()
	{
		try
		{
			stopYourTask();
		}
		catch (Exception ex)
		{
			Log.e("miApp", "Error al parar la progress bar " + ex.getMessage());
		}
	}

	@Override
	protected void onDestroy()
	{
		// Unregisters the receiver registered in onCreate. Unregistering a receiver that is not
		// registered makes Android throw, so the calls must stay paired.
		unregisterReceiver(uiUpdated);
				
		stopMyProgressBar();

		// Cancels the cuaq download and the photo download so neither reaches this activity's
		// callbacks after it is gone.
		stopTasks();

		super.onDestroy();
	}
	
	private void stopTasks(){
		
		stopCuaqTask();
		stopDownloadedSDPhotos();
	}

	/**
	 * Cancels the running photo download. _positionPhotoToDownload and the queue stay as they are.
	 */
	protected void stopDownloadedSDPhotos()
	{
		if (_downloaderPhotosUsers != null)
		{
			Log.i("miApp", "Cancelo el hilo de descarga de fotos");
			// Cancel with interruption requested, then drop the reference so a second call does
			// nothing.
			_downloaderPhotosUsers.cancel(true);
			_downloaderPhotosUsers = null;
		}
	}
	
	/**
	 * Cancelling leaves _downloadFile set. The Downloaded* callbacks are what clear it. A
	 * cancelled download never plays, so the lock it set is released.
	 */
	protected void stopCuaqTask()
	{
	
		if (_downloadFile != null)
		{
			_downloadFile.cancel(true);
			locked_chrono = false;
		}
		
		
	}
	
	//-----------------FIN Descarga y visualización fotos ---------
	//----------------------------------------------------
	public void closeEditSettings(Boolean success)
	{
		// Only failure is reported, with an error toast. A successful edit shows nothing here.
		if (!success)
		{

			Log.e("miApp", "El servidor me devuelve error al subir foto");
			Toast_error new_error = new Toast_error(this);
			new_error.createToast(this, getResources().getString(R.string.changes_error));

		}
	}

	protected String getIdUserLogged()
	{
		// Every getter below builds a SolleDorSessionUtils over the private SolleDorPrefs
		// preferences and reads one stored value. Nothing is cached in this class.
		SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
		String userIdLogged = cuaqRetrieverData.getUserIdFromSolledor();

		return userIdLogged;

	}

	protected String getUsernameLogged()
	{
		SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
		String userNameLogged = cuaqRetrieverData.getUserNameFromSolledor();

		return userNameLogged;
	}

	protected String getInfoUnoLogged()
	{
		SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
		String userInfoUno = cuaqRetrieverData.getInfoUnoFromSolledor();

		return userInfoUno;
	}

	protected String getInfoDosLogged()
	{
		SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
		String userInfoDos = cuaqRetrieverData.getInfoDosFromSolledor();

		return userInfoDos;
	}

	protected String getRegIdGCM()
	{
		SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
		String regGCM = cuaqRetrieverData.getRegIdGCM();

		return regGCM;
	}
	
	

	/**
	 * Recomputed on each call from PathFolderUtils. Every cache path in this class is this folder,
	 * "/", and a file name.
	 */
	public String getPathSD()
	{
		PathFolderUtils pathAppGetter = new PathFolderUtils();
		String pathFolderSolledor = pathAppGetter.getPathApp(this);

		return pathFolderSolledor;
	}

	//Broadcast Notifications
	private BroadcastReceiver	uiUpdated	= new BroadcastReceiver()
											{
												// Runs on each NEW_NOTIFICATION broadcast and
												// refreshes the menu icon. Exceptions are logged, so
												// a failure never reaches the broadcast dispatcher.
												@Override
												public void onReceive(Context context, Intent intent)
												{
													try
													{
														Log.e("estado", "Estoy en el onReceive");						
														checkForNewNotifications();
													}
													catch (Exception ex)
													{
														Log.e("miApp", "Error en el checkForNewNotifications" + ex.getMessage());
													}

												}

											};

	/**
	 * Looked up again on each beginYourTask, because the view with id myProgress lives in the
	 * subclass's layout.
	 */
	private ProgressBar		progressBar;
	/**
	 * Created at field initialization, on the thread that builds the activity, so posted runnables
	 * run on the UI thread.
	 */
	private Handler			myHandler					= new Handler();
	/**
	 * Shared between the UI thread and the polling thread. Setting it to false ends that thread's
	 * loop within about one second.
	 */
	private Boolean			_showProgressBar			= false;
	

	/**
	 * Hides the bar at once and also stops the polling thread, which hides it again when its loop
	 * ends.
	 */
	private void stopYourTask()
	{
		// Cleared before hiding, so a poll that wakes at this moment sees the stop request.
		_showProgressBar = false;

		if (progressBar != null)
			progressBar.setVisibility(ProgressBar.GONE);

	}

	/**
	 * Each call shows the bar and starts a new polling thread. If the layout has no myProgress
	 * view, nothing is shown and no thread starts.
	 */
	private void beginYourTask()
	{
		_showProgressBar = true;
		// findViewById searches the current content view, so the bar is found only after the
		// subclass has set its layout.
		progressBar = (ProgressBar) findViewById(R.id.myProgress);
		if (progressBar != null)
		{
			progressBar.setVisibility(ProgressBar.VISIBLE);			
			
			
			// The background thread only waits, checking the flag every second. It never touches
			// views directly and hands the final hide to the UI thread.
			new Thread(new Runnable()
			{
				public void run()
				{

					// Espera hasta que se pida parar la progress bar
					while (_showProgressBar)
					{
						// Each pass sleeps about one second, so hiding can lag the stop request by
						// up to that long.
						performTask();						
					}

					// Views may only change on the UI thread, so the hide is posted through the
					// handler.
					myHandler.post(new Runnable()
					{

						public void run() // Updates the UI
						{
							progressBar.setVisibility(ProgressBar.GONE);
						}
					});

				}

				private void performTask()
				{
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}

			}).start();
		}

	}

	

	/**
	 * Walks the user through three dialogs in turn. The first steps through five screens with its
	 * next button, the second explains the main tabs, and the third explains the profile lists,
	 * ending with a toast. The first dialog can be left only through its own buttons.
	 */
	public void mostrarTutorial()
	{
				
		final Dialog dialogmenu = new Dialog(this, R.style.ThemeDialogCustom);
		dialogmenu.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogmenu.setContentView(R.layout.toasttutorialtabs);
		final Dialog dialogbis = new Dialog(this, R.style.ThemeDialogCustom);
		dialogbis.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogbis.setContentView(R.layout.toasttutorialbis);
		final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		dialog.setContentView(R.layout.toasttutorial);
		// Restarts the step count, so calling the tutorial again begins at the first screen.
		mensaje = 0;
		
		Typeface font= Typeface.createFromAsset(getAssets(),"icoaq.ttf");
		Typeface font2= Typeface.createFromAsset(getAssets(),"Roboto-Light.ttf");
		
		
				
		// The buttons use the icon font loaded above, and the texts use Roboto-Light.
		final Button botoncancel= (Button) dialog.findViewById(R.id.customButtonCancel);
		botoncancel.setTypeface(font);
		
		ImageView image = (ImageView) dialog.findViewById(R.id.imagen);
		image.setImageDrawable(getResources().getDrawable(R.drawable.ic_profile_setting));
		
		final LetterSpacingTextView secondTextView1 = (LetterSpacingTextView) dialog.findViewById(R.id.secondTextView1);		
		secondTextView1.setTypeface(font2);			
		secondTextView1.setText(R.string.tuto_perfilmenu);

		final Button botonsiguiente= (Button) dialog.findViewById(R.id.customButtonSiguiente);
		botonsiguiente.setTypeface(font);
		
		// Neither an outside touch nor the back key closes the first dialog, so only its two
		// buttons can.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		
		dialog.show();

		botoncancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
			});
		
		botonsiguiente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// Steps 1 to 4 replace text and image in place. Step 5 closes this dialog and moves to
			// the tab dialog.
			mensaje++;
				switch(mensaje){
				// Each case looks up the image view again in the same dialog, then sets that
				// step's drawable.
				case 1:
				{				
					
					secondTextView1.setText(R.string.tuto_recperfil);
					ImageView image = (ImageView) dialog.findViewById(R.id.imagen);
					image.setImageDrawable(getResources().getDrawable(R.drawable.ic_profile_rec));
					break;
				}
				case 2:
				{
					secondTextView1.setText(R.string.tuto_playperfil);	
					ImageView image = (ImageView) dialog.findViewById(R.id.imagen);
					image.setImageDrawable(getResources().getDrawable(R.drawable.ic_profile_play));
					break;
				}
				case 3:
				{
					secondTextView1.setText(R.string.tuto_micro);	
					ImageView image = (ImageView) dialog.findViewById(R.id.imagen);
					image.setImageDrawable(getResources().getDrawable(R.drawable.ic_nav_cuaq));
					
					break;
				}
				case 4:
				{
					secondTextView1.setText(R.string.tuto_busca);	
					ImageView image = (ImageView) dialog.findViewById(R.id.imagen);
					image.setImageDrawable(getResources().getDrawable(R.drawable.ic_nav_search));					
					break;
				}
				// Step 5 builds the tab dialog only now, when it is first needed. Its views come
				// from the toasttutorialtabs layout.
				case 5:
				{
					dialog.dismiss();

					final Button botoncancelmenu= (Button) dialogmenu.findViewById(R.id.customButtonCancel);
					botoncancelmenu.setTypeface(font);
					final Button botonsiguientemenu= (Button) dialogmenu.findViewById(R.id.customButtonSiguiente);
					botonsiguientemenu.setTypeface(font);

					LinearLayout botontabtodos= (LinearLayout) dialogmenu.findViewById(R.id.botoncuaqs);
					LinearLayout botontabamigos = (LinearLayout) dialogmenu.findViewById(R.id.botonlikes);
					LinearLayout botontabactividad = (LinearLayout) dialogmenu.findViewById(R.id.botonseguidores);
					LinearLayout botontabperfil = (LinearLayout) dialogmenu.findViewById(R.id.botonsiguiendo);

					Typeface font3= Typeface.createFromAsset(getAssets(),"Roboto-Bold.ttf");
					TextView tv1 = (TextView) dialogmenu.findViewById(R.id.titulocuaqs);
					TextView tv2 = (TextView) dialogmenu.findViewById(R.id.titulolikes);
					TextView tv3 = (TextView) dialogmenu.findViewById(R.id.tituloseguidores);
					TextView tv4 = (TextView) dialogmenu.findViewById(R.id.titulosiguiendo);
					tv1.setTypeface(font3);
					tv2.setTypeface(font3);
					tv3.setTypeface(font3);
					tv4.setTypeface(font3);

					final LetterSpacingTextView secondTextView5menu = (LetterSpacingTextView) dialogmenu.findViewById(R.id.secondTextView1);		
					secondTextView5menu.setTypeface(font2);
					secondTextView5menu.setText(R.string.tuto_menupreg);

					// Shown before its listeners are attached. That works because clicks are
					// delivered later through the event loop.
					dialogmenu.show();
					
					// Each tab button shows its own text and marks only itself as selected, so the
					// four behave like one radio group.
					botontabtodos.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							secondTextView5menu.setText(R.string.tuto_tab_todos);
							botontabtodos.setSelected(true);
							botontabamigos.setSelected(false);
							botontabactividad.setSelected(false);
							botontabperfil.setSelected(false);
						}
						});
					
					botontabamigos.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							secondTextView5menu.setText(R.string.tuto_tab_amigos);
							botontabtodos.setSelected(false);
							botontabamigos.setSelected(true);
							botontabactividad.setSelected(false);
							botontabperfil.setSelected(false);
						}
						});
					
					botontabactividad.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							secondTextView5menu.setText(R.string.tuto_tab_actividad);
							botontabtodos.setSelected(false);
							botontabamigos.setSelected(false);
							botontabactividad.setSelected(true);
							botontabperfil.setSelected(false);
						}
						});
					
					botontabperfil.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							secondTextView5menu.setText(R.string.tuto_perfil);
							botontabtodos.setSelected(false);
							botontabamigos.setSelected(false);
							botontabactividad.setSelected(false);
							botontabperfil.setSelected(true);
						}
						});					

					botoncancelmenu.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogmenu.dismiss();
						}
						});
										
					botonsiguientemenu.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Next on the tab dialog closes it and opens the profile-lists dialog,
							// built the same way.
							dialogmenu.dismiss();
							
							
							final Button botoncancelbis= (Button) dialogbis.findViewById(R.id.customButtonCancel);
							botoncancelbis.setTypeface(font);
							final LetterSpacingTextView secondTextView1bis = (LetterSpacingTextView) dialogbis.findViewById(R.id.secondTextView1);		
							secondTextView1bis.setTypeface(font2);
							secondTextView1bis.setText(R.string.tuto_pespreg);
							final Button botonsiguientebis= (Button) dialogbis.findViewById(R.id.customButtonSiguiente);
							botonsiguientebis.setTypeface(font);
							
							// The list buttons below switch text and selection just as the tab
							// buttons do.
							dialogbis.show();								
									
									
							LinearLayout botonlistacuaq = (LinearLayout) dialogbis.findViewById(R.id.botoncuaqs);
							LinearLayout botonlistalikes = (LinearLayout) dialogbis.findViewById(R.id.botonlikes);
							LinearLayout botonlistaseguidores = (LinearLayout) dialogbis.findViewById(R.id.botonseguidores);
							LinearLayout botonlistasiguiendo = (LinearLayout) dialogbis.findViewById(R.id.botonsiguiendo);
							
							botonlistacuaq.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									secondTextView1bis.setText(R.string.tuto_pescuaqs);
									botonlistacuaq.setSelected(true);
									botonlistalikes.setSelected(false);
									botonlistaseguidores.setSelected(false);
									botonlistasiguiendo.setSelected(false);
								}
								});
							
							botonlistalikes.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									secondTextView1bis.setText(R.string.tuto_peslikes);
									botonlistacuaq.setSelected(false);
									botonlistalikes.setSelected(true);
									botonlistaseguidores.setSelected(false);
									botonlistasiguiendo.setSelected(false);
								}
								});
							
							botonlistaseguidores.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									secondTextView1bis.setText(R.string.tuto_pesseg);
									botonlistacuaq.setSelected(false);
									botonlistalikes.setSelected(false);
									botonlistaseguidores.setSelected(true);
									botonlistasiguiendo.setSelected(false);
								}
								});
							
							botonlistasiguiendo.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									secondTextView1bis.setText(R.string.tuto_pessig);
									botonlistacuaq.setSelected(false);
									botonlistalikes.setSelected(false);
									botonlistaseguidores.setSelected(false);
									botonlistasiguiendo.setSelected(true);
								}
								});
							
									botoncancelbis.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialogbis.dismiss();
									}
									});
									
									botonsiguientebis.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The last next closes the final dialog and confirms
											// the end of the tutorial with a toast.
											dialogbis.dismiss();
											Toast.makeText(getBaseContext(), getString(R.string.finish_tutorial), Toast.LENGTH_LONG).show();
										}
										});
						}
					});
					
				}				
			}				
		}
		});		
	}
	
	/**
	 * Opens the player for a cuaq given as JSON. Invalid JSON is logged and nothing opens.
	 */
	public void OpenCuaqPage (String results){
		
		Log.i("miApp", "resutls en OpenCuaqPage : " + results);
		
		Gson gson = new Gson();		
		CuaQPacket cuaqSelected = null;		
		
		try
		{
			// Gson maps the whole object onto CuaQPacket. The activity started next depends on the
			// screen mode, as in startPlayerCuaqActivity.
			cuaqSelected= gson.fromJson(results, CuaQPacket.class);
						
		}
		catch (Exception ex)
		{		
			Log.e("miApp", "Error al deserializar el cuaq seleccionado " + ex.getMessage());
		}
		
		// Only a parsed cuaq reaches startPlayerCuaqActivity, which calls getId and other getters
		// on it.
		if(cuaqSelected!=null)
		{
			startPlayerCuaqActivity(cuaqSelected);
		}
		
		
	}
	
	/**
	 * Completion path for a single photo download. It scales the file, shows it rounded in
	 * imgPhoto and forgets the task.
	 */
	public void setUserPhoto(String pathFile)
	{
		
		Log.i("miApp", "La foto se ha descargado en " + pathFile);
		
		ImageUtils imageScaler = new ImageUtils();		
		// ImageUtils scales the file at the path with 300 as its size argument. A null result
		// leaves imgPhoto unchanged.
		Bitmap bm = imageScaler.scaleBitMap(pathFile, 300);		
		
		if(bm!=null)setImagePhoto(bm);		
		
		// The reference is dropped whether or not a bitmap was produced.
		_downloadPhoto = null;		
	}
	
	/**
	 * Shows the bitmap rounded. A null input, or a failed rounding, shows the silhouette drawable.
	 */
	public void setImagePhoto(Bitmap bm)
	{
		if (bm != null)
		{
			ImageUtils imageScaler = new ImageUtils();
			// createRoundBitmap can return null, and that case is handled below.
			Bitmap escaledAndRoundedBitmap = imageScaler.createRoundBitmap(bm);

			if (escaledAndRoundedBitmap != null)
				imgPhoto.setImageBitmap(escaledAndRoundedBitmap);
			else
				imgPhoto.setImageDrawable(getResources().getDrawable(R.drawable.silueta_mini));
		}
		else
			imgPhoto.setImageDrawable(getResources().getDrawable(R.drawable.silueta_mini));
	}
	
	/**
	 * Sets the player pitch for codes 0 to 4 and 9 and returns the chronometer seconds for the
	 * sped-up or slowed-down audio, plus one. Codes 5 to 8 and unknown codes keep pitch 1.0 and
	 * the base duration. voiceEffect must parse as an integer, or parseInt throws.
	 */
	private int applyVoiceEffectsSelected(String voiceEffect)
	{
		int newValueCuaqDurationChronomter = _cuaQDuration;
		float newValuePitch = 1.0f;

		// Reached only for values other than "sr". The caller chronometerCuaqClickedParent calls
		// no other method that parses it first.
		int efectoInt = Integer.parseInt(voiceEffect);

		switch (efectoInt)
		{
			case 0: 
			{
				// Math.round on an int returns the same value. In every case the integer division
				// happens before rounding, so the result is truncated.
				newValueCuaqDurationChronomter = Math.round(_cuaQDuration);
				newValuePitch = 1.0f;
				break;
			}
			case 1:
			{
				// Half pitch plays slower, so the chronometer doubles: 7 seconds gives 14, then 15
				// after the final increment.
				newValueCuaqDurationChronomter = Math.round(_cuaQDuration * 2);
				newValuePitch = 0.5f;
				break;
			}
			case 2:
			{
				// 7 * 5 / 4 is 35 / 4, which truncates to 8, giving 9 after the increment. Pitch
				// 0.8.
				newValueCuaqDurationChronomter = Math.round(_cuaQDuration * 5 / 4);
				newValuePitch = 0.8f;
				break;
			}
			case 3:
			{
				// 7 * 5 / 6 is 35 / 6, which truncates to 5, giving 6 after the increment. Pitch
				// 1.2.
				newValueCuaqDurationChronomter = Math.round(_cuaQDuration * 5 / 6);
				newValuePitch = 1.2f;
				break;
			}
			case 4:
			{
				// Double pitch halves the time: 7 / 2 truncates to 3, so the chronometer shows 4.
				newValueCuaqDurationChronomter = Math.round(_cuaQDuration / 2);
				newValuePitch = 2.0f;
				break;
			}
			// Codes 5 to 8 change neither pitch nor duration here. Their effect is applied to the
			// WAV file by applyTransformVoiceEffectsSelected.
			case 5:
			{
				break;
			}
			case 6:
			{
				break;
			}
			case 7:
			{
				break;
			}
			case 8:
			{
				break;
			}
			case 9:
			{
				// Code 9 takes both paths: this pitch and duration, plus the file effect in
				// applyTransformVoiceEffectsSelected.
				newValueCuaqDurationChronomter = Math.round(_cuaQDuration * 5 / 6);
				newValuePitch = 1.2f;
				break;
			}
			default:
			{
				newValueCuaqDurationChronomter = Math.round(_cuaQDuration);
				newValuePitch = 1.0f;
				break;
			}

		}

		PlayerCuaqsSingleton.getInstance(this).setPitchValue(newValuePitch);
		// The extra second is added after every case, so an unchanged 7 seconds is returned as 8.
		newValueCuaqDurationChronomter++;
		return newValueCuaqDurationChronomter;

	}

	/**
	 * Returns the file to hand to the player. A null or "sr" effect, or a path that is not a
	 * ".wav" (a .3gp cuaq), returns path untouched: codes 5 to 9 work on WAV samples, and the
	 * pitch of codes 1 to 4 is set apart. Any other code is parsed first. Example: "/d/42.wav"
	 * becomes "/d/42effect.wav". Codes 5 to 9 return that name, and all other codes return the
	 * source path unchanged.
	 */
	private String applyTransformVoiceEffectsSelected(String voiceEffect, String path)
	{
		
		if (voiceEffect != null)
		{
			// The effect check comes before parseInt, so "sr" never reaches it. Non-WAV paths
			// return without parsing.
			if (!voiceEffect.equals("sr") && path.contains(".wav"))
			{
				// Any value other than "sr" must be a decimal integer here, or parseInt throws
				// into ReproduceArchivo's catch, and the file does not play.
				int efecto = Integer.parseInt(voiceEffect);
				// Cuts at the first ".wav" in the whole path. A folder name containing ".wav"
				// would end the new name there.
				String newpath = path.substring(0, path.indexOf(".wav"));
				newpath = newpath + "effect" + ".wav";
				// EffectUtils is built on the source file for every code, including codes that
				// return before any effect is applied.
				EffectUtils mEfectos = new EffectUtils(path);

				switch (efecto)
				{
					// Codes 5 and 6 call myEffect with the same factor and different first
					// arguments.
					case 5:
					{
						mEfectos.myEffect(6000, (float) 0.5);
						break;
					}
					case 6:
					{
						mEfectos.myEffect(2000, (float) 0.5);
						break;
					}
					case 7:
					{
						mEfectos.myMetal();
						break;
					}
					case 8:
					{
						mEfectos.alreves();
						break;
					}
					// Code 9 applies the same file effect as code 7. Its pitch difference comes
					// from applyVoiceEffectsSelected.
					case 9:
					{
						mEfectos.myMetal();
						break;
					}

					// Codes without a file effect (0 to 4 and unknown ones) return the source
					// path, so only the pitch set earlier applies.
					default:
					{
						return path;
					}

				}

				// Reached only after codes 5 to 9, so only those play the effect file.
				path = newpath;
			}
		}

		return path;	
		

	}


	
}
