package com.galvenor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the game notifications alarm and starts the BX Service.
 */
public class StartBxService extends BroadcastReceiver {

	/**
	 * Starts BxService on every broadcast. The service decides whether anything is due.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, BxService.class));
	}
}
