/*
 * Runs a search screen with two tabs, one listing cuaqs and one listing users, each with its own
 * ListView, backing list and adapter. A search builds a REST URL from the logged-in user id and
 * the typed query with its spaces removed, cancels any running download and starts a background
 * task whose JSON result is merged by fillCuaqsList or fillUsersList. Reaching either end of a
 * list and dragging again asks for an older or newer page keyed on the id of the edge row. The
 * field linkText carries the last request URL across to the fill methods, which read it to decide
 * whether to replace, append or prepend. Tapping a row opens a cuaq player or a user profile, and
 * follow buttons toggle follow state through another task.
 */
package com.solledor.solledor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.solledor.customcontrols.Button_two_texts;
import com.solledor.customcontrols.Cuaq_item_adapter;
import com.solledor.customcontrols.Friend_item_adapter;
import com.solledor.customcontrols.Toast_error;
import com.solledor.customcontrols.Toast_info;
import com.solledor.follows.FollowSearchScreenTask;
import com.solledor.login.ConnectionDetector;
import com.solledor.login.SolleDorSessionUtils;
import com.solledor.model.CuaQPacket;
import com.solledor.model.Follow;
import com.solledor.model.Friend;
import com.solledor.profile.DownloaderInfoUserTask;
import com.solledor.search.DownloaderCuaqsTask;
import com.solledor.search.DownloaderUsersTask;
import com.solledor.utils.StringAppUtils;
import com.solledor.utils.UpdaterListFriends;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnItemClickListener for both list views, so onItemClick must tell them apart through
 * _currentSearch rather than through the parent view it receives.
 */
public class BuscaCuaqActivity extends SolleDorMenuParentActivity implements AdapterView.OnItemClickListener {


    /**
     * Tab header buttons; each shows a label and an icon-font glyph set in rellenaTabHeaders, and
     * exactly one of them is kept selected.
     */
    Button_two_texts _bt_cuaqs;
    Button_two_texts _bt_people;
    /**
     * Only one of these two lists is visible at a time, and the visible one always matches
     * _currentSearch.
     */
    ListView _listViewCuaqs;
    ListView _listViewUsersSolledor;
    /**
     * The query box is shared by both tabs. The scroll paging reads it again for every page, so
     * text edited after a search changes the query used for the next older or newer page.
     */
    EditText _et_parametro_busqueda;
    /**
     * botonarriba and botonabajo jump within the users list, botonarriba2 and botonabajo2 within
     * the cuaqs list. The scroll listeners show and hide them.
     */
    Button botonarriba;
    Button botonabajo;
    Button botonarriba2;
    Button botonabajo2;
    /**
     * Selects which list, data and URL family the search button, jump buttons and row clicks work
     * on.
     */
    BuscaMode _currentSearch;

    boolean nuevos=false;
    boolean viejos=false;
    int paginabuscar=0;
    /**
     * URL of the most recent list request. fillCuaqsList and fillUsersList read it back to choose
     * how to merge the response, so it must not be overwritten between starting a request and
     * handling its result.
     */
    String linkText;
    boolean init=true;

    /**
     * Both lists are replaced with new objects, or with subList views, on each fill. Any code
     * holding an older reference sees stale data.
     */
    List<CuaQPacket> _listCuaqs = new ArrayList<CuaQPacket>();
    List<Friend> _listFriends = new ArrayList<Friend>();
    /**
     * Kept only so stopTasks can cancel a running download. The two list downloaders are set back
     * to null once their results are merged.
     */
    DownloaderInfoUserTask _downloadInfoUserSelected;
    DownloaderCuaqsTask _downloaderCuaqs;
    DownloaderUsersTask _downloaderUsers;
    Friend_item_adapter _friendsAdapter;
    Cuaq_item_adapter _cuaqsAdapter;


    /**
     * Two tab states. CUAQS is the start state, set in onCreate together with the selected cuaqs
     * header.
     */
    private enum BuscaMode{
        CUAQS, PEOPLE;
    }

    /**
     * setContentView must run before any findViewById. The views found here back every other
     * method, and onDestroy sets most of them to null again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero animation resources turn off the transition into this activity.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_busca_cuaq);
        // _currentScreenMode and _titleView are inherited fields that the parent menu activity
        // reads. They are set before the rest of the setup.
        _currentScreenMode = ScreenMode.SEARCH_SCREEN;
        _titleView = getResources().getString(R.string.search);

        _listViewCuaqs =(ListView) findViewById(R.id.listView_settings);
        _listViewCuaqs.setOnItemClickListener(this);
        _listViewUsersSolledor = (ListView) findViewById(R.id.listView2);
        _listViewUsersSolledor.setOnItemClickListener(this);
        _et_parametro_busqueda = (EditText) findViewById(R.id.eT_busca_cuaqs);
        _bt_cuaqs = (Button_two_texts) findViewById(R.id.buttontwotexts1);
        _bt_people = (Button_two_texts) findViewById(R.id.buttontwotexts2);
        _bt_cuaqs.setSelected(true);
        _currentSearch = BuscaMode.CUAQS;
        
        // The arrow buttons draw their glyphs from the icon font in assets/icoaq.ttf.
        // cargaIconosFuente loads the same font again for the search button.
        Typeface font = Typeface.createFromAsset(getAssets(), "icoaq.ttf");
        botonarriba=(Button)findViewById(R.id.boton_arriba3);
        botonabajo=(Button)findViewById(R.id.boton_abajo3);
	    botonarriba.setTypeface(font);
	    botonabajo.setTypeface(font);
	    
	    botonarriba2=(Button)findViewById(R.id.boton_arriba4);
        botonabajo2=(Button)findViewById(R.id.boton_abajo4);
        botonarriba2.setTypeface(font);
	    botonabajo2.setTypeface(font);
	    
        // Both pairs of jump buttons call the same gotoUp and gotoDown, which pick the list from
        // _currentSearch. This is correct only because each pair is visible only on its own tab.
        botonarriba.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoUp();
			}
		});
		
		
		
		botonabajo.setOnClickListener(new View.OnClickListener() {
			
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
        // rellenaTabHeaders needs the header buttons found above, so it must come after those
        // lookups.
        cargaIconosFuente();
        rellenaTabHeaders();


        // When scrolling stops at an end of the list, load older ("lt") or newer ("gt") results
        _listViewUsersSolledor.setOnScrollListener(new AbsListView.OnScrollListener(){
            // State for this listener only. mLastFirstVisibleItem starts at 0, so the first time
            // the list comes to rest without moving, the top-of-list branch below fires and asks
            // for newer users before the first row.
            private boolean mIsScrollingUp;
            private int mLastFirstVisibleItem;
	            
	        @Override
	        public void onScrollStateChanged(AbsListView view,
	                int scrollState)
	        {	
	        
            // At rest the listener compares the first visible row with the one recorded at the
            // previous state change. A move down hides the down button, a move up hides the up
            // button, and no move means the user dragged at an edge, which loads a page.
            if (scrollState == SCROLL_STATE_IDLE){

                if (view.getId() == _listViewUsersSolledor.getId())
                {
                    final int currentFirstVisibleItem = _listViewUsersSolledor.getFirstVisiblePosition();
                    final int ultimo = _listViewUsersSolledor.getLastVisiblePosition();
                    

                 
                 

                    // Example: a drag starts with row 10 first and stops with row 25 first. 25 >
                    // 10, so the list moved down and the down button is hidden.
                    if(currentFirstVisibleItem > mLastFirstVisibleItem)
                    {

                         mIsScrollingUp = false;
                         botonabajo.setVisibility(View.GONE);

                     }


                    if(currentFirstVisibleItem < mLastFirstVisibleItem)
                    {

                        mIsScrollingUp = true;
                        botonarriba.setVisibility(View.GONE);

                    }


                    // Equal positions arise when a drag starts and ends at the same first row, for
                    // example a second pull at the end of a list already scrolled to the bottom.
                    // Only that case fetches a page.
                    if(currentFirstVisibleItem == mLastFirstVisibleItem)
                    {


                    	
                    	// The last row of the data is visible, so an "lt" page older than the last
                    	// user's id is requested. With 100 users, ultimo 99 equals size-1 = 99.
                    	if(ultimo==_listFriends.size()-1)
                    	{
                            String usuario= getIdUserLogged();
                            String tipo="lt";
                            String targetid=_listFriends.get(_listFriends.size()-1).getId();

                            String userBuscado=_et_parametro_busqueda.getText().toString();
                            // Spaces are removed, not only trimmed, before the query is
                            // URL-encoded. " ana maria " becomes "anamaria". A query that is empty
                            // after this uses the allUsers endpoint with no search term.
                            String trimuserBuscado_nospace=userBuscado.trim().replace(" ", "");
                            if(trimuserBuscado_nospace.equals(""))
                            {
                                linkText = "http://api.service.example:8080/api/users/allUsers/"+usuario+"/"+tipo+"/"+TAMANIO_PAG+"/"+targetid;
                            }
                            else
                            {
                                linkText = "http://api.service.example:8080/api/users/findOrientation/"+usuario+"/"+Uri.encode(trimuserBuscado_nospace)+"/"+tipo+"/"+TAMANIO_PAG+"/"+targetid;
                            }
                            nuevos=false;
                            searchPeopleList(linkText, _listViewUsersSolledor);

                    	}

                    	
                    	// Tests the previous first position, which equals the current one here, so
                    	// this means the list rests at the top. A short list that fits on screen
                    	// meets both tests, and the second request then cancels the first through
                    	// stopTasks.
                    	if(mLastFirstVisibleItem==0)
                    	{
                            String usuario= getIdUserLogged();
                            String tipo="gt";
                            String targetid=_listFriends.get(0).getId();

                            String userBuscado=_et_parametro_busqueda.getText().toString();
                            String trimuserBuscado_nospace=userBuscado.trim().replace(" ", "");
                            if(trimuserBuscado_nospace.equals(""))
                            {
                                linkText = "http://api.service.example:8080/api/users/allUsers/"+usuario+"/"+tipo+"/"+TAMANIO_PAG+"/"+targetid;
                            }
                            else
                            {
                                linkText = "http://api.service.example:8080/api/users/findOrientation/"+usuario+"/"+Uri.encode(trimuserBuscado_nospace)+"/"+tipo+"/"+TAMANIO_PAG+"/"+targetid;
                            }
                            nuevos=true;
                            searchPeopleList(linkText, _listViewUsersSolledor);

                    	}

                        
                    }


                    // Saving the position is what the next idle comparison measures against.
                    mLastFirstVisibleItem = currentFirstVisibleItem;
                    
                }
	            }else{
                    // While a drag or fling is under way, the jump button for the direction of
                    // movement is shown. At rest, the branch above hides it again.
                    if (view.getId() == _listViewUsersSolledor.getId())
                    {
                        final int currentFirstVisibleItem = _listViewUsersSolledor.getFirstVisiblePosition();
                        final int ultimo = _listViewUsersSolledor.getLastVisiblePosition();
                     
                           
                            
                            if(currentFirstVisibleItem > mLastFirstVisibleItem)
                            {

                                 mIsScrollingUp = false;
                                 botonabajo.setVisibility(View.VISIBLE);

                             }


                            if(currentFirstVisibleItem < mLastFirstVisibleItem)
                            {

                                mIsScrollingUp = true;
                                botonarriba.setVisibility(View.VISIBLE);

                            }


                            mLastFirstVisibleItem = currentFirstVisibleItem;
                            
                            
                            
                        }
	            		
	            }
            
	        }

	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem,
	                int visibleItemCount, int totalItemCount)
	        {
	        	
	    	
	        }
        });
        // Same paging and button logic as the users listener, applied to the cuaqs list with the
        // allCuaqs and findOrientation cuaq endpoints and the second pair of jump buttons.
        _listViewCuaqs.setOnScrollListener(new AbsListView.OnScrollListener(){
            private boolean mIsScrollingUp;
            private int mLastFirstVisibleItem;
	            
	        @Override
	        public void onScrollStateChanged(AbsListView view,
	                int scrollState)
	        {	

	        // Holds the query text read again for each page request, so pages follow whatever is
	        // in the box at that moment.
	        String userBuscado;
	        if (scrollState == SCROLL_STATE_IDLE){

                if (view.getId() == _listViewCuaqs.getId())
                {
                    final int currentFirstVisibleItem = _listViewCuaqs.getFirstVisiblePosition();
                    final int ultimo = _listViewCuaqs.getLastVisiblePosition();



                    if(currentFirstVisibleItem > mLastFirstVisibleItem)
                    {

                         mIsScrollingUp = false;
                         botonabajo2.setVisibility(View.GONE);

                     }


                    if(currentFirstVisibleItem < mLastFirstVisibleItem)
                    {

                        mIsScrollingUp = true;
                        botonarriba2.setVisibility(View.GONE);

                    }


                    if(currentFirstVisibleItem == mLastFirstVisibleItem)
                    {


                    	
                    	// Last cuaq visible: request an "lt" page older than the last cuaq's id.
                    	// fillCuaqsList appends it.
                    	if(ultimo==_listCuaqs.size()-1)
                    	{

                            userBuscado=_et_parametro_busqueda.getText().toString();
                            String trimuserBuscado_nospace=userBuscado.trim().replace(" ", "");
                            String usuario= getIdUserLogged();
                            String tipo="lt";
                            String targetid=_listCuaqs.get(_listCuaqs.size()-1).getId();
                            if(trimuserBuscado_nospace.equals(""))
                            {
                                linkText = "http://api.service.example:8080/api/cuaqs/allCuaqs/"+usuario+"/"+tipo+"/"+TAMANIO_PAG+"/"+targetid;
                            }
                            else
                            {
                                linkText = "http://api.service.example:8080/api/cuaqs/findOrientation/"+usuario+"/"+Uri.encode(trimuserBuscado_nospace)+"/"+tipo+"/"+TAMANIO_PAG+"/"+targetid;
                            }
                            nuevos=false;
                            searchCuaqsList(linkText, _listViewCuaqs);

                    	}
                    	
                    	
                    	// List at rest at the top: request a "gt" page newer than the first cuaq's
                    	// id. fillCuaqsList puts it before the current rows.
                    	if(mLastFirstVisibleItem==0)
                    	{

                            String usuario= getIdUserLogged();
                            String tipo="gt";
                            String targetid=_listCuaqs.get(0).getId();
                            userBuscado=_et_parametro_busqueda.getText().toString();
                            String trimuserBuscado_nospace=userBuscado.trim().replace(" ", "");
                            if(trimuserBuscado_nospace.equals(""))
                            {
                                linkText = "http://api.service.example:8080/api/cuaqs/allCuaqs/"+usuario+"/"+tipo+"/"+TAMANIO_PAG+"/"+targetid;

                            }
                            else
                            {
                                linkText = "http://api.service.example:8080/api/cuaqs/findOrientation/"+usuario+"/"+Uri.encode(trimuserBuscado_nospace)+"/"+tipo+"/"+TAMANIO_PAG+"/"+targetid;
                            }
                            nuevos=true;
                            searchCuaqsList(linkText, _listViewCuaqs);

                    	}

                        
                    }


                    mLastFirstVisibleItem = currentFirstVisibleItem;
                    
                }
	            }else{
                    // Mirrors the users listener: during movement the matching cuaqs jump button
                    // is shown.
                    if (view.getId() == _listViewCuaqs.getId())
                    {
                        final int currentFirstVisibleItem = _listViewCuaqs.getFirstVisiblePosition();
                        final int ultimo = _listViewCuaqs.getLastVisiblePosition();
                     
                           
                            
                            if(currentFirstVisibleItem > mLastFirstVisibleItem)
                            {

                                 mIsScrollingUp = false;
                                 botonabajo2.setVisibility(View.VISIBLE);

                             }


                            if(currentFirstVisibleItem < mLastFirstVisibleItem)
                            {

                                mIsScrollingUp = true;
                                botonarriba2.setVisibility(View.VISIBLE);

                            }


                            mLastFirstVisibleItem = currentFirstVisibleItem;
                            
                            
                            
                        }
	            		
	            }
            
	        }

	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem,
	                int visibleItemCount, int totalItemCount)
	        {
	        	
	    	
	        }
        });

        
    }
    
    /**
     * setSelection(0) moves the first row of the current tab's list to the top.
     */
    public void gotoUp()
    {
    	
    	if(_currentSearch==BuscaMode.CUAQS)
			_listViewCuaqs.setSelection(0);
		else
			_listViewUsersSolledor.setSelection(0);

    }
    
    /**
     * Selects the last index of the backing list, size-1. The index is taken from the list field,
     * not from the adapter.
     */
    public void gotoDown()
    {
    	if(_currentSearch==BuscaMode.CUAQS)
			_listViewCuaqs.setSelection(_listCuaqs.size()-1);
		else
			_listViewUsersSolledor.setSelection(_listFriends.size()-1);
	
    }

    /**
     * Each refresh is posted through runOnUiThread, so this method may be called off the main
     * thread. A null adapter, meaning no results have been shown yet in that tab, is only logged.
     */
    @Override
    protected void updateDataSetsWithPhoto(){
        Log.w("miApp","Actualizo datasets con foto en busqueda");
        try{

            if(_cuaqsAdapter!=null){

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _cuaqsAdapter.notifyDataSetChanged();
                    }
                });

            }else{

                Log.w("miApp","Al actualizar las fotos en busqueda _cuaqsAdapter es null");

            }

            if(_friendsAdapter!=null){

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _friendsAdapter.notifyDataSetChanged();
                    }
                });


            }

            else{

                Log.w("miApp","Al actualizar las fotos en busqueda _friendsAdapter es null");

            }

        }catch(Exception ex){

            Log.e("miApp","Error al actualizar las fotos en busqueda " + ex.getMessage());

        }

    }

    /**
     * Hides the soft keyboard opened for the query box. Any failure, such as a missing window
     * token, is logged and ignored.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(_et_parametro_busqueda.getWindowToken(), 0);

        } catch (Exception ex) {
            Log.e("miApp", "Error al esconder el teclado " + ex.getMessage());
        }
    }

    /**
     * On return to this screen, follow flags may have changed elsewhere, so the users list is
     * refreshed. Errors are logged so that resuming cannot fail.
     */
    @Override
    protected void onResume() {

        super.onResume();
        try{
            UpdateFollowedListOnResume();
        }catch(Exception ex){

            Log.e("miApp","Error en onResume al actualizar la lista de usuarios " + ex.getMessage());

        }


    }

    @Override
    public void onBackPressed() {


        super.onBackPressed();


    }

    /**
     * Each header gets a text label and a glyph string that its Button_two_texts shows in the icon
     * font.
     */
    private void rellenaTabHeaders(){

        Resources res = getResources();
        _bt_cuaqs.setTexts(res.getString(R.string.tags), res.getString(R.string.ficono_tag));
        _bt_people.setTexts(res.getString(R.string.people), res.getString(R.string.ficono_people));

    }

    /**
     * Switches to the cuaqs tab. The users-list jump buttons are hidden so that they cannot act on
     * the wrong list.
     */
    public void ClickSearchCuaqs(View v){

    	botonabajo.setVisibility(View.GONE);
        botonarriba.setVisibility(View.GONE);
        _listViewUsersSolledor.setVisibility(View.GONE);
        _listViewCuaqs.setVisibility(View.VISIBLE);
        _currentSearch = BuscaMode.CUAQS;
        _bt_people.setSelected(false);
        _bt_cuaqs.setSelected(true);

    }
    
    /**
     * Switches to the people tab and hides the cuaqs-list jump buttons. The lists keep their
     * contents across tab switches.
     */
    public void ClickSearchPeople(View v){

    	botonabajo2.setVisibility(View.GONE);
        botonarriba2.setVisibility(View.GONE);
        _listViewUsersSolledor.setVisibility(View.VISIBLE);
        _listViewCuaqs.setVisibility(View.GONE);
        _currentSearch = BuscaMode.PEOPLE;
        _bt_people.setSelected(true);
        _bt_cuaqs.setSelected(false);

    }

    /**
     * Sets the search button's face to the icon font and its text to the search glyph.
     */
    private void cargaIconosFuente() {
        Button bt_image_search = (Button) findViewById(R.id.bt_search_cuaq);
        Typeface font = Typeface.createFromAsset(getAssets(), "icoaq.ttf");
        bt_image_search.setTypeface(font);
        bt_image_search.setText(getResources().getString(R.string.ficono_search));
    }

    /**
     * A fresh search always ends its URL with target "none" and direction "gt", so the fill
     * methods replace the list instead of merging.
     */
    public void SearchButtonClicked(View v){

        hideKeyboard();

        if(_currentSearch==BuscaMode.CUAQS){

            String cuaqTitleBuscado=_et_parametro_busqueda.getText().toString();
            // As in paging, spaces are removed before encoding. A blank query lists all cuaqs.
            String cuaqTitleBuscado_nospace=cuaqTitleBuscado.trim().replace(" ", "");

            startMyProgressBar();

            // The event sent to analytics carries the raw query text, not the stripped one.
            sendTextToFlurry("SEARCH_CUAQS", "cuaqs buscados", cuaqTitleBuscado);
            String usuario= getIdUserLogged();
            if(cuaqTitleBuscado_nospace.equals(""))
            {
                // The cuaqs URLs write the page size as the literal 100, while the people URLs use
                // TAMANIO_PAG. Both give 100 as the code stands.
                linkText = "http://api.service.example:8080/api/cuaqs/allCuaqs/" + usuario + "/gt/100/none";

            }
            else
            {
                linkText = "http://api.service.example:8080/api/cuaqs/findOrientation/" + usuario + "/" + Uri.encode(cuaqTitleBuscado_nospace) + "/gt/100/none";
            }

            // searchCuaqsList starts the progress bar again, after the call just above.
            searchCuaqsList(linkText, _listViewCuaqs);

        }else if(_currentSearch==BuscaMode.PEOPLE){


            String userBuscado=_et_parametro_busqueda.getText().toString();
            String trimuserBuscado_nospace=userBuscado.trim().replace(" ", "");
            startMyProgressBar();

            sendTextToFlurry("SEARCH_PEOPLE","personas buscadas", userBuscado);
            String usuario= getIdUserLogged();
            if(trimuserBuscado_nospace.equals(""))
            {

                linkText = "http://api.service.example:8080/api/users/allUsers/"+usuario+"/"+"gt"+"/"+TAMANIO_PAG+"/"+"none";
            }
            else
            {

                linkText = "http://api.service.example:8080/api/users/findOrientation/"+usuario+"/"+Uri.encode(trimuserBuscado_nospace)+"/"+"gt"+"/"+TAMANIO_PAG+"/"+"none";
            }

            searchPeopleList(linkText, _listViewUsersSolledor);




        }

    }


    /**
     * With no connection, an error toast is shown and no request is made, so linkText already
     * holds the new URL that no result will follow.
     */
    public void searchPeopleList(String linkText, ListView listViewPeople){


        Boolean isDataEnabled = new ConnectionDetector(
                getApplicationContext()).isConnectingToInternet();


        if(!isDataEnabled)
        {
            Toast_error toastErrorConnection = new Toast_error(this);
            toastErrorConnection.createToast(this, getResources().getString(R.string.error_dataconnection));

        }
        else
        {

            // stopTasks cancels every running download, cuaq, user and profile, so only the newest
            // request of any kind can deliver a result.
            stopTasks();
            startMyProgressBar();


            _downloaderUsers = new DownloaderUsersTask();
            // The activity is passed to the task along with the URL.
            _downloaderUsers.execute(linkText, this);


        }

    }

    /**
     * Same flow as searchPeopleList, starting the cuaqs downloader instead.
     */
    public void searchCuaqsList(String linkText, ListView listViewCuaqs){

        Boolean isDataEnabled = new ConnectionDetector(
                getApplicationContext()).isConnectingToInternet();


        if(!isDataEnabled)
        {
            Toast_error toastErrorConnection = new Toast_error(this);
            toastErrorConnection.createToast(this, getResources().getString(R.string.error_dataconnection));

        }
        else
        {

            stopTasks();
            startMyProgressBar();


            _downloaderCuaqs = new DownloaderCuaqsTask();
            _downloaderCuaqs.execute(linkText, this);

        }

    }


    /**
     * Merges a JSON page of cuaqs into _listCuaqs according to linkText, rebuilds the adapter, and
     * scrolls to ultimapos so the view stays near the rows that were there before the page
     * arrived.
     */
    public void fillCuaqsList(String resultMessage){

        stopMyProgressBar();

    // The merge mode is read back from linkText, so linkText must still hold the URL of the
    // request that produced this result. A request for an "lt" page appends an older page, one
    // for target "none" replaces the list, and anything else prepends a newer page.
    if(linkText.contains("/lt/100/"))
    {
        // Older page, appended. Example: 100 rows plus 100 new gives size 200 and ultimapos =
        // 200-1-100-1 = 98, near the old end. The "/lt/100/" match relies on the page size in the
        // URL being 100.
        List<CuaQPacket> aux= new ArrayList<CuaQPacket>();
        aux=getPackListCuaqsFromJSON(resultMessage);
        _listCuaqs.addAll(aux);
        ultimapos=_listCuaqs.size()-1-aux.size()-1;

        // Past 1000 rows the front is dropped. With 1100 rows, subList(99, 1099) leaves 1000 rows.
        // The result is a view on the older list, not a new ArrayList.
        if(_listCuaqs.size()>TAMANIO_LISTA)
        {

            _listCuaqs=_listCuaqs.subList(TAMANIO_PAG-1, _listCuaqs.size()-1);

        }

    }
    else if(linkText.endsWith("/none"))
    {
        // A fresh search replaces the list outright and shows it from its first row.
        _listCuaqs = getPackListCuaqsFromJSON(resultMessage);
        ultimapos=0;
    }
    else
    {

        // Newer page, prepended. ultimapos is the last new row, so the first old row sits just
        // below it. Example: 100 new gives ultimapos 99.
        List<CuaQPacket> aux= new ArrayList<CuaQPacket>();
        aux=getPackListCuaqsFromJSON(resultMessage);
        ultimapos=aux.size()-1;
        aux.addAll(_listCuaqs);
        _listCuaqs = aux;





        // Past 1000 rows the tail is dropped. With 1100 rows, subList(0, 1100-1-100) keeps 999
        // rows.
        if(_listCuaqs.size()>TAMANIO_LISTA)
        {

            _listCuaqs=_listCuaqs.subList(0, _listCuaqs.size()-1-TAMANIO_PAG);

        }

    }

    // Row count after the merge, stored in the field for later reads.
    _totalListBusqueda=_listCuaqs.size();
    // setFotoForCuaqs is given the list before the adapter is built. updateDataSetsWithPhoto
    // refreshes the adapter when the photos change later.
    setFotoForCuaqs(_listCuaqs);
    // A new adapter is made on every fill because _listCuaqs may now be a different list object
    // from the one the old adapter held.
    _cuaqsAdapter = new Cuaq_item_adapter(this, R.layout.cuaq_item_desplegable, _listCuaqs);
    _listViewCuaqs.setAdapter(_cuaqsAdapter);

        _listViewCuaqs.setSelection(ultimapos);






    // An empty result, including an empty first search, shows a "no results" toast.
    if(_listCuaqs.size()==0){
        Toast_info newInfo = new Toast_info(this);
        newInfo.createToast(this, getResources().getString(R.string.no_result));

    }
        
        // Clearing the reference tells stopTaskSearchCuaqs there is nothing left to cancel.
        _downloaderCuaqs=null;


    }
    
    


    /**
     * Runs only once a users result has been shown and is not empty. It refreshes the follow flags
     * of the adapter's own list in place, then redraws on the UI thread.
     */
    private void UpdateFollowedListOnResume(){
    	
    	if(_listFriends!=null && _friendsAdapter!=null){
    		
    		UpdaterListFriends updaterFriends = new UpdaterListFriends();
        	
        	if(_listFriends.size()>0){
        		updaterFriends.updateFollowedFriends(this, _friendsAdapter.get_dataList());
            	
            	runOnUiThread(new Runnable() {
        	        @Override
        	        public void run() {
        	        	_friendsAdapter.notifyDataSetChanged();
        	        }
        	    });
        	}
        	
    	}
    	
    	
    }

    /**
     * Same merge rules as fillCuaqsList for users, read from linkText. After the merge, photos are
     * attached and follow flags are applied before the adapter is rebuilt.
     */
    public void fillUsersList(String resultMessage){

        stopMyProgressBar();
        UpdaterListFriends updaterFriends = new UpdaterListFriends();

        if(linkText.contains("/lt/100/"))
        {
            List<Friend> aux= new ArrayList<Friend>();
            aux=updaterFriends.getPacketFriendListFromJSON(resultMessage);
            _listFriends.addAll(aux);
            // Older page appended. With 100 existing users and 100 new ones, ultimapos is 98, just
            // before the joined rows.
            ultimapos=_listFriends.size()-1-aux.size()-1;

            if(_listFriends.size()>TAMANIO_LISTA)
            {

                // Keeps at most 1000 users by dropping from the front. 1100 rows become
                // subList(99, 1099).
                _listFriends=_listFriends.subList(TAMANIO_PAG-1, _listFriends.size()-1);

            }

        }
        else if(linkText.endsWith("/none"))
        {
            _listFriends = updaterFriends.getPacketFriendListFromJSON(resultMessage);
            ultimapos=0;
        }
        else{

            List<Friend> aux= new ArrayList<Friend>();
            aux=updaterFriends.getPacketFriendListFromJSON(resultMessage);
            // Newer page placed before the current users. Selecting the last new row keeps the old
            // first row in view.
            ultimapos=aux.size()-1;
            aux.addAll(_listFriends);
            _listFriends = aux;


            if(_listFriends.size()>TAMANIO_LISTA)
            {

                // 1100 rows are cut to subList(0, 999), dropping the oldest tail.
                _listFriends=_listFriends.subList(0, _listFriends.size()-1-TAMANIO_PAG);

            }


        }
        setFotoForFriends(_listFriends);
        // updateFollowedFriends returns the list the adapter is built from, so the follow flags
        // shown are the ones it sets.
        _listFriends = updaterFriends.updateFollowedFriends(this, _listFriends);
        _friendsAdapter = new Friend_item_adapter(this, R.layout.friend_item, _listFriends);
        _listViewUsersSolledor.setAdapter(_friendsAdapter);
        _listViewUsersSolledor.setSelection(ultimapos);
        if(_listFriends.size()==0){
            Toast_info newInfo = new Toast_info(this);
            newInfo.createToast(this, getResources().getString(R.string.no_result));

        }

        // Marks the user download as finished, so stopTaskSearchUsers skips it.
        _downloaderUsers=null;

    }

    /**
     * position indexes the list of the current tab. This is correct because only that tab's list
     * view is visible and can be clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {


        stopMyProgressBar();


        if(_currentSearch==BuscaMode.CUAQS){


            startPlayerCuaqActivity(_listCuaqs.get(position));


        }else if(_currentSearch==BuscaMode.PEOPLE){





            StringAppUtils stringChecker = new StringAppUtils();


            // A username containing spaces gets an error toast and does not open a profile.
            if(stringChecker.textHasSpaces(_listFriends.get(position).getUsername()))
            {
                Toast_error errorSpacesUser = new Toast_error(this);
                errorSpacesUser.createToast(this, getResources().getString(R.string.error_spaceusername));
            }
            else
            {
                String idUser = _listFriends.get(position).getId();


                if(idUser==null)
                {
                    Log.e("el idUser es null", "en el busca usuarios");

                }

                // The logged-in id is read from the private "SolleDorPrefs" preferences and passed
                // to the profile task along with the clicked id.
                SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
                String userIdLogged = cuaqRetrieverData.getUserIdFromSolledor();

                // Tapping your own row returns to your profile instead of downloading your info
                // again.
                if(idUser.equals(getIdUserLogged()))
                {
                    returnToProfile();

                }else
                {
                    // This local variable shadows the linkText field, so a profile lookup does not
                    // change how a pending list result will be merged.
                    String linkText = "http://api.service.example/api/getUserInfo?idUser="+idUser;
                    _downloadInfoUserSelected = new DownloaderInfoUserTask();
                    _downloadInfoUserSelected.execute(linkText, this, userIdLogged);


                }
            }




        }

    }


    /**
     * Hands the cuaq list and its view to the parent activity's shared handler for the per-row
     * chronometer control.
     */
    public void chronometerClicked(View v){

        chronometerCuaqClickedParent(v, _listCuaqs, _listViewCuaqs);
    }

    public void FollowButtonClick(View v){

        GetUserAndStartFollow(v, _listFriends, _listViewUsersSolledor, _friendsAdapter);

    }

    /**
     * Turns a follow-button tap into a follow or unfollow request. The row is found from the
     * tapped view through the adapter's view holder, because the button is not the row itself.
     */
    public void GetUserAndStartFollow(View v, List<Friend> listFriends, ListView _listViewUsersSolledor, Friend_item_adapter friendsAdapter){


        // All four inputs must be present. Before any users result, the adapter is null and the
        // tap is only logged.
        if(_listViewUsersSolledor!=null && listFriends!=null && v!=null && friendsAdapter!=null) {

            // The adapter is read from the list view rather than from the friendsAdapter
            // parameter. Both refer to the adapter set in fillUsersList.
            Friend_item_adapter adapter = (Friend_item_adapter) _listViewUsersSolledor.getAdapter();
            Friend_item_adapter.FileHolder holder = adapter.getViewHolder(v);
            int positionClicked = adapter.getPosition(holder);



            String userId = listFriends.get(positionClicked).getId();



            if(userId!=null) {

                try{

                    // A followed user gets the remove call and an unfollowed one gets the follow
                    // call, so each tap toggles the state.
                    boolean isFollowed = listFriends.get(positionClicked).get_isFollowed();

                    if (!isFollowed) {

                        try{

                            FollowSolledorUser(true, userId, "http://api.service.example/api/follow");

                        }catch(Exception ex)
                        {
                            Log.e("miApp", "Error al seguir amigo " + ex.getMessage());
                        }

                    }else{

                        try{

                            FollowSolledorUser(false, userId, "http://api.service.example/api/followRemove");

                        }catch(Exception ex)
                        {
                            Log.e("miApp", "Error al dejar de seguir amigo " + ex.getMessage());
                        }

                    }

                }catch(Exception e){

                    // If reading the follow flag throws, a follow request is sent by default.
                    FollowSolledorUser(true, userId, "http://api.service.example/api/follow");

                }


            }


        }else{

            Log.e("miApp", "No puede seleccionar el usuario a seguir");

        }



    }

    /**
     * Builds a JSON Follow body from the logged-in id and the target id, then posts it to
     * url_follow in a background task unless there is no connection. isFollow tells the task which
     * of user_Followed or user_Unfollowed should handle the reply.
     */
    private void FollowSolledorUser(Boolean isFollow, String userId, String url_follow){

        SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
        String userIdLogged = cuaqRetrieverData.getUserIdFromSolledor();

        Follow f = new Follow(userIdLogged, userId);
        Gson gson = new Gson();
        String jsonUser = gson.toJson(f);
        String linkText = url_follow;


        Boolean isDataEnabled = new ConnectionDetector(
                getApplicationContext()).isConnectingToInternet();

        if (!isDataEnabled)
        {
            Toast_error toastErrorConnection = new Toast_error(this);
            toastErrorConnection.createToast(this, getResources().getString(R.string.error_dataconnection));

        } else {

            FollowSearchScreenTask managerFollows = new FollowSearchScreenTask();
            managerFollows.execute(linkText, isFollow, userId, jsonUser, this);

        }



    }

    /**
     * Records the new follow locally, flips the matching row's flag in the adapter's list, marks
     * the timelines for reload and redraws on the UI thread.
     */
    public void user_Followed(Boolean result, String userId, String resultMessage){

        UpdaterListFriends updateListFriends = new UpdaterListFriends();
        updateListFriends.addNewFollowedUser(this, userId);

        for (int i = 0; i < _friendsAdapter.get_dataList().size(); i++) {
            // Ids are compared with ==, so a row matches only when both are the same String
            // object.
            if (_friendsAdapter.get_dataList().get(i).getId() == userId)
            {
                _friendsAdapter.get_dataList().get(i).set_isFollowed(true);
                break;
            }
        }
        markTimelinesFollowed();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _friendsAdapter.notifyDataSetChanged();
            }
        });
    }

    // Como en el perfil: los timelines se recargan desde el principio la proxima vez
    private void markTimelinesFollowed(){
        // Reads and writes through the same private "SolleDorPrefs" preferences used for the
        // logged-in user id.
        SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
        cuaqRetrieverData.saveModifiedStateFragments(3, true);
        cuaqRetrieverData.saveFollowedStateFragments(3, true);
        cuaqRetrieverData.saveFollowedStateFragments(1, true);
    }

    /**
     * Counterpart of user_Followed: removes the stored follow, clears the row's flag, marks the
     * timelines and redraws.
     */
    public void user_Unfollowed(final Boolean result, final String userId, String resultMessage){

        UpdaterListFriends updateListFriends = new UpdaterListFriends();
        updateListFriends.removeNewFollowedUser(this, userId);

       // Works on the adapter's own list, which fillUsersList also stores in _listFriends.
       List<Friend> listFriends = _friendsAdapter.get_dataList();

        for(int i=0; i<listFriends.size(); i++)
        {
            if(listFriends.get(i).getId()==userId)
            {

                listFriends.get(i).set_isFollowed(false);
                break;

            }
        }
        markTimelinesFollowed();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _friendsAdapter.notifyDataSetChanged();
            }
        });

    }
    
    /**
     * Handles the player started with request code PLAY. Other request codes go to the parent
     * activity, but PLAY does not.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        switch(requestCode) {


            case (PLAY) : {

                Log.i("miApp","He de actualizar  los datos");
                if (resultCode == Activity.RESULT_OK) {
                    // An empty "jsonCuaqUpdated" extra means there is nothing to merge. Only a
                    // result marked OK is read.
                    String jsonCuaqUpdated = data.getExtras().getString("jsonCuaqUpdated");
                    if(!jsonCuaqUpdated.equals("")) {
                        Gson gson = new Gson();

                        CuaQPacket cuaqUpdated=null;

                        try {

                            // A malformed payload is logged and leaves cuaqUpdated null, so the
                            // list stays as it was.
                            cuaqUpdated = gson.fromJson(jsonCuaqUpdated, CuaQPacket.class);

                        } catch (Exception ex) {

                            Log.e("miApp", "Error en gson al deserializar el cuaq en busqueda " + ex.getMessage());

                        }

                        if(cuaqUpdated!=null)
                        {
                            UpdateIdCuaq(_listCuaqs, cuaqUpdated);

                        }

                    }

                }

                break;
            }

            default: {

                super.onActivityResult(requestCode, resultCode, data);

            }

        }


    }

    /**
     * The parent's UpdateIdCuaqList replaces the matching cuaq in the list, and the adapter is
     * then redrawn on the UI thread if it exists.
     */
    private void UpdateIdCuaq(List<CuaQPacket> listCuaqs, CuaQPacket cuaqUpdated){

        Log.i("miApp","Dentro de UpdateIdCuaq en perfil");
        UpdateIdCuaqList(listCuaqs, cuaqUpdated);

        if(_cuaqsAdapter!=null){
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    _cuaqsAdapter.notifyDataSetChanged();

                }
            });

        }


    }

   /**
    * Downloads are cancelled before super.onDestroy, so none can deliver a result into the views
    * released just below.
    */
   @Override
    protected void onDestroy(){

       stopTasks();
       super.onDestroy();
       _listCuaqs.clear();
       _listFriends.clear();
       _listViewCuaqs = null;
       _listViewUsersSolledor = null;
       _friendsAdapter = null;
       _cuaqsAdapter = null;
       _bt_cuaqs = null;
       _bt_people = null;
       _et_parametro_busqueda = null;

    }

    /**
     * Stops the spinner and cancels all three kinds of background download. Tasks still null are
     * skipped.
     */
    private void stopTasks(){

        stopMyProgressBar();
        stopTaskSearchCuaqs();
        stopTaskSearchUsers();
        stopTaskSearchProfileUser();

    }

    private void stopTaskSearchCuaqs(){

        // cancel(true) asks the task to stop and allows its thread to be interrupted.
        if(_downloaderCuaqs!=null)
            _downloaderCuaqs.cancel(true);

    }

    private void stopTaskSearchUsers(){

        if(_downloaderUsers!=null)
            _downloaderUsers.cancel(true);

    }

    private void stopTaskSearchProfileUser(){

        if(_downloadInfoUserSelected!=null)
            _downloadInfoUserSelected.cancel(true);

    }

    
    /**
     * Page size sent in paged URLs. fillCuaqsList and fillUsersList match the literal "/lt/100/",
     * so the two must stay in step.
     */
    protected final int TAMANIO_PAG    = 100;
    /**
     * Maximum rows kept in either list. A merge past it cuts one page's worth from the far end.
     */
    protected final int TAMANIO_LISTA  = 1000;
    int _totalListBusqueda= 100;
    /**
     * Request code for the cuaq player, matched in onActivityResult.
     */
    protected final int PLAY = 103;


    /**
     * Row selected after each fill: 0 after a fresh search, otherwise near the point where the new
     * page meets the old rows.
     */
    int ultimapos;

}
