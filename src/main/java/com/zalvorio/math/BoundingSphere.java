package com.zalvorio.math;

import android.util.Log;

import com.selnorex.scene.Mesh;
import com.io.Persistable;
import com.io.SaveContext;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.FloatBuffer;

/** Bounding sphere, used for collision detection. */
public final class BoundingSphere implements Persistable {
	static Vector3 tmp = new Vector3();

	/**
	 * This is shared by all spheres and overwritten by every intersectsRay call, so read it right
	 * after the call.
	 */
	public static float lastDistance = 0f;

	/** The center point of the bounding sphere. */
	public float centerX, centerY, centerZ;

	/**
	 * The radius of the sphere and its square. When fitted to a mesh, this is
	 * the largest distance between any vertex and the centerpoint.
	 */
	public float radius, radiusSquared;

	/** Empty constructor */
	public BoundingSphere() {
	}

	public BoundingSphere(float cx, float cy, float cz, float r) {
		this.centerX = cx;
		this.centerY = cy;
		this.centerZ = cz;
		this.radius = r;
		// radiusSquared must track radius. Code that assigns radius directly has to update it too.
		this.radiusSquared = radius * radius;
	}

	/**
	 * Fits the given BoundingSphere around mesh. If ref is null, a new
	 * BoundingSphere object is used and returned.
	 */
	public static BoundingSphere fitToMesh(BoundingSphere ref, Mesh mesh) {
		BoundingSphere sphere = ref;
		if (sphere == null)
			sphere = new BoundingSphere();

		// With no usable vertices the sphere comes back unchanged: ref keeps its old values, and a
		// new sphere stays all zero.
		if ((mesh == null) || (mesh.vertexFloats == null)
				|| (mesh.vertexCount <= 0)) {
			return sphere;
		}

		FloatBuffer vertexBuffer = mesh.vertexFloats;
		// Positions are the first three floats of each vertex, floatsPerVertex apart. They are
		// read by absolute index, so the buffer position does not move.
		int stride = mesh.floatsPerVertex;
		int offset = 0;
		
		float[] mean = new float[3];
		int i, j;
		for (i = 0; i < mesh.vertexCount; i++) {
			for (j = 0; j < 3; j++)
				mean[j] += vertexBuffer.get(offset + j);
			offset += stride;
		}
		// The centre is the vertex mean, not the smallest enclosing centre. Points at x = 0, 0, 0,
		// 10 give centre 2.5 and radius 7.5, where radius 5 would do.
		final float scale = 1f / mesh.vertexCount;
		for (j = 0; j < 3; j++)
			mean[j] *= scale;

		float rSquared = 0.f;
		float distanceSq = 0.f;
		offset = 0;
		for (i = 0; i < mesh.vertexCount; i++) {
			float dx, dy, dz;
			dx = vertexBuffer.get(offset) - mean[0];
			dy = vertexBuffer.get(offset + 1) - mean[1];
			dz = vertexBuffer.get(offset + 2) - mean[2];
			distanceSq = dx * dx + dy * dy + dz * dz;
			if (distanceSq > rSquared)
				rSquared = distanceSq;
			offset += stride;
		}

		sphere.centerX = mean[0];
		sphere.centerY = mean[1];
		sphere.centerZ = mean[2];
		sphere.radius = (float) Math.sqrt(rSquared);
		sphere.radiusSquared = rSquared;

		return sphere;
	}

	@Override
	public final int save(SaveContext context, DataOutputStream dos) {
		// Only four floats follow the header. radiusSquared is not stored, and load recomputes it.
		// load itself reads no header.
		context.writeHeader(5);
		try {
			dos.writeFloat(centerX);
			dos.writeFloat(centerY);
			dos.writeFloat(centerZ);
			dos.writeFloat(radius);
		} catch (IOException e) {
			Log.e("BSphere", "!!! SAVE ERROR !!!");
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	/** Reads BoundingSphere data from given stream. */
	public final int load(DataInputStream dis) {
		try {
			centerX = dis.readFloat();
			centerY = dis.readFloat();
			centerZ = dis.readFloat();
			radius = dis.readFloat();
			radiusSquared = (radius * radius);
		} catch (IOException e) {
			Log.e("BSphere", "!!! LOAD ERROR !!!");
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	public final void describe(String prefix) {
		// the description is built but not used
		StringBuilder desc = new StringBuilder(String.valueOf(prefix));
		desc.append(centerX).append(", ").append(centerY).append(", ")
				.append(centerZ).append("; ").append(radius).append(", ")
				.append(radiusSquared);
		desc.toString();
	}

	/**
	 * Implements a ray-sphere intersection test.
	 * 
	 * @return True if the ray intersects this sphere. {@link #lastDistance}
	 *         is set to the distance between the ray origin and the sphere's
	 *         center.
	 */
	public final boolean intersectsRay(Ray ray) {
		boolean result = false;
		tmp.set(centerX, centerY, centerZ);
		tmp.subtract(ray.origin);
		float distance = tmp.normalize();
		lastDistance = distance;

		// A ray starting inside the sphere hits whatever its direction.
		if (distance < radius) {
			result = true;
		} else {
			float nearestDistance = tmp.dot(ray.direction);
			// A centre behind the origin is a miss. Once scaled, nearestDistance is the projected
			// length along the ray, and the difference below is the squared distance from the
			// centre to the line. Distance 5 with projection 4 gives 9, a hit for radius 4 (16). A
			// tangent ray, where the values are equal, misses.
			if (nearestDistance > 0) {
				nearestDistance *= distance;
				if (((distance * distance) - (nearestDistance * nearestDistance)) < radiusSquared) {
					result = true;
				}
			}
		}

		return result;
	}
}
