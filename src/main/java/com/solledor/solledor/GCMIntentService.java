/*
 * Receives Google Cloud Messaging events for the app. Registration stores the id in
 * "SolleDorPrefs" and registers it with the server, unregistration tells the server, and the error
 * callbacks only log and display a message. Each incoming message has its extras read and its
 * missing sender, post and type fields set to empty strings. It is then passed to
 * generateSolledorNotification, which shows nothing unless isNotificationTypeEnabled allows the
 * type. An allowed message is added to the stored notification list, posted as a system
 * notification that opens SplashActivity, and announced with a NEW_NOTIFICATION broadcast.
 */
package com.solledor.solledor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.solledor.login.SolleDorSessionUtils;
import com.solledor.model.PushNotification;
import com.solledor.utils.NotificationTextUtils;
import com.solledor.utils.UpdaterNotificationsList;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("hiding")
	private static final String TAG = "miApp";

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
		// El id del proyecto de google que se ha creado
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);

		SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(
                getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));

		// The id is saved locally before it is sent to the server.
		cuaqRetrieverData.saveRegIdGCM(registrationId);
		CommonUtilities.displayMessage(context, "Your device registred with GCM");
		ServerUtilities.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {

		Log.i(TAG, "Device unregistered");
		CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
        ServerUtilities.unregister(context, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		
		String message;
		String idDestino, title, subtitle,idOrigen,usernameOrigen,idCuaq,typeOfNotification;

		idDestino = intent.getExtras().getString("idDestino");
		title = intent.getExtras().getString("title");
		subtitle = intent.getExtras().getString("subtitle");

		idOrigen = intent.getExtras().getString("idOrigen");
		usernameOrigen = intent.getExtras().getString("usernameOrigen");
		idCuaq = intent.getExtras().getString("idCuaq");
		typeOfNotification = intent.getExtras().getString("tipo");
		
		String idComment = intent.getExtras().getString("idComment");

		// Missing extras become empty strings so the equals checks and the stored notification get
		// no nulls; a message with no "tipo" therefore matches no type and shows no notification.
		if(idOrigen==null)
			idOrigen = "";
		
		if(usernameOrigen==null)
			usernameOrigen="";

		if(idCuaq==null)
			idCuaq="";
		
		if(typeOfNotification==null)
			typeOfNotification="";

		
		// The title only reaches displayMessage. The shown notification always uses the fixed
		// "SolleDor" title.
		message = title;

		// The raw title goes to displayMessage even when the type turns out to be disabled.
		CommonUtilities.displayMessage(context, message);

		// notifies user
		generateSolledorNotification(
				context,
				"SolleDor",
				context.getResources().getString(
						R.string.notificacion_action_bar), idOrigen,
				usernameOrigen, idCuaq, typeOfNotification);

	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		String message = getString(R.string.gcm_deleted, total);
		CommonUtilities.displayMessage(context, message);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error,
				errorId));
		// Returns the base class's answer, which decides whether registration is retried.
		return super.onRecoverableError(context, errorId);
	}
	/**
	 * Maps each known type to its preference key, defaulting to true when the user never set it;
	 * any other type returns false. Example: "newComment" with NOTIFICATION_POST_COMMENTED unset
	 * gives true, while "newShare" gives false.
	 */
	private static Boolean isNotificationTypeEnabled(
			Context context, String typeOfNotification){
		
		SharedPreferences prefs = context.getSharedPreferences(
		        "SolleDorPrefs", Context.MODE_PRIVATE);
		
		if(typeOfNotification.equals("newLike"))
			return prefs.getBoolean("NOTIFICATION_POST_LIKED", true);
		
		else if(typeOfNotification.equals("newComment"))
			return prefs.getBoolean("NOTIFICATION_POST_COMMENTED", true);
		
		else if(typeOfNotification.equals("newCuaq"))
			return prefs.getBoolean("NOTIFICATION_POST_FROM_FRIENDS", true);
		
		else if(typeOfNotification.equals("newFollower"))
			return prefs.getBoolean("NOTIFICATION_NEW_FOLLOWER", true);
		
		else if(typeOfNotification.equals("newRecuaq"))
			return prefs.getBoolean("NOTIFICATION_POST_RECUAQED", true);
		
		return false;
		
	}
	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private static void generateSolledorNotification(Context context,
			String title, String subtitle, String idUser, String username,
			String idCuaq, String typeNotification) {


        Log.i("miApp","llega notificacion : ");
		if(isNotificationTypeEnabled(context,typeNotification))
		{
			// Storing the notification has its own try, so a failure there is logged and the
			// system notification is still shown.
			try{
				SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(
		                context.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));
				String userIdLogged = cuaqRetrieverData.getUserIdFromSolledor();
				UpdaterNotificationsList updater = new UpdaterNotificationsList();
				updater.addNewNotification(context,
								new PushNotification(userIdLogged, idUser,
										username, typeNotification, idCuaq,
										false,System.currentTimeMillis()));
			}
			catch(Exception ex)
			{
				Log.i("miApp","add notificacion con errro");
			}

			// Default text kept when NotificationTextUtils throws.
			String textSubtitleNotifs = "Notification";
			try{
				NotificationTextUtils getterText = new NotificationTextUtils();
				textSubtitleNotifs = getterText.GetTextForNotifications(context);
				Log.i("miApp","textSubtitleNotifs " + textSubtitleNotifs);
			}
			catch(Exception ex)
			{
				Log.i("miApp","Error al obtener el nombre de la notificacion");

			}
			int icon = R.drawable.logo_solledor;
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);


			SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(
	                context.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));

			cuaqRetrieverData.setTabInicio(3); // 3 -> notifications
			Notification notification = new Notification(icon, textSubtitleNotifs, when);
			
			Intent notificationIntent = new Intent(context, SplashActivity.class);

            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			
			// Request code 0 and flags 0 mean every notification shares one PendingIntent, which
			// opens SplashActivity.
			PendingIntent intent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);

			// The body text is textSubtitleNotifs; the subtitle argument is only logged below.
			notification.setLatestEventInfo(context, title, textSubtitleNotifs,
					intent);
			// Auto-cancel removes the notification when the user taps it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// Play custom notification sound
			notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.solledor_notif);
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			
			// Posting with the fixed id 0 replaces any earlier notification from this method, so
			// at most one is shown.
			notificationManager.notify(0, notification);
			
			Log.i("miApp","title : " + title);
			Log.i("miApp","subtitle : " + subtitle);
			Log.i("miApp","idUser : " + idUser);
			Log.i("miApp","username : " + username);
			Log.i("miApp","idCuaq : " + idCuaq);
			Log.i("miApp","typeNotification : " + typeNotification);
			Log.i("miApp","add notificacion 0");

			// The broadcast lets running parts of the app that listen for NEW_NOTIFICATION
			// refresh; it is sent only for allowed types.
			Intent broadIntent = new Intent("NEW_NOTIFICATION");
			context.sendBroadcast(broadIntent);
            
		}
		
	}

}
