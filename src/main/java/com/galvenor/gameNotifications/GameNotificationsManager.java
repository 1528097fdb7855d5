package com.galvenor.gameNotifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.galvenor.BxService;
import com.galvenor.StartBxService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Static manager that builds notifications in memory, stores them in default shared preferences,
 * and reads them back from the alarm-driven path.
 */
public class GameNotificationsManager {
	
	private static List<GameNotification> _notificationsList=null;
	private static Activity _mainActivity=null;
	
	/**
	 * Adds a game notifications to the list
	 * @param gameNotificationTitle Notification Title
	 * @param gameNotificationMessage Notification Message
	 * @param gameNotificationTime Seconds after the service start before the notification is sent
	 * @param gameNotificationPriority Notifications Priority
	 * @param gameNotificationRepeats Notifications repeats
	 * @param gameNotificationIconName The icon to display (relative to the package drawable folder)
	 */
	public static void AddNotification(String gameNotificationTitle,String gameNotificationMessage,int gameNotificationTime,int gameNotificationPriority,int gameNotificationRepeats, String gameNotificationIconName,int gameNotificationId){
		if (_notificationsList==null){
			_notificationsList=new ArrayList<GameNotification>();
		}
		// Requires InitGameNotifications to have run first, since preferences are read through the
		// stored activity; the floor defaults to 0 here but to 3600 in
		// InitGameNotificationsService.
		int gameNotifications_minTime=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("game_notifications_min_time", 0);
		
		// Time is raised to the stored minimum, e.g. a 60 second request with a 3600 minimum is
		// kept as 3600.
		if (gameNotificationTime<gameNotifications_minTime){
			gameNotificationTime=gameNotifications_minTime;
		}
		GameNotification notification=new GameNotification(gameNotificationTitle, gameNotificationMessage, gameNotificationTime, gameNotificationPriority, gameNotificationRepeats, gameNotificationIconName,gameNotificationId);
		_notificationsList.add(notification);
	}
	
	/**
	 * Clears all the active game notifications
	 */
	public static void ClearNotifications(){
		if (_notificationsList!=null){
			_notificationsList.clear();
		}		
	}
	
	/**
	 * Initializes the notifications list and removes the active notification
	 * @param activity A reference to the main activity
	 */
	public static void InitGameNotifications(Activity activity){
		//Store the activity reference
		_mainActivity=activity;
		
		//Init Notifications List		
		_notificationsList=new ArrayList<GameNotification>();
		
		
		//Stop the BX Service
		_mainActivity.stopService(new Intent(_mainActivity, BxService.class));
		//Remove the previous notifications.
		NotificationManager mNotificationManager = (NotificationManager) _mainActivity.getSystemService(Activity.NOTIFICATION_SERVICE);
		// Id 1 matches the id PlayAppKingService passes to SendNotification.
		mNotificationManager.cancel(1);
		//Clean the values from preferences
		SharedPreferences.Editor edt=PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
		// "0#" is the empty-list form the parser expects: a count of 0 and no records.
		edt.putString("game_notifications_list", "0#");
		edt.putLong("game_notifications_service_init_time", 0);
		edt.putInt("game_notifications_current_repeats", 0);
		edt.commit();
	}
	
	
	/**
	 * Saves the notifications list in preferences and then inits the notifications service
	 */
	public static void InitGameNotificationsService(){
		if (_mainActivity!=null){
			//Stop the BX Service if it's already executing
			_mainActivity.stopService(new Intent(_mainActivity, BxService.class));
			
			//Initialize the notifications service
			long serviceInitTime=Calendar.getInstance().getTimeInMillis();
			
			// These are read outside the Runnable because it can only use effectively final
			// locals.
			int gameNotifications_minTime=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("game_notifications_min_time", 3600);
			int gameNotifications_repeatTime=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("game_notifications_repeat_time", 3600);
			
			//Save the service init time
			SharedPreferences.Editor edt=PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
			// The init time is committed before the list is saved, since GetNextGameNotification
			// measures elapsed time against this stored value.
			edt.putLong("game_notifications_service_init_time", serviceInitTime);
			edt.commit();
			
			//Store the notifications list
			SaveNotificationsList(_mainActivity, _notificationsList);
			
			//Schedule the repeating alarm that starts the service
			_mainActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					AlarmManager alarmMgr = (AlarmManager)_mainActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
					Intent i = new Intent(_mainActivity.getApplicationContext(), StartBxService.class);
				    // FLAG_CANCEL_CURRENT replaces any earlier pending broadcast, so repeated
				    // calls leave a single alarm.
				    PendingIntent pendingIntent = PendingIntent.getBroadcast(_mainActivity.getApplicationContext(), 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
				    
				    Calendar cal=Calendar.getInstance();
				    cal.add(Calendar.SECOND, gameNotifications_minTime);
				    // Both preference values are in seconds; 3600 gives a first trigger one hour
				    // from now and then an hourly repeat of 3,600,000 ms.
				    alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), gameNotifications_repeatTime*1000, pendingIntent);		    
				}					
			});
			
		
		}
		
	}
	
	/**
	 * Gets the next game notification to send in the list
	 */
	private static GameNotification GetNextGameNotification(Context context,List<GameNotification> gameNotifications){
		GameNotification retVal=null;
		if (gameNotifications!=null){
			long initTime=PreferenceManager.getDefaultSharedPreferences(context).getLong("game_notifications_service_init_time", 0);
			long currentTime=Calendar.getInstance().getTimeInMillis();
			GameNotification tempNotification=null;
			int highestPriority=-9999;
			int highestPriorityIndex=-1;
			//Check each element in the list to see if it's time out 
			for (int i=0; i<gameNotifications.size();i++){
				tempNotification=gameNotifications.get(i); 
				Log.v("BxAds","GameNotifications - Going to check the time");
				// Elapsed milliseconds since init are compared with time*1000, e.g. time 3600
				// becomes due after 3,600,000 ms. Strict '>' means that with equal priority the
				// earlier entry in the list wins.
				if ((currentTime-initTime)>= tempNotification.get_gameNotificationTime()*1000L && tempNotification.get_gameNotificationPriority()>highestPriority){
					Log.v("BxAds","GameNotifications - Time Passed. Going to check repeats");
					//Only notifications with repeats left
					if (tempNotification.get_gameNotificationRepeats()>=0){						
						Log.v("BxAds","GameNotifications - Repeats Passed. Sending...");
						retVal=tempNotification;
						highestPriority=tempNotification.get_gameNotificationPriority();
						highestPriorityIndex=i;
					}
				}
			}
			if (highestPriorityIndex!=-1){
				// The chosen entry is decremented and the list saved again, so each call uses up
				// one send even if the caller never shows it.
				retVal.Update();
				if (retVal.get_gameNotificationRepeats()<0){
					gameNotifications.remove(highestPriorityIndex);
				}
				SaveNotificationsList(context, gameNotifications);
			}
		}		
		return retVal;
	}

	
	/**
	 * Gets the next game notification to send in the list
	 */
	public static GameNotification GetNextGameNotification(Context context){
		//Take the list from the preferences.
		Log.v("BxAds","GameNotifications - Line: " + PreferenceManager.getDefaultSharedPreferences(context).getString("game_notifications_list", "0#"));
		// Parses records of seven fields each: title#message#time#priority#repeats#icon#id, after
		// a leading count. A '#' inside the title or message breaks this layout, and a non-numeric
		// field throws NumberFormatException.
		String[] stringArr=PreferenceManager.getDefaultSharedPreferences(context).getString("game_notifications_list", "0#").split("#");
		int currentIndex=0;
		int notificationsCount=Integer.parseInt(stringArr[currentIndex]);
		if (notificationsCount>0){
			List<GameNotification> gameNotifications=new ArrayList<GameNotification>();
			for (int i=0;i<notificationsCount;i++){
				String title=stringArr[++currentIndex];
				String message=stringArr[++currentIndex];
				int time=Integer.parseInt(stringArr[++currentIndex]);
				int priority=Integer.parseInt(stringArr[++currentIndex]);
				int repeats=Integer.parseInt(stringArr[++currentIndex]);
				String iconName=stringArr[++currentIndex];
				int myId=Integer.parseInt(stringArr[++currentIndex]); 
				GameNotification tempNotification=new GameNotification(title, message, time, priority, repeats, iconName,myId);
				gameNotifications.add(tempNotification);				
				Log.v("BxAds","GameNotifications - Added to list");
			}
			return GetNextGameNotification(context,gameNotifications);
		}
		return null;
	}
	
	
	
	/**
	 * Sorts the notifications list (with the longest time at the beginning)
	 */
	private static void SortNotificationsList(){
		if (_notificationsList!=null){
			Collections.sort(_notificationsList, new CustomComparator());
		}
		
	}
	
	       
    private static class CustomComparator implements Comparator<GameNotification> {
        @Override
        public int compare(GameNotification o1, GameNotification o2) {
            return (o1.get_gameNotificationTime() > o2.get_gameNotificationTime() ? -1 : (o1.get_gameNotificationTime() == o2.get_gameNotificationTime() ? 0 : 1));
        }
    }
    
    
    /**
     * Saves the notifications list in the preferences manager
     * @param context Context used to reach the preferences
     * @param gameNotificationsList The list to save
     */
    private static void SaveNotificationsList(Context context,List<GameNotification> gameNotificationsList){
    	if (context!=null && gameNotificationsList!=null){
			SharedPreferences.Editor edt=PreferenceManager.getDefaultSharedPreferences(context).edit();
			String outputString="";
			outputString=outputString + gameNotificationsList.size() +"#";
			GameNotification tempNotification=null;
			for (int i=0;i<gameNotificationsList.size();i++){
				tempNotification=gameNotificationsList.get(i);
				outputString=outputString + tempNotification.get_gameNotificationTitle()+"#";
				outputString=outputString + tempNotification.get_gameNotificationMessage()+"#";
				outputString=outputString + tempNotification.get_gameNotificationTime()+"#";
				outputString=outputString + tempNotification.get_gameNotificationPriority()+"#";
				outputString=outputString + tempNotification.get_gameNotificationRepeats()+"#";
				outputString=outputString + tempNotification.get_gameNotificationIconName()+"#";
				outputString=outputString + tempNotification.get_gameNotificationId()+"#";
				// Keeps the last saved id plus one, so on an empty list the stored value is left
				// unchanged.
				edt.putInt("game_notifications_lastid", tempNotification.get_gameNotificationId()+1);
			}
			edt.putString("game_notifications_list", outputString);
			edt.commit();
			Log.v("BxAds", "Saving notification list: - " + outputString);
		}
    }

}
