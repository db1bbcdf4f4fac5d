/*
 * Checks Camera frustum culling and the view-projection matrix for a camera 100 units out on z
 * looking at the origin, and the byte layout and clamping of Vector3.pack and Color2.pack.
 */
package com.zalvorio.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.selnorex.scene.Camera;

public class FrustumTest {

	@Test
	public void cameraFrustumAndProjectionKeepFrontAndDropBehind() {
		Camera camera = new Camera(null);
		// As CameraController passes them: horizontal field of view in radians and aspect.
		camera.setPerspective(1.2f, 1.5f);
		camera.modelMatrix.lookAt(new Vector3(0, 0, 100), new Vector3(0, 0, 0), new Vector3(0, 1, 0));
		camera.update();

		assertTrue(camera.frustum.intersectsSphere(new BoundingSphere(0, 0, 0, 1)));
		// z = 200 lies 100 units behind the eye and must be culled.
		assertFalse(camera.frustum.intersectsSphere(new BoundingSphere(0, 0, 200, 1)));
		// z = -3000 lies 3100 units in front and is still culled, so the far plane is nearer than
		// that.
		assertFalse(camera.frustum.intersectsSphere(new BoundingSphere(0, 0, -3000, 1)));

		// The view-projection gives clip w = distance in front of the eye, so the divide lands in
		// [-1,1]; a point behind the eye has negative w.
		Color2 clip = new Color2();
		// update() leaves the view-projection in the static tempMatrix, which this reads directly.
		Camera.tempMatrix.transformVector4(new Color2(0, 0, 0), clip);
		assertEquals(100f, clip.values[3], 1e-3f);
		assertEquals(0f, clip.values[0] / clip.values[3], 1e-5f);
		float ndcZ = clip.values[2] / clip.values[3];
		assertTrue(ndcZ > -1f && ndcZ < 1f);
		Camera.tempMatrix.transformVector4(new Color2(0, 0, 200), clip);
		// The point at z = 200, 100 units behind the eye, gets negative w.
		assertTrue(clip.values[3] < 0f);
	}

	@Test
	public void packPutsXInLowByteAndClamps() {
		// x = 127, y = -127 (0x81), z = round(63.5) = 64, top byte zero.
		assertEquals(0x0040817F, Vector3.pack(new Vector3(1f, -1f, 0.5f)));
		// 2 and -3 clamp to 1 and -1, so both vectors pack to the same int.
		assertEquals(Vector3.pack(new Vector3(1f, -1f, 0f)), Vector3.pack(new Vector3(2f, -3f, 0f)));
		// w goes to bits 24-31, clamped like the rest (DustEffect packs 1.03).
		assertEquals(0x7F00007F, Color2.pack(new Color2(1f, 0f, 0f, 1.03f)));
		// -5 clamps to -1, giving -127, which is 0x81, in the top byte; the literal is a negative
		// int.
		assertEquals(0x81000000, Color2.pack(new Color2(0f, 0f, 0f, -5f)));
	}
}
