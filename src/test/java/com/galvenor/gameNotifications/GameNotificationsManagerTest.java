/*
 * Runs the notification path as the game does. setUp launches GameActivity, whose onCreate calls
 * InitGameNotifications. leaveGame stops the activity, and its onStop schedules the service.
 * fireAlarm sends the StartBxService alarm and runs the BxService it starts, and the shadow
 * NotificationManager shows what was posted.
 */
package com.galvenor.gameNotifications;

import static com.zalvetor.snake3d.PluginTestSupport.fireAlarm;
import static com.zalvetor.snake3d.PluginTestSupport.newProcess;
import static com.zalvetor.snake3d.PluginTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.galvenor.StartBxService;
import com.zalvetor.snake3d.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameNotificationsManagerTest {

	private ActivityController<GameActivity> game;
	private NotificationManager notificationManager;

	@Before
	public void setUp() throws Exception {
		// GameActivity also initializes DailyReward, so its static state must start fresh for
		// every test.
		newProcess();
		game = Robolectric.buildActivity(GameActivity.class).setup();
		notificationManager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The game goes to the background, which starts the notifications service. */
	private void leaveGame() {
		// The activity goes through pause before stop, as Android does; onStop is the step that
		// schedules the notifications alarm.
		game.pause().stop();
	}

	@Test
	public void theDueNotificationWithTheHighestPriorityIsPosted() throws Exception {
		// Both notifications are due at once; the one with 5 as its fourth argument, id 8, wins
		// over the one with 1, and only it is posted.
		GameNotificationsManager.AddNotification("Low", "low message", 0, 1, 0, "-", 7);
		GameNotificationsManager.AddNotification("Come back", "Your snake is hungry", 0, 5, 0, "ic_stat_notify_msg", 8);
		leaveGame();

		fireAlarm(StartBxService.class);

		Notification notification = shadowOf(notificationManager).getNotification(8);
		assertEquals("Come back", shadowOf(notification).getContentTitle());
		assertEquals("Your snake is hungry", shadowOf(notification).getContentText());
		assertEquals(1, shadowOf(notificationManager).size());
	}

	@Test
	public void aNotificationIsPostedOncePerRepeatAndOnlyWhenDue() throws Exception {
		GameNotificationsManager.AddNotification("Once", "once", 0, 1, 0, "-", 7);
		// A 3600-second delay and a 30-day delay are not yet due when the alarm fires, so only
		// "Once" is posted.
		GameNotificationsManager.AddNotification("Later", "later", 3600, 9, 3, "-", 8);
		GameNotificationsManager.AddNotification("Next month", "next month", 30 * 24 * 3600, 9, 0, "-", 9);
		leaveGame();

		fireAlarm(StartBxService.class);
		assertEquals("Once", shadowOf(shadowOf(notificationManager).getNotification(7)).getContentTitle());
		notificationManager.cancelAll();

		// Once "Once" has been cancelled, the second alarm posts nothing: a notification whose
		// fifth argument is 0 is not posted again.
		fireAlarm(StartBxService.class);
		assertEquals(0, shadowOf(notificationManager).size());
	}

	@Test
	public void theMinimumTimeDelaysAShorterNotification() throws Exception {
		// A 100-second minimum holds back the 10-second notification on the first alarm.
		prefs().edit().putInt("game_notifications_min_time", 100).commit();
		GameNotificationsManager.AddNotification("Soon", "soon", 10, 1, 0, "-", 7);
		leaveGame();

		fireAlarm(StartBxService.class);
		assertEquals(0, shadowOf(notificationManager).size());

		long initTime = prefs().getLong("game_notifications_service_init_time", 0);
		// Moving the stored start time back by 100 s (100 * 1000 ms) makes the minimum look
		// elapsed without waiting.
		prefs().edit().putLong("game_notifications_service_init_time", initTime - 100 * 1000).commit();
		fireAlarm(StartBxService.class);
		assertEquals("Soon", shadowOf(shadowOf(notificationManager).getNotification(7)).getContentTitle());
	}

	@Test
	public void clearingAndRestartingLeaveNothingToPost() throws Exception {
		GameNotificationsManager.AddNotification("Cleared", "cleared", 0, 1, 0, "-", 1);
		// Clearing before the service is scheduled leaves nothing queued.
		GameNotificationsManager.ClearNotifications();
		leaveGame();
		fireAlarm(StartBxService.class);
		assertEquals(0, shadowOf(notificationManager).size());

		GameNotificationsManager.AddNotification("Shown", "shown", 0, 1, 5, "-", 1);
		// Scheduling directly, with the game still open, also posts on the next alarm.
		GameNotificationsManager.InitGameNotificationsService();
		fireAlarm(StartBxService.class);
		assertTrue(shadowOf(notificationManager).getNotification(1) != null);

		// Calling InitGameNotifications again cancels notification 1 and resets the stored list to
		// "0#", an empty count.
		GameNotificationsManager.InitGameNotifications(game.get());
		assertNull(shadowOf(notificationManager).getNotification(1));
		assertEquals("0#", prefs().getString("game_notifications_list", ""));
	}
}
