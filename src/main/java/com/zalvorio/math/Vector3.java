/*
 * A mutable float triple whose instance methods change it in place, while the static helpers write
 * into an out vector so callers can reuse objects instead of allocating. pack and packByte turn
 * components into signed normalized bytes, and Color2 reuses packByte for its fourth byte.
 */
package com.zalvorio.math;

import android.util.Log;

import com.selnorex.io.MathUtils;

/**
 * A 3-component vector. Most methods change this vector in place.
 */
public final class Vector3 {
	public float x, y, z;

	public Vector3() {
	}

	public Vector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3(Vector3 source) {
		this(source.x, source.y, source.z);
	}

	public final void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void set(Vector3 other) {
		x = other.x;
		y = other.y;
		z = other.z;
	}

	public final void setZero() {
		x = 0f;
		y = 0f;
		z = 0f;
	}

	public final void add(Vector3 other) {
		x += other.x;
		y += other.y;
		z += other.z;
	}

	public final void add(float dx, float dy, float dz) {
		x += dx;
		y += dy;
		z += dz;
	}

	public final void subtract(Vector3 other) {
		x -= other.x;
		y -= other.y;
		z -= other.z;
	}

	public final void scale(float mult) {
		x *= mult;
		y *= mult;
		z *= mult;
	}

	public final float dot(Vector3 other) {
		return x * other.x + y * other.y + z * other.z;
	}

	public final float length() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * Makes this unit length and returns the length it had. A zero vector stays zero and 0 is
	 * returned.
	 */
	public final float normalize() {
		float len = length();
		// Skipping the division for a zero length avoids an infinite factor that would turn the
		// components into NaN.
		if (len != 0f) {
			float inv = 1f / len;
			x *= inv;
			y *= inv;
			z *= inv;
		}
		return len;
	}

	/** True when every component is within eps of the other's. */
	public final boolean approxEquals(Vector3 other, float eps) {
		// The test is inclusive, so eps 0 means exact equality; any NaN component makes it false.
		return Math.abs(x - other.x) <= eps && Math.abs(y - other.y) <= eps && Math.abs(z - other.z) <= eps;
	}

	/** The same test as approxEquals; this vector is left unchanged. */
	public final boolean merge(Vector3 other, float eps) {
		return approxEquals(other, eps);
	}

	public final void print(String label) {
		Log.d("Vector3", label + ": " + x + ", " + y + ", " + z);
	}

	/** out = a × b (right-handed). out may be a or b. */
	public static void cross(Vector3 out, Vector3 a, Vector3 b) {
		// The results go into locals first because out may alias a or b, and writing out.x early
		// would corrupt inputs still needed for cy and cz.
		float cx = a.y * b.z - a.z * b.y;
		float cy = a.z * b.x - a.x * b.z;
		float cz = a.x * b.y - a.y * b.x;
		out.x = cx;
		out.y = cy;
		out.z = cz;
	}

	/** out = a + (b - a) * t. */
	public static void lerp(Vector3 out, Vector3 a, Vector3 b, float t) {
		out.x = a.x + (b.x - a.x) * t;
		out.y = a.y + (b.y - a.y) * t;
		out.z = a.z + (b.z - a.z) * t;
	}

	/** One component clamped to [-1,1], times 127, rounded, as an unsigned byte value. */
	static int packByte(float v) {
		// Example: 0.5 gives round(63.5) = 64; -0.5 gives round(-63.5) = -63 because Math.round
		// rounds halves up, and the mask turns it into 193. Values past ±1 are clamped first, so 2
		// also gives 127.
		return Math.round(MathUtils.clamp(v, -1f, 1f) * 127f) & 0xFF;
	}

	/**
	 * Four normalized signed bytes in native (little-endian) order: x in bits 0-7, y in 8-15, z
	 * in 16-23. Bits 24-31 stay zero.
	 */
	public static int pack(Vector3 v) {
		// For (0, 1, 0) the result is 0x00007F00: only y's byte, in bits 8-15, is non-zero.
		return packByte(v.x) | (packByte(v.y) << 8) | (packByte(v.z) << 16);
	}
}
