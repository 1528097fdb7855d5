/*
 * Checks whether Google Play services can be used and caches the answer in static state:
 * checkAvaiability asks the library, keeps the raw result code in rcode and sets the flag that
 * canUseServices returns.
 */
package com.bx.googleplayservices;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class Utils {
		
	private static boolean useServices = false;
	/**
	 * Starts as CANCELED, so it does not read as SUCCESS before the first check.
	 */
	public static int	rcode = ConnectionResult.CANCELED;
	
	
    public static boolean canUseServices(){
    	return useServices;
    }
    	 
    public static boolean checkAvaiability(Context context){
    	rcode  = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
	
    		if(rcode != ConnectionResult.SUCCESS){
    			useServices = false;
    		 	Log.d("GPG","NO ESTA EL SERVICIO!");
    		
    		}else{
    			useServices = true;
    		}
   		
    		return useServices;
    }
}
