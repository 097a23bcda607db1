/*
 * Robolectric tests that drive the app's push handling by playing GCM's side by hand. `push` sends
 * the RECEIVE broadcast, and `runGcmService` takes the service intent the broadcast started, runs
 * GCMIntentService until it stops itself, and then runs pending main-thread work. Stored
 * notifications are read back through UpdaterNotificationsList, and the logged user's id is read
 * from the "SolleDorPrefs" preferences. Screens are opened through SplashActivity with the
 * status-bar notification's saved intent, as a tap on that notification would open them.
 */
package com.solledor.solledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListView;

import java.util.List;

import com.google.android.gcm.GCMRegistrar;
import com.solledor.model.PushNotification;
import com.solledor.utils.UpdaterNotificationsList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** Push notification jobs: register at start, receive, list and open, manage, per-type settings. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	/**
	 * The Robolectric application, which stands in for the app context for broadcasts, services,
	 * preferences and stored notifications.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void startRegistersTheDeviceOnTheServerForTheLoggedUser() throws Exception {
		TestSupport.loggedIn(TestSupport.newName("reg"));
		// the profile tab has already sent the registration id it knows (none yet)
		boolean[] earlierTasksDone = new boolean[1];
		// The serial executor runs tasks in order, so once this marker has run, every AsyncTask
		// queued before it, including the profile's first registration, has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> earlierTasksDone[0] = true);
		TestSupport.waitUntil(() -> earlierTasksDone[0]);

		runGcmService("com.google.android.c2dm.intent.REGISTRATION");

		String regId = GCMRegistrar.getRegistrationId(app);
		assertFalse(regId.isEmpty());
		assertEquals(regId, prefs().getString("REG_ID_GCM_KEY", null));
		// Waits until the server holds the same id that the device stored.
		TestSupport.waitUntil(() -> regId.equals(TestSupport.pushIdOnServer(myId())));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void pushIsStoredShownInTheStatusBarAndLightsTheBell() throws Exception {
		PagerActivity main = TestSupport.loggedIn(TestSupport.newName("rcv"));
		// Before any push arrives, the bell shows the plain icon.
		assertEquals(R.drawable.notificationmenu, bellIcon(main));

		push("newComment", "u1", "ana", "c1");

		List<PushNotification> stored = stored();
		assertEquals(1, stored.size());
		assertEquals(myId(), stored.get(0).get_userIdDestino());
		assertEquals("u1", stored.get(0).get_userId());
		assertEquals("c1", stored.get(0).get_idCuaq());
		// A new push is stored unread.
		assertFalse(stored.get(0).get_isOld());
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		// The notification text is the sender's name followed by the comment string resource.
		assertEquals("ana " + app.getString(R.string.notificationcomment), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		TestSupport.waitUntil(() -> bellIcon(main) == R.drawable.notification_active);
	}

	@Test
	public void notificationsShowNewestFirstAndATapOpensTheCuaqOrTheFollowerAndMarksRead() throws Exception {
		TestSupport.loggedIn(TestSupport.newName("tap"));
		String cuaq = myCuaq();
		String fanName = TestSupport.newName("fan"), fanId = TestSupport.signUp(fanName);
		push("newLike", fanId, fanName, cuaq);
		push("newFollower", fanId, fanName, "");
		// one stored for another user who was logged in on this device is not listed
		new UpdaterNotificationsList().addNewNotification(app, new PushNotification("someoneelse", fanId, fanName, "newLike", cuaq, false, System.currentTimeMillis()));

		// the status-bar notification opens the launcher, which logs in and shows the activity tab
		Intent tapped = shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0).contentIntent).getSavedIntent();
		PagerActivity main = openMainScreen(tapped);
		// Opening from the notification lands on page 2, the activity tab.
		assertEquals(2, main.viewPager.getCurrentItem());
		ListView list = (ListView) main.findViewById(R.id.lv_push_list_activity);
		assertEquals(2, list.getAdapter().getCount());
		// Newest first: the follower push, sent last, is row 0 and the like is row 1.
		assertEquals("newFollower", ((PushNotification) list.getAdapter().getItem(0)).get_TypeOfNotification());

		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent player = awaitStarted(main);
		assertEquals(ReproduceCuaqActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(cuaq, player.getStringExtra("idCuaq"));
		// Stored order is arrival order, so index 0 is the like just opened and index 1 is the
		// follower.
		assertTrue(stored().get(0).get_isOld());
		assertFalse(stored().get(1).get_isOld());

		// the action bar bell of the main screen opens the list of them, which marks them read
		main.onMenuItemSelected(0, main._menu.findItem(R.id.item_action_settings));
		Activity notifications = TestSupport.next(main);
		assertTrue(notifications instanceof PushNotificationsActivity);
		// Opening the list marks the remaining unread follower push as read.
		assertTrue(stored().get(1).get_isOld());
		ListView all = (ListView) notifications.findViewById(R.id.lv_push_list_activity);
		assertEquals(2, all.getAdapter().getCount());
		all.performItemClick(all.getChildAt(0), 0, 0);
		Intent profile = awaitStarted(notifications);
		assertEquals(PerfilActivity.class.getName(), profile.getComponent().getClassName());
		// A follower row opens that user's profile.
		assertEquals(fanId, profile.getStringExtra("userid"));
	}

	@Test
	public void longPressDeletesMarksReadMarksAllAndClears() throws Exception {
		TestSupport.loggedIn(TestSupport.newName("man"));
		push("newLike", "u1", "ana", "c1");
		push("newLike", "u2", "bob", "c2");
		push("newLike", "u3", "cid", "c3");
		Intent tapped = shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0).contentIntent).getSavedIntent();
		PagerActivity main = openMainScreen(tapped);
		ListView list = (ListView) main.findViewById(R.id.lv_push_list_activity);
		// shown: cid, bob, ana; one more arrives while the list is shown (it is not reloaded)
		push("newLike", "u4", "dan", "c4");

		longPress(list, 1, R.id.customButtonLayout1); // delete bob
		// Storage keeps arrival order, with `bob` removed.
		assertEquals(List.of("ana", "cid", "dan"), names(stored()));
		assertEquals(3, list.getAdapter().getCount());

		longPress(list, 2, R.id.customButtonLayout2); // mark ana read
		assertTrue(stored().get(0).get_isOld());
		assertFalse(stored().get(1).get_isOld());
		assertFalse(stored().get(2).get_isOld());

		longPress(list, 0, R.id.customButtonLayout3); // mark all read
		for (PushNotification p : stored()) {
			assertTrue(p.get_isOld());
		}

		longPress(list, 0, R.id.customButtonLayout4); // clear all
		assertTrue(stored().isEmpty());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void typeSwitchedOffInSettingsIsDropped() throws Exception {
		PagerActivity main = TestSupport.loggedIn(TestSupport.newName("set"));
		main.onMenuItemSelected(0, main._menu.findItem(R.id.item5));
		Activity settings = TestSupport.next(main);
		ListView rows = (ListView) settings.findViewById(R.id.listView_settings);
		// Row 7 of the settings list opens the push settings screen. A view is built through the
		// adapter because the row may be outside the visible children.
		rows.performItemClick(rows.getAdapter().getView(7, null, rows), 7, 7);
		Activity pushSettings = TestSupport.next(settings);
		ListView types = (ListView) pushSettings.findViewById(R.id.lv_edit_settings_notif);
		types.getChildAt(0).findViewById(R.id.checkBox_notification).performClick(); // likes off
		// Unchecking the first type saves false under the likes key.
		assertFalse(prefs().getBoolean("NOTIFICATION_POST_LIKED", true));

		push("newLike", "u1", "ana", "c1");
		// A like push is dropped entirely: nothing is stored and no notification is posted, while
		// other types still go through.
		assertTrue(stored().isEmpty());
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0));
		push("newComment", "u1", "ana", "c1");
		assertEquals(1, stored().size());
	}

	/** A push as GCM delivers it: the RECEIVE broadcast with the message's data as extras. */
	private void push(String tipo, String idOrigen, String usernameOrigen, String idCuaq) throws Exception {
		// Package and category are both set so the broadcast reaches the app's own receiver.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		message.setPackage(app.getPackageName());
		message.addCategory(app.getPackageName());
		message.putExtra("idDestino", myId());
		message.putExtra("title", "SolleDor");
		message.putExtra("idOrigen", idOrigen);
		message.putExtra("usernameOrigen", usernameOrigen);
		message.putExtra("idCuaq", idCuaq);
		message.putExtra("tipo", tipo);
		app.sendBroadcast(message);
		runGcmService(message.getAction());
	}

	/** Runs GCMIntentService with the intent GCMBroadcastReceiver started it with, until it stops. */
	private void runGcmService(String action) throws Exception {
		Intent[] started = new Intent[1];
		TestSupport.waitUntil(() -> {
			Intent i;
			// Started services with another action are read and discarded. If the wanted one has
			// not started yet, `waitUntil` checks again.
			while (started[0] == null && (i = shadowOf(app).getNextStartedService()) != null) {
				if (action.equals(i.getAction())) {
					started[0] = i;
				}
			}
			return started[0] != null;
		});
		ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, started[0]).create().startCommand(0, 1);
		// The service stops itself when its work is done. Destroying it and idling the main looper
		// then let the UI apply the result.
		TestSupport.waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private PagerActivity openMainScreen(Intent launch) throws Exception {
		Activity splash = TestSupport.start(SplashActivity.class, launch).get();
		// Auto-login in the splash screen starts the main screen, and that intent is used to build
		// it.
		Intent main = awaitStarted(splash);
		return Robolectric.buildActivity(PagerActivity.class, main).setup().get();
	}

	private static Intent awaitStarted(Activity from) throws Exception {
		Intent[] started = new Intent[1];
		// Polls until `from` has started an activity and returns that intent.
		TestSupport.waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	private static void longPress(ListView list, int position, int action) {
		// Calls the long-click listener directly, then clicks the chosen action in the dialog it
		// opens.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(action).performClick();
	}

	private static int bellIcon(SolleDorMenuParentActivity screen) {
		// Resource id of the drawable the bell's icon was created from.
		return shadowOf(screen._menu.findItem(R.id.item_action_settings).getIcon()).getCreatedFromResId();
	}

	private static List<String> names(List<PushNotification> list) {
		return list.stream().map(PushNotification::get_userName).toList();
	}

	private List<PushNotification> stored() {
		// Reads the notifications as stored, in arrival order.
		return new UpdaterNotificationsList().getPush_notifications_list(app);
	}

	private android.content.SharedPreferences prefs() {
		return app.getSharedPreferences("SolleDorPrefs", 0);
	}

	private String myId() {
		return prefs().getString("SOLLEDOR_USERID", "");
	}


	/** A cuaq the logged user published earlier. */
	private String myCuaq() throws Exception {
		String json = "{\"cuaq\":{\"userId\":\"" + myId() + "\",\"content\":\"AAAA\",\"duracion\":\"3000\",\"time\":\""
				+ System.currentTimeMillis() + "\",\"title\":\"mine\",\"isPublic\":true}}";
		String packet = TestSupport.call("POST", "https://api.sample-app.example/api/cuaq/upload", json);
		// Keeps only the first "id" string value from the upload reply.
		return packet.replaceAll(".*\"id\":\"([^\"]+)\".*", "$1");
	}
}
