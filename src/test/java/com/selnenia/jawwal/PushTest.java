/*
 * Drives the app's push handling end to end under Robolectric against StandInServer. It covers
 * registering at launch and unregistering on disable, receiving a GCM message through the
 * PushController service, listing saved pushes, and parsing and storing a Registration. Every test
 * starts from AppDriver.freshInstall. deliver plays the system's part: it broadcasts the RECEIVE
 * intent, takes the service intent the receiver started and runs GCMIntentService.onHandleIntent
 * on a built controller. drainTasks is the sync point for work the app queues as AsyncTasks.
 */
package com.selnenia.jawwal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.view.menu.MenuView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obtalia.reloaded.push.c2dm.C2DMReceiver;
import com.obtalia.reloaded.push.c2dm.GCMIntentService;
import com.obtalia.reloaded.push.c2dm.GCMRegistrar;
import com.obtalia.reloaded.push.c2dm.PushException;
import com.obtalia.reloaded.push.c2dm.Registration;
import com.obtalia.reloaded.push.c2dm.RegistrationSetting;
import com.selnenia.jawwal.local.LocalDataProvider;
import com.selnenia.jawwal.local.SavedPush;
import com.selnenia.jawwal.server.objects.NotificationItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/** Push registration, receiving a push, the notifications list, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * One application instance, taken from AppDriver, is shared by every test and helper here.
	 */
	private final Application app = AppDriver.app();

	@Before
	public void setUp() {
		AppDriver.freshInstall();
		// Clearing the started services means the first getNextStartedService in deliver returns
		// the service started by that delivery and not one queued before the test body.
		shadowOf(app).clearStartedServices();
	}

	/** Waits until every AsyncTask queued so far has run: they share one serial executor. */
	private static void drainTasks() {
		// An empty task queued after the others can only finish once they have run, so its state
		// stands for all of them.
		AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... v) {
				return null;
			}
		}.execute();
		// Android sets FINISHED only after onPostExecute has been delivered on the main thread, so
		// waiting for that status also covers the callbacks of the earlier tasks.
		AppDriver.waitUntil(() -> last.getStatus() == AsyncTask.Status.FINISHED);
	}

	@Test
	public void startRegistersOnceAndDisableUnregisters() throws Exception {
		AppDriver.launch();
		// Registration happens in the background after launch, so the test polls for the stored
		// result instead of asserting at once.
		AppDriver.waitUntil(() -> Registration.isStored(app));
		Registration stored = Registration.getStored(app);
		assertEquals(Collections.singletonList(stored.getRegistrationID()), StandInServer.registrationIds());
		// The stored registration must carry as many settings as the server holds for that id.
		assertEquals(StandInServer.registrationSettings(stored.getRegistrationID()).size(),
				stored.getRegistrationSettings().size());
		assertFalse(GCMRegistrar.getRegistrationId(app).isEmpty());

		AppDriver.launch();
		// A second launch with a registration stored must not register again; draining ensures any
		// task it queued has finished before the server list is checked.
		drainTasks();
		assertEquals(Collections.singletonList(stored.getRegistrationID()), StandInServer.registrationIds());

		// with the GCM id kept but no registration stored, a start only registers with the server again
		Registration.clearStored(app);
		AppDriver.launch();
		AppDriver.waitUntil(() -> Registration.isStored(app));
		assertEquals(Collections.singletonList(Registration.getStored(app).getRegistrationID()), StandInServer.registrationIds());
		// The server lists only the new id, so registering again replaced the first registration
		// rather than adding to it.
		assertFalse(stored.getRegistrationID().equals(StandInServer.registrationIds().get(0)));

		// Disabling has to undo all three layers: the stored registration, the server entry and
		// the GCM id.
		new PushController().disable(app);
		drainTasks();
		assertFalse(Registration.isStored(app));
		assertEquals(0, StandInServer.registrationCount());
		assertTrue(GCMRegistrar.getRegistrationId(app).isEmpty());
	}

	/** Broadcasts a GCM message as Google Play services would and runs the service it starts. */
	private void deliver(String... extras) throws Exception {
		// The package-name category is what a GCM receiver filters on. The extras are taken as
		// key/value pairs, so an odd count throws at extras[i + 1]: ("Title", "Offer", "Body",
		// "Half price") gives two extras.
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		for (int i = 0; i < extras.length; i += 2)
			gcm.putExtra(extras[i], extras[i + 1]);
		app.sendBroadcast(gcm);
		// Idling lets the broadcast reach the receiver, which must have started PushController.
		AppDriver.idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(PushController.class.getName(), service.getComponent().getClassName());
		// The built service never runs IntentService's worker, so the protected onHandleIntent is
		// invoked by reflection; it then runs synchronously on the test thread.
		PushController controller = Robolectric.buildService(PushController.class, service).create().get();
		Method handle = GCMIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(controller, service);
	}

	@Test
	public void pushIsSavedNotifiedAndOpensPopup() throws Exception {
		LocalDataProvider local = LocalDataProvider.getInstance(app);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A message whose only extra is Title is not saved, leaves the read flag set and posts no
		// notification.
		deliver("Title", "No body");
		assertNull(SavedPush.getAll(app));
		assertTrue(local.isNotificationRead());
		assertEquals(0, shadowOf(nm).size());
		// A full message is saved as the newest push and clears the read flag.
		deliver("Title", "Offer", "Body", "Half price", "Link", "http://example.com/offer");
		assertEquals("Offer", SavedPush.getAll(app).get(0).getTitle());
		assertFalse(local.isNotificationRead());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification's content intent is started directly to reach the popup it opens.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		Activity popup = AppDriver.start(open);
		assertEquals("Offer", ((TextView) popup.findViewById(R.id.popup_title)).getText().toString());
		// The popup joins the body and the link with a space.
		assertEquals("Half price http://example.com/offer", ((TextView) popup.findViewById(R.id.popup_message)).getText().toString());
		// the system's task list: the popup, opened from the notification, alone in its task
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(app, PopupActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// With no other activity under the popup, Open finishes it and starts SplashActivity.
		popup.findViewById(R.id.popup_btn_open).performClick();
		assertTrue(popup.isFinishing());
		assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** The resource id of the notification icon in Main's action bar. */
	private static int notificationIcon(MainActivity main) {
		// The icon is read from the action-bar item view's menu data, and the shadow drawable
		// reports the resource it came from.
		MenuView.ItemView item = (MenuView.ItemView) main.getWindow().getDecorView().findViewById(R.id.menu_item_notification);
		return shadowOf(item.getItemData().getIcon()).getCreatedFromResId();
	}

	@Test
	public void notificationsListNewestFirstMarksReadAndDeletes() throws Exception {
		// Both pushes arrive before login, so Main must open with the received-notification icon.
		deliver("Title", "First", "Body", "one");
		deliver("Title", "Second", "Body", "two", "Link", "http://example.com/2");
		MainActivity main = AppDriver.loginToMain();
		assertEquals(R.drawable.navigation_bar_notification_received, notificationIcon(main));

		main.findViewById(R.id.menu_item_notification).performClick();
		// The intent is only peeked so it can be handed back to receiveResult later; next() then
		// takes it.
		Intent started = shadowOf(app).peekNextStartedActivity();
		Activity list = AppDriver.next();
		ListView rows = (ListView) list.findViewById(R.id.logs_listview);
		// There is no layout pass here, so the ListView's rows are created explicitly before they
		// are counted.
		shadowOf(rows).populateItems();
		assertEquals(2, rows.getChildCount());
		assertEquals("Second", ((TextView) rows.getChildAt(0).findViewById(R.id.row_tv_title)).getText().toString());
		// Unlike the popup, a row's description joins the body and the link with a newline.
		assertEquals("two\nhttp://example.com/2", ((TextView) rows.getChildAt(0).findViewById(R.id.row_tv_description)).getText().toString());
		assertEquals("First", ((TextView) rows.getChildAt(1).findViewById(R.id.row_tv_title)).getText().toString());

		// A long click on position 1 (push "First") followed by the positive button deletes it
		// from both the adapter and the saved store.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Second", SavedPush.getAll(app).get(0).getTitle());
		assertEquals(1, SavedPush.getAll(app).size());

		list.finish();
		// A cancelled result returned to Main switches the icon back to the plain one once the
		// list has been seen.
		shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
		AppDriver.idle();
		assertEquals(R.drawable.navigation_bar_notification, notificationIcon(main));
	}

	@Test
	public void registrationParseStoreAndRefusal() throws Exception {
		try {
			// getStored throws PushException when nothing has been stored.
			Registration.getStored(app);
			fail("nothing is stored yet");
		} catch (PushException expected) {
		}
		try {
			// A response of -1 is a refusal: the data string becomes the exception's message.
			Registration.parse("{\"response\": -1, \"data\": \"Unknown registration id\"}");
			fail("a refusal is no registration");
		} catch (PushException e) {
			assertEquals("Unknown registration id", e.getMessage());
		}
		// Settings keep their order from the JSON, so index 1 is the one with id 4.
		Registration.parse("{\"response\": 1, \"data\": {\"id\": \"r1\", \"settings\": "
				+ "[{\"id\": 1, \"name\": \"News\", \"enabled\": true}, {\"id\": 4, \"name\": \"Offers\", \"enabled\": false}]}}")
				.store(app);
		Registration stored = Registration.getStored(app);
		assertEquals("r1", stored.getRegistrationID());
		List<RegistrationSetting> settings = stored.getRegistrationSettings();
		assertEquals(2, settings.size());
		assertEquals(4, settings.get(1).getId());
		assertEquals("Offers", settings.get(1).getName());
		assertTrue(settings.get(0).isEnabled());
		assertFalse(settings.get(1).isEnabled());
		Registration.clearStored(app);
		assertFalse(Registration.isStored(app));

		// the C2DM receiver stores a registration that comes without settings
		JsonObject data = StandInServer.state();
		data.add("pushSettings", new JsonArray());
		Path file = Files.createTempFile("standin", ".json");
		Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("standin.data", file.toString());
		StandInServer.reset();
		System.clearProperty("standin.data");
		// The receiver is built with fixed sender and app ids over https, with a no-op onMessage,
		// only so that onRegistered can be called with a token.
		new C2DMReceiver() {
			public String getSenderID() {
				return "sender";
			}

			public String getAppID() {
				return "app";
			}

			public boolean isHttps() {
				return true;
			}

			protected void onMessage(Context context, Intent intent) {
			}
		}.onRegistered(app, "c2dm-token");
		// A registration with no settings is stored as an empty list, not rejected.
		assertTrue(Registration.getStored(app).getRegistrationSettings().isEmpty());
	}

	@Test
	public void savedPushKeepsTheNineteenNewest() {
		// Twenty inserts leave 19 rows, newest first: push 20 at index 0 and push 2 at index 18,
		// with push 1 dropped.
		for (int i = 1; i <= 20; i++) {
			NotificationItem item = new NotificationItem();
			item.setTitle("push " + i);
			SavedPush.insert(app, item);
		}
		SavedPush saved = SavedPush.getAll(app);
		assertEquals(19, saved.size());
		assertEquals("push 20", saved.get(0).getTitle());
		assertEquals("push 2", saved.get(18).getTitle());
	}
}
