package com.solledor.solledor;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.solledor.creacuaqs.PlayerCuaqsSingleton;
import com.solledor.customcontrols.Cuaq_item_adapter;
import com.solledor.login.SolleDorSessionUtils;
import com.solledor.model.CuaQPacket;
import com.solledor.search.DownloaderCuaqsFolloweds;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab with the timeline of the people the user follows (second page of PagerActivity). It pages
 * like TabFragment1 and reloads when the stored flags of fragment 3 (modified, followed) are set.
 */
public class TabFragment3 extends SherlockFragment implements AdapterView.OnItemClickListener {

	SolleDorMenuParentActivity _act;

	Cuaq_item_adapter _followedCuaqsAdapter;
	List<CuaQPacket> _listFollowedCuaqs;
	ListView _listViewFollowedCuaqs;
	protected final int TAMANIO_PAG=100;
	protected final int TAMANIO_LISTA=1000;
	DownloaderCuaqsFolloweds _downloaderCuaqsFolloweds;
	boolean nuevos;
	int ultimapos;
	boolean invalidado=false;
	boolean hasfollowed=false;
	int refoco=-1;
	boolean init=true;


	public TabFragment3() {
		_listFollowedCuaqs = new ArrayList<CuaQPacket>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tab_3, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		_act = (SolleDorMenuParentActivity) getActivity();

		_listViewFollowedCuaqs = (ListView) getActivity().findViewById(R.id.listView_followed_cuaqs);
		_listViewFollowedCuaqs.setOnItemClickListener(this);

		final PagerActivity _actbis= (PagerActivity) getActivity();
		//checkeo en que seccion fue la ultima vez que estuvo el usuario para situarlo
		final SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(_act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
		int pagina=cuaqRetrieverData.getTabInicio();
		if(pagina>2){_actbis.viewPager.arrowScroll(View.FOCUS_RIGHT);}
		if(pagina==2){cuaqRetrieverData.setTabInicio(0);}

		_listViewFollowedCuaqs.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int mLastFirstVisibleItem;

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				final int currentFirstVisibleItem = _listViewFollowedCuaqs.getFirstVisiblePosition();
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					if ( currentFirstVisibleItem == mLastFirstVisibleItem ) {
						// The scroll stopped against an end of the list: the bottom asks for older
						// cuaqs and the top for newer ones.
						if (_listViewFollowedCuaqs.getLastVisiblePosition() == _listFollowedCuaqs.size()-1) {
							nuevos=false;
							buscarcuaqs();
						}//final de la lista
						if (mLastFirstVisibleItem==0) {
							nuevos=true;
							buscarcuaqs();
						}
					}
				}
				mLastFirstVisibleItem = currentFirstVisibleItem;
			}

			public void onScroll(AbsListView view, int firstVisibleItem, 
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void chronometerClicked(View v) {
		_act.chronometerCuaqClickedParent(v, _listFollowedCuaqs, _listViewFollowedCuaqs);
	}

	@Override
	public void onStart() {
		Log.w("miApp","onStart del fragment3");
		super.onStart();
		//Si es una vuelta de start y ya habia cargas...
		if(_listFollowedCuaqs.size()<=0){
			buscarcuaqs();
		}
	}

	public void buscarcuaqs() {
		final SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(_act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
		invalidado=cuaqRetrieverData.getModifiedStateFragments(3);
		hasfollowed=cuaqRetrieverData.getFollowedStateFragments(3);

		//se muestra la barra de progreso mientras se busca
		_act.stopMyProgressBar();
		_act.startMyProgressBar();
		stopTaskSearchFollowedCuaqs();
		String usuario = _act.getIdUserLogged();
		String linkText = "";
		String targetid = "";

		if(hasfollowed || init || _listFollowedCuaqs.isEmpty()){//tras un follow, la primera vez o con la lista vacia se busca empezando desde lo mas reciente
			linkText =  "http://api.soundapp.example:8080/api/cuaqs/followedCuaqs/" + usuario + "/gt/"+TAMANIO_PAG+"/none";
		}else{	//sino seguimos el proceso normal de refresco y paginado	
			String tipo="lt";
			if(nuevos){
				tipo = "gt";
				targetid= _listFollowedCuaqs.get(0).getId();
			}else{
				targetid= _listFollowedCuaqs.get(_listFollowedCuaqs.size()-1).getId();
			}
			linkText =  "http://api.soundapp.example:8080/api/cuaqs/followedCuaqs/" + usuario + "/"+tipo+"/"+TAMANIO_PAG+"/" + targetid;
			if(invalidado){
				if(refoco!=-1 && refoco+1<_listFollowedCuaqs.size()){//sin un cuaq detras del pulsado se recarga desde lo mas reciente
					linkText =  "http://api.soundapp.example:8080/api/cuaqs/followedCuaqs/" + usuario + "/gt/"+TAMANIO_PAG+"/" + _listFollowedCuaqs.get(refoco+1).getId();
				}else{
					refoco=-1;
					linkText =  "http://api.soundapp.example:8080/api/cuaqs/followedCuaqs/" + usuario + "/gt/"+TAMANIO_PAG+"/none";
				}
			}
		}

		_downloaderCuaqsFolloweds = new DownloaderCuaqsFolloweds();
		_downloaderCuaqsFolloweds.execute(linkText,  _act, this);
		init=false;
	}

	public void fillCuaqsAllFragment(String resultMessage) {
		Log.w("miApp","fillCuaqsAllFragment en fragment3");

		if(hasfollowed || _listFollowedCuaqs.isEmpty()){//Si la lista esta vacia la llenamos sin ningún paginado.
			_listFollowedCuaqs = _act.getPackListCuaqsFromJSON(resultMessage);
			ultimapos=0;
		}else if(!invalidado){//si la lista ya esta llena hay que hacer un proceso de paginacion para la siguiente vez que haga scroll.
			List<CuaQPacket> aux =_act.getPackListCuaqsFromJSON(resultMessage);
			if(nuevos){
				ultimapos=aux.size()-1;
				aux.addAll(_listFollowedCuaqs);
				_listFollowedCuaqs=aux;
				if(_listFollowedCuaqs.size()>TAMANIO_LISTA){
					_listFollowedCuaqs=_listFollowedCuaqs.subList(0, _listFollowedCuaqs.size()-1-TAMANIO_PAG);
				}
			}else{
				_listFollowedCuaqs.addAll(aux);
				ultimapos=_listFollowedCuaqs.size()-1-aux.size()-1;
				if(_listFollowedCuaqs.size()>TAMANIO_LISTA){
					_listFollowedCuaqs=_listFollowedCuaqs.subList(TAMANIO_PAG-1, _listFollowedCuaqs.size()-1);
				}
			}
		}else if(refoco!=-1){
			List<CuaQPacket> aux =_act.getPackListCuaqsFromJSON(resultMessage);
			ultimapos=aux.size()-1;
			aux.addAll(_listFollowedCuaqs.subList(refoco+1, _listFollowedCuaqs.size()));
			_listFollowedCuaqs=aux;
			refoco=-1;
		}else{
			_listFollowedCuaqs = _act.getPackListCuaqsFromJSON(resultMessage);
			ultimapos=0;
		}
		_act.setFotoForCuaqs(_listFollowedCuaqs);
		_followedCuaqsAdapter = new Cuaq_item_adapter(_act, R.layout.cuaq_item_desplegable, _listFollowedCuaqs);
		_listViewFollowedCuaqs.setAdapter(_followedCuaqsAdapter);

		Log.w("miApp","Longitud de _listFollowedCuaqs es : "+_listFollowedCuaqs.size());

		_downloaderCuaqsFolloweds=null;

		_act.stopMyProgressBar();
		_listViewFollowedCuaqs.setSelection(ultimapos);
		invalidado=false;//reseteamos el estado de invalidado
		final SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(_act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
		cuaqRetrieverData.saveModifiedStateFragments(3, false);
		cuaqRetrieverData.saveFollowedStateFragments(3, false);
		hasfollowed=false;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		_act.stopMyProgressBar();
		refoco=arg2;

		//solo si la posicion pulsada esta dentro de la lista
		if(arg2<=_listFollowedCuaqs.size()-1){
			_act.startPlayerCuaqActivity(_listFollowedCuaqs.get(arg2));
		}
	}

	@Override
	public void onDestroy() {
		Log.w("miApp","on destroy del fragment 3");
		stopTaskSearchFollowedCuaqs();
		super.onDestroy();
		_listFollowedCuaqs.clear();
		_listViewFollowedCuaqs = null;
		_followedCuaqsAdapter = null;
	}

	private void stopTaskSearchFollowedCuaqs() {
		if (_downloaderCuaqsFolloweds != null) {
			_downloaderCuaqsFolloweds.cancel(true);
		}
	}

	@Override
	public void onPause() {
		PlayerCuaqsSingleton.getInstance(_act).stopAllSounds();
		_act.stopLastCuaq();
		super.onPause();
	}
}
