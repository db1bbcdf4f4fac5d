/*
 * Holds one triangle: three vertex ints, its index, and its owning mesh.
 */
package com.dalmeren.scene;

public final class Face {
	final BaseMesh mesh;
	int index;

	int firstVertex;
	int secondVertex;
	int thirdVertex;
	
	Face(BaseMesh owner, int index) {
		this.mesh = owner;
		this.index = index;
	}
}
