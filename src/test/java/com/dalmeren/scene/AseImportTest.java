/*
 * Writes ASE text to a temporary file, parses it with AseReader and converts its geometry object
 * with AseMeshConverter. The tests then check how vertices are split and moved, the node
 * transform, the animation track, and how the reader handles quoted names and a missing count. The
 * shared ASE fixture is altered by plain text replacement in two tests, so its exact spacing and
 * line breaks matter.
 */
package com.dalmeren.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnorex.scene.Mesh;
import com.selnorex.scene.NodeAnimation;
import com.selnorex.scene.SceneNode;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AseImportTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	// A quad whose second face reuses texture vertex 1 at another position, with a pivot that
	// turns x into y and a position track rising 10 units.
	static final String ASE = String.join("\n",
			"*3DSMAX_ASCIIEXPORT 200",
			"*GEOMOBJECT {",
			"  *NODE_NAME \"Quad_01\"",
			"  *NODE_TM {",
			"    *NODE_NAME \"Quad_01\"",
			"    *TM_ROW0 0 1 0",
			"    *TM_ROW1 -1 0 0",
			"    *TM_ROW2 0 0 1",
			"    *TM_ROW3 5 6 7",
			"    *TM_POS 5 6 7",
			"  }",
			"  *MESH {",
			"    *MESH_NUMVERTEX 4",
			"    *MESH_NUMFACES 2",
			"    *MESH_VERTEX_LIST {",
			"      *MESH_VERTEX 0 0 0 0",
			"      *MESH_VERTEX 1 10 0 0",
			"      *MESH_VERTEX 2 10 10 0",
			"      *MESH_VERTEX 3 0 10 0",
			"    }",
			"    *MESH_FACE_LIST {",
			"      *MESH_FACE 0: A: 0 B: 1 C: 2 AB: 1 BC: 1 CA: 0 *MESH_SMOOTHING 1 *MESH_MTLID 0",
			"      *MESH_FACE 1: A: 0 B: 2 C: 3 AB: 1 BC: 1 CA: 0 *MESH_SMOOTHING 1 *MESH_MTLID 0",
			"    }",
			"    *MESH_NUMTVERTEX 3",
			"    *MESH_TVERTLIST {",
			"      *MESH_TVERT 0 0 0 0",
			"      *MESH_TVERT 1 1 0 0",
			"      *MESH_TVERT 2 1 1 0",
			"    }",
			"    *MESH_NUMTVFACES 2",
			"    *MESH_TFACELIST {",
			"      *MESH_TFACE 0 0 1 2",
			"      *MESH_TFACE 1 0 2 1",
			"    }",
			"    *MESH_NORMALS {",
			"      *MESH_FACENORMAL 0 0 0 1",
			"      *MESH_VERTEXNORMAL 0 0 0 1",
			"      *MESH_VERTEXNORMAL 1 0 0 1",
			"      *MESH_VERTEXNORMAL 2 0 0 1",
			"      *MESH_FACENORMAL 1 0 0 1",
			"      *MESH_VERTEXNORMAL 0 0 0 1",
			"      *MESH_VERTEXNORMAL 2 0 0 1",
			"      *MESH_VERTEXNORMAL 3 0 0 1",
			"    }",
			"  }",
			"  *TM_ANIMATION {",
			"    *NODE_NAME \"Quad_01\"",
			"    *CONTROL_POS_TRACK {",
			"      *CONTROL_POS_SAMPLE 0 5 6 7",
			"      *CONTROL_POS_SAMPLE 960 5 6 17",
			"    }",
			"  }",
			"}",
			"");

	@Test
	public void aseTextBecomesAMeshNodeWithItsTransformAndTrack() throws Exception {
		// The fixture has a single geometry object, so it is mesh 0 in every test.
		AseDocument doc = parse(ASE);
		assertEquals(1, doc.getMeshCount());

		SceneNode node = new AseMeshConverter(doc).convert(doc.getMesh(0));
		assertNotNull(node);
		assertEquals("Quad_01", node.nodeName);
		Mesh mesh = node.getMesh();
		// three texture vertices, one split where vertex 3 reuses texture vertex 1
		assertEquals(4, mesh.vertexCount);
		assertEquals(6, mesh.indexCount);
		assertEquals(3, mesh.indices.get(5));
		// moved so that the first track position is the origin
		assertEquals(-5f, mesh.vertexFloats.get(0), 0f);
		assertEquals(-7f, mesh.vertexFloats.get(2), 0f);
		assertEquals(-5f, mesh.vertexFloats.get(3 * mesh.floatsPerVertex), 0f);
		assertEquals(4f, mesh.vertexFloats.get(3 * mesh.floatsPerVertex + 1), 0f);

		float[] m = node.localTransform.m;
		// The node matrix is row-major 3x4 with the ASE rows as its columns: TM_ROW0 (0, 1, 0) is
		// column 0, TM_ROW1 (-1, 0, 0) column 1, and the position (5, 6, 7) column 3.
		float[] expected = { 0, -1, 0, 5, 1, 0, 0, 6, 0, 0, 1, 7 };
		for (int i = 0; i < 12; i++) {
			assertEquals("m[" + i + "]", expected[i], m[i], 0f);
			// A node without a parent ends up with a world matrix equal to its local one.
			assertEquals(expected[i], node.worldTransform.m[i], 0f);
		}

		NodeAnimation anim = node.getBehavior();
		assertTrue(node.animated);
		// The track runs from tick 0 to 960, and 200 is expected, a factor of 4.8 ticks per unit.
		assertEquals(200f, anim.duration, 0.01f);
		anim.bakeKeys();
		float[] end = new float[12];
		// At time 1 the matrix has 1 in m[0] and m[10], x 5 and z 17, the last key's position.
		anim.sampleAt(end, 1f);
		assertEquals(1f, end[0], 1e-5f);
		assertEquals(1f, end[10], 1e-5f);
		assertEquals(5f, end[3], 1e-4f);
		assertEquals(17f, end[11], 1e-4f);
	}

	private AseDocument parse(String text) throws Exception {
		File file = new File(dir.getRoot(), "t.ase");
		try (FileWriter w = new FileWriter(file)) {
			w.write(text);
		}
		// baseDir and the file name set below point the reader at the file just written.
		AseReader reader = new AseReader(-1);
		reader.baseDir = dir.getRoot();
		reader.setFileName("t.ase");
		return reader.parse();
	}

	@Test
	public void aRotationKeyBetweenPositionKeysKeepsTheTrackInTimeOrder() throws Exception {
		// Adds a rotation track after the position track, with keys at ticks 0 and 384.
		AseDocument doc = parse(ASE.replace("960 5 6 17\n    }", "960 5 6 17\n    }\n    *CONTROL_ROT_TRACK {\n"
				+ "      *CONTROL_ROT_SAMPLE 0 0 0 1 0\n      *CONTROL_ROT_SAMPLE 384 0 0 1 0.5\n    }"));
		new AseMeshConverter(doc).convert(doc.getMesh(0));
		ArrayList<Sample> samples = doc.getMesh(0).tmAnimation.samples;
		// Keys at 0, 384 and 960 are expected on a 192-tick grid: 0, 192, 384, 576, 768 and 960,
		// six samples.
		assertEquals(6, samples.size());
		for (int i = 0; i < 6; i++) {
			assertEquals(192 * i, samples.get(i).time);
		}
		// Sample 2 is tick 384, which carries the rotation key's angle 0.5 unchanged.
		assertEquals(0.5f, samples.get(2).rotAngle, 0f);
	}

	@Test
	public void aQuotedSceneFileNameIsKeptWhole() throws Exception {
		// The space inside the quotes must not split the name into two tokens.
		AseDocument doc = parse("*SCENE {\n  *SCENE_FILENAME \"log home.max\"\n}\n");
		assertEquals("log home.max", doc.scene.fileName);
	}

	@Test
	public void aTextureVertexListWithoutCountIsSkippedAndTheRestIsRead() throws Exception {
		// Without the count line the texture vertex list is skipped, yet the face list, normals
		// and animation after it are still read.
		GeomObject obj = parse(ASE.replace("    *MESH_NUMTVERTEX 3\n", "")).getMesh(0);
		assertEquals(2, obj.mesh.numTexFaces);
		assertNotNull(obj.mesh.normals);
		assertNotNull(obj.tmAnimation);
	}
}
