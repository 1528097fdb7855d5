package com.galvenor;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welsanex.PlayAppKingService;

import java.util.Calendar;

/**
 * Static entry point for the game's BX settings and the daily reward alarm.
 */
public class BxAds {

	/**
	 * Set only by Initialize. InitDailyRewardService does nothing while this is still null.
	 */
	private static Activity _mainActivity=null;

	/**
	 * Stores the main activity; the game calls this before the other managers
	 * @param mainActivity A reference to the main activity
	 */
	public static void Initialize(Activity mainActivity){
		_mainActivity=mainActivity;
	}

	/**
	 * Gets a BX value stored by the game in the default preferences
	 * @param key The value name
	 * @param defaultValue Returned when the game has not stored the value
	 */
	public static String getBXvalues(String key,String defaultValue){
		return PreferenceManager.getDefaultSharedPreferences(_mainActivity).getString(key, defaultValue);
	}

	/**
	 * Restarts the daily reward alarm: first at the stored gifting hour, then every hour, or every
	 * DR_timetestmode seconds in test mode
	 */
	public static void InitDailyRewardService(){
		if (_mainActivity!=null){
			//Stop the reward service if it's already executing
			_mainActivity.stopService(new Intent(_mainActivity, PlayAppKingService.class));
			
			SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(_mainActivity);
			Calendar cal=Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, prefs.getInt("DR_timeOfGifting", 0));
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			// A gifting hour already past today moves the first trigger to tomorrow. For example,
			// at 14:30 with hour 5 the alarm first fires at 05:00 the next day.
			if (cal.before(Calendar.getInstance())){
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
			long interval=AlarmManager.INTERVAL_HOUR;
			if (prefs.getInt("DR_testmode", 0)==1){
				// The test-mode value is in seconds, so 60 gives a 60000 ms repeat.
				interval=prefs.getInt("DR_timetestmode", 1)*1000L;
			}
			
			Context context=_mainActivity.getApplicationContext();
			AlarmManager alarmMgr=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent i=new Intent(context, PlayAppKingService.class);
			// With request code 0 and FLAG_CANCEL_CURRENT, an earlier PendingIntent for this
			// service is cancelled, and the new one carries this schedule.
			PendingIntent pendingIntent=PendingIntent.getService(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), interval, pendingIntent);
		}
	}
}
