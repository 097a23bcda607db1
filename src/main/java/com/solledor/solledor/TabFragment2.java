/*
 * Shows the logged-in user's stored push notifications, newest first, and lets the user open,
 * flag, delete or clear them. fillNotificationList reads the stored list through
 * UpdaterNotificationsList and rebuilds _notificationList and _storedIndexes side by side, so list
 * position p maps to stored index _storedIndexes.get(p). Each dialog action loads the stored list,
 * edits it, saves it, refills both lists and notifies the adapter. A tap marks the entry old and
 * starts a download task, whose result returns through OpenCuaqPage or
 * onDownloadedInfoUserSelected. onActivityCreated must set _act and fill the list before the
 * adapter is built, since every method reads _act.
 */
package com.solledor.solledor;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.solledor.customcontrols.LetterSpacingTextView;
import com.solledor.customcontrols.PushNotification_item_adapter;
import com.solledor.customcontrols.Toast_error;
import com.solledor.login.SolleDorSessionUtils;
import com.solledor.model.CuaQPacket;
import com.solledor.model.PushNotification;
import com.solledor.profile.DownloaderInfoUserTask;
import com.solledor.search.DownloaderCuaqInfoTask;
import com.solledor.utils.UpdaterNotificationsList;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnItemClickListener itself, so a normal tap on a row goes to onItemClick below, while
 * long presses get an anonymous listener that opens the action dialog.
 */
public class TabFragment2 extends SherlockFragment implements ListView.OnItemClickListener {
    /**
     * Host activity, set in onActivityCreated; fillNotificationList and the click handlers
     * dereference it, so calling them before that point fails with a NullPointerException.
     */
    SolleDorMenuParentActivity _act;
    /**
     * Kept so a new tap can cancel the previous cuaq download, and so onDestroy can cancel it.
     */
    DownloaderCuaqInfoTask _downloaderCuaqInfo;
    /**
     * Kept for the same reason as the cuaq task, and set back to null once its result arrives.
     */
    DownloaderInfoUserTask _downloadInfoUserSelectedFollowers;
    /**
     * Loaded from the stored modified flag for fragment 2 in fillNotificationList, and set to true
     * on each tap.
     */
    boolean invalidado=false;
    /**
     * List position of the last long press; the dialog's buttons run later and read it from here.
     */
    int pos_long=0;
    List<PushNotification> _notificationList = new ArrayList<PushNotification>();
    // Stored index of each shown entry: the filter hides some and new pushes are appended while shown
    List<Integer> _storedIndexes = new ArrayList<Integer>();
    /**
     * Null until onActivityCreated builds it, and reset to null in onDestroy.
     */
    PushNotification_item_adapter _adapter=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tab_2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The host must be a SolleDorMenuParentActivity; it is also cast to PagerActivity further
        // down, so it has to be both.
        _act = (SolleDorMenuParentActivity)getActivity();
        _act._currentScreenMode = SolleDorMenuParentActivity.ScreenMode.NOTIFICATIONS_SCREEN;
        _act._titleView = getResources().getString(R.string.notifications);

        // Filled before the adapter is created, and the field is never reassigned, so later
        // refills change the same list object the adapter was given.
        fillNotificationList();
        _adapter = new PushNotification_item_adapter(getActivity(), R.layout.push_notification_item, _notificationList);
        ListView listView = (ListView) getActivity().findViewById(R.id.lv_push_list_activity);
        listView.setAdapter(_adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                // Saved in a field because the button listeners created below only run after this
                // method returns.
                pos_long=pos;
                final Dialog dialog = new Dialog(_act);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.toastlistnotification);
                // Both fonts are loaded from assets again on every long press; the first one is
                // used only on the cancel button.
                Typeface font = Typeface.createFromAsset(_act.getAssets(), "icoaq.ttf");
                Typeface font2 = Typeface.createFromAsset(_act.getAssets(), "Roboto-Light.ttf");

                Button botoncancel=(Button) dialog.findViewById(R.id.customButtonCancel);
                botoncancel.setTypeface(font);
                botoncancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                LinearLayout btnLayout1=(LinearLayout) dialog.findViewById(R.id.customButtonLayout1);
                LetterSpacingTextView secondTextView1 = (LetterSpacingTextView) dialog.findViewById(R.id.secondTextView1);
                secondTextView1.setTypeface(font2);
                secondTextView1.setText(R.string.toastnotifications1);
                secondTextView1.setLetterSpacing(6);
                btnLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UpdaterNotificationsList updaterNotifs = new UpdaterNotificationsList();
                        List<PushNotification> push_notifications_list = new ArrayList<PushNotification>();
                        push_notifications_list.clear();
                        push_notifications_list = updaterNotifs.getPush_notifications_list(_act);
                        PushNotification notificacionPulsada = _notificationList.get(pos_long);
                        // The stored entry of the shown one is removed from storage and the
                        // list is then rebuilt.
                        push_notifications_list.remove((int) _storedIndexes.get(pos_long));
                        // Removing shifts the stored index of every later entry down by one, which
                        // is why the list is refilled right away. Example: stored [A,B,C] is shown
                        // as C,B,A with indexes [2,1,0]; deleting B at position 1 removes index 1,
                        // leaving [A,C], and the refill gives indexes [1,0].
                        updaterNotifs.SaveListArrayNotifications(_act, push_notifications_list);
                        fillNotificationList();
                        _adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });

                LinearLayout btnLayout2=(LinearLayout) dialog.findViewById(R.id.customButtonLayout2);
                LetterSpacingTextView secondTextView2 = (LetterSpacingTextView) dialog.findViewById(R.id.secondTextView2);
                secondTextView2.setTypeface(font2);
                secondTextView2.setText(R.string.toastnotifications2);
                secondTextView2.setLetterSpacing(6);
                btnLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UpdaterNotificationsList updaterNotifs = new UpdaterNotificationsList();
                        List<PushNotification> push_notifications_list = new ArrayList<PushNotification>();
                        push_notifications_list.clear();
                        push_notifications_list = updaterNotifs.getPush_notifications_list(_act);
                        PushNotification notificacionPulsada = _notificationList.get(pos_long);
                        // Only the stored copy is flagged here, and the display list picks it up
                        // on refill.
                        push_notifications_list.get(_storedIndexes.get(pos_long)).set_isOld(true);
                        updaterNotifs.SaveListArrayNotifications(_act, push_notifications_list);
                        fillNotificationList();
                        _adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });

                LinearLayout btnLayout3=(LinearLayout) dialog.findViewById(R.id.customButtonLayout3);
                LetterSpacingTextView secondTextView3 = (LetterSpacingTextView) dialog.findViewById(R.id.secondTextView3);
                secondTextView3.setTypeface(font2);
                secondTextView3.setText(R.string.toastnotifications3);
                secondTextView3.setLetterSpacing(6);
                btnLayout3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UpdaterNotificationsList updaterNotifs = new UpdaterNotificationsList();
                        List<PushNotification> push_notifications_list = new ArrayList<PushNotification>();
                        push_notifications_list.clear();
                        push_notifications_list = updaterNotifs.getPush_notifications_list(_act);
                        PushNotification notificacionPulsada = _notificationList.get(pos_long);
                        // Marks every stored entry old, including entries addressed to other
                        // users, not just those shown.
                        for (int i=0;i<push_notifications_list.size();i++){
                            push_notifications_list.get(i).set_isOld(true);
                        }
                        updaterNotifs.SaveListArrayNotifications(_act, push_notifications_list);
                        fillNotificationList();
                        _adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });

                LinearLayout btnLayout4=(LinearLayout) dialog.findViewById(R.id.customButtonLayout4);
                LetterSpacingTextView secondTextView4 = (LetterSpacingTextView) dialog.findViewById(R.id.secondTextView4);
                secondTextView4.setTypeface(font2);
                secondTextView4.setText(R.string.toastnotifications4);
                secondTextView4.setLetterSpacing(6);
                btnLayout4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UpdaterNotificationsList updaterNotifs = new UpdaterNotificationsList();
                        List<PushNotification> push_notifications_list = new ArrayList<PushNotification>();
                        push_notifications_list.clear();
                        // Saves an empty list in place of the stored one, which erases every
                        // stored notification for all users. Unlike the other buttons, this
                        // handler leaves the dialog open.
                        updaterNotifs.SaveListArrayNotifications(_act, push_notifications_list);
                        fillNotificationList();
                        _adapter.notifyDataSetChanged();
                        Log.e("paso por el onclick del ","boton de vaciar");
                    }
                });

                dialog.show();
                // Returning true consumes the long press, so onItemClick is not also called for
                // the same touch.
                return true;
            }
        });
        PagerActivity pagerActivity=((PagerActivity)getActivity());
        SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(_act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
        // The start-tab value comes from preferences. Above 3 the pager moves one page to the
        // right, for example 5 gives a single arrowScroll. Exactly 3 resets the stored value to 0,
        // and anything below 3 changes nothing.
        int pagina=cuaqRetrieverData.getTabInicio();
        if (pagina>3){pagerActivity.viewPager.arrowScroll(View.FOCUS_RIGHT);}
        if (pagina==3){cuaqRetrieverData.setTabInicio(0);}

    }

    public void fillNotificationList() {
        SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(_act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
        invalidado = cuaqRetrieverData.getModifiedStateFragments(2);
        if (_notificationList != null) _notificationList.clear();
        // Both lists are cleared together so their positions stay parallel.
        _storedIndexes.clear();
        String idUserLogged = _act.getIdUserLogged();
        UpdaterNotificationsList updaterNotifs = new UpdaterNotificationsList();
        List<PushNotification> push_notifications_list = new ArrayList<PushNotification>();
        push_notifications_list.clear();
        push_notifications_list=updaterNotifs.getPush_notifications_list(_act);
        // The empty-state view is hidden when the stored list has entries, and shown again when none is listed.
        if (push_notifications_list.size()>0) {
            _act.findViewById(R.id.emptyactividad).setVisibility(View.GONE);
            // Walks the stored list from last to first so the newest entries appear at the top.
            for (int i = (push_notifications_list.size() - 1); i >= 0; i--) {
                // An entry is kept when its destination id matches the logged user and is
                // non-empty.
                if (push_notifications_list.get(i).get_userIdDestino().equals(idUserLogged) && (!push_notifications_list.get(i).get_userIdDestino().equals(""))) {
                    // The same i goes into both lists. Example: with four stored entries where
                    // only 3 and 1 match, the display holds [e3,e1] and the indexes hold [3,1].
                    _notificationList.add(push_notifications_list.get(i));
                    _storedIndexes.add(i);
                }
            }
        }
        if (_notificationList.isEmpty()) {
            _act.findViewById(R.id.emptyactividad).setVisibility(View.VISIBLE);
        }
        cuaqRetrieverData.saveModifiedStateFragments(2, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        invalidado=true;
        // Without a connection only an error toast appears, and the entry is not marked old.
        Boolean isDataEnabled = new com.solledor.login.ConnectionDetector(getActivity().getApplicationContext()).isConnectingToInternet();
        if (!isDataEnabled) {
            Toast_error toastErrorConnection = new Toast_error(_act);
            toastErrorConnection.createToast(_act, getResources().getString(R.string.error_dataconnection));
        }
        else{
        UpdaterNotificationsList updaterNotifs = new UpdaterNotificationsList();
        List<PushNotification> push_notifications_list = new ArrayList<PushNotification>();
        push_notifications_list.clear();
        push_notifications_list = updaterNotifs.getPush_notifications_list(_act);
        PushNotification notificacionPulsada = _notificationList.get(position);
        push_notifications_list.get(_storedIndexes.get(position)).set_isOld(true);
        updaterNotifs.SaveListArrayNotifications(_act, push_notifications_list);
        _notificationList.get(position).set_isOld(true);
        _adapter.notifyDataSetChanged();
        // Four types lead to a cuaq download and newFollower leads to a user-info download. Any
        // other type is only marked old.
        if (notificacionPulsada.get_TypeOfNotification().equals("newLike") || notificacionPulsada.get_TypeOfNotification().equals("newComment")
                || notificacionPulsada.get_TypeOfNotification().equals("newRecuaq") || notificacionPulsada.get_TypeOfNotification().equals("newCuaq")) {
            // Cancels the previous cuaq task first, so that only the latest tap's download keeps
            // running.
            stopTaskDownloadCuaqInfo();
            // The ids are joined into the query string as they are, without URL encoding.
            String urlCuaq = "http://api.example/api/cuaq/cuaqbyid?userId=" + notificacionPulsada.get_userId() + "&cuaqId=" + notificacionPulsada.get_idCuaq();
            _downloaderCuaqInfo = new DownloaderCuaqInfoTask();
            _downloaderCuaqInfo.execute(urlCuaq, _act);
        }
        else if (notificacionPulsada.get_TypeOfNotification().equals("newFollower")) {
           String _urlFoll = "http://api.example/api/getUserInfo?idUser=" + notificacionPulsada.get_userId();
           SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(_act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
           // The logged user's id is read from preferences and passed to the task as its third
           // argument.
           String userIdLogged = cuaqRetrieverData.getUserIdFromSolledor();
           stopTaskDownloadFollowerInfo();
           _downloadInfoUserSelectedFollowers = new DownloaderInfoUserTask();
           _downloadInfoUserSelectedFollowers.execute(_urlFoll, _act, userIdLogged);
        }
        }
    }

    /**
     * cancel(true) allows a running task to be interrupted. The field still holds the cancelled
     * task until it is replaced.
     */
    private void stopTaskDownloadFollowerInfo(){

        if (_downloadInfoUserSelectedFollowers != null) {
            _downloadInfoUserSelectedFollowers.cancel(true);
        }
    }

    private void stopTaskDownloadCuaqInfo(){

        if (_downloaderCuaqInfo != null) {
            _downloaderCuaqInfo.cancel(true);
        }
    }
    public void OpenCuaqPage(String result) {

        Log.i("miApp", "resutls en OpenCuaqPage : " + result);
        // A parse exception is caught and logged, which leaves cuaqSelected null, so no player
        // screen opens.
        Gson gson=new Gson();
        CuaQPacket cuaqSelected= null;
        try{
            cuaqSelected = gson.fromJson(result, CuaQPacket.class);
            }
        catch (Exception ex){
            Log.e("miApp","Error al deserializar el cuaq seleccionado " + ex.getMessage());
        }

        if (cuaqSelected != null) {
            // Hands the parsed cuaq packet to the host activity, which starts the player screen.
            _act.startPlayerCuaqActivity(cuaqSelected);
        }

    }

    private void cancelPreviousNotifications(){

        NotificationManager notificationManager = (NotificationManager) _act.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes all of this app's notifications from the system tray, not only the ones shown in
        // this list.
        notificationManager.cancelAll();
    }

    @Override
    public void onDestroy(){

        // Clears the list and cancels both tasks before the fragment goes away.
        _notificationList.clear();
        stopTaskDownloadCuaqInfo();
        stopTaskDownloadFollowerInfo();
        _adapter=null;
        super.onDestroy();
    }

    public void onDownloadedInfoUserSelected(Intent intent, String userId) {

        _act.onDownloadedInfoUserSelected(intent,userId);
        // Cleared after the result arrives, so a later stopTaskDownloadFollowerInfo skips the
        // finished task.
        _downloadInfoUserSelectedFollowers = null;
    }

}
