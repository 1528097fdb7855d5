/*
 * The manager is a shared singleton: a second GetInstance sees ads added through the first. The
 * list reads as a count followed by '#'-terminated url pairs, an empty list reads as "", and pairs
 * with an empty url or a null image are dropped.
 */
package com.galvenor.crossPromotion;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BxCrossPromotionManagerTest {

	@Test
	public void adsAreListedInOrderAndIncompleteOnesDropped() {
		BxCrossPromotionManager manager = BxCrossPromotionManager.GetInstance();
		assertEquals("", manager.GetCrossPromotionAds());

		manager.AddCrossPromotionAd("http://a", "http://a.png");
		manager.AddCrossPromotionAd("", "http://x.png");
		manager.AddCrossPromotionAd("http://x", null);
		manager.AddCrossPromotionAd("http://b", "http://b.png");

		assertEquals("2#http://a#http://a.png#http://b#http://b.png#", BxCrossPromotionManager.GetInstance().GetCrossPromotionAds());
	}
}
