package com.zalvorio.math;

import com.selnorex.scene.Camera;

/**
 * Planes 0 to 3 are the sides, 4 is the near plane and 5 the far plane. corners[0] is the eye
 * point, and corners 1 to 4 go round the near rectangle.
 */
public final class Frustum {
	FrustumPlane[] planes = new FrustumPlane[6];
	Vector3[] corners = new Vector3[5];
	boolean flipY = true;

	/**
	 * These scratch vectors are shared by every instance, so two frusta must not be updated or
	 * sampled at the same time from different threads.
	 */
	static Vector3 tmpA = new Vector3();
	static Vector3 tmpB = new Vector3();
	static Vector3 tmpC = new Vector3();

	public Frustum() {
		for (int i = 0; i < 6; i++) {
			planes[i] = new FrustumPlane();
		}
		for (int i = 0; i < 5; i++) {
			corners[i] = new Vector3();
		}
	}

	// Generate frustum planes using the corners in the current projection
	public final void updateFromCamera(Camera camera) {
		// Every side plane passes through this point, so it must be set before the corners.
		Matrix4.extractTranslation(camera.modelMatrix.m, corners[0]);
		
		Vector3 right = new Vector3(camera.modelMatrix.m[0], camera.modelMatrix.m[1], camera.modelMatrix.m[2]);
		Vector3 up = new Vector3(camera.modelMatrix.m[4], camera.modelMatrix.m[5], camera.modelMatrix.m[6]);
		Vector3 forward = new Vector3(camera.modelMatrix.m[8], camera.modelMatrix.m[9], camera.modelMatrix.m[10]);
		
		right.normalize();
		up.normalize();
		forward.normalize();

		float nearHalfW = camera.nearPlane * (float) Math.tan(camera.fovAngle * 0.5f);
		float nearHalfH = nearHalfW / camera.aspect;

		// near plane corners
		tmpA.set(forward);
		// tmpA is the centre of the near rectangle, nearPlane units along -forward from the eye.
		// All four corners reuse it.
		tmpA.scale(-camera.nearPlane);
		tmpA.add(corners[0]);
		tmpB.set(up);
		tmpB.scale(-nearHalfH);
		tmpC.set(right);
		tmpC.scale(-nearHalfW);
		tmpC.add(tmpB);
		tmpC.add(tmpA);
		corners[1].set(tmpC);
		tmpC.set(right);
		tmpC.scale(nearHalfW);
		tmpC.add(tmpB);
		tmpC.add(tmpA);
		corners[2].set(tmpC);
		// Corner 4 is written before 3 so tmpB switches to +up only once. The order 1, 2, 3, 4
		// still runs round the rectangle.
		tmpB.set(up);
		tmpB.scale(nearHalfH);
		tmpC.set(right);
		tmpC.scale(-nearHalfW);
		tmpC.add(tmpB);
		tmpC.add(tmpA);
		corners[4].set(tmpC);
		tmpC.set(right);
		tmpC.scale(nearHalfW);
		tmpC.add(tmpB);
		tmpC.add(tmpA);
		corners[3].set(tmpC);

		// side planes
		for (int i = 0; i < 4; i++) {
			// Plane i uses corners i+1 and i+2. For i = 3 the 5 wraps to 1, which closes the ring.
			int i2 = i + 2;
			if (i2 > 4)
				i2 = 1;
			int i1 = i + 1;
			planes[i].setFromPoints(corners[0], corners[i2], corners[i1]);
		}

		// near plane
		planes[4].setFromPoints(corners[1], corners[3], corners[2]);

		// far plane: opposite normal, moved along the near plane normal by farPlane
		planes[5].normalX = -planes[4].normalX;
		planes[5].normalY = -planes[4].normalY;
		planes[5].normalZ = -planes[4].normalZ;
		// The far origin lies farPlane units from the eye along the near normal, whose direction
		// follows the 1, 3, 2 winding above.
		tmpA.set(planes[4].normalX, planes[4].normalY, planes[4].normalZ);
		tmpA.scale(camera.farPlane);
		tmpA.add(corners[0]);
		planes[5].originX = tmpA.x;
		planes[5].originY = tmpA.y;
		planes[5].originZ = tmpA.z;
	}

	public final void blendCorners(Ray ray, float x, float y, float sizeX, float sizeY) {
		// With flipY the y factor flips, so y = 0 with sizeY = 1 samples the 4–3 edge
		// instead of the 1–2 edge.
		x *= sizeX;
		y *= sizeY;
		if (flipY)
			y = 1.f - y;

		Vector3.lerp(tmpB, corners[1], corners[2], x);
		Vector3.lerp(tmpC, corners[4], corners[3], x);
		Vector3.lerp(tmpA, tmpB, tmpC, y);
		// ray.set takes a target point, so the direction becomes the unit vector from the eye
		// through the blended point.
		ray.set(corners[0], tmpA);
	}

	// Return true if frustum overlaps given sphere
	public final boolean intersectsSphere(BoundingSphere sphere) {
		// A sphere fully outside any single plane is rejected. Spheres near edges and corners can
		// still pass.
		for (int i = 0; i < 6; i++) {
			if (!planes[i].overlapsSphere(sphere)) {
				return false;
			}
		}
		return true;
	}
}
