/*
 * Receives push messages through the GCM service base class, stores each one and raises a system
 * notification that opens PopupActivity. A message is handled only when it carries both Title and
 * Body extras. Such a message is saved with SavedPush, notifications are flagged as unread, and
 * the incoming intent is reused to launch the popup. The overridden getters supply the sender id,
 * app id, package name and HTTPS choice to the base class.
 */
package com.selnenia.jawwal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.selnenia.jawwal.local.LocalDataProvider;
import com.selnenia.jawwal.local.SavedPush;
import com.selnenia.jawwal.server.objects.NotificationItem;
import com.obtalia.reloaded.push.c2dm.GCMIntentService;

public class PushController extends GCMIntentService {

	public static Handler pushHandler;

	@Override
	public String getSenderID() {
		return "YOUR_GCM_SENDER_ID";
	}

	@Override
	public String getAppID() {
		return "YOUR_PUSH_APP_ID";
	}

	@Override
	public String getPackageName() {
		return "com.selnenia.jawwal";
	}

	@Override
	public void onError(Context context, Exception e) {

	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		if (intent.hasExtra("Title") && intent.hasExtra("Body")) {

			LocalDataProvider.getInstance(context).setNotificationRead(false);

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The truncated current time serves as both the PendingIntent request code and the
			// notification id. Pushes received at different times therefore get separate
			// notifications and separate pending intents instead of replacing one another.
			int when = (int) System.currentTimeMillis();

			String contentTitle = intent.getStringExtra("Title");
			String contentText = intent.getStringExtra("Body");

			NotificationItem item = new NotificationItem();
			item.setTitle(contentTitle);
			item.setBody(contentText);
			item.setLink(intent.getStringExtra("Link"));

			SavedPush.insert(this, item);

			// The received intent keeps its Title, Body and Link extras, which PopupActivity reads
			// when it opens.
			intent.setClass(this, PopupActivity.class);

			PendingIntent pIntent = PendingIntent.getActivity(this, when,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Build the notification
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);

			notificationBuilder.setContentTitle(contentTitle);
			notificationBuilder.setContentText(contentText);
			notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
			notificationBuilder.setContentIntent(pIntent);
			notificationBuilder.setTicker(contentText);

			Notification notification = notificationBuilder.build();
			
			//Lights
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			//Sound
			notification.defaults |= Notification.DEFAULT_SOUND;
			
			notification.ledARGB = Color.GREEN;
			notification.ledOnMS = 300;
			notification.ledOffMS = 1000;

			
			// Clear the notification when it is pressed
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			//Show the LED light
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;

			// Send the notification to the system.
			notificationManager.notify(when, notification);
		}
	}

	@Override
	public boolean isHttps() {
		return true;
	}

}
