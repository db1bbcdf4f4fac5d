/*
 * Holds a 3x4 transform as 12 floats, with the translation in entries 3, 7 and 11 and the diagonal
 * at 0, 5 and 10, plus static helpers that work on raw arrays of that layout. multiply3x3 fills
 * only the rotation entries, and addTranslation writes exactly the three translation entries it
 * leaves alone.
 */
package com.zalvorio.math;

public final class Matrix34 {
	public float[] m = new float[12];

	static final float[] IDENTITY = new float[] { 1f, 0f, 0f, 0f, 0f, 1f, 0f,
			0f, 0f, 0f, 1f, 0f };

	/** Generates the 3x4 identity matrix. */
	public Matrix34() {
		m[0] = 1f;
		m[5] = 1f;
		m[10] = 1f;
	}

	/** Copies another 3x4 matrix. */
	public Matrix34(Matrix34 source) {
		// source.m must hold at least 12 values.
		for (int i = 0; i < m.length; i++)
			m[i] = source.m[i];
	}

	public final void setIdentity() {
		for (int i = 0; i < IDENTITY.length; i++)
			m[i] = IDENTITY[i];
	}
	
	public static void copy(float[] input, float[] output) {
		// Copies output.length entries, so input must be at least that long.
		for (int i = 0; i < output.length; i++) {
			output[i] = input[i];
		}
	}

	//output = m1 * m2
	public static float[] multiply(float[] output, float[] m1, float[] m2) {
	    // Output must be a separate array from m1 and m2, because entries written early are read
	    // again by later sums. Entries 3, 7 and 11 also add m2's own translation.
	    output[0]  = m1[0] * m2[0] + m1[4] * m2[1] + m1[8]  * m2[2];
	    output[1]  = m1[1] * m2[0] + m1[5] * m2[1] + m1[9]  * m2[2];
	    output[2]  = m1[2] * m2[0] + m1[6] * m2[1] + m1[10] * m2[2];
	    output[3]  = m1[3] * m2[0] + m1[7] * m2[1] + m1[11] * m2[2] + m2[3];

	    output[4]  = m1[0] * m2[4] + m1[4] * m2[5] + m1[8]  * m2[6];
	    output[5]  = m1[1] * m2[4] + m1[5] * m2[5] + m1[9]  * m2[6];
	    output[6]  = m1[2] * m2[4] + m1[6] * m2[5] + m1[10] * m2[6];
	    output[7]  = m1[3] * m2[4] + m1[7] * m2[5] + m1[11] * m2[6] + m2[7];

	    output[8]  = m1[0] * m2[8] + m1[4] * m2[9] + m1[8]  * m2[10];
	    output[9]  = m1[1] * m2[8] + m1[5] * m2[9] + m1[9]  * m2[10];
	    output[10] = m1[2] * m2[8] + m1[6] * m2[9] + m1[10] * m2[10];
	    output[11] = m1[3] * m2[8] + m1[7] * m2[9] + m1[11] * m2[10] + m2[11];
	    return output;
	}

	// for rotation matrices only
	public static float[] multiply3x3(float[] output, float[] m1, float[] m2) {
	    output[0]  =  m1[0] * m2[0] +  m1[4] * m2[1] + m1[8]  * m2[2];
	    output[1]  =  m1[1] * m2[0] +  m1[5] * m2[1] + m1[9]  * m2[2];
	    output[2]  =  m1[2] * m2[0] +  m1[6] * m2[1] + m1[10] * m2[2];

	    output[4]  = m1[0] * m2[4] +  m1[4] * m2[5] + m1[8]  * m2[6] ;
	    output[5]  = m1[1] * m2[4] +  m1[5] * m2[5] + m1[9]  * m2[6];
	    output[6]  = m1[2] * m2[4] +  m1[6] * m2[5] + m1[10] * m2[6];

	    output[8]  = m1[0] * m2[8]  + m1[4] * m2[9]  + m1[8]  * m2[10] ;
	    output[9]  = m1[1] * m2[8]  + m1[5] * m2[9]  + m1[9]  * m2[10] ;
	    output[10] = m1[2] * m2[8]  + m1[6] * m2[9]  + m1[10] * m2[10] ;
	    return output;
	}
	
	public static float[] addTranslation(float[] outputTotal, float[] rot, float[] tran) {
		outputTotal[3] = rot[3] + tran[3];
		outputTotal[7] = rot[7] + tran[7];
		outputTotal[11] = rot[11] + tran[11];
		return outputTotal;
	}
	
	public final void setValues(float[] values) {
		// Copies at most 12 values; a 9-value array leaves m[9..11] as they were, and extra values
		// are ignored.
		int sendLen = Math.min(values.length, 12);
        for (int i = 0; i < sendLen; i++)
        	m[i] = values[i];
	}

	// linear interpolation between m1 and m2. =0: full m1, =1: full m2
	public static float[] lerp(float[] out, float[] m1, float[] m2, float bias) {
		// Bias is clamped to [0,1], so 1.5 returns a copy of m2; out may be m1 or m2, since each
		// entry reads only its own index.
		if (bias < 0f) bias = 0f;
		else if (bias > 1f) bias = 1f;
		for (int i = 0; i < 12; ++i) {
			out[i] = m1[i] + (m2[i] - m1[i]) * bias;
		}
		return out;
	}

	public final void transformPoint(Vector3 point, Vector3 out) {
		// Rows 0–3, 4–7 and 8–11 each give one output coordinate, the last entry of each row being
		// the translation.
		out.x = point.x * m[0] + point.y * m[1] + point.z * m[2] + m[3];
		out.y = point.x * m[4] + point.y * m[5] + point.z * m[6] + m[7];
		out.z = point.x * m[8] + point.y * m[9] + point.z * m[10] + m[11];
	}
}
