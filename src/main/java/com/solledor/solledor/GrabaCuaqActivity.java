/*
 * Records a short voice clip, plays it back with a chosen effect, and then either opens the send
 * screen or uploads the clip as a comment or as a voice nick. The ChronometerCuaqs view drives the
 * flow. Its start callback either starts the recorder or prepares and starts playback, its end
 * callback stops recording and measures the length, and its per-second callback animates the
 * status text. Every step gets the clip's path from the shared preferences as a ".3gp" path and
 * swaps the extension for ".wav". The recording duration, the selected effect index, the recording
 * type taken from the launching Intent and the pending-upload flag are state shared by the
 * playback, send and upload paths.
 */
package com.solledor.solledor;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.solledor.creacuaqs.PlayerCuaqsSingleton;
import com.solledor.creacuaqs.RecorderCuaqsSingletonBis;
import com.solledor.creacuaqs.UploaderCommentCuaqTask;
import com.solledor.creacuaqs.UploaderVoiceNickTask;
import com.solledor.cuaqeaopus.MakeOpusFile;
import com.solledor.customcontrols.ChronometerCuaqs;
import com.solledor.customcontrols.HAdapter;
import com.solledor.customcontrols.HorizontalListViewAdapter;
import com.solledor.customcontrols.Toast_error;
import com.solledor.customcontrols.Toast_info;
import com.solledor.login.SolleDorSessionUtils;
import com.solledor.model.CommentCuaQPacket;
import com.solledor.model.CuaQPacket;
import com.solledor.model.SoundEffect;
import com.solledor.utils.CuaqsEncoder;
import com.solledor.utils.EffectUtils;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GrabaCuaqActivity extends SolleDorMenuParentActivity implements
ChronometerCuaqs.onTimerChronometerEnd,ChronometerCuaqs.onTimerChronometerStart,
AdapterView.OnItemClickListener,ChronometerCuaqs.onNewSecondGet,AdapterView.OnItemLongClickListener {

	public static int THEME = R.style.Theme_Sherlock;
	ChronometerCuaqs _cr;
	Button _bt_delete;
	Button _bt_go_to_share;
	HorizontalListViewAdapter _listview_voice;
	HorizontalListViewAdapter _listview_ambient;
	SoundEffect [] _ambientEffects;
	SoundEffect [] _voiceEffects;
	private HAdapter _HAdapter_voice;
	private HAdapter _HAdapter_background;
	/**
	 * Milliseconds between the chronometer's start and end callbacks for the last recording. It
	 * scales the playback time in applyVoiceEffectsSelected and is sent as the duration with every
	 * upload.
	 */
	private long _cuaqDuration;
	private long _startTimeRecording;
	private long _endTimeRecording;
	LinearLayout _bt_voice_effects;
	LinearLayout _bt_ambient_effects;
	View  _oldBackgroundViewSelected;
	View  _oldVoiceViewSelected;
	TextView _tv_info_rec_cuaqs;
	/**
	 * Decides which list a tap on an effect item updates and which list showDifferentEffectsList
	 * makes visible.
	 */
	private EFFECTS_MODE _currentEffectMode=EFFECTS_MODE.VOICE;
	/**
	 * Only filled when the screen was opened with type "commentCuaq"; it identifies the clip being
	 * answered in the comment upload.
	 */
	String _idCuaqToComment="";
	/**
	 * Replaced in onCreate by the Intent extra. The code compares it with "recordCuaq",
	 * "commentCuaq" and "voiceNick" to choose which screens and uploads to use.
	 */
	String _typeOfRecording="recordCuaq";
	/**
	 * Index into _voiceEffects, from 0 to 9. It picks the switch case in
	 * applyVoiceEffectsSelected, and values above 4 make playback use the separate "effect.wav"
	 * file.
	 */
	private int _voiceEffectSelected=0;
	private int _backgroundEffectSelected=0;
    /*Variables del procesamiento del audio*/
	private String mFileName ;
	MakeOpusFile mwav;
	/**
	 * These three audio parameters are passed unchanged to MakeOpusFile.write_opus for both
	 * uploads.
	 */
	private static final int RECORDER_SAMPLERATE = 8000;
	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_STEREO;
	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	private boolean transformado=false;
	/**
	 * Set while a comment or voice nick upload is pending. Cleared by the success and error
	 * callbacks, by a missing connection and by onResume.
	 */
	private Boolean _waitingForServerResponse = false;
	private enum EFFECTS_MODE
	{
		VOICE,BACKGROUND
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean dev = super.onCreateOptionsMenu(menu);
		return dev;        
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar); 
		super.onCreate(savedInstanceState);

	    // Tells the shared menu parent that this is the recording screen.
	    _currentScreenMode = ScreenMode.RECORD_SCREEN; //Actualización de la variable
		_waitingForServerResponse = false;
		// A zero transition turns off the opening animation for this activity.
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_graba_cuaq);
		_titleView = getResources().getString(R.string.cuaq); //Actualización de la variable en menu superior
		
		final Typeface font_iconos = Typeface.createFromAsset(getAssets(),
				"icoaq.ttf");
		final Typeface font_text = Typeface.createFromAsset(getAssets(),
				"Roboto-Light.ttf");
		final Typeface font_text2 = Typeface.createFromAsset(getAssets(),
				"Roboto-Medium.ttf");
		DisplayMetrics metrics = getApplicationContext().getResources()
				.getDisplayMetrics();
		// The dp sizes are only logged and are not used for layout.
		float dpHeight = metrics.heightPixels / metrics.density;
		float dpWidth = metrics.widthPixels / metrics.density;
		Log.e("DIMENSIONES", "altura " + dpHeight);
		Log.e("DENSIDAD",
				"" + getResources().getDisplayMetrics().density);
		_cuaqDuration=0;
		
		//Obtenemos la información de donde ha venido el usuario
		Intent intent = getIntent();
		// The "commentCuaq" test needs the extra to be present. Only that type also reads the id
		// of the clip to comment on.
		_typeOfRecording = intent.getStringExtra("typeOfRecording"); 
		if (_typeOfRecording.equals("commentCuaq"))
		{	
			_idCuaqToComment = intent.getStringExtra("idCuaqToComment"); //El mensaje id del cuaq a comentar está presente en el intent
		}
		_bt_voice_effects = (LinearLayout) findViewById(R.id.ll_button_effect_voice);
		_bt_ambient_effects = (LinearLayout) findViewById(R.id.ll_button_effect_ambient);
		_tv_info_rec_cuaqs = (TextView)findViewById(R.id.tv_info_rec_cuaqs);
		_tv_info_rec_cuaqs.setTypeface(font_text);
		
		
		//Parte de las pestañas de voz/ambiente
		TextView textoTab_voice=(TextView)_bt_voice_effects.findViewById(R.id.tv_tab_effects);
		TextView imgTab_voice=(TextView)_bt_voice_effects.findViewById(R.id.tv_img_tab_effects);
		textoTab_voice.setTypeface(font_text);
		imgTab_voice.setTypeface(font_iconos);
		textoTab_voice.setText(getResources().getString(R.string.effects_voice));
		imgTab_voice.setText(getResources().getString(R.string.ficono_voice));
		TextView textoTab_ambient=(TextView)_bt_ambient_effects.findViewById(R.id.tv_tab_effects_a);
		TextView imgTab_ambient=(TextView)_bt_ambient_effects.findViewById(R.id.tv_img_tab_effects_a);
		textoTab_ambient.setTypeface(font_text);
		imgTab_ambient.setTypeface(font_iconos);
		textoTab_ambient.setText(getResources().getString(R.string.effects_background));
		imgTab_ambient.setText(getResources().getString(R.string.ficono_tag));
		
		_cr = ((ChronometerCuaqs) findViewById(R.id.chronometerRecCuaqs1));
		_cr.setTimerListener(this, this,this);
		
		_bt_delete = (Button) findViewById(R.id.bt_deleteCuaq);
		_bt_go_to_share = (Button) findViewById(R.id.bt_go_to_shareCuaq);
		 
		_bt_delete.setTypeface(font_text2);
		_bt_delete.setText(getResources().getString(R.string.delete));
		_bt_go_to_share.setTypeface(font_text2);
		_bt_go_to_share.setText(getResources().getString(R.string.send));
		// Delete and send stay hidden and disabled until a recording finishes in onChronometerEnd.
		_bt_delete.setVisibility(View.GONE);
		_bt_go_to_share.setVisibility(View.GONE);
		_bt_delete.setEnabled(false);
		_bt_go_to_share.setEnabled(false);
		//Carga de recursos
		fillVoiceEffects();
		fillAmbientEffects();
		_HAdapter_voice=new HAdapter(_voiceEffects,font_iconos,font_text);
		_listview_voice = (HorizontalListViewAdapter) findViewById(R.id.horizontalListView_voice);
		// Both effect lists start invisible. showListViews reveals one of them only after a plain
		// recording ends.
		_listview_voice.setVisibility(View.INVISIBLE);
		_listview_voice.setAdapter(_HAdapter_voice);

		// A click and a long click both go to effectSelected, so either one picks an effect.
		_listview_voice.setOnItemClickListener(this);
		_listview_voice.setOnItemLongClickListener(this);

		_HAdapter_background = new HAdapter(_ambientEffects,font_iconos,font_text);
		_listview_ambient = (HorizontalListViewAdapter) findViewById(R.id.horizontalListView_ambient);
		_listview_ambient.setVisibility(View.INVISIBLE);
		_listview_ambient.setAdapter(_HAdapter_background);

		_listview_ambient.setOnItemClickListener(this);
		_listview_ambient.setOnItemLongClickListener(this);
		
		showTextInfoRec();
	}
	@Override
    protected void onResume() {
        super.onResume(); 
        // Resetting the flag each time the screen comes back lets a new comment upload start even
        // if an earlier reply never arrived.
        _waitingForServerResponse = false;
	}
	
	/**
	 * The array order sets the effect indices. Index 0 plays unchanged, 1 to 4 only change pitch
	 * and length, and 5 to 9 call EffectUtils in applyVoiceEffectsSelected. Reordering the entries
	 * would change what each switch case does.
	 */
	private void fillVoiceEffects() {
		_voiceEffects = new SoundEffect[10];
		_voiceEffects[0] = new SoundEffect(getResources().getString(
				R.string.voice_effect_1), getResources().getString(
				R.string.ficono_original), false);
		_voiceEffects[1] = new SoundEffect(getResources().getString(
				R.string.voice_effect_2), getResources().getString(
				R.string.ficono_muy_lento), false);
		_voiceEffects[2] = new SoundEffect(getResources().getString(
				R.string.voice_effect_3), getResources().getString(
				R.string.ficono_lento), false);
		_voiceEffects[3] = new SoundEffect(getResources().getString(
				R.string.voice_effect_4), getResources().getString(
				R.string.ficono_veloz), false);
		_voiceEffects[4] = new SoundEffect(getResources().getString(
				R.string.voice_effect_5), getResources().getString(
				R.string.ficono_muy_veloz), false);
		_voiceEffects[5] = new SoundEffect(getResources().getString(
				R.string.voice_effect_6), getResources().getString(
				R.string.ficono_eco), false);
		_voiceEffects[6] = new SoundEffect(getResources().getString(
				R.string.voice_effect_7), getResources().getString(
				R.string.ficono_onstage), false);
		_voiceEffects[7] = new SoundEffect(getResources().getString(
				R.string.voice_effect_8), getResources().getString(
				R.string.ficono_alien), false);
		_voiceEffects[8] = new SoundEffect(getResources().getString(
				R.string.voice_effect_9), getResources().getString(
				R.string.ficono_esrever), false);
		_voiceEffects[9] = new SoundEffect(getResources().getString(
				R.string.voice_effect_10), getResources().getString(
				R.string.ficono_robot), false);

	}

	/**
	 * Five background entries with literal labels. A tap stores the chosen position in
	 * _backgroundEffectSelected.
	 */
	private void fillAmbientEffects() {
		_ambientEffects = new SoundEffect[5];
		_ambientEffects[0] = new SoundEffect("ambiente 1",getResources().getString(R.string.ficono_ambient), false);
		_ambientEffects[1] = new SoundEffect("ambiente 2",getResources().getString(R.string.ficono_cloud), false);
		_ambientEffects[2] = new SoundEffect("ambiente 3",getResources().getString(R.string.ficono_down), false);
		_ambientEffects[3] = new SoundEffect("ambiente 4",getResources().getString(R.string.ficono_home), false);
		_ambientEffects[4] = new SoundEffect("ambiente 5",getResources().getString(R.string.ficono_menu), false);
	}

	@Override
	protected void onDestroy() {
		// para la grabacion y player
		super.onDestroy();
		SolleDorSessionUtils cuaqRetrieverData= new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
		String absoluteCuaqPath=cuaqRetrieverData.getAbsolutePath_MyCuaq_SD();
		// Stops any recording still running on the shared recorder, and stops the shared player.
		// Pitch goes back to 1 so the next screen that uses the player does not inherit an
		// effect's pitch.
		RecorderCuaqsSingletonBis.getInstance().stopRecording(absoluteCuaqPath);
		PlayerCuaqsSingleton.getInstance(this).stopCuaq();
	    PlayerCuaqsSingleton.getInstance(this).setPitchValue(1);
	}

	@Override
	public void onChronometerEnd() {
		// Cuando se llega al final de grabación
		SolleDorSessionUtils cuaqRetrieverData= new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
		String absoluteCuaqPath=cuaqRetrieverData.getAbsolutePath_MyCuaq_SD();
		// A true result from stopRecording is treated as the end of a recording, and anything else
		// as the end of playback. Only a recording measures its duration: 7850 ms gives 7850 /
		// 1000 = 7 whole seconds on the chronometer, then the effect lists are shown.
		if (RecorderCuaqsSingletonBis.getInstance().stopRecording(absoluteCuaqPath))
		{
			_endTimeRecording = System.currentTimeMillis();
			_cuaqDuration=_endTimeRecording-_startTimeRecording;
			_cr.set_totalSeconds(Math.round(_cuaqDuration / 1000)); //Sólo los segundos
			showListViews();
		}
		else
			PlayerCuaqsSingleton.getInstance(this).stopCuaq();
	
		// Delete and send become available after either a recording or a playback ends.
		_bt_delete.setVisibility(View.VISIBLE);
		_bt_go_to_share.setVisibility(View.VISIBLE);
		_bt_delete.setEnabled(true);
		_bt_go_to_share.setEnabled(true);

	}

	@Override
	public void onChronometerStart() {
		// Cuando comienza el cronómetro
		if (_cr.get_typeChrono() == ChronometerCuaqs.TypeOfChronometer.Recorder) {
			SolleDorSessionUtils cuaqRetrieverData= new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
			String absoluteCuaqPath=cuaqRetrieverData.getAbsolutePath_MyCuaq_SD();
			_cr.set_totalSeconds(12);
			_startTimeRecording = System.currentTimeMillis();
			RecorderCuaqsSingletonBis.getInstance().startRecording(absoluteCuaqPath);
			// Although its name mentions playing, this shows the recording text that
			// onNewSecondOccurred then animates with dots.
			showTextInfoPlaying();
		} else { // Reproductor
		    SolleDorSessionUtils cuaqRetrieverData= new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
			mFileName=cuaqRetrieverData.getAbsolutePath_MyCuaq_SD();
			PlayerCuaqsSingleton.getInstance(this).stopCuaq();
            // The session path must contain ".3gp"; the playable clip is the ".wav" file with the
            // same base name.
            mFileName = mFileName.substring(0, mFileName.indexOf(".3gp"));
            mFileName += ".wav";
			// The effects run before the size check. The voice effect sets the player pitch and
			// the chronometer length, and for indices 5 to 9 it calls EffectUtils on mFileName.
			applyBackgroundEffectsSelected();
			applyVoiceEffectsSelected();
			File fichero=new File(mFileName);
			// A file of 44 bytes or less has no audio after the WAV header, so the recording
			// counts as failed and the screen goes back to the record state.
			if (fichero.length() > 44) //El tamaño de un archivo debe ser mayor que el tamaño de la cabecera wave
			{
	            // Indices 5 to 9 play "<base>effect.wav" instead of the plain recording; these are
	            // the EffectUtils cases in applyVoiceEffectsSelected.
	            if (_voiceEffectSelected > 4)
	            {
	                String patheffect = mFileName.substring(0, mFileName.indexOf(".wav"));
	                patheffect += "effect.wav";
	            	
			        try {
						PlayerCuaqsSingleton.getInstance(this).PlayCuaq(patheffect, "");
					} catch (Exception e) {
						 // Only an exception whose message is "errorarchivo" stops playback and
						 // shows the cannot-play toast. Any other exception is only printed.
						 if ("errorarchivo".equals(e.getMessage()))
						 {	
							 stopLastCuaq();	
						     Toast_error toast = new Toast_error(getBaseContext());
						     toast.createToast(this, getResources().getString(R.string.error_notplay));
						 }
						e.printStackTrace();
					}
	            }
	            else
	    		{
			        try {
						PlayerCuaqsSingleton.getInstance(this).PlayCuaq(mFileName, "");
					} catch (Exception e) {
						 if ("errorarchivo".equals(e.getMessage()))
						 {	
							 stopLastCuaq();	
						     Toast_error toast = new Toast_error(getBaseContext());
						     toast.createToast(this, getResources().getString(R.string.error_notplay));
						 }
						e.printStackTrace();
					}				
	    		}
			}
			else
			{
			     Toast_error toast = new Toast_error(getBaseContext());
			     toast.createToast(this, getResources().getString(R.string.error_recordedfail));
			     _cr.setTypeOfChronometer(ChronometerCuaqs.TypeOfChronometer.Recorder);
			     _cr.setStateChrono(ChronometerCuaqs.StateChronometer.StoppedToRecord);
			     _bt_delete.setVisibility(View.GONE);
			     _bt_delete.setEnabled(false);
			     _bt_go_to_share.setEnabled(false);
			     _bt_go_to_share.setVisibility(View.GONE);
			     showTextInfoRec();
			}
		}
		// Whatever the branch, delete and send are hidden while the chronometer runs;
		// onChronometerEnd shows them again.
		_bt_delete.setVisibility(View.GONE);
		_bt_go_to_share.setVisibility(View.GONE);
		_bt_delete.setEnabled(false);
		_bt_go_to_share.setEnabled(false);

	}

	/**
	 * Idle state: shows the recording instructions in blue and hides both effect lists and both
	 * tabs.
	 */
	private void showTextInfoRec()
	{
		_tv_info_rec_cuaqs.setText(getResources().getString(R.string.rec_instruction));
		_tv_info_rec_cuaqs.setTextColor(getResources().getColor(R.color.blue_level_1));
		_tv_info_rec_cuaqs.setVisibility(View.VISIBLE);
		_listview_voice.setVisibility(View.INVISIBLE);		
		_listview_ambient.setVisibility(View.INVISIBLE);		
		_bt_voice_effects.setVisibility(View.INVISIBLE);
		_bt_ambient_effects.setVisibility(View.INVISIBLE);
	}
	
	private void showTextInfoPlaying()
	{
		// The status starts with three blanks where onNewSecondOccurred will put up to three dots.
		_tv_info_rec_cuaqs.setText(getResources().getString(R.string.grabando)+
	    getResources().getString(R.string.blank)+
		getResources().getString(R.string.blank)+
		getResources().getString(R.string.blank));
		_tv_info_rec_cuaqs.setTextColor(getResources().getColor(R.color.yellow_level_1));
		_tv_info_rec_cuaqs.setVisibility(View.VISIBLE);
		_listview_voice.setVisibility(View.INVISIBLE);		
		_listview_ambient.setVisibility(View.INVISIBLE);		
		_bt_voice_effects.setVisibility(View.INVISIBLE);
		_bt_ambient_effects.setVisibility(View.INVISIBLE);
	}
	
	/** Oculta el texto informativo y, si se graba un cuaq normal, muestra
	 * las pestañas y la lista de efectos. */
	private void showListViews() {

		if (_typeOfRecording.equals("recordCuaq"))
		{
			_tv_info_rec_cuaqs.setVisibility(View.GONE);
			// The true argument does not pick the list. showDifferentEffectsList goes by
			// _currentEffectMode, so the tab used last stays selected across recordings.
			showDifferentEffectsList(true,_bt_voice_effects);
			_bt_voice_effects.setVisibility(View.VISIBLE);
			_bt_ambient_effects.setVisibility(View.VISIBLE);
		}
		else
		  _tv_info_rec_cuaqs.setVisibility(View.GONE);
	}
	private void applyBackgroundEffectsSelected()
	{
		//A completar con la implementación....
	}
	
	private void applyVoiceEffectsSelected()
	{
		// This value is replaced by every case from 0 to 9. Only the default case would keep the
		// raw millisecond count.
		int newValueCuaqDurationChronomter=(int)_cuaqDuration;
		float newValuePitch = 1;
		EffectUtils mEfectos = new EffectUtils(mFileName);
		// Each case sets the playback length in whole seconds and the player pitch. A lower pitch
		// gives a longer clip and a higher pitch a shorter one. For 7850 ms: case 1 gives 15700 /
		// 1000 = 15, case 2 gives 9420 / 1000 = 9, case 3 gives 6280 / 1000 = 6, case 4 gives 3925
		// / 1000 = 3, and the other cases give 7.
		switch ( _voiceEffectSelected )
		{
        case 0:
        	newValueCuaqDurationChronomter = Math.round(_cuaqDuration / 1000);
            newValuePitch = 1;
            break;
        case 1:
        	newValueCuaqDurationChronomter = Math.round((_cuaqDuration*2) / 1000);
            newValuePitch = 0.5f;
            break;
        case 2:
        	newValueCuaqDurationChronomter = Math.round((_cuaqDuration+(_cuaqDuration/5)) / 1000);
            newValuePitch = 0.8f;
            break;
        case 3:
        	newValueCuaqDurationChronomter = Math.round((_cuaqDuration-(_cuaqDuration/5)) / 1000);
            newValuePitch = 1.2f;
            break;
        case 4:
        	newValueCuaqDurationChronomter = Math.round((_cuaqDuration/2 / 1000));
            newValuePitch = 2;
            break;
        case 5:
            mEfectos.myEffect(6000, 0.5f);
            newValueCuaqDurationChronomter = Math.round(_cuaqDuration / 1000);
            newValuePitch = 1;
            break;
        case 6:
        	mEfectos.myEffect(2000, 0.5f);
            newValueCuaqDurationChronomter = Math.round(_cuaqDuration / 1000);
            newValuePitch = 1;
        	break;
        case 7:
            mEfectos.myMetal();
            newValueCuaqDurationChronomter = Math.round(_cuaqDuration / 1000);
            newValuePitch = 1;
            break;
        case 8:
        	mEfectos.alreves();
            newValueCuaqDurationChronomter = Math.round(_cuaqDuration / 1000);
            newValuePitch = 1;
            break;
        case 9:
            mEfectos.myMetal();
            newValueCuaqDurationChronomter = Math.round(_cuaqDuration / 1000);
            newValuePitch = 1.2f;
            break;
	    default:
		    break;
        }
		// One second is added after the truncating division, so the chronometer does not stop
		// before the audio ends. For example, 7 becomes 8 for an unchanged 7850 ms clip.
		newValueCuaqDurationChronomter++;
		_cr.set_totalSeconds(newValueCuaqDurationChronomter);//Se adapta ese valor en el cronómetro, ya que el tamaño del audio cambia
        // The pitch is stored on the shared player singleton. It stays there until it is changed
        // again here or reset to 1 in onDestroy.
        PlayerCuaqsSingleton.getInstance(this).setPitchValue(newValuePitch);
	}
	/**
	 * Only the screen goes back to the record state. The next recording starts again with the same
	 * session path, and the effect selections are kept.
	 */
	public void DeleteCuaqClick(View v) {
		_cr.setTypeOfChronometer(ChronometerCuaqs.TypeOfChronometer.Recorder);
		_cr.setStateChrono(ChronometerCuaqs.StateChronometer.StoppedToRecord);
		_bt_delete.setVisibility(View.GONE);
		_bt_delete.setEnabled(false);
		_bt_go_to_share.setEnabled(false);
		_bt_go_to_share.setVisibility(View.GONE);
		showTextInfoRec();

    }
	/**
	 * Uses the same 44-byte WAV header check as playback before allowing a send. A comment or
	 * voice nick is uploaded from this screen, and a plain recording goes to the send screen.
	 */
	public void NextPageClick(View v)
	{
	    SolleDorSessionUtils cuaqRetrieverData= new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
		String path=cuaqRetrieverData.getAbsolutePath_MyCuaq_SD();
        path = path.substring(0, path.indexOf(".3gp"));
        path += ".wav";
        File fichero=new File(path);
		if (fichero.length() > 44) 
        {
			if (_typeOfRecording.equals("commentCuaq"))
			{
				startMyProgressBar();
				enviaCommentCuaq();
			} else if (_typeOfRecording.equals("voiceNick"))
			    {
				  startMyProgressBar();
				  enviaVoiceNick();
			    }
			     else
			      startActivitySendCuaqs();
        }
		else
		{
		     Toast_error toast = new Toast_error(getBaseContext());
		     toast.createToast(this, getResources().getString(R.string.error_recordedfail));
		}
	}
	/**
	 * The duration is passed as a long in milliseconds and the effect index as a string. The send
	 * screen's answer comes back to onActivityResult under SEND_NEW_CUAQ.
	 */
	private void startActivitySendCuaqs() {
		Intent intent = new Intent(this, EnviaCuaqActivity.class);
		//Atributos a preservar cuando el usuario quiera enviar sus cuaqs
		intent.putExtra("duracion", _cuaqDuration); //Duración del cuaq grabado por el usuario
		String cadena = Integer.toString(_voiceEffectSelected);
		intent.putExtra("efectovoz", cadena);  //Efecto de voz seleccionado por el usuario
		startActivityForResult(intent, SEND_NEW_CUAQ);

	}
	/**
	 * The upload callbacks VoiceNickSuccess and VoiceNickError clear the wait flag set here and
	 * stop the progress bar started in NextPageClick.
	 */
	private void enviaVoiceNick()
	{
		    _waitingForServerResponse = true;
			SolleDorSessionUtils cuaqRetrieverData= new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
		    String userIdLogged=cuaqRetrieverData.getUserIdFromSolledor();
		    String pathCuaq=cuaqRetrieverData.getAbsolutePath_MyCuaq_SD();
		    
		    //Conversion a opus
		    pathCuaq = pathCuaq.substring(0, pathCuaq.indexOf(".3gp"));
		    String pathwav = pathCuaq + ".wav";
			MakeOpusFile mwav=new MakeOpusFile();
			// write_opus gets the base path without an extension and the WAV bytes. The path then
			// gets ".opus", and that path is what the JSON encoder is given.
			mwav.write_opus(pathCuaq, getBytesFromFileRecorded(pathwav), RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
	        pathCuaq += ".opus";
			
	      //ENCODE JSON DATA 
		    CuaqsEncoder encoderCuaqs = new CuaqsEncoder();
		    String jsonC =  encoderCuaqs.encodeVoiceNick(String.valueOf(_cuaqDuration), userIdLogged, pathCuaq);
		    String urlCuaq="http://api.voiceclips.example/api/settings/voiceNick";
		        
		    //Checking if the user is connected before proceeding...
		    Boolean isDataEnabled = new com.solledor.login.ConnectionDetector(getApplicationContext()).isConnectingToInternet(); 
		    // The connection is checked only after the opus conversion. Without a connection, the
		    // flag and the progress bar are reset at once, so the user can try again.
		    if (!isDataEnabled)
		    {
			     _waitingForServerResponse = false;
			     stopMyProgressBar();
			     Toast_error toastErrorConnection = new Toast_error(this);
			     toastErrorConnection.createToast(this, getResources().getString(R.string.error_dataconnection));
		    }
		    else
		    {
		       UploaderVoiceNickTask solleDorCommentUploader = new UploaderVoiceNickTask();	
		       solleDorCommentUploader.execute(jsonC,urlCuaq,this);
		    }
	    }
	
	/**
	 * Same conversion and JSON steps as enviaVoiceNick, and it also adds the user's id, name and
	 * image URL and the id of the clip being commented on.
	 */
	private void enviaCommentCuaq()
	{
	    // Ignores repeat taps while an upload is pending. The flag is cleared by the success and
	    // error callbacks, when there is no connection, and by onResume.
	    if (!_waitingForServerResponse)
	    {
	    	_waitingForServerResponse = true;
			SolleDorSessionUtils cuaqRetrieverData= new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
	        String pathCuaq=cuaqRetrieverData.getAbsolutePath_MyCuaq_SD(); //Obtenemos de la sesion el path donde se ha grabado el cuaq
	        
	      //Conversion a opus
	        pathCuaq = pathCuaq.substring(0, pathCuaq.indexOf(".3gp"));
	        String pathwav = pathCuaq + ".wav";
			MakeOpusFile mwav=new MakeOpusFile();
			mwav.write_opus(pathCuaq, getBytesFromFileRecorded(pathwav), RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
		    pathCuaq += ".opus";
	        
	        String idUserLogged=getIdUserLogged(); //Obtenemos de la sesion nuestro id para pasarlo al comentario
	        String usernameLogged=getUsernameLogged(); //Obtenemos de la sesion nuestro username para pasarlo al comentario
	        String urlImageUser=cuaqRetrieverData.getSolledorUserUrlImageFromSolledor(); //Obtenemos de la sesion la url de la imagen del usuario para pasarla al comentario...
	        
	      //ENCODE JSON DATA 
		    CuaqsEncoder encoderCuaqs = new CuaqsEncoder();
		    String json_commentCuaq =  encoderCuaqs.encodeCommentCuaq(idUserLogged,usernameLogged,_idCuaqToComment,String.valueOf(_cuaqDuration),pathCuaq,urlImageUser);
		    String urlCuaq="http://api.voiceclips.example/api/cuaq/comment";
		    
		    //Checking if the user is connected before proceeding...
		    Boolean isDataEnabled = new com.solledor.login.ConnectionDetector(getApplicationContext()).isConnectingToInternet(); 
		    // No connection means no task is started, so the flag and progress bar must be reset
		    // here instead of in the callbacks.
		    if (!isDataEnabled)
		    {
			     _waitingForServerResponse = false;
			     stopMyProgressBar();
			     Toast_error toastErrorConnection = new Toast_error(this);
			     toastErrorConnection.createToast(this, getResources().getString(R.string.error_dataconnection));
		    }
		    else
		    {
		       UploaderCommentCuaqTask solleDorCommentUploader = new UploaderCommentCuaqTask();	
		       solleDorCommentUploader.execute(json_commentCuaq,urlCuaq,this);
		    }
	    }	
	}
	
	/**
	 * Called with the server's JSON for the new comment. If parsing fails, commentCuaq stays null:
	 * the success toast still shows, but no result is returned to the caller.
	 */
	public void CuaqCommentSuccess(String jsonCommentCuaq)
	{
		_waitingForServerResponse = false;
		stopMyProgressBar();
		Gson gson = new Gson();
		CommentCuaQPacket commentCuaq=null;
		try {
   		     commentCuaq = gson.fromJson(jsonCommentCuaq, CommentCuaQPacket.class);
		} catch (Exception ex) {
			Log.e("miApp", "Error al deserializar el comentario subido correctamente "+ex.getMessage());
		}
		Toast_info toastInfo = new Toast_info(this);
		toastInfo.createToast(this, getResources().getString(R.string.upload_comment_success));
		if (_typeOfRecording.equals("commentCuaq") && commentCuaq!=null)
		{
			 // The packet is serialised again and returned as "json_commentCuaq" with RESULT_OK.
			 // This only happens on a comment screen whose reply parsed.
			 String jsconComment=gson.toJson(commentCuaq);
	         Intent intent=new Intent();
	         intent.putExtra("json_commentCuaq", jsconComment);
	         setResult(RESULT_OK,intent);
		}
        SolleDorSessionUtils cuaqRetrieverData= new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
        // Marks two numbered fragment states as modified in the session before the screen closes.
        cuaqRetrieverData.saveModifiedStateFragments(1, true);
        cuaqRetrieverData.saveModifiedStateFragments(3, true);
		
		// Closing through onBackPressed delivers any result set above to the screen that opened
		// this one.
		onBackPressed();
	}
	
	public void CuaqCommentError(String urlError)
	{
		_waitingForServerResponse = false;
		stopMyProgressBar();
		Toast_error toastError = new Toast_error(this);
		toastError.createToast(this, getResources().getString(R.string.upload_comment_error));
	}
	
	public void VoiceNickSuccess(String urlVoiceNickSaved)
	{
		_waitingForServerResponse = false;
		stopMyProgressBar();
		SolleDorSessionUtils cuaqRetrieverData= new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
		// The URL returned by the server is saved as the user's voice nick in the session before
		// the screen closes.
		cuaqRetrieverData.saveSolledorVoiceNick(urlVoiceNickSaved);
		Toast_info toastInfo = new Toast_info(this);
		toastInfo.createToast(this, getResources().getString(R.string.upload_voicenick_success));
		onBackPressed();
		

	}

	public void VoiceNickError()
	{
		_waitingForServerResponse = false;
		stopMyProgressBar();
   		Toast_error toastError = new Toast_error(this);
		toastError.createToast(this, getResources().getString(R.string.upload_voicenick_error));
	}

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// On RESULT_OK with a parseable "cuaq_sent" packet, this screen opens the player for the
		// sent clip and finishes. If the JSON is missing or cannot be parsed, the screen stays
		// open.
		case SEND_NEW_CUAQ: // Envío del cuaq
			  if (resultCode == RESULT_OK)     
			  { 
   		         String jsonCuaqSent=data.getExtras().getString("cuaq_sent");
	             if (jsonCuaqSent!=null)
	             {
                	Gson gson = new Gson();
                	CuaQPacket cuaqPacketSent=null;
                	try {
                		cuaqPacketSent = gson.fromJson(jsonCuaqSent, CuaQPacket.class);
                    } catch (Exception ex) {
                	      Log.e("miApp", "Error al deserializar el cuaq enviado "+ex.getMessage());
                     }
                	if (cuaqPacketSent!=null)
                	{
                		startPlayerCuaqActivity(cuaqPacketSent);
            		    finish();
                	}
	             }	
			}
			else			
   	         super.onActivityResult(requestCode, resultCode, data);
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}

	}
	@Override
	public void onItemClick(AdapterView<?> adapt, View view, int position, long id) {
		effectSelected(view, position);
	}

	/**
	 * Saves the position for the current tab and marks it in that tab's adapter, then moves the
	 * selected state from the previously tapped view to this one. The adapter refresh is posted
	 * through runOnUiThread.
	 */
	private void effectSelected(View view, final int position) {
		if (_currentEffectMode == EFFECTS_MODE.VOICE) {
			sendTextToFlurry("SELECTED_EFFECT", "Seleccionado efecto de voz ", "Efecto num : "+position);
			_voiceEffectSelected=position;
			_HAdapter_voice.updateSelectedPosition(position);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_HAdapter_voice.notifyDataSetChanged();
				}
			});

			view.setSelected(true);
			if (_oldVoiceViewSelected != null) {
				_oldVoiceViewSelected.setSelected(false);
			}
			_oldVoiceViewSelected = view;
			
		} else {
			_backgroundEffectSelected=position;
			sendTextToFlurry("SELECTED_EFFECT", "Seleccionado efecto de ambiente ", "Efecto num : "+position);
			_HAdapter_background.updateSelectedPosition(position);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_HAdapter_background.notifyDataSetChanged();
				}
			});

			if (_oldBackgroundViewSelected != null) {
				_oldBackgroundViewSelected.setSelected(false);
			}
			view.setSelected(true);
			_oldBackgroundViewSelected = view;
			
		}
	}


    /**
     * The tab handlers only change the mode; showDifferentEffectsList then makes the lists and tab
     * highlights match it.
     */
    public void button_effects_tab_click(View v) {
		_currentEffectMode = EFFECTS_MODE.VOICE;
		showDifferentEffectsList(true,v);
	}

	public void button_ambient_tab_click(View v) {
		_currentEffectMode = EFFECTS_MODE.BACKGROUND;
		showDifferentEffectsList(false, v);
	}

	/**
	 * Visibility and tab highlight follow _currentEffectMode only; one list is set to GONE while
	 * the other shows.
	 */
	private void showDifferentEffectsList(Boolean showVoiceEffects, View v) {
		if (_currentEffectMode == EFFECTS_MODE.VOICE) {
			_listview_voice.setVisibility(View.VISIBLE);
			_listview_ambient.setVisibility(View.GONE);
			_bt_voice_effects.setSelected(true);
			_bt_ambient_effects.setSelected(false);
		} else {
			_listview_voice.setVisibility(View.GONE);
			_listview_ambient.setVisibility(View.VISIBLE);
			_bt_voice_effects.setSelected(false);
			_bt_ambient_effects.setSelected(true);
		}
	}
	/**
	 * Starts at -1 so the first tick gives 0 and one dot. It is never reset, so the dot cycle
	 * continues from where it stopped across recordings.
	 */
	int newSecond=-1;
	@Override
	public void onNewSecondOccurred() {
			newSecond++;
			// The remainder cycles 0, 1, 2, giving one, two and three dots followed by blanks. For
			// example, the fifth tick makes newSecond 4, and 4 % 3 = 1 shows two dots.
			int modulo=newSecond % 3;
			switch (modulo)
			{
			  case 0: _tv_info_rec_cuaqs.setText(getResources().getString(R.string.grabando)+
					    getResources().getString(R.string.point)+
						getResources().getString(R.string.blank)+
						getResources().getString(R.string.blank));
			          break;
			  case 1: _tv_info_rec_cuaqs.setText(getResources().getString(R.string.grabando)+
					    getResources().getString(R.string.point)+
						getResources().getString(R.string.point)+
						getResources().getString(R.string.blank));
			          break;
			  case 2: _tv_info_rec_cuaqs.setText(getResources().getString(R.string.grabando)+
					    getResources().getString(R.string.point)+
						getResources().getString(R.string.point)+
						getResources().getString(R.string.point));
                      break;
			  default: _tv_info_rec_cuaqs.setText(getResources().getString(R.string.grabando)+
					     getResources().getString(R.string.blank)+
						 getResources().getString(R.string.blank)+
						 getResources().getString(R.string.blank));
			}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		effectSelected(view, position);
		return false; //Para permitir selecciones rápidas, no lanzar el evento si pasamos por encima
	}
	
	/**
	 * Reads the WAV into a buffer sized from File.length() with a single read call. An I/O error
	 * is only printed, and the buffer is returned as it stands.
	 */
	private byte [] getBytesFromFileRecorded (String absolutePathFile)
	{
		String path = absolutePathFile;
		File file = new File(path);
		int size = (int) file.length();
		byte[] bytes = new byte[size];
		try {
			BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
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
