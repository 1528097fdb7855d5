/*
 * Posts one game notification each time the game-notifications alarm starts it through
 * StartBxService. It asks GameNotificationsManager for the next notification, resolves its icon by
 * drawable name, and builds a notification that opens the app's launch activity and removes itself
 * when tapped. The notification is posted under its own id, and the service then stops itself, so
 * every alarm runs a fresh start.
 */
package com.galvenor;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.galvenor.gameNotifications.GameNotification;
import com.galvenor.gameNotifications.GameNotificationsManager;

/**
 * Alarm-driven service that posts the next due game notification.
 */
public class BxService extends Service {

	/**
	 * The service is only ever started, never bound, so there is no binder to return.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		GameNotification notification=GameNotificationsManager.GetNextGameNotification(this);
		if (notification!=null){
			//Get the icon by name, or the app icon ("-" or unknown names)
			int icon=getResources().getIdentifier(notification.get_gameNotificationIconName(), "drawable", getPackageName());
			// getIdentifier returns 0 when no drawable has that name.
			if (icon==0){
				icon=getResources().getIdentifier("app_icon", "drawable", getPackageName());
			}
			Intent notificationIntent=getPackageManager().getLaunchIntentForPackage(getPackageName());
			PendingIntent contentIntent=PendingIntent.getActivity(this, 0, notificationIntent, 0);
			NotificationCompat.Builder notificationBuilder=new NotificationCompat.Builder(this)
					.setSmallIcon(icon)
					.setContentTitle(notification.get_gameNotificationTitle())
					.setContentText(notification.get_gameNotificationMessage())
					.setTicker(notification.get_gameNotificationTitle())
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setContentIntent(contentIntent);
			NotificationManager notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			// Posting with an id already on screen replaces that notification instead of adding a
			// second one.
			notificationManager.notify(notification.get_gameNotificationId(), notificationBuilder.build());
		}
		// Stopping right after one pass keeps the service from running between alarms;
		// START_NOT_STICKY means the system will not recreate it if it is killed.
		stopSelf();
		return START_NOT_STICKY;
	}
}
