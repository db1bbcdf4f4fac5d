/*
 * Holds the attributes of one vertex in a mesh. Each set method stores the first non-null value it
 * receives. Later calls do not overwrite it; they compare the new value with the stored one within
 * the owning mesh's epsilon and return false when they differ.
 */
package com.dalmeren.scene;

import com.zalvorio.math.Vector3;

public final class Vertex {
	final BaseMesh mesh;
	int index;

	Vector3 position;
	Vector3 texCoord1;
	Vector3 texCoord2;
	Vector3 normal;
	Vector3 tangent;
	Vector3 bitangent;
	
	int group;
	
	Vertex(BaseMesh owner, int index) {
		this.mesh = owner;

		this.position = null;
		this.texCoord1 = null;
		this.texCoord2 = null;
		this.normal = null;
		this.tangent = null;
		this.bitangent = null;

		// -1 means no group has been assigned.
		this.group = -1;
		
		this.index = index;
	}
	
	/**
	 * A null input stays null instead of becoming a new vector.
	 */
	static Vector3 copyOf(Vector3 src) {
		return (src != null) ? new Vector3(src) : null;
	}
	
	// Sets the value if unset; otherwise reports whether it matches within the mesh epsilon
	final boolean setPosition(Vector3 src) {
		// A null src leaves the field unchanged and counts as a match.
		if (src != null) {
			if (position != null) {
				return position.approxEquals(src, mesh.epsilon);
			} else {
				// Stores a new Vector3 built from src rather than src itself.
				position = new Vector3(src);
			}
		}
		
		return true;
	}
	
	 final boolean setTexCoord2(Vector3 src) {
        if (src != null) {
            if (texCoord2 != null) {
                return texCoord2.approxEquals(src, mesh.epsilon);
            } else {
                texCoord2 = new Vector3(src);
            }
        }

        return true;
	 }
	
	final boolean setNormal(Vector3 src) {
		if (src != null) {
			if (normal != null) {
				return normal.approxEquals(src, mesh.epsilon);
			} else {
				normal = new Vector3(src);
			}
		}
		
		return true;
	}
}
