/*
 * Plays one cuaq handed over in intent extras, lists its comments below it, and lets the user
 * like, recuaq, comment on, share or report it. onCreate reads the extras and parses the cuaq
 * JSON. It puts a row for the cuaq itself at index 0 of _listaCommentCuaqs and the comments after
 * it, so every comment count is the list size minus one. Like, recuaq, user lookup and refresh go
 * through async tasks that get this activity, while the dialogs report choices back through
 * onProfileSelection and onProfileSelectionShare. Back press does not finish at once: it asks the
 * server for the current cuaq, and UpdatedCuaqInfo returns that JSON to the caller and finishes.
 */
package com.solledor.solledor;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solledor.creacuaqs.PlayerCuaqsSingleton;
import com.solledor.cuaqreply.UpdateCuaqInteractionTask;
import com.solledor.customcontrols.ChronometerCuaqAdapter;
import com.solledor.customcontrols.Cuaq_item_comment_adapter;
import com.solledor.customcontrols.Dialog_buttons;
import com.solledor.customcontrols.Dialog_share;
import com.solledor.customcontrols.LetterSpacingTextView;
import com.solledor.customcontrols.Toast_error;
import com.solledor.customcontrols.Toast_info;
import com.solledor.login.ConnectionDetector;
import com.solledor.login.SolleDorSessionUtils;
import com.solledor.login.LoginDetector;
import com.solledor.login.TwitterSendTweet;
import com.solledor.model.CommentCuaQPacket;
import com.solledor.model.CuaQPacket;
import com.solledor.profile.DownloaderInfoUserTask;
import com.solledor.search.DownloaderCuaqInfoTaskCuaq;
import com.solledor.utils.followedsListControl;
import com.facebook.Session;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both dialog listener interfaces, so the recuaq/comment dialogs and the share dialog
 * answer through onProfileSelection and onProfileSelectionShare on this instance.
 */
public class ReproduceCuaqActivity extends SolleDorMenuParentActivity implements Dialog_buttons.onProfileDialogSelection, Dialog_share.onProfileDialogSelectionShare {

    /**
     * _numViewsInScreen is reset in onCreate and only incremented on each play tap.
     */
    int _cuaqDuration,_numViewsInScreen=0;
    /**
     * _voiceEffect is either "sr" for no effect or a numeric string that applyVoiceEffectsSelected
     * parses; PulsoCronoClick calls equals on it, so it must not be null.
     */
    String _idCuaq, _idUser,_voiceEffect;
    String _usernameCuaq,_urlSocialNetwork;
    String _urlCuaq, _jsonCuaq;
    ImageView _imagePhoto;
    /**
     * Gates onClickLike; it turns true only in LikeUpdated, not when the request is sent.
     */
    Boolean _isLiked;

    TextView tv_titulocuaq, tv_menu_1,tv_menu_2,tv_menu_3,tv_menu_4 ;

    ListView  lv_comments ;

    Cuaq_item_comment_adapter _cuaqCommentAdapter = null;
    /**
     * Index 0 always holds the cuaq being viewed; comments occupy indices 1 and up.
     */
    ArrayList<CommentCuaQPacket> _listaCommentCuaqs = new ArrayList<CommentCuaQPacket>();

    /**
     * Set while a share waits on the Facebook login activity; onActivityResult clears both flags
     * when a connect activity returns.
     */
    private Boolean _waitingForShareFacebook = false;
    private Boolean _waitingForShareTwitter = false;

    DownloaderInfoUserTask _downloadInfoUserSelected;

    /**
     * Request code matched in onActivityResult to read a newly recorded comment's JSON.
     */
    protected final int REC_COMMENT = 124;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_reproduce_cuaq);

        _currentScreenMode = ScreenMode.PLAY_CUAQ_SCREEN;
        _numViewsInScreen=0;
        _titleView = getResources().getString(R.string.cuaqs);

        lv_comments =  (ListView) findViewById(R.id.listView_comments);

        //Get intent datas
        Intent intent = getIntent();
        _idCuaq = intent.getStringExtra("idCuaq");
        _urlCuaq = intent.getStringExtra("urlCuaq");
        _jsonCuaq = intent.getStringExtra("jsonCuaq");
        _isLiked =  intent.getBooleanExtra("isLiked", false);
        _cuaqDuration =   intent.getIntExtra("duracionCuaq",0);
        _idUser = intent.getStringExtra("idUser");
        _urlCuaq = intent.getStringExtra("urlCuaq") ;
        // Because of string concatenation this field is non-null even when the extra is absent, so
        // later null checks on it always pass.
        _urlSocialNetwork = "http://short.example/c/" + intent.getStringExtra("urlSocialNetwork") ;
        _usernameCuaq =  intent.getStringExtra("username") ;
        String dateTime =   intent.getStringExtra("dateTime") ;

        _voiceEffect = intent.getStringExtra("efectovoz") ;

        Gson gson = new Gson();

        //Obtengo el json con el Cuaq
        CuaQPacket cuaq = gson.fromJson(_jsonCuaq,CuaQPacket.class);
        String titulo  =  cuaq.getTitle();

        // Comments are copied in the order the packet holds them, before the cuaq row is inserted
        // ahead of them.
        if (cuaq.getCommentsCuaqs() != null) {
            CommentCuaQPacket[] arrayComments = cuaq.getCommentsCuaqs();
            for (int i=0;i<arrayComments.length;i++) {
                _listaCommentCuaqs.add(arrayComments[i]);


            }
        }

        //Inserto el CuaQ del que se ven los commentarios, en primero lugar
        CommentCuaQPacket cuaqToComment = new CommentCuaQPacket();
        cuaqToComment.setId(_idCuaq);
        cuaqToComment.setIdCuaq(_idCuaq);
        cuaqToComment.setUsername(cuaq.getUsername());
        cuaqToComment.setDuracion(String.valueOf(_cuaqDuration));
        cuaqToComment.setUserId(_idUser);
        cuaqToComment.setUrl(_urlCuaq);
        cuaqToComment.setTime(cuaq.getTime());
        cuaqToComment.setUrl_corta(_urlSocialNetwork);
        cuaqToComment.setIsLiked(_isLiked);
        cuaqToComment.setContentText(titulo);
        // Inserting at 0 shifts every comment down by one, which is why counts subtract one.
        _listaCommentCuaqs.add(0, cuaqToComment);

        _cuaqCommentAdapter = new Cuaq_item_comment_adapter(this, R.layout.cuaq_item_comment, _listaCommentCuaqs);

        lv_comments.setAdapter(_cuaqCommentAdapter);

        final LinearLayout header = (LinearLayout) findViewById(R.id.ll_comments_header);

        // The sticky comments header is hidden while the cuaq row (position 0) is the first
        // visible row and shown once it scrolls off.
        lv_comments.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if(firstVisibleItem > 0) {
                    header.setVisibility(View.VISIBLE);
                } else {
                    header.setVisibility(View.GONE);
                }
            }
        });


        // Excludes the cuaq row: a packet with 3 comments gives a list of 4 and a header reading
        // "(3)".
        updateCommentsHeader(_listaCommentCuaqs.size()-1);

    }

    protected void onDestroy() {

        // Drops the adapter, list contents and view references before the parent's teardown.
        _cuaqCommentAdapter = null;

        _listaCommentCuaqs.clear();

        lv_comments =  null;
        tv_menu_1 = null;
        tv_menu_2 = null;
        tv_menu_3 = null;
        tv_menu_4= null;

        super.onDestroy();

    }

    /**
     * Tapping the author opens the user's own profile when the ids match; otherwise it fetches the
     * author's info with the logged user id passed along.
     */
    public void onClickUser(View v) {
        SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
        String userIdLogged = cuaqRetrieverData.getUserIdFromSolledor();

        if (_idUser.equals(getIdUserLogged())) {
            returnToProfile();
        } else {
            //Preguntar al servidor la informacion del follower seleccionado
            String linkText = "http://api.app.example/api/getUserInfo?idUser="+_idUser;
            _downloadInfoUserSelected = new DownloaderInfoUserTask();
            _downloadInfoUserSelected.execute(linkText, this, userIdLogged);
        }

    }

    /**
     * Reloads the icon font from assets on each call and writes the comment glyph plus "(n)" into
     * the header views.
     */
    private void updateCommentsHeader(int numComments) {

        //Establezco el tipo de letra sobre el texto
        Typeface font = Typeface.createFromAsset(getAssets(), "icoaq.ttf");

        TextView tv_img_comments_header = (TextView) findViewById(R.id.tv_img_comments_header);
        tv_img_comments_header.setTypeface(font);
        tv_img_comments_header.setText(getResources().getString(R.string.ficono_comment));

        TextView tv_text_comments_header = (TextView) findViewById(R.id.tv_text_comments_header);
        tv_text_comments_header.setText(getResources().getString(R.string.comments) + " (" +numComments +")");

    }
    /*****************************************  METODOS DE LA INTERFACE *******************************************/
    public void onClickRecuaq(View v) {

        // Show dialog
        Dialog_buttons dialog_recuaq = new Dialog_buttons(this,false,null);
        // Dialog id 0 routes the confirmation to the recuaq branch of onProfileSelection.
        dialog_recuaq.set_listenerSelecion(this);
        dialog_recuaq.createDialog(0,getResources().getString(R.string.ficono_recuaq),getResources().getString(R.string.recuaq_cuaq));

        dialog_recuaq.show();
    }

    /**
     * Does nothing if already liked, and only shows an error when offline. Since _isLiked changes
     * only in LikeUpdated, each tap before that callback sends another request.
     */
    public void onClickLike(View v){

        if (!_isLiked) {

            Boolean isDataEnabled = new ConnectionDetector(getApplicationContext()).isConnectingToInternet();
            if (!isDataEnabled) {
                Toast_error toastErrorConnection = new Toast_error(this);
                toastErrorConnection.createToast(this, getResources().getString(R.string.error_dataconnection));
            } else {
                SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
                String userIdLogged = cuaqRetrieverData.getUserIdFromSolledor();

                String urlSeleccionada = "http://api.app.example/api/cuaq/like?idCuaq="+_idCuaq+"&idUser="+userIdLogged;
                UpdateCuaqInteractionTask updateTask = new UpdateCuaqInteractionTask();
                // The task gets the URL, the "like" action tag and this activity.
                updateTask.execute(urlSeleccionada, "like", this);

                //Control de si debo updatear timeline Following o timeline Popular
                followedsListControl listafriends = new followedsListControl();
                List<String> amigos = listafriends.get_listFollowedsByUserLogged(getApplicationContext());
                // Fragment state 3 is flagged only when the cuaq's author is in the logged user's
                // followed list; states 1 and 4 are flagged on every like sent.
                if (amigos.contains(_idUser)) {
                    cuaqRetrieverData.saveModifiedStateFragments(3, true);
                }

                cuaqRetrieverData.saveModifiedStateFragments(1, true);
                //Control de debo updatear timeline profile
                cuaqRetrieverData.saveModifiedStateFragments(4, true);

            }

        }
    }


    /**
     * Recolors menu item 3 and sets _isLiked, so later taps on like are ignored.
     */
    public void LikeUpdated() {


        TextView tvLike = (TextView) findViewById(R.id.tv_repr_cuaq_menu_3);
        _isLiked = true;
        tvLike.setTextColor(getResources().getColor(R.color.yellow_level_1));
    }

    /**
     * Only shows an info toast confirming the recuaq.
     */
    public void CuaqRecuaqed() {

        Toast_info infoRecuaq = new Toast_info(this);
        infoRecuaq.createToast(this,getResources().getString(R.string.cuaq_recuaqued));
    }



    public void onClickShare(View v) {

        // Lanza dialog para seleccionar como compartir o reportar el cuaq
        Dialog_share dp = new Dialog_share(this, false, null);
        // The chosen option arrives in onProfileSelectionShare as a tag string.
        dp.set_listenerSelecion(this);
        dp.show();

    }

    public void onClickComment(View v){

        Dialog_buttons dialog_recuaq = new Dialog_buttons(this,false,null);
        dialog_recuaq.set_listenerSelecion(this);
        // Dialog id 1 routes the confirmation to startRecordingCommentActivity through
        // onProfileSelection.
        dialog_recuaq.createDialog(1,getResources().getString(R.string.ficono_comment),getResources().getString(R.string.dialog_comment_cuaq));

        dialog_recuaq.show();
    }

    /*****************************************  FIN METODOS DE LA INTERFACE *******************************************/

    public void PulsoCronoClick(View v){

        // Each play tap sets the chronometer's total seconds before playback: "sr" uses the raw
        // duration with pitch 1.0, any other effect takes the scaled duration from
        // applyVoiceEffectsSelected, which also sets the pitch.
        _numViewsInScreen++;

        ChronometerCuaqAdapter cradapt = (ChronometerCuaqAdapter) findViewById(R.id.chronometerCuaqAdapter_1);

        if (!_voiceEffect.equals("sr")) {

            //Setear bien el contador para que desaparezca cuando acabe el cuaq
            cradapt.set_totalSeconds(applyVoiceEffectsSelected(_voiceEffect));

        } else {
            cradapt.set_totalSeconds(_cuaqDuration);
            PlayerCuaqsSingleton.getInstance(this).setPitchValue(1.0f);
        }

        playCuaqMainSearchedParent(_urlCuaq,_idCuaq, cradapt,_voiceEffect);


    }
    public void chronometerClicked(View v){

        // Hands the tapped chronometer, the shared list and the list view to the parent's
        // comment-playing logic.
        chronometerCommentCuaqClickedParent(v,this._listaCommentCuaqs, lv_comments);

    }


    /**
     * Facebook session results are forwarded first; the connect codes and REC_COMMENT are handled
     * here, and any other code goes to the parent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("miApp", "Recibo result con requestCode : " + requestCode);
        if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
            Log.i("miApp", "_waitingForShareFacebook : " + _waitingForShareFacebook);
            super.onActivityResult(requestCode, resultCode, data);
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        } else if (requestCode == FACEBOOK_CONNECT) {
            // Returning from either login screen ends any pending share wait.
            _waitingForShareFacebook = false;
            _waitingForShareTwitter = false;
            SharedPreferences prefsSolledor = getSharedPreferences("SolleDorPrefs", MODE_PRIVATE);
            LoginDetector loginDetector = new LoginDetector(prefsSolledor);
            if (loginDetector.isConnectedToFacebook()) {
            }
        } else if (requestCode == TWITTER_CONNECT) {
            Log.i("miApp", "Vengo de la activity de twitter");
            _waitingForShareFacebook = false;
            _waitingForShareTwitter = false;
            SharedPreferences prefsSolledor = getSharedPreferences("SolleDorPrefs", MODE_PRIVATE);
            LoginDetector loginDetector = new LoginDetector(prefsSolledor);
            Log.i("miApp", "loginDetector.isConnectedToTwitter() " + loginDetector.isConnectedToTwitter());

            // After a successful Twitter login the tweet is sent with the localized message
            // followed by the short link.
            if (loginDetector.isConnectedToTwitter()) {
                if (_urlSocialNetwork!=null) {
                    TwitterSendTweet sendTweet = new TwitterSendTweet(getResources().getString(R.string.message_twitter) + " " + _urlSocialNetwork, prefsSolledor, this, true);
                    sendTweet.execute();
                }
            }
        } else {

            switch (requestCode) {

                // An empty JSON string is ignored; a parse failure is logged and leaves
                // cuaqUpdated null, so nothing is added.
                case REC_COMMENT:

                    Log.i("miApp","He de actualizar  los datos");
                    if (resultCode == RESULT_OK) {
                        String jsonCuaqUpdated = data.getExtras().getString("json_commentCuaq");

                        if (!jsonCuaqUpdated.equals("")) {
                            //Actualizar la informacion del Cuaq en la lista
                            try {
                                Gson gson = new Gson();

                                CommentCuaQPacket cuaqUpdated = null;
                                // Inner catch keeps a bad payload from reaching addNewComment; the
                                // outer catch logs any other failure.
                                try {

                                    cuaqUpdated = gson.fromJson(jsonCuaqUpdated,CommentCuaQPacket.class);

                                } catch (Exception ex) {
                                    Log.e("miApp","Error al deserializar el commentCuaq " + ex.getMessage());
                                }

                                if (cuaqUpdated != null) {
                                    addNewComment(cuaqUpdated);

                                }
                            } catch (Exception e) {
                                Log.e("miApp","Error al devolver el commentCuaq");
                            }
                        }


                    }
                    break ;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }




    /**
     * New comments go to index 1, right under the cuaq row, so newest shows first: [cuaq, a, b]
     * becomes [cuaq, new, a, b]. With only the cuaq present, appending lands on the same index.
     */
    private void addNewComment (CommentCuaQPacket cuaqUpdated) {


        Log.i("miApp", "Anyado nuevo comentario con url " + cuaqUpdated.getUrl());

        if (_listaCommentCuaqs.size()==1){
            _listaCommentCuaqs.add(cuaqUpdated);
        } else {
            _listaCommentCuaqs.add(1,cuaqUpdated);
        }

        if (_cuaqCommentAdapter!=null){
            // The adapter notify is posted to the UI thread before the header is updated.
            runOnUiThread(new Runnable() {
                public void run() {
                    _cuaqCommentAdapter.notifyDataSetChanged();
                }
            });

            // Counts from the adapter's data list minus the cuaq row.
            updateCommentsHeader(_cuaqCommentAdapter.get_dataList().size()-1);
        }
    }

    /*****************************************  METODOS DE INTERFACES AUXILIARES *******************************************/
    public void onProfileSelection(int idQuestion, String tagSelected) {

        // idQuestion 0 comes from the recuaq dialog and 1 from the comment dialog; other values do
        // nothing.
        if (idQuestion == 0) {

            Boolean isDataEnabled = new ConnectionDetector(getApplicationContext()).isConnectingToInternet();
            if (!isDataEnabled) {
                Toast_error toastErrorConnection = new Toast_error(this);
                toastErrorConnection.createToast(this, getResources().getString(R.string.error_dataconnection));
            } else {
                SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
                String userIdLogged = cuaqRetrieverData.getUserIdFromSolledor();

                // Recuaq needs a connection; the request carries the cuaq id and the logged user
                // id.
                String urlSeleccionadaRecuaq = "http://api.app.example/api/cuaq/addRecuaq?idCuaq="+_idCuaq+"&idUser="+userIdLogged;
                UpdateCuaqInteractionTask updateTaskView = new UpdateCuaqInteractionTask();
                updateTaskView.execute(urlSeleccionadaRecuaq, "recuaq", this);
            }
        } else if (idQuestion ==1){
            startRecordingCommentActivity(_idCuaq);

        }
    }

    /**
     * Opens a mail chooser with a fixed recipient and a body naming the reporting user and the
     * cuaq id.
     */
    private void sendCuaqReportedByMail() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"info@app.example"});
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Reporte de CuaQ");
        i.putExtra(android.content.Intent.EXTRA_TEXT, "el usuario " + getUsernameLogged() +
                " reporta el cuaq con id " + _idCuaq);
        startActivity(Intent.createChooser(i, getResources().getString(R.string.choose_mail_app)));
    }

    /**
     * Shows a custom dialog with a text box; Cancel only dismisses, while Send dismisses and opens
     * a plain-text share chooser.
     */
    public void mostrarInput(){

        final Dialog dialog = new Dialog(this,R.style.ThemeDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.toastmessageshare);

        Typeface font = Typeface.createFromAsset(getAssets(), "icoaq.ttf");
        Typeface font2 = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");

        Button botoncancel = (Button) dialog.findViewById(R.id.customButtonCancel);
        botoncancel.setTypeface(font);

        final EditText cajaTexto = (EditText) dialog.findViewById(R.id.caja);

        final LetterSpacingTextView botonenviar = (LetterSpacingTextView) dialog.findViewById(R.id.customButtonEnviar);
        botonenviar.setTypeface(font2);

        LetterSpacingTextView secondTextViewInput = (LetterSpacingTextView) dialog.findViewById(R.id.secondTextView1);
        secondTextViewInput.setTypeface(font2);
        secondTextViewInput.setText(R.string.tit_social_message);

        dialog.show();

        botoncancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        botonenviar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Cojo el mensaje introducido por el teclado
                String _socialmessage = cajaTexto.getText().toString();
                String respuesta = cajaTexto.getText().toString();

                dialog.dismiss();

               Intent intentshare = new Intent(Intent.ACTION_SEND);
               intentshare.setType("text/plain");
                intentshare.putExtra(Intent.EXTRA_SUBJECT, "SolleDor");
                // The shared text is the typed message followed by a space and the short link.
                intentshare.putExtra(Intent.EXTRA_TEXT, _socialmessage + " " + _urlSocialNetwork);
                startActivity(Intent.createChooser(intentshare, "Compartir con:"));

            }
        });

    }


    /**
     * Tag "1" opens the custom message dialog, "2" shares via Facebook, "3" sends the report mail;
     * null, "0" or any other tag does nothing.
     */
    public void onProfileSelectionShare(int idQuestion, String tagSelected) {

        if (tagSelected!= null && !tagSelected.equals("0")) {
            if (tagSelected.equals("1")) {
                mostrarInput();
            } else if (tagSelected.equals("2")) {
                SharedPreferences prefsSolledor = getSharedPreferences("SolleDorPrefs", MODE_PRIVATE);
                LoginDetector loginDetector = new LoginDetector(prefsSolledor);
                // When already connected, the branch records a share event with the short link
                // through sendTextToFlurry.
                if (loginDetector.isConnectedToFacebook()) {
                    if (_urlSocialNetwork!=null) {
                        sendTextToFlurry("SHARE_FACEBOOK", "Comparte cuaq por Facebook", _urlSocialNetwork);

                    }
                } else {
                    // Otherwise it marks a Facebook share as pending, sets the first-login
                    // constant and starts the login screen with FACEBOOK_CONNECT.
                    _waitingForShareTwitter = false;
                    _waitingForShareFacebook = true;
                    Constants.PRIMER_LOGIN_FACEBOOK = "true";
                    Intent intent = new Intent(this, FacebookLoginActivity.class);
                    this.startActivityForResult(intent, FACEBOOK_CONNECT);

                }
            } else if (tagSelected.equals("3")) {
                sendCuaqReportedByMail();
            }

        }
    }
    /*****************************************  FIN METODOS DE INTERFACES AUXILIARES *******************************************/


    public void onBackPressed(){

        //Llamo al servidor para que me diga si ha variado el Cuaq actual
        askServerForUpdatedInfoCuaq();
    }

    /**
     * Requests the cuaq by logged user id and cuaq id, passing this activity to the task along
     * with the URL.
     */
    private void askServerForUpdatedInfoCuaq() {
        String idUserLogged = getIdUserLogged();
        String urlCuaq = "http://api.app.example/api/cuaq/cuaqbyid?userId="+idUserLogged+"&cuaqId="+_idCuaq;

        DownloaderCuaqInfoTaskCuaq updaterInfoCuaq = new DownloaderCuaqInfoTaskCuaq();
        updaterInfoCuaq.execute(urlCuaq, this);
    }

    /**
     * Puts the result under "jsonCuaqUpdated" with RESULT_OK and finishes; onBackPressed does not
     * call the parent, so this is how back leaves the screen.
     */
    public void UpdatedCuaqInfo(String result) {

        Intent intent = new Intent();
        intent.putExtra("jsonCuaqUpdated", result);
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * Parses the effect code, so a non-numeric string throws NumberFormatException. Each case
     * pairs a pitch with an inversely scaled duration in integer arithmetic that truncates before
     * Math.round. With 7 seconds: effect 1 gives 14, effect 3 or 9 gives 35/6 = 5, and effect 4
     * gives 3.
     */
    private int applyVoiceEffectsSelected(String voiceEffect) {
        int i = _cuaqDuration;
        int newValueCuaqDurationChronomter;
        int efectoInt = Integer.parseInt(voiceEffect);
        float newValuePitch = 1.0f;
        switch(efectoInt){

            case 0: newValueCuaqDurationChronomter = Math.round(_cuaqDuration); newValuePitch=1.0f; break;
            case 1: newValueCuaqDurationChronomter = Math.round(_cuaqDuration*2); newValuePitch=0.5f; break;
            case 2: newValueCuaqDurationChronomter = Math.round(_cuaqDuration*5/4); newValuePitch=0.8f; break;
            case 3: newValueCuaqDurationChronomter = Math.round(_cuaqDuration*5/6); newValuePitch=1.2f; break;
            case 4: newValueCuaqDurationChronomter = Math.round(_cuaqDuration/2); newValuePitch=2.0f; break;
            case 9: newValueCuaqDurationChronomter = Math.round(_cuaqDuration*5/6); newValuePitch=1.2f; break;
            default: newValueCuaqDurationChronomter = Math.round(_cuaqDuration); newValuePitch=1.0f;
        }


        // The pitch is set on the shared player before returning, so the playback started next
        // uses it.
        PlayerCuaqsSingleton.getInstance(this).setPitchValue(newValuePitch);

        // One extra second is added: 7 seconds with effect 0 returns 8.
        i = newValueCuaqDurationChronomter +1;

        return i;

    }
}
