/*
 * Checks under Robolectric that dpToPx multiplies by screen density: hdpi has density 1.5, so 10
 * dp becomes 15 px.
 */
package com.lorvilix.appwall;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DensityUtilTest {
	@Test
	@Config(qualifiers = "hdpi")
	public void dpToPxUsesDpTimesDensity() {
		assertEquals(15, DensityUtil.dpToPx(RuntimeEnvironment.getApplication(), 10));
	}
}
