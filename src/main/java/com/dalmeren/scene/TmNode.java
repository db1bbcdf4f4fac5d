/*
 * Holds the values read from one node transform block, and TmNodeParser sets each field as it
 * meets the matching keyword.
 */
package com.dalmeren.scene;

import com.zalvorio.math.Color2;
import com.zalvorio.math.Matrix4;
import com.zalvorio.math.Vector3;

public final class TmNode {
	final TmNodeParser owner;
	
	String name;
	Vector3 inheritPos;
	Vector3 inheritRot;
	Vector3 inheritScl;
	public Matrix4 transform;
	Vector3 tmPos;
	Color2 rotAxis;
	Vector3 tmScale;
	Vector3 scaleAxis;
	float scaleAxisAngle;
	
	AseReader reader;
	
	TmNode(final TmNodeParser owner, AseReader reader) {
		this.owner = owner;
		
		this.name = null;
		this.inheritPos = null;
		this.inheritRot = null;
		this.inheritScl = null;
		// transform and rotAxis are created here because the parser writes single entries into
		// them. The other vectors stay null until their keyword appears.
		this.transform = new Matrix4();
		this.tmPos = null;
		this.rotAxis = new Color2();
		this.tmScale = null;
		this.scaleAxis = null;
		this.scaleAxisAngle = 0.0f;
		
		this.reader = reader;
	}
}
