/*
 * Holds one animation key for a node: its time, flags for which of position, rotation and scale it
 * carries, and their values, with the axis-angle rotation and the scale axis kept as separate
 * floats.
 */
package com.dalmeren.scene;

/**
 * One key of a node track: the position, rotation and scale samples that share a time. A part
 * the file does not give keeps its default: no offset, rotation 0 about +Z, unit scale.
 */
public final class Sample
{
	final AseDocument owner;
	public int time;
	public boolean hasPosition;
	public boolean hasRotation;
	public boolean hasScale;
	public float posX, posY, posZ;
	public float rotAxisX, rotAxisY, rotAxisZ = 1.0f, rotAngle;
	public float scaleX = 1.0f, scaleY = 1.0f, scaleZ = 1.0f;
	public float scaleAxisX, scaleAxisY, scaleAxisZ, scaleAxisAngle;

	Sample(AseDocument document) {
		this.owner = document;
	}

	/**
	 * Copies every value from source but takes the owner from document, so a key can be placed in
	 * another AseDocument.
	 */
	Sample(AseDocument document, Sample source) {
		this.owner = document;
		this.time = source.time;
		this.hasPosition = source.hasPosition;
		this.hasRotation = source.hasRotation;
		this.hasScale = source.hasScale;
		this.posX = source.posX;
		this.posY = source.posY;
		this.posZ = source.posZ;
		this.rotAxisX = source.rotAxisX;
		this.rotAxisY = source.rotAxisY;
		this.rotAxisZ = source.rotAxisZ;
		this.rotAngle = source.rotAngle;
		this.scaleX = source.scaleX;
		this.scaleY = source.scaleY;
		this.scaleZ = source.scaleZ;
		this.scaleAxisX = source.scaleAxisX;
		this.scaleAxisY = source.scaleAxisY;
		this.scaleAxisZ = source.scaleAxisZ;
		this.scaleAxisAngle = source.scaleAxisAngle;
	}
}
