/*
 * Robolectric offers no Play services, so the availability check must fail, leave rcode at 9 and
 * make canUseServices report false.
 */
package com.bx.googleplayservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void withoutThePlayStoreServicesAreInvalid() {
		assertFalse(Utils.checkAvaiability(RuntimeEnvironment.getApplication()));
		assertEquals(9, Utils.rcode);
		assertFalse(Utils.canUseServices());
	}
}
