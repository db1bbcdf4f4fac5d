/*
 * Round-trips Scene and its parts through save and load on an in-memory byte stream and checks
 * what comes back: node lists, meshes, transforms, extra info, bounding spheres, and baked or
 * keyed NodeAnimation behaviours. saved writes a Persistable through a SaveContext's output and
 * returns a fresh SaveContext that reads those bytes. roundTrip feeds that context to a new Scene
 * and insists the load returns 0 and consumes every byte. triangle and baked build small fixed
 * inputs whose numbers the assertions trace.
 */
package com.selnorex.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.io.Persistable;
import com.io.SaveContext;
import com.zalvorio.math.BoundingSphere;
import com.zalvorio.math.Matrix34;
import com.zalvorio.math.Vector3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneSaveLoadTest {

	/**
	 * Save must return 0. Closing the DataOutputStream flushes it before toByteArray, so no
	 * written byte is left behind in the buffer.
	 */
	private static SaveContext saved(Persistable part) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		SaveContext out = new SaveContext();
		out.output = new DataOutputStream(bytes);
		assertEquals(0, part.save(out, out.output));
		out.output.close();

		SaveContext in = new SaveContext();
		in.dataIn = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		return in;
	}

	private static Scene roundTrip(Scene scene) throws Exception {
		SaveContext in = saved(scene);
		Scene loaded = new Scene(null);
		assertEquals("a good load reports success", 0, loaded.load(in, in.dataIn));
		// read() returning -1 proves load stopped exactly at the end. A loader that reads too
		// little leaves bytes and fails here, which is how a node saved after an animated one is
		// guarded.
		assertEquals("the whole file is read", -1, in.dataIn.read());
		return loaded;
	}

	private static Mesh triangle() {
		Mesh mesh = new Mesh();
		// Three vertices and three indices. Positions are x, y, z triples and texcoords u, v
		// pairs, so the second vertex has x = 4.
		mesh.allocate(3, 3);
		mesh.setPositions(new float[] { 0, 0, 0, 4, 0, 0, 0, 4, 0 });
		mesh.setTexCoords(new float[] { 0, 0, 1, 0, 0, 1 });
		mesh.fillIndices();
		return mesh;
	}

	private static NodeAnimation baked(float x0, float x1) {
		NodeAnimation anim = new NodeAnimation();
		anim.matrices = new Matrix34[] { new Matrix34(), new Matrix34() };
		// m[3] of each matrix is what sampleAt interpolates into out[3]: halfway between 5 and 15
		// gives the 10 asserted below.
		anim.matrices[0].m[3] = x0;
		anim.matrices[1].m[3] = x1;
		anim.matrixCount = 2;
		anim.baked = true;
		// -1 is the count that loads back as loop == true; the keyed animation's 3 loads back as
		// false.
		anim.loopCount = -1;
		anim.playMode = 1;
		return anim;
	}

	@Test
	public void saveThenLoadKeepsNodesMeshesTransformsAndAnimations() throws Exception {
		Scene scene = new Scene(null);
		SceneNode box = new SceneNode();
		box.setNodeName("Box_01");
		box.addMesh(triangle());
		box.extraInfo = new NodeExtraInfo(box);
		box.extraInfo.keyA = 2;
		box.extraInfo.keyB = -1;
		box.localTransform.m[7] = 12f;
		box.computeBoundingSphere();
		scene.insertNode(box);

		SceneNode hand = new SceneNode();
		hand.setNodeName("Hand_01");
		hand.addMesh(triangle());
		hand.transparent = true;
		hand.setBehavior(baked(5f, 15f));
		scene.insertNode(hand);
		// The third node lands in effectNodes with centre (1, 2, 3) and 7f. Its sphere comes back
		// with centerZ 3 and radiusSquared 49, that is 7 squared.
		scene.addNode("TTag", new Vector3(1, 2, 3), 7f);

		Scene loaded = roundTrip(scene);

		assertEquals(1, loaded.opaqueNodes.size());
		assertEquals(1, loaded.transparentNodes.size());
		assertEquals(1, loaded.effectNodes.size());
		// Saved as Box_01 but looked up as box_01, so this lookup only succeeds if findNode
		// ignores case.
		SceneNode b = loaded.findNode("box_01");
		assertNotNull(b);
		assertEquals(3, b.mesh.vertexCount);
		assertEquals(3, b.mesh.indexCount);
		assertEquals(4f, b.mesh.vertexFloats.get(8), 0f);
		assertEquals(1f, b.mesh.vertexFloats.get(20), 0f);
		assertEquals(2, b.mesh.indices.get(2));
		assertEquals(12f, b.localTransform.m[7], 0f);
		assertEquals(2, b.extraInfo.keyA);
		assertEquals(-1, b.extraInfo.keyB);
		assertNotNull(b.boundingSphere);
		// The box was given no behaviour, so none may appear after loading.
		assertNull(b.getBehavior());

		SceneNode h = loaded.findNode("Hand_01");
		assertTrue(h.transparent);
		NodeAnimation anim = h.getBehavior();
		assertTrue("loopCount -1 loads as a looping node", anim.loop);
		assertEquals(1, anim.playMode);
		float[] out = new float[12];
		anim.sampleAt(out, 0.5f);
		assertEquals(10f, out[3], 1e-5f);
		assertTrue(anim.target == h);

		BoundingSphere tag = ((SceneNode) loaded.effectNodes.get(0)).boundingSphere;
		assertEquals("TTag", ((SceneNode) loaded.effectNodes.get(0)).nodeName);
		assertEquals(3f, tag.centerZ, 0f);
		assertEquals(49f, tag.radiusSquared, 0f);
	}

	@Test
	public void unbakedKeysSurviveTheRoundTripAndPlayElevenFloatsAKey() throws Exception {
		NodeAnimation anim = new NodeAnimation();
		// key: step, position, axis, angle, scale
		anim.keyData = new float[] {
				0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 1,
				20, 5, 0, 0, 0, 0, 1, 0, 1, 1, 1,
				20, 0, 5, 0, 0, 0, 1, 0, 1, 1, 1 };
		// 33 floats at 11 per key make three keys, so keyCount matches the array length.
		anim.keyCount = 3;
		anim.duration = 5f;
		anim.playMode = 2;
		anim.loopCount = 3;
		SceneNode node = new SceneNode();
		node.setNodeName("Drawer");
		node.setBehavior(anim);
		Scene scene = new Scene(null);
		scene.insertNode(node);
		// a node after the animated one must still read back whole
		SceneNode next = new SceneNode();
		next.setNodeName("Next");
		scene.insertNode(next);

		Scene loaded = roundTrip(scene);
		assertEquals("Next", ((SceneNode) loaded.opaqueNodes.get(1)).nodeName);
		SceneNode n = loaded.findNode("Drawer");
		NodeAnimation a = n.getBehavior();
		assertFalse(a.loop);
		assertEquals(33, a.keyData.length);
		// Key 1 starts at index 11 with its step, so index 12 is its x position, 5.
		assertEquals(5f, a.keyData[12], 0f);

		a.playing = true;
		a.update();
		// past key 0 into key 1 (20 long) by 5: a quarter of its (5, 0, 0) step
		assertEquals(1.25f, n.worldTransform.m[3], 1e-5f);
		assertEquals(0f, n.worldTransform.m[7], 1e-5f);
	}

	@Test
	public void nullEntriesAndNodesWithoutMeshOrSphereAreSkipped() throws Exception {
		Scene scene = new Scene(null);
		// Null entries in both lists must survive the save as null holes rather than stop it, as
		// opaqueNodes.get(0) shows after the round trip.
		scene.opaqueNodes.add(null);
		scene.transparentNodes.add(null);
		SceneNode bare = new SceneNode();
		bare.setNodeName("Bare");
		bare.transparent = true;
		scene.insertNode(bare);
		// Saving one node on its own: readHeader gives 2 for it, and a fresh node then loads the
		// remaining bytes with result 0.
		SaveContext in = saved(bare);
		assertEquals(2, in.readHeader());
		assertEquals("a good node load reports success", 0, new SceneNode().load(in, in.dataIn));

		Scene loaded = roundTrip(scene);
		assertNull(loaded.opaqueNodes.get(0));
		assertNull(loaded.findNode("Missing"));
		// The depth offset is set before prepareAndSort and is still on the node afterwards, so
		// sorting keeps it.
		loaded.setDepthOffset("Bare", 5);
		loaded.prepareAndSort();
		assertEquals(5, loaded.findNode("Bare").depthOffset);
		// Culling runs once with no camera and once with a bare one. The test only needs neither
		// call to throw.
		loaded.applyCulling();
		loaded.camera = new Camera(null);
		loaded.applyCulling();
	}

	@Test
	public void layoutTypeSetsTheStrideAndPackedValuesTakeTwoEntriesAVertex() {
		Mesh mesh = new Mesh((byte) 1);
		mesh.allocate(2, 0);
		mesh.setPositions(new float[] { 1, 2, 3, 4, 5, 6 });
		assertEquals("type 1 has six slots a vertex", 4f, mesh.vertexFloats.get(6), 0f);

		Mesh packed = triangle();
		// Four values fill two vertices at two entries each. The same slot one vertex further on,
		// at index 22, stays 0.
		packed.setPackedValues(new int[] { 0x10, 0x20, 0x30, 0x40 });
		assertEquals(0x30, packed.vertexInts.get(14));
		assertEquals(0x40, packed.vertexInts.get(15));
		assertEquals(0, packed.vertexInts.get(22));
	}
}
