package com.galvenor.crossPromotion;

import java.util.ArrayList;

/**
 * Singleton holding cross promotion ads in insertion order; GetInstance is unsynchronized, so only
 * call it from one thread.
 */
public class BxCrossPromotionManager {
	//Singleton pattern
	private static BxCrossPromotionManager _instance=null;	
	private ArrayList<CrossPromotionAd> _crossPromotionAdsList=null;
	
	private class CrossPromotionAd{
		private String _url;
		private String _imageUrl;
		private int _priority;
		
		public CrossPromotionAd(String url, String imageUrl) {
			_url=url;
			_imageUrl=imageUrl;
		}
		
		public String getImageUrl() {
			return _imageUrl;
		}
		public String getUrl() {
			return _url;
		}
		
		public void setImageUrl(String imageUrl) {
			_imageUrl = imageUrl;
		}
		public void setUrl(String url) {
			_url = url;
		}
	}
	
	//Gets the BxCrossPromotionManager instance
	 public static BxCrossPromotionManager GetInstance() {
	    if (_instance==null){
	    	_instance=new BxCrossPromotionManager();
	    }	
	    return _instance;
	  }

	 private BxCrossPromotionManager(){
		 _crossPromotionAdsList=new ArrayList<CrossPromotionAd>();
	 }	 
	 
	 /**
	  * Adds a cross promotion ad to the list
	  * @param url Url to point the ad.
	  * @param imageUrl The url for the ad image.
	  */
	 public void AddCrossPromotionAd(String url,String imageUrl) {
		 if (_crossPromotionAdsList==null){
			 _crossPromotionAdsList=new ArrayList<BxCrossPromotionManager.CrossPromotionAd>();
		 }
		 // Ads with a null or empty url or image url are silently dropped, so the count written by
		 // GetCrossPromotionAds matches only accepted ads.
		 if (url!=null && !url.isEmpty() && imageUrl!=null && !imageUrl.isEmpty()){
			 CrossPromotionAd ad=new CrossPromotionAd(url, imageUrl);
			 _crossPromotionAdsList.add(ad);
		 }		 
	 }
	 
	 /**
	  * Gets all the cross promotion ads.
	  * @return A string with all the ads in the format: count#url#imageUrl#url#imageUrl#...
	  */
	 public String GetCrossPromotionAds(){
		 // With no ads the result is an empty string, not "0#", so callers must handle both forms.
		 String adsString="";
		 if (_crossPromotionAdsList!=null && _crossPromotionAdsList.size()>0){
			 CrossPromotionAd ad;
			 adsString=adsString+_crossPromotionAdsList.size()+"#";
			 for (int i=0;i<_crossPromotionAdsList.size();i++){
				 ad=_crossPromotionAdsList.get(i);
				 // A '#' inside a url or image url would shift every later field when the string
				 // is split.
				 adsString=adsString+ad.getUrl()+"#"+ad.getImageUrl()+"#";
			 }
		 }
		 return adsString;
	 }

}
