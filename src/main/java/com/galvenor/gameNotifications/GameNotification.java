/*
 * Holds one scheduled game notification: title, message, delay, priority, remaining repeats, icon
 * name and id. All values are set through the constructor and read through getters, and Update is
 * the only method that changes state afterwards.
 */
package com.galvenor.gameNotifications;

public class GameNotification {
	
	//Private Variables
	private String _gameNotificationTitle="";
	private String _gameNotificationMessage="";
	private String _gameNotificationIconName="";
	/**
	 * The delay is in seconds, counted from the time the notifications service was started;
	 * GameNotificationsManager multiplies it by 1000 to compare it with elapsed milliseconds.
	 */
	private int _gameNotificationTime=0;
	private int _gameNotificationPriority=0;
	private int _gameNotificationRepeats=0;
	private int _gameNotificationId=-1;
	
	/**
	 * Default Constructor
	 */
	public GameNotification(String gameNotificationTitle,String gameNotificationMessage,int gameNotificationTime,int gameNotificationPriority,int gameNotificationRepeats, String gameNotificationIconName,int gameNotificationId) {
		_gameNotificationTitle=gameNotificationTitle;
		_gameNotificationMessage=gameNotificationMessage;
		_gameNotificationTime=gameNotificationTime;
		_gameNotificationPriority=gameNotificationPriority;
		_gameNotificationRepeats=gameNotificationRepeats;
		// A null or empty icon name is stored as "-", so the stored icon name is never empty.
		if (gameNotificationIconName!=null && !gameNotificationIconName.isEmpty()){
			_gameNotificationIconName=gameNotificationIconName;
		}
		else{
			_gameNotificationIconName="-";
		}
		_gameNotificationId=gameNotificationId;
	}
	
	/**
	 * A Notification Update
	 */
	public void Update(){
		// Called each time this notification is picked to be sent, and the manager drops it once
		// repeats falls below zero. A value of 2 is therefore sent three times (2, then 1, then 0,
		// then -1 and removed).
		_gameNotificationRepeats--;
	}

	/**
	 * @return the gameNotificationIconName
	 */
	public String get_gameNotificationIconName() {
		return _gameNotificationIconName;
	}

	/**
	 * @return the gameNotificationId
	 */
	public int get_gameNotificationId() {
		return _gameNotificationId;
	}

	/**
	 * @return the gameNotificationMessage
	 */
	public String get_gameNotificationMessage() {
		return _gameNotificationMessage;
	}

	/**
	 * @return the gameNotificationPriority
	 */
	public int get_gameNotificationPriority() {
		return _gameNotificationPriority;
	}

	/**
	 * @return the gameNotificationRepeats
	 */
	public int get_gameNotificationRepeats() {
		return _gameNotificationRepeats;
	}

	/**
	 * @return the gameNotificationTime
	 */
	public int get_gameNotificationTime() {
		return _gameNotificationTime;
	}

	/**
	 * @return the gameNotificationTitle
	 */
	public String get_gameNotificationTitle() {
		return _gameNotificationTitle;
	}
	
}
