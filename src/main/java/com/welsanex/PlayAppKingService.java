/*
 * Runs once per start request to move a daily reward forward and, when it is due, post a
 * notification about it. onStartCommand calls sendDailyReward, which asks checkRewardGiftState
 * whether 24 hours, or a test-mode interval, have passed since the last dispatch. If so, it
 * advances the reward counter, looks up that day's texts in DailyReward and stores the new state
 * in the default SharedPreferences. It then calls SendNotification unless the game is in the
 * foreground or reward notifications are turned off. All state is kept in preferences keys
 * prefixed "DR_".
 */
package com.welsanex;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.miteTo.DailyReward;

import java.util.Calendar;

public class PlayAppKingService extends Service {
	
	private static final String TAG = "BXService";
	    private static final boolean LOGMODE = false;    
	    /**
	     * The number of hours that must pass since DR_lastdispatched before a new gift is
	     * available; checkRewardGiftState compares it with a whole-hour gap.
	     */
	    private static final long TIME_SEND_NOTIFICATION = 24;
	    
	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; the service is only started.
		return null;
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {        
        sendDailyReward();
        	
        // The work above runs synchronously, so the service stops right away; START_NOT_STICKY
        // keeps the system from restarting it if it is killed.
        stopService(intent);
        return Service.START_NOT_STICKY;
    }
    
    private boolean isAppRunning(){
        ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        // The game's own process is in front only while it shows an activity; getRunningTasks
        // can't tell, since from Android 5.0 it lists only the caller's own tasks.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses())
            if (process.processName.equals(getPackageName()))
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        return false;     
    }
        
    /**
     * Returns true only when a gift became available. Any exception, from preferences or
     * DailyReward, is logged and gives false.
     */
    private boolean sendDailyReward() {    	
    	try{    		
    		boolean giftOnTime = checkRewardGiftState();
    		// DR_notificate defaults to true, so notifications are sent unless that key was stored
    		// as false.
    		boolean notificated = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("DR_notificate", true);
    		if (giftOnTime){
	    		int dailyCounter = PreferenceManager.getDefaultSharedPreferences(this).getInt("DR_dailyCounter", 0);
	    		int finalDay = PreferenceManager.getDefaultSharedPreferences(this).getInt("DR_finalday", 0);
	    		boolean giftDelivered = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("DR_giftdelivered", false);
	    		DailyReward.loadXML(this);
	        	SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
	        	// When the previous gift was collected, its index is saved as DR_actualgift and
	        	// the counter moves on, wrapping after finalDay: with finalDay 6, counter 3
	        	// becomes 4 and counter 6 becomes 0. If it was not collected, the same day's gift
	        	// is offered again.
	        	if(giftDelivered){
	        		prefsEditor.putInt("DR_actualgift", dailyCounter);
	        		if(dailyCounter ==finalDay) dailyCounter = 0;
	        		else dailyCounter++;
	        		prefsEditor.putBoolean("DR_giftdelivered",false);
	        	}
	        	// Texts are looked up for the counter after it has advanced, and the title is used
	        	// as the ticker as well.
	        	String giftTodayTitle = DailyReward.getGiftTodayTitleById(dailyCounter);
	        	String giftTodayTicker = DailyReward.getGiftTodayTitleById(dailyCounter);
	        	String giftTodayDescription = DailyReward.getGiftTodayDescriptionById(dailyCounter);
	        	prefsEditor.putInt("DR_dailyCounter", dailyCounter);
	        	prefsEditor.putBoolean("DR_giftavailable", true);
	        	prefsEditor.putInt("DR_sendintestmode",1);
	        	// State is committed before the notification is posted, so it stays saved even if
	        	// posting throws; that case still reaches the catch and returns false.
	        	prefsEditor.commit();

				// Posts under id 1, which replaces any earlier reward notification with that id.
				if (!isAppRunning() && notificated) SendNotification(giftTodayTitle,giftTodayTicker,giftTodayDescription, false, false, 1);							
				return true;
    		}
    	} catch (Exception e) {    			
    		Log.i(TAG, "sendDailyGiftReward() method raised an exception: "+e.toString()+" "+String.valueOf(e.getCause()));
    	}
		return false;
    }     
    
    public void SendNotification(String aTicker,String aTitle,String aMessageBody, boolean clearOnDismiss, boolean sendOnce, int notificationId){
    	//Get the icons.
    	int icon;
    	try{
    		icon = getResources().getIdentifier("ic_stat_notify_msg", "drawable", getPackageName());    					
    	}catch (Exception ex){
    		icon = getResources().getIdentifier("app_icon", "drawable", getPackageName());
    	}
    	// getIdentifier returns 0 when the drawable does not exist, so a missing notify icon also
    	// falls back to app_icon.
    	if (icon==0){
    		icon = getResources().getIdentifier("app_icon", "drawable", getPackageName());
    	}
    	
    	//Generic notification variables
		CharSequence tickerText = aTicker;
		CharSequence contentTitle = aTitle;
		CharSequence contentText = aMessageBody;
		long when = System.currentTimeMillis();
				 		
		// Creates an Intent for the Activity
    	String packageName=getPackageName();
    	// Tapping the notification opens the app's launcher activity.
    	Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(packageName);           
		// Creates the PendingIntent
		PendingIntent contentIntent = PendingIntent.getActivity(PlayAppKingService.this,0,notificationIntent,0);
		
		//Get the notification manager
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        
        // Creates the Notification.Builder class to setup notification parameters
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)     
	    				.setSmallIcon(icon)
	    				.setContentTitle(contentTitle)
	    				.setContentText(contentText)
	    				.setTicker(tickerText)
	    				.setWhen(when)
	    				.setAutoCancel(true)
	    				.setOnlyAlertOnce(true)
	    				.setContentIntent(contentIntent);	
	    
        // The same launch PendingIntent is also sent when the user dismisses the notification.
        if (clearOnDismiss){
       		notificationBuilder.setDeleteIntent(contentIntent);
       	}
        
        // Notification defaults flags
        notificationBuilder.setDefaults(23);
        	    	
        notificationManager.notify(notificationId, notificationBuilder.build()); 	
	}
    
    public boolean checkRewardGiftState(){
    	SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		Calendar cal = Calendar.getInstance();				
		long lastDelivered = PreferenceManager.getDefaultSharedPreferences(this).getLong("DR_lastdispatched", 0);
		// Whole hours since the last dispatch, cut down by integer division: 23h59m gives 23,
		// which is still under the threshold. With no stored value the default of 0 makes the gap
		// huge, so the first check grants a gift.
		long hoursGap = (cal.getTimeInMillis() - lastDelivered)/(60*60*1000);
		int testMode = PreferenceManager.getDefaultSharedPreferences(this).getInt("DR_testmode",0);
		int secsInTestMode = PreferenceManager.getDefaultSharedPreferences(this).getInt("DR_timetestmode", 0);		
		boolean giftAvailable;	
		
		if(hoursGap < TIME_SEND_NOTIFICATION){
			// Test mode grants a gift early once secsInTestMode seconds have passed; for example,
			// 60 grants it after one minute. It writes DR_lastdatePlayed rather than
			// DR_lastdispatched, so the hour gap keeps counting from the last real dispatch.
			if (testMode == 1 && secsInTestMode > 0 && (cal.getTimeInMillis() - lastDelivered) >= secsInTestMode*1000){				
				prefsEditor.putLong("DR_lastdatePlayed", Calendar.getInstance().getTimeInMillis());
				prefsEditor.commit();
				giftAvailable = true;
			}else giftAvailable = false;
		}else {
			// Starts the 24-hour window again from now.
			prefsEditor.putLong("DR_lastdispatched", (Calendar.getInstance()).getTimeInMillis());
			prefsEditor.commit();
			giftAvailable = true;
		}		
		return giftAvailable;
    }

}
