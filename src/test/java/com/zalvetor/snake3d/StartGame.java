package com.zalvetor.snake3d;

import com.bx.googleplayservices.Utils;
import com.miteTo.DailyReward;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (not a test): runs GameActivity under Robolectric and prints what the game
 * would show. Run by name: mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() {
		// Runs onCreate, which initializes the plug-in as a real start of the game does.
		Robolectric.setupActivity(GameActivity.class);
		System.out.println("Play services result code: " + Utils.rcode);
		System.out.println("Play services usable: " + Utils.canUseServices());
		// The gift lines print only when a gift is available. After these reads it is no longer
		// available, as aGiftIsClaimedOnce checks.
		if (DailyReward.isRewardGiftAvailable()) {
			System.out.println("Daily gift: " + DailyReward.getGiftTodayTitle());
			System.out.println("  " + DailyReward.getGiftTodayDescription());
			System.out.println("  value: " + DailyReward.getGiftTodayValue());
		}
	}
}
