/*
 * Pins MathUtils at the edges of its ranges. Turn values wrap into [0, 1) and radians into one
 * period, and signed differences take the short way across the seam. damp meets its end values
 * exactly, and log2Ceil rounds up between powers of two.
 */
package com.selnorex.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MathUtilsTest {
	static final float PI = (float) Math.PI;

	@Test
	public void turnsWrapAtTheSeam() {
		assertEquals(0f, MathUtils.wrap(1f), 0f);
		assertEquals(0.875f, MathUtils.wrap(-0.125f), 0f);
		// 1 - 1e-9 is closer to 1 than float can resolve, so only the half-open range is asserted,
		// not an exact value.
		float tiny = MathUtils.wrap(-1e-9f);
		assertTrue(tiny >= 0f && tiny < 1f);
		assertEquals(0.1f, MathUtils.angleDifference(0.05f, 0.95f), 1e-6f);
		assertEquals(-0.1f, MathUtils.angleDifference(0.95f, 0.05f), 1e-6f);
		// Half a turn is the tie case, and the expected -0.5 fixes which way it breaks.
		assertEquals(-0.5f, MathUtils.angleDifference(0.5f, 0f), 0f);
	}

	@Test
	public void radiansWrapAtTheSeam() {
		assertEquals(6f - 2f * PI, MathUtils.difference(3f, -3f), 1e-5f);
		assertEquals(-PI, MathUtils.difference(PI, 0f), 0f);
		assertEquals(0.5f, MathUtils.wrapRadians(0.5f + 4f * PI), 1e-5f);
	}

	@Test
	public void dampEndsExactlyOnAmplitude() {
		assertEquals(0f, MathUtils.damp(1f, 0f, 4f), 0f);
		assertEquals(1f, MathUtils.damp(1f, 1f, 4f), 0f);
		assertEquals(10, MathUtils.log2Ceil(1024));
		assertEquals(11, MathUtils.log2Ceil(1025));
	}
}
