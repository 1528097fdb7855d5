/*
 * Launching GameActivity from fresh static state must schedule the PlayAppKingService alarm and
 * leave the first gift available, which shows that onCreate initializes DailyReward and arms its
 * alarm.
 */
package com.zalvetor.snake3d;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.miteTo.DailyReward;
import com.welsanex.PlayAppKingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	@Test
	public void startingTheGameInitializesThePlugIn() throws Exception {
		PluginTestSupport.newProcess();
		Robolectric.setupActivity(GameActivity.class);

		assertNotNull(PluginTestSupport.alarmFor(PlayAppKingService.class));
		assertTrue(DailyReward.isRewardGiftAvailable());
	}
}
