/*
 * Static float helpers for wrapping angles, clamping, ease-out curves and power-of-two exponents.
 */
package com.selnorex.io;

/**
 * Angle, clamp and easing helpers. Angles in turns (wrap, angleDifference) or radians
 * (difference, wrapRadians).
 */
public final class MathUtils {
	static final float PI = (float) Math.PI;
	static final float TWO_PI = (float) (2.0 * Math.PI);

	/** Wraps a position in turns into [0,1). */
	public static float wrap(float v) {
		v -= (float) Math.floor(v);
		// v - floor(v) can round up to exactly 1 in float for a tiny negative v such as -1e-9, so
		// that case becomes 0.
		if (v >= 1f)
			v = 0f;
		return v;
	}

	/** Shortest signed a - b in turns, in [-0.5,0.5). */
	public static float angleDifference(float a, float b) {
		float d = a - b;
		d -= (float) Math.floor(d + 0.5f);
		if (d >= 0.5f)
			d -= 1f;
		return d;
	}

	/** Wraps an angle in radians into [-pi,pi). */
	public static float wrapRadians(float v) {
		// Example: 3pi/2 gives floor(2.5pi / 2pi) = 1, so the result is -pi/2; the checks after it
		// absorb float rounding at the edges.
		v -= TWO_PI * (float) Math.floor((v + PI) / TWO_PI);
		if (v >= PI)
			v -= TWO_PI;
		else if (v < -PI)
			v += TWO_PI;
		return v;
	}

	/** Shortest signed a - b in radians, in [-pi,pi). */
	public static float difference(float a, float b) {
		return wrapRadians(a - b);
	}

	public static float clamp(float v, float lo, float hi) {
		if (v < lo)
			return lo;
		if (v > hi)
			return hi;
		return v;
	}

	/** Ease-out: 0 at t=0, exactly amplitude at t=1. */
	public static float damp(float amplitude, float t, float power) {
		// With power 2 and t 0.5 the result is 0.75 of amplitude; t above 1 gives a negative base,
		// which Math.pow turns into NaN for a fractional power.
		return amplitude * (1f - (float) Math.pow(1f - t, power));
	}

	/** The smallest n with 2^n >= v. */
	public static int log2Ceil(int v) {
		int n = 0;
		while ((1 << n) < v)
			n++;
		return n;
	}
}
