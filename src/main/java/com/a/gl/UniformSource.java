/*
 * Declares a dirty check, a float-array setter and a mesh setter.
 */
package com.a.gl;

import com.selnorex.scene.Mesh;

public interface UniformSource {
	boolean isDirty();
	void setFloats(float[] uniform_data);
	void setVector(Mesh mesh);
}
