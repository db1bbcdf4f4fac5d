/*
 * Gives every caller one Random through a mutable static field, plus helpers for points in a cube
 * and directions on the unit sphere.
 */
package com.engine.util;

import java.util.Random;

import com.zalvorio.math.Vector3;

/**
 * The one shared random source.
 */
public final class RandomUtils {
	public static Random random = new Random();

	/** Reseeds the shared source; called once before anything is built. */
	public static void init() {
		// Replaces the object, so code that kept a reference to the previous Random keeps drawing
		// from that one.
		random = new Random();
	}

	/** A point with each component uniform in [-1,1]. */
	public static Vector3 randomPoint() {
		return new Vector3(random.nextFloat() * 2f - 1f, random.nextFloat() * 2f - 1f, random.nextFloat() * 2f - 1f);
	}

	/** A unit vector, uniform over the sphere. */
	public static Vector3 randomDirection() {
		float z = random.nextFloat() * 2f - 1f;
		float angle = random.nextFloat() * 6.2831855f;
		float r = (float) Math.sqrt(1f - z * z);
		return new Vector3(r * (float) Math.cos(angle), r * (float) Math.sin(angle), z);
	}
}
