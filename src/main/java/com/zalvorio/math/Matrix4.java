/*
 * Stores a 4x4 transform in m, read by the transform methods row by row at index 4·row+column,
 * with translation in entries 3, 7 and 11 and the bottom row in 12–15. Instance methods work on m
 * in place, while the static helpers take any float array of that layout. Several setters write
 * only some entries and leave the rest untouched, and extractTranslation uses the shared static
 * tmp.
 */
package com.zalvorio.math;

import android.util.FloatMath;

/**
 * One 4x4 matrix, usable as transform (e.g. rotation and translation)
 */
public final class Matrix4 {
	public float[] m = new float[16];

	static Vector3 tmp = new Vector3();

	/** Generates a 4x4 matrix from another 4x4 matrix */
	public Matrix4(Matrix4 source) {
		for (int i = 0; i < m.length; i++)
			m[i] = source.m[i];
	}

	/** Generates a 4x4 matrix filled with zeros. */
	public Matrix4() {
	}

	public final void setIdentity() {
		for (int i = 0; i < IDENTITY.length; i++)
			m[i] = IDENTITY[i];
	}

	/**
	 * Copies at most 16 values: a 9-value array leaves m[9..15] as they were, and extra values are
	 * ignored.
	 */
	public final void setValues(float[] values) {
		int sendLen = Math.min(values.length, 16);
        for (int i = 0; i < sendLen; i++)
        	m[i] = values[i];
	}
	
	static final float[] IDENTITY = new float[] {
        1, 0, 0, 0,
        0, 1, 0, 0,
        0, 0, 1, 0,
        0, 0, 0, 1};
	

	/**
	 * Uses only the upper three rows with no perspective divide: point (1,0,0) under the identity
	 * with m[3]=2 becomes (3,0,0).
	 */
	public final void transformPoint(Vector3 point, Vector3 out) {
		out.x = point.x * m[0] + point.y * m[1] + point.z * m[2] + m[3];
		out.y = point.x * m[4] + point.y * m[5] + point.z * m[6] + m[7];
		out.z = point.x * m[8] + point.y * m[9] + point.z * m[10] + m[11];
	}
	
	public final void transformDirection(Vector3 point, Vector3 out) {
		out.x = point.x * m[0] + point.y * m[1] + point.z * m[2];
		out.y = point.x * m[4] + point.y * m[5] + point.z * m[6];
		out.z = point.x * m[8] + point.y * m[9] + point.z * m[10];
	}
	
	/**
	 * Multiplies by the transpose of the upper 3x3 block, which reverses transformDirection when
	 * that block is a pure rotation.
	 */
	public final void transformDirectionInverse(Vector3 point, Vector3 out) {
		out.x = point.x * m[0] + point.y * m[4] + point.z * m[8];
		out.y = point.x * m[1] + point.y * m[5] + point.z * m[9];
		out.z = point.x * m[2] + point.y * m[6] + point.z * m[10];
	}
	
	/**
	 * Full product with in treated as a column; in and out must be different objects, since
	 * out.values[0] is written before in.values[0] is read again.
	 */
	public final void transformVector4(Color2 in, Color2 out) {
		out.values[0] = in.values[0] * m[0] + in.values[1] * m[1] + in.values[2] * m[2] + in.values[3] * m[3];
		out.values[1] = in.values[0] * m[4] + in.values[1] * m[5] + in.values[2] * m[6] + in.values[3] * m[7];
		out.values[2] = in.values[0] * m[8] + in.values[1] * m[9] + in.values[2] * m[10] + in.values[3] * m[11];
		out.values[3] = in.values[0] * m[12] + in.values[1] * m[13] + in.values[2] * m[14] + in.values[3] * m[15];
	}
	

	/**
	 * Row i of the input becomes column i here, transposing the rotation part: transform[1] lands
	 * in m[4]. Translation and bottom row keep their values.
	 */
	public final void setFrom3x4(float[] transform) {
		for (int i = 0; i < 3; i++) {
			m[i + 0] = transform[i * 4 + 0];
			m[i + 4] = transform[i * 4 + 1];
			m[i + 8] = transform[i * 4 + 2];
		}
	}
	
	 //axis of rotation:  1==y, 2==z,  otherwise x
    public static void rotateAxis(float[] matrix, int axis, float angle) {
        // Writes only the four entries of the rotation plane; the axis's diagonal 1 and every
        // other entry keep their values. Axis 2 with angle π/2 gives m[0]=m[5]=0, m[1]=1, m[4]=-1.
        float sin = FloatMath.sin(angle);
        float cos = FloatMath.cos(angle);
        switch (axis) {
        case 1: matrix[0] = matrix[10] = cos; matrix[2] = sin; matrix[8] =  -sin; break;
        case 2: matrix[0] = matrix[5 ] = cos; matrix[1] = sin; matrix[4] =  -sin; break;
        default:   matrix[5] = matrix[10] = cos; matrix[6] = sin; matrix[9] =  -sin; break;
        }
    }

    public final void setPerspective(float fovAngle, float aspect, float zNear, float zFar) {
       // focalLength is the full near-plane width, 2·zNear·tan(fov/2), so m[0] = 1/tan(fov/2). fov
       // = π/2 gives m[0] = 1 and m[5] = aspect. Only eight entries are written (m[15] is set to
       // 0), and the others keep their values. zNear equal to zFar divides by zero.
       float focalLength = 2 * zNear * (float) Math.tan(fovAngle * 0.5f);
       float zDelta = zFar - zNear;
       m[0] = 2 * zNear / focalLength;
       m[2] = 0f;
       m[5] = 2 * zNear / (focalLength / aspect);
       m[6] = 0f;
       m[10] = -(zFar + zNear) / zDelta;
       m[11] = -2 * zFar * zNear / zDelta;
       m[14] = -1;
       m[15] = 0f;
    }
    
    public static void extractTranslation(float[] matrix, Vector3 result) {
        // Computes minus the transposed 3x3 block times the translation column, which is the eye
        // position of a view matrix with a rotation block: lookAt with eye (0,0,5) stores
        // (0,0,-5), and this returns (0,0,5).
        Vector3 txyz = new Vector3(matrix[3], matrix[7], matrix[11]);
        tmp.set(matrix[0], matrix[4], matrix[8]);
        result.x = -tmp.dot(txyz);
        tmp.set(matrix[1], matrix[5], matrix[9]);
        result.y = -tmp.dot(txyz);
        tmp.set(matrix[2], matrix[6], matrix[10]);
        result.z = -tmp.dot(txyz);
    }
    
    // axisAngle holds the axis x, y, z and the angle, starting at offset
    public static void setAxisAngle(float[] matrix, float[] axisAngle, int offset) {
        // Reads the axis from offset and the angle from offset+3, and the formula assumes a unit
        // axis; only the 3x3 block is written. Axis (0,0,1) with angle π/2 gives m[1]=1, m[4]=-1,
        // m[10]=1, the same as rotateAxis with axis 2.
        int j = offset;
        float x = axisAngle[j++], y = axisAngle[j++], z = axisAngle[j++];
        float s = (float) Math.sin(axisAngle[j]), c = (float) Math.cos(axisAngle[j]); //sin/cos of rotation angle
        float t = 1.0f - c;
        matrix[0] = x*x*t + c;
        matrix[1] = y*x*t + s*z;
        matrix[2] = z*x*t - s*y;
        matrix[4] = x*y*t - s*z;
        matrix[5] = y*y*t + c;
        matrix[6] = z*y*t + s*x;
        matrix[8] = x*z*t + s*y;
        matrix[9] = y*z*t - s*x;
        matrix[10] = z*z*t + c;
    }

 // negate translation values
    public static void negateTranslation(float[] origin) {
        origin[3] *= -1;
        origin[7] *= -1;
        origin[11] *= -1;
    }

    // scale by the three scale factors beginning at offset
    public static void scale(float[] matrix, float[] scaleData, int offset) {
    	// Row r of the 3x3 block is multiplied by the r-th factor, so factors (2,1,1) double only
    	// m[0..2].
    	int s = offset;
    	float sx = scaleData[s++], sy = scaleData[s++], sz = scaleData[s++];
        for (int i = 0; i < 3; i++) {
            matrix[i] *= sx;
            matrix[i + 4] *= sy;
            matrix[i + 8] *= sz;
        }
    }

    // reset rotation values to identity, leaving translation and perspective rows alone
    public static void resetRotation(float[] matrix) {
        int length = matrix.length;
        if (IDENTITY.length  < length) length = IDENTITY.length;
        // Indices below 12 whose column i & 3 is not 3 are 0–2, 4–6 and 8–10; translation entries
        // 3, 7, 11 and the bottom row keep their values.
        for (int i = 0; i < length; i++) {
            //skip perspective (bottom) row
            if ( (i < 12) && ((i & 0x03) != 3))  matrix[i] = IDENTITY[i];
        }
    }

    public static void setTranslation(float[] matrix, float[] translation, int offset) {
    	int t = offset;
    	matrix[3] = translation[t++];
        matrix[7] = translation[t++];
        matrix[11] = translation[t];
    }

    public final Matrix4 multiply(Matrix4 m1) {
        // Old entries are cached first because m is overwritten as the sums proceed. New m[4r+c]
        // is the sum over k of m1.m[4r+k] times old m[4k+c], so in the row-major layout the result
        // is m1 times this; m1 must not be this object. Returns this for chaining.
        float m0_0 = m[0];
        float m0_1 = m[4];
        float m0_2 = m[8];
        float m0_3 = m[12];
        float m1_0 = m[1];
        float m1_1 = m[5];
        float m1_2 = m[9];
        float m1_3 = m[13];
        float m2_0 = m[2];
        float m2_1 = m[6];
        float m2_2 = m[10];
        float m2_3 = m[14];
        float m3_0 = m[3];
        float m3_1 = m[7];
        float m3_2 = m[11];
        float m3_3 = m[15];
        m[0] =  m0_0 * m1.m[0] + m0_1 * m1.m[1] + m0_2 * m1.m[2] + m0_3 * m1.m[3];
        m[1] =  m1_0 * m1.m[0] + m1_1 * m1.m[1] + m1_2 * m1.m[2] + m1_3 * m1.m[3];
        m[2] =  m2_0 * m1.m[0] + m2_1 * m1.m[1] + m2_2 * m1.m[2] + m2_3 * m1.m[3];
        m[3] =  m3_0 * m1.m[0] + m3_1 * m1.m[1] + m3_2 * m1.m[2] + m3_3 * m1.m[3];
        m[4] =  m0_0 * m1.m[4] + m0_1 * m1.m[5] + m0_2 * m1.m[6] + m0_3 * m1.m[7];
        m[5] =  m1_0 * m1.m[4] + m1_1 * m1.m[5] + m1_2 * m1.m[6] + m1_3 * m1.m[7];
        m[6] =  m2_0 * m1.m[4] + m2_1 * m1.m[5] + m2_2 * m1.m[6] + m2_3 * m1.m[7];
        m[7] =  m3_0 * m1.m[4] + m3_1 * m1.m[5] + m3_2 * m1.m[6] + m3_3 * m1.m[7];
        m[8] =  m0_0 * m1.m[8] + m0_1 * m1.m[9] + m0_2 * m1.m[10] + m0_3 * m1.m[11];
        m[9] =  m1_0 * m1.m[8] + m1_1 * m1.m[9] + m1_2 * m1.m[10] + m1_3 * m1.m[11];
        m[10] = m2_0 * m1.m[8] + m2_1 * m1.m[9] + m2_2 * m1.m[10] + m2_3 * m1.m[11];
        m[11] = m3_0 * m1.m[8] + m3_1 * m1.m[9] + m3_2 * m1.m[10] + m3_3 * m1.m[11];
        m[12] = m0_0 * m1.m[12] + m0_1 * m1.m[13] + m1.m[14] * m0_2 + m1.m[15] * m0_3;
        m[13] = m1_0 * m1.m[12] + m1_1 * m1.m[13] + m1.m[14] * m1_2 + m1.m[15] * m1_3;
        m[14] = m2_0 * m1.m[12] + m2_1 * m1.m[13] + m1.m[14] * m2_2 + m1.m[15] * m2_3;
        m[15] = m3_0 * m1.m[12] + m3_1 * m1.m[13] + m1.m[14] * m3_2 + m1.m[15] * m3_3;
        return this;
    }

    public final void setTranslationZ(float z) {
        // The translation becomes (0,0,z) whatever it was before; the rest of m is unchanged.
        m[3] = 0f;
        m[7] = 0f;
        m[11] = z;
    }

	public final void lookAt(Vector3 eye, Vector3 center, Vector3 up) {
       // f points from center to eye, and s = up × f and u = f × s complete the axes that fill
       // rows 0–2. Eye (0,0,5), center at the origin and up (0,1,0) give f=(0,0,1), s=(1,0,0),
       // u=(0,1,0).
       Vector3 f = new Vector3(eye);
       f.subtract(center);
       f.normalize();
       Vector3 s = new Vector3();
       Vector3.cross(s, up, f);
       s.normalize();
       Vector3 u = new Vector3();
       Vector3.cross(u, f, s);
       u.normalize();

       m[0] = s.x;
       m[4] = u.x;
       m[8] = f.x;
       m[12] = 0f;

       m[1] = s.y;
       m[5] = u.y;
       m[9] = f.y;
       m[13] = 0f;

       m[2] = s.z;
       m[6] = u.z;
       m[10] = f.z;
       m[14] = 0f;

       // Translation is minus the eye on each axis, here (0,0,-5), so transformPoint maps the eye
       // to the origin; the bottom row becomes 0,0,0,1.
       m[3] = -eye.dot(s);
       m[7] = -eye.dot(u);
       m[11] = -eye.dot(f);
       m[15] = 1f;
    }
}
