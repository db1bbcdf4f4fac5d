/*
 * Represents a plane as a point and a unit normal built from three points, and tests spheres
 * against it; all instances share the static temporary vectors.
 */
package com.zalvorio.math;

public final class FrustumPlane {
	static Vector3 tmpA = new Vector3();
	static Vector3 tmpB = new Vector3();
	static Vector3 tmpC = new Vector3();

	public float originX, originY, originZ;
	public float normalX, normalY, normalZ;

	public final void setFromPoints(Vector3 p1, Vector3 p2, Vector3 p3) {
		tmpA.set(p2);
		tmpA.subtract(p1);
		tmpB.set(p3);
		tmpB.subtract(p1);
		
		originX = p1.x;
		originY = p1.y;
		originZ = p1.z;
		Vector3.cross(tmpC, tmpA, tmpB);
		tmpC.normalize();
		normalX = tmpC.x;
		normalY = tmpC.y;
		normalZ = tmpC.z;
	}

	public final boolean overlapsSphere(BoundingSphere sphere) {
		tmpA.x = sphere.centerX - originX;
		tmpA.y = sphere.centerY - originY;
		tmpA.z = sphere.centerZ - originZ;
		float d = tmpA.normalize();

		float dot = tmpA.x * normalX + tmpA.y * normalY + tmpA.z * normalZ;
		// dot·d is the signed distance of the centre: normal (0,0,1), centre (0,0,-2) and radius 3
		// give 2 < 3, so the sphere still overlaps.
		if ((dot > 0f) || (-dot * d < sphere.radius))
			return true;
		return false;
	}
}
