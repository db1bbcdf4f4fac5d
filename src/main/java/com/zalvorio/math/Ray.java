package com.zalvorio.math;

// holds a ray as an origin and a normalized direction
public final class Ray {
	public Vector3 origin;
	public Vector3 direction;

	static Vector3 tmpA = new Vector3();
	static Vector3 tmpB = new Vector3();
	static Vector3 tmpC = new Vector3();

	public Ray() {
		origin = new Vector3();
		direction = new Vector3();
	}

	/**
	 * d is a point on the ray, not a direction. The stored direction is its unit offset from o.
	 */
	public final void set(Vector3 o, Vector3 d) {
		origin.set(o);
		direction.set(d);
		direction.subtract(o);
		direction.normalize();
	}
}
