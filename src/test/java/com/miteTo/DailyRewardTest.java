/*
 * Tests DailyReward through the PlayAppKingService alarm. setUp fakes a running task and process
 * for the game, and each test launches an activity to initialize the plug-in. lastDispatched
 * rewinds the stored time of the last dispatch, so a test can act as if hours have passed before
 * it fires the alarm. The shadow NotificationManager then shows whether the reward was notified.
 */
package com.miteTo;

import static com.zalvetor.snake3d.PluginTestSupport.alarmFor;
import static com.zalvetor.snake3d.PluginTestSupport.fireAlarm;
import static com.zalvetor.snake3d.PluginTestSupport.newProcess;
import static com.zalvetor.snake3d.PluginTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Process;

import com.galvenor.BxAds;
import com.welsanex.PlayAppKingService;
import com.zalvetor.snake3d.GameActivity;

import java.util.Calendar;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DailyRewardTest {

	/**
	 * One hour in milliseconds, equal to AlarmManager.INTERVAL_HOUR, the interval outside test
	 * mode.
	 */
	private static final long HOUR = 60 * 60 * 1000;

	@Before
	public void setUp() throws Exception {
		// Resets DailyReward's static fields, because the test JVM keeps them between tests.
		newProcess();
		// The game is in the background, though its task still exists (since Android 5.0 the
		// only task an app sees is its own), so the reward service notifies.
		String game = RuntimeEnvironment.getApplication().getPackageName();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(game, GameActivity.class.getName());
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(game, Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
		ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(activityManager).setTasks(Collections.singletonList(task));
		shadowOf(activityManager).setProcesses(Collections.singletonList(process));
	}

	private static Notification rewardNotification() {
		NotificationManager notificationManager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The reward notification is looked up under id 1.
		return shadowOf(notificationManager).getNotification(1);
	}

	private static void lastDispatched(long millisAgo) {
		// Stored relative to now; for example 25 * HOUR makes the last dispatch 25 hours ago.
		prefs().edit().putLong("DR_lastdispatched", System.currentTimeMillis() - millisAgo).commit();
	}

	@Test
	public void firstRunOffersDayOneAndGiftHourMovesTheAlarm() {
		// A first run stores day counter 0 and final day 6.
		Robolectric.setupActivity(GameActivity.class);
		assertEquals(0, prefs().getInt("DR_dailyCounter", -1));
		assertEquals(6, prefs().getInt("DR_finalday", -1));

		// The re-armed alarm must trigger at 05:00 on the hour, in the future and hourly, as
		// InitDailyRewardService computes: a 05:00 already past today rolls to tomorrow.
		DailyReward.setRewardGiftHour(5);

		Calendar trigger = Calendar.getInstance();
		trigger.setTimeInMillis(alarmFor(PlayAppKingService.class).triggerAtTime);
		assertEquals(5, trigger.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, trigger.get(Calendar.MINUTE));
		assertTrue(trigger.getTimeInMillis() > System.currentTimeMillis());
		assertEquals(HOUR, alarmFor(PlayAppKingService.class).interval);
		assertTrue(DailyReward.isRewardGiftAvailable());
	}

	@Test
	public void giftListFollowsTheSavedLanguage() throws Exception {
		// The saved "pt_BR" language gives the Portuguese gift titles.
		prefs().edit().putString("language", "pt_BR").commit();
		Robolectric.setupActivity(GameActivity.class);
		assertEquals("Presente do dia 1", DailyReward.getGiftTodayTitleById(0));

		// A new process is needed because DailyReward would not initialize again with the new
		// language.
		newProcess();
		// For "ja" the test expects the English titles.
		prefs().edit().putString("language", "ja").commit();
		Robolectric.setupActivity(GameActivity.class);
		assertEquals("Day 1 gift", DailyReward.getGiftTodayTitleById(0));
	}

	@Test
	public void aDayLaterTheNextGiftIsGrantedAndNotifiedOnce() throws Exception {
		Robolectric.setupActivity(GameActivity.class);
		assertTrue(DailyReward.isRewardGiftAvailable());
		// 25 hours exceeds a day, so the alarm moves the counter from 0 to 1 and notifies the
		// day-2 gift, "75 coins".
		lastDispatched(25 * HOUR);

		fireAlarm(PlayAppKingService.class);

		assertEquals(1, prefs().getInt("DR_dailyCounter", -1));
		Notification notification = rewardNotification();
		assertEquals("Day 2 gift", shadowOf(notification).getContentTitle());
		assertEquals("75 coins", shadowOf(notification).getContentText());
		assertTrue(DailyReward.isRewardGiftAvailable());
		assertEquals("Day 2 gift", DailyReward.getGiftTodayTitle());

		// A second alarm this soon after the dispatch leaves no gift available.
		fireAlarm(PlayAppKingService.class);
		assertFalse(DailyReward.isRewardGiftAvailable());
	}

	@Test
	public void testModeGrantsAfterItsSeconds() throws Exception {
		// Test mode reads string preferences: "1" turns it on, and "60" seconds becomes a 60000 ms
		// alarm interval.
		prefs().edit().putString("dailyRewardTest", "1").putString("timeRewardTest", "60").commit();
		Robolectric.setupActivity(GameActivity.class);
		assertEquals(60000, alarmFor(PlayAppKingService.class).interval);
		assertTrue(DailyReward.isRewardGiftAvailable());

		// 30 s is short of the 60 s test period, so the alarm grants nothing and the gift becomes
		// unavailable.
		lastDispatched(30 * 1000);
		fireAlarm(PlayAppKingService.class);
		assertFalse(DailyReward.isRewardGiftAvailable());

		// 61 s exceeds 60 s, so the next alarm grants the gift again.
		lastDispatched(61 * 1000);
		fireAlarm(PlayAppKingService.class);
		assertTrue(DailyReward.isRewardGiftAvailable());
	}

	@Test
	public void withoutNotificationsTheGiftIsStillGranted() throws Exception {
		// A plain Activity with false as the second argument sets up the reward without
		// notifications; the gift is granted but id 1 stays empty.
		Activity activity = Robolectric.setupActivity(Activity.class);
		BxAds.Initialize(activity);
		DailyReward.Initialize(activity, false);
		assertTrue(DailyReward.isRewardGiftAvailable());
		lastDispatched(25 * HOUR);

		fireAlarm(PlayAppKingService.class);

		assertTrue(DailyReward.isRewardGiftAvailable());
		assertNull(rewardNotification());
	}

	@Test
	public void aGiftIsClaimedOnce() {
		Robolectric.setupActivity(GameActivity.class);

		assertTrue(DailyReward.isRewardGiftAvailable());
		assertEquals("day1", DailyReward.getGiftTodayId());
		assertEquals("50 coins", DailyReward.getGiftTodayDescription());
		assertEquals(50, DailyReward.getGiftTodayValue());
		// Id lookup is case-sensitive: "DAY1" gives 50 and "day1" gives -1.
		assertEquals(50, DailyReward.getGiftValueById("DAY1"));
		assertEquals(-1, DailyReward.getGiftValueById("day1"));
		// After these calls the first-day gift is no longer available.
		assertFalse(DailyReward.isRewardGiftAvailable());
	}
}
