package com.zalvetor.snake3d;

import android.app.Activity;
import android.os.Bundle;

import com.bx.googleplayservices.Utils;
import com.galvenor.BxAds;
import com.galvenor.gameNotifications.GameNotificationsManager;
import com.miteTo.DailyReward;

/**
 * Launcher activity that stands in for the game: it starts the plug-in as the game does, and no
 * more.
 */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Comes first, because the managers below expect the stored activity.
		BxAds.Initialize(this);
		Utils.checkAvaiability(this);
		DailyReward.Initialize(this, true);
		GameNotificationsManager.InitGameNotifications(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Every stop restarts the notifications service. The tests leave the game this way to
		// schedule notifications.
		GameNotificationsManager.InitGameNotificationsService();
	}
}
