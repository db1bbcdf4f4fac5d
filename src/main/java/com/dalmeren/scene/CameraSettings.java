/*
 * Holds one camera key's time, clip distances, field of view and target distance, plus the camera
 * that owns it.
 */
package com.dalmeren.scene;

public final class CameraSettings
{
	float targetDistance;
	float fov;
	float farClip;
	float nearClip;
	int timeValue;
	final CameraObject owner;

	public CameraSettings(CameraObject cameraObject) {
		this.owner = cameraObject;
	}
}
