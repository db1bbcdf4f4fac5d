/*
 * Holds four floats in a fixed array and packs them into one int through Vector3's byte packing.
 */
package com.zalvorio.math;

/**
 * A 4-vector (x, y, z, w). Unlike Color, a new one is all zeros.
 */
public final class Color2 {
	/**
	 * The array itself is final, so both set overloads copy into it element by element and never
	 * replace it.
	 */
	public final float[] values = new float[4];

	public Color2() {
	}

	public Color2(float x, float y, float z, float w) {
		set(x, y, z, w);
	}

	/** w is 1. */
	public Color2(float x, float y, float z) {
		this(x, y, z, 1f);
	}

	public Color2(Color2 source) {
		set(source);
	}

	public final void set(float x, float y, float z, float w) {
		values[0] = x;
		values[1] = y;
		values[2] = z;
		values[3] = w;
	}

	public final void set(Color2 other) {
		values[0] = other.values[0];
		values[1] = other.values[1];
		values[2] = other.values[2];
		values[3] = other.values[3];
	}

	/**
	 * As Vector3.pack, with w in bits 24-31. Each component is clamped to [-1,1].
	 */
	public static int pack(Color2 c) {
		// Each byte is masked before shifting, so a negative component can't spill into its
		// neighbours; for example (1, 0, -1, 1) gives 127, 0, 129 and 127, which is 0x7F81007F.
		return Vector3.packByte(c.values[0]) | (Vector3.packByte(c.values[1]) << 8)
				| (Vector3.packByte(c.values[2]) << 16) | (Vector3.packByte(c.values[3]) << 24);
	}
}
