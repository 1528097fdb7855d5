/*
 * Runs a daily gift cycle that survives restarts by keeping its state in default SharedPreferences
 * under "DR_" keys. Initialize reads test settings from BxAds, seeds the preferences on the first
 * run, loads the gift list from a language-specific asset XML through loadXML and parseXML, then
 * starts the reward service. The gift list, day counter and availability flag are static state
 * shared by the getters. Initialize, or loadXML with a context, must run first, because the
 * getters dereference _dailyRewardList and every preference helper uses _mainActivity.
 * isRewardGiftAvailable pulls the flag and day index from preferences, and getGiftValueById claims
 * today's gift once by id.
 */
package com.miteTo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.galvenor.BxAds;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DailyReward {
	private final static String TAG = "BX - DailyReward";
	private final static boolean LOGMODE = false;
	
	/**
	 * Set once by Initialize and used as the Context by each preference helper.
	 */
	private static Activity _mainActivity = null;
	/**
	 * Filled by parseXML in document order, so a gift's index is its day number (0 = first day).
	 */
	private static ArrayList<Gift> _dailyRewardList = null;
	
	/**
	 * In-memory copy of "DR_giftavailable", refreshed from preferences only by
	 * isRewardGiftAvailable.
	 */
	private static boolean _giftAvailable = false;
	//This variable denotes the actual status of our counter. 
	// 0 = Day 1, 1 = Day2, 2 = Day 3 and so on. 
	private static int     _dailyCounter  = 0;
	/**
	 * Index of the last gift (list size minus one), recomputed after each load; the counter wraps
	 * to 0 after it.
	 */
	private static int     _finalDay = 0;
	/**
	 * Loaded from "DR_timeOfGifting" in Initialize; stays 0 if that key was never written.
	 */
	private static int 	   _hourToSend = 0;
	private static boolean _initialized = false;
	private static int 	   _testMode = 0;
	private static int	   _timeTestMode = 1;
		
	/**
	 * Does nothing when mainActivity is null or a call has already got past the guard, so repeated
	 * calls are harmless.
	 */
	public static void Initialize(Activity mainActivity, boolean activateNotification){
		try{
			if ( mainActivity == null || _initialized ) return;
			// parseInt throws on non-numeric text; the catch at the end logs it and the remaining
			// steps are skipped.
			_testMode = Integer.parseInt(BxAds.getBXvalues("dailyRewardTest", Integer.toString(_testMode)));
			_timeTestMode = Integer.parseInt(BxAds.getBXvalues("timeRewardTest", Integer.toBinaryString(_timeTestMode)));
			_mainActivity = mainActivity;
			// Set before loading and seeding, so if a later step throws, later calls still return
			// early.
			_initialized = true;
			_hourToSend = PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("DR_timeOfGifting", _hourToSend);
			_dailyRewardList = null;
			// A stored 0 means nothing was ever dispatched and selects the first-run seeding
			// below.
			long lastDispatchedTime = PreferenceManager.getDefaultSharedPreferences(_mainActivity).getLong("DR_lastdispatched", 0);
			
			// A null context makes loadXML read the language and assets through _mainActivity,
			// which is assigned above.
			loadXML(null);
			//Then we have to check the last dispatch time and the state of the current reward in preferences.
			
			SharedPreferences.Editor globalRewardEditor =  PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit(); 
			globalRewardEditor.putBoolean("DR_notificate", activateNotification);
			globalRewardEditor.putInt(  "DR_testmode", _testMode);
			globalRewardEditor.putInt(  "DR_timetestmode", _timeTestMode);
			
			// First run: day 0, gift available and not yet delivered; later runs keep the stored
			// counter and flags.
			if ( lastDispatchedTime == 0 ){
				globalRewardEditor.putLong( "DR_lastdispatched", Calendar.getInstance().getTimeInMillis());
				globalRewardEditor.putInt(  "DR_dailyCounter", 0);
				globalRewardEditor.putInt(  "DR_actualgift", 0);
				globalRewardEditor.putBoolean( "DR_giftavailable", true);
				globalRewardEditor.putBoolean( "DR_giftdelivered", false);
			} 
			
			// commit writes synchronously, so these values are stored before
			// InitDailyRewardService is called.
			globalRewardEditor.commit();
			BxAds.InitDailyRewardService();
		}catch ( Exception e){
			 Log.i(TAG, "Initialize() method raised an exception: " + e.toString());
		}
	}
	
	public static void checkRewardGiftState(){
	}
	
	/**
	 * A counter of -1 yields an empty string; otherwise the counter must be a valid index into the
	 * loaded list.
	 */
	public static String getGiftTodayDescription(){
		String giftDescription = "";
		if ( _dailyCounter != -1 ){
			giftDescription = _dailyRewardList.get(_dailyCounter).getDescription();
		}
		return giftDescription;
	}
	
	/**
	 * Out-of-range ids give an empty string; with three gifts, 0 to 2 are valid and 3 returns "".
	 */
	public static String getGiftTodayDescriptionById(int value){
		String giftDescription = "";
		if ( value >= 0 && value < _dailyRewardList.size() ){
			giftDescription = _dailyRewardList.get(value).getDescription();
		}
		return giftDescription;
	}
	
	/**
	 * Before returning the id, it writes the in-memory flag back to "DR_giftavailable".
	 */
	public static String getGiftTodayId(){
		String giftTitle = "";
		if ( _dailyCounter != -1){
			setRewardState(_giftAvailable);
			giftTitle = _dailyRewardList.get(_dailyCounter).getId();
		}
		return giftTitle;
	}
	
	public static String getGiftTodayTitle(){
		String giftTitle = "";
		if ( _dailyCounter != -1 ){
			giftTitle = _dailyRewardList.get(_dailyCounter).getTitle();
		}
		return giftTitle;
	} 
	
	public static String getGiftTodayTitleById(int value){
		String giftTitle = "";
		if ( value >= 0 && value < _dailyRewardList.size() ){
			giftTitle = _dailyRewardList.get(value).getTitle();
		}
		return giftTitle;
	} 
	
	/**
	 * -1 stands for "no gift" when the counter is -1.
	 */
	public static int getGiftTodayValue(){
		if ( _dailyCounter != -1 ){
			return _dailyRewardList.get(_dailyCounter).getValue();
		} else{
			return -1;
		} 
	}
	
	/**
	 * Claims the gift once: the first case-insensitive id match clears the flag in memory and in
	 * preferences, so a second call returns -1. An unknown id, or no gift available, returns -1
	 * and leaves the flag as it is.
	 */
	public static int getGiftValueById(String id){
		if ( _giftAvailable ){
			for ( Gift tp : _dailyRewardList ){
				if ( tp.getId().equalsIgnoreCase(id)){
					_giftAvailable = false;
					setRewardState(_giftAvailable);
					return tp.getValue();
				}
			}
			return -1;
		}else{
			return -1;
		}
	}
	
	/**
	 * Reads availability from preferences and consumes it: a true result marks the gift delivered
	 * and unavailable, so only the first call after a grant sees true. The gift stays claimable
	 * in memory through getGiftValueById.
	 */
	public static boolean isRewardGiftAvailable (){

		_giftAvailable = PreferenceManager.getDefaultSharedPreferences(_mainActivity).getBoolean("DR_giftavailable", false);
		boolean giftWasAvailable = _giftAvailable;
			
		if ( _giftAvailable ){
			_dailyCounter = PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("DR_dailyCounter", _dailyCounter);
			setGiftDelivered(true);
			setRewardState(false);
		}
		
		return giftWasAvailable;
	}
		

	/**
	 * Uses the part of the "language" preference before "_": "pt_BR" opens dailygift-pt.xml, while
	 * an unsupported code such as "ja" falls back to dailygift-en.xml. Reads through localContext
	 * when one is given, else through _mainActivity.
	 */
	public static void loadXML(Context localContext ){

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xml = factory.newPullParser();
			
			SharedPreferences.Editor editGlobalPrefsPreferences; 
			InputStream fis;
						
			if (localContext != null){
				String[] localeCountry = PreferenceManager.getDefaultSharedPreferences(localContext).getString("language", "en").split("_");
				if ( ( localeCountry[0].toLowerCase().compareToIgnoreCase("en") != 0 ) && 
					 ( localeCountry[0].toLowerCase().compareToIgnoreCase("es") != 0 ) &&
   				     ( localeCountry[0].toLowerCase().compareToIgnoreCase("pt") != 0 ) &&	
   				     ( localeCountry[0].toLowerCase().compareToIgnoreCase("ru") != 0 ) &&	
				     ( localeCountry[0].toLowerCase().compareToIgnoreCase("de") != 0 ) &&
				     ( localeCountry[0].toLowerCase().compareToIgnoreCase("fr") != 0 ) &&
				     ( localeCountry[0].toLowerCase().compareToIgnoreCase("it") != 0 ) 
					) {
 					localeCountry[0] = "en";
 				}
				String stringNameFile = "dailygift-" + localeCountry[0].toLowerCase() + ".xml";
				editGlobalPrefsPreferences =  PreferenceManager.getDefaultSharedPreferences(localContext).edit(); 
				fis = localContext.getApplicationContext().getAssets().open(stringNameFile);
			} else {
 				String[] localeCountry = PreferenceManager.getDefaultSharedPreferences(_mainActivity).getString("language", "en").split("_");
 				if ( ( localeCountry[0].toLowerCase().compareToIgnoreCase("en") != 0 ) && 
 					 ( localeCountry[0].toLowerCase().compareToIgnoreCase("es") != 0 ) &&
 				     ( localeCountry[0].toLowerCase().compareToIgnoreCase("pt") != 0 ) &&	
 				     ( localeCountry[0].toLowerCase().compareToIgnoreCase("ru") != 0 ) &&	
 				     ( localeCountry[0].toLowerCase().compareToIgnoreCase("de") != 0 ) &&
 				     ( localeCountry[0].toLowerCase().compareToIgnoreCase("fr") != 0 ) &&
 				     ( localeCountry[0].toLowerCase().compareToIgnoreCase("it") != 0 ) 
 					) {
 					localeCountry[0] = "en";
 				}
				String stringNameFile = "dailygift-" + localeCountry[0].toLowerCase() + ".xml";
 				editGlobalPrefsPreferences =  PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit(); 
 				fis = _mainActivity.getApplicationContext().getAssets().open(stringNameFile);
 			}
			
			// With namespaces off, tag names reach parseXML as plain "gift", "id" and so on.
			xml.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			xml.setInput(fis, null);
			// finally closes the asset stream even when parsing throws.
			try { parseXML(xml); } finally { fis.close(); }
				
			// With seven gifts, _finalDay becomes 6 and is stored as "DR_finalday"; an empty list
			// gives -1.
			if ( _dailyRewardList != null ){
				_finalDay = _dailyRewardList.size()-1;
				editGlobalPrefsPreferences.putInt("DR_finalday", _finalDay);
				editGlobalPrefsPreferences.commit();
			}
				
			} catch (XmlPullParserException e) {
				Log.i(TAG, e.toString());
				e.printStackTrace();
			} catch (IOException e) {
				Log.i(TAG, e.toString());
				e.printStackTrace();
			}
		}

	    /**
	     * Walks the pull events: START_DOCUMENT starts a new list, each <gift> opens a new Gift,
	     * its id, value, title and description children are read with nextText, and </gift>
	     * appends the Gift. Child tags that come before any <gift> are ignored because
	     * currentProduct is still null.
	     */
	    private static void parseXML(XmlPullParser myParser) throws XmlPullParserException, IOException
	    {
	        int event;
	        Gift currentProduct = null;
	        
	        event = myParser.getEventType();
	        
	        while (event != XmlPullParser.END_DOCUMENT)
	        {
	            // Null for text events, but only the tag cases read it.
	            String name=myParser.getName();
	             switch (event){

	                case XmlPullParser.START_TAG: 
	                	if ( name.equalsIgnoreCase("gift") ){
	                		currentProduct = new Gift();
	                	}else if ( currentProduct != null){
		                    if (name.equalsIgnoreCase("id")){
		                  	  currentProduct.setId(myParser.nextText());
		                    } else if (name.equalsIgnoreCase("value")){
		                  	  // Non-numeric text throws NumberFormatException, which loadXML does
		                  	  // not catch, so it reaches the caller.
		                  	  currentProduct.setValue(Integer.parseInt(myParser.nextText()));
		                    } else if (name.equalsIgnoreCase("title")){
		                  	  currentProduct.setTitle(myParser.nextText());
		                    } else if (name.equalsIgnoreCase("description")){
		                  	  currentProduct.setDescription(myParser.nextText());
		                    }
	                	}
	                break;
	                case XmlPullParser.END_TAG: 
		                	if ( name.equalsIgnoreCase("gift") ){
		                		if ( currentProduct != null){
		            		        _dailyRewardList.add(currentProduct);
		                		}

		                	}
	                	
	                break;
	                case XmlPullParser.START_DOCUMENT: 
	                	// Each parse creates a fresh list, replacing the gifts from any earlier
	                	// load.
	                	_dailyRewardList = new ArrayList<Gift>();
	                break;
	             }
	             event = myParser.next();
	        }
	        
	    }
	    
	    /**
	     * Joins each gift's id and value from _dailyRewardList into a single log message.
	     */
	    private static void printGifts(ArrayList<Gift> products){
	        String tag = "";
	        Iterator<Gift> temporalProduct = _dailyRewardList.iterator();
	    	try{
	            while ( temporalProduct.hasNext() ){
	            	Gift tp = temporalProduct.next();
	            	tag += "\nProduct :" + tp._id + "\n";
	            	tag += "Quantity :" + Integer.toString(tp._value); 
	            }
	    	}catch(Exception e){
	    		Log.i(TAG, "printProducts() method raised an exception: " + e.toString());
	    	}
	        Log.i(TAG, tag.toString());
	    }
	    
		/**
		 * Writes only the delivered flag; availability is kept separately under
		 * "DR_giftavailable".
		 */
		public static void setGiftDelivered(boolean value){
			SharedPreferences.Editor globalRewardEditor =  PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
			globalRewardEditor.putBoolean( "DR_giftdelivered", value);
			globalRewardEditor.commit();
		}
		
		/**
		 * The new hour is stored in preferences; _hourToSend takes it only when Initialize runs
		 * again.
		 */
		public static void setRewardGiftHour( int value){
			try{
				SharedPreferences.Editor globalRewardEditor = PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit(); 
				globalRewardEditor.putInt("DR_timeOfGifting", value);
				globalRewardEditor.commit();
				// Reschedules the reward alarm at the stored hour.
				BxAds.InitDailyRewardService();
			}catch ( Exception e ){
				Log.i(TAG, "setRewardGiftHour() raised an exception: "+ e.getMessage());
			}
		}
	
		/**
		 * Changes only the stored flag, not _giftAvailable, which is why getGiftValueById can
		 * still see a gift that isRewardGiftAvailable has already consumed.
		 */
		private static void setRewardState(boolean state ){
			SharedPreferences.Editor globalRewardEditor = PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit(); 
			globalRewardEditor.putBoolean("DR_giftavailable", state);
			globalRewardEditor.commit();
		}
		
		
		/**
		 * Advances one day and wraps: with _finalDay 6, a counter of 2 becomes 3 and 6 becomes 0.
		 * The result is persisted to "DR_dailyCounter".
		 */
		private static void updateDailyCounter(){
			if ( _dailyCounter == _finalDay ){
				_dailyCounter = 0;
			} else{
				_dailyCounter += 1;
			}
			
			//Update preferences.
			SharedPreferences.Editor globalRewardEditor =  PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit(); 
			globalRewardEditor.putInt("DR_dailyCounter", _dailyCounter);
			globalRewardEditor.commit();
		}
		 
  	    /**
  	     * One parsed gift; any field whose tag is missing stays null, or 0 for the value.
  	     */
  	    public static class Gift{
	        private String _id;
	        private String _description;
	        private String _title;
	        
	        private int	 _value;
	        
	        public String getDescription() {
	            return _description;
	        }
	        
	        public String getId() {
	            return _id;
	        }
	        
	        public String getTitle() {
	            return _title;
	        }
	        
	        public int getValue() {
	            return _value;
	        }
	        
	        public void setDescription(String description) {
	            this._description = description;
	        }
	        
	        public void setId(String id) {
	            this._id = id;
	        }
	        
	        public void setTitle(String title) {
	            this._title = title;
	        }
	        
	        public void setValue(int newValue) {
	            this._value = newValue;
	        }
	        
	    }


}
