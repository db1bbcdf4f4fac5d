/*
 * Holds one colour as four floats in components, in the order the constructor takes r, g, b and a;
 * the default is all ones.
 */
package com.zalvorio.math;

public final class Color {
	public float[] components = new float[4];

	static float[] tmp = new float[4];

	public Color() {
		components[0] = 1.f;
		components[1] = 1.f;
		components[2] = 1.f;
		components[3] = 1.f;
	}

	public Color(float r, float g, float b, float a) {
		components[0] = r;
		components[1] = g;
		components[2] = b;
		components[3] = a;
	}
	
	public Color(Color source) {
		// Copies the four values into this object's own array, so later changes to source do not
		// reach this colour.
		this(source.components[0], source.components[1], source.components[2], source.components[3]);
	}

	public final void setPreset() {
		components[0] = 1.2f;
		components[1] = 1.f;
		components[2] = 0.5f;
		components[3] = 1.2f;
	}

	public final void scale(float mult) {
		// Alpha, components[3], is left unscaled.
		components[0] *= mult;
		components[1] *= mult;
		components[2] *= mult;
	}
	
	public final void set(Color other) {
		components[0] = other.components[0];
		components[1] = other.components[1];
		components[2] = other.components[2];
		components[3] = other.components[3];
	}
}
