/*
 * Turns a parsed GeomObject into a SceneNode. buildMesh rebuilds the ASE face data as an indexed
 * BaseMesh, and convert turns that into a mesh buffer, copies the first NODE_TM matrix into both
 * transforms and, when a TM_ANIMATION track exists, prepares its samples and attaches them as a
 * NodeAnimation. Track preparation runs in a fixed order: static pose, then filling missing
 * positions, then optional resampling. A null mesh, a face count mismatch or a null buffer yields
 * a null node.
 */
package com.dalmeren.scene;

import android.util.Log;
import com.zalvorio.math.Vector3;
import com.selnorex.scene.NodeAnimation;
import com.selnorex.scene.SceneNode;

public final class AseMeshConverter
{
	AseDocument source;
	/**
	 * When true, convert resamples animation tracks onto the fixed frame grid; set it to false to
	 * keep the parsed key times.
	 */
	public boolean resampleTrack;

	public AseMeshConverter(AseDocument aseDocument) {
		this.resampleTrack = true;
		this.source = aseDocument;
	}

	// Builds an indexed mesh, splitting vertices whose position, normal or
	// second texture coordinate differ between the faces sharing them.
	private static BaseMesh buildMesh(Mesh mesh) {
		BaseMesh localMesh = null;

		if (mesh != null) {
			// Capacity is one and a half times the larger of the position and texture vertex
			// counts, leaving room for split copies. For example, counts of 100 and 80 give 50 +
			// 100 = 150 slots.
			int vertexCount = Math.max(mesh.numVerts, mesh.numTexVerts);
			localMesh = new BaseMesh((vertexCount >> 1) + vertexCount, mesh.numFaces);

			// Faces are built from texture faces, so the two counts must agree; otherwise the
			// method logs and returns null.
			if (mesh.numFaces == mesh.numTexFaces) {
				int k = 0;

				// Face corners start out as texture vertex indices, and the passes below repoint
				// them when a corner has to be split.
				for (k = 0; k < mesh.numTexFaces; k++) {
					if (k < mesh.texFaces.length) {
						int faceVertexA = mesh.texFaces[k].indexA;
						int faceVertexB = mesh.texFaces[k].indexB;
						int faceVertexC = mesh.texFaces[k].indexC;

						Face face = new Face(localMesh, localMesh.faces.size());
						localMesh.faces.add(face);

						face.firstVertex = faceVertexA;
						face.secondVertex = faceVertexB;
						face.thirdVertex = faceVertexC;
					}
				}
				// One vertex is added per texture vertex even when its coordinate is null, which
				// keeps vertex indices aligned with texture vertex indices.
				for (k = 0; k < mesh.numTexVerts; k++) {
					if (k < mesh.texVerts.length) {
						Vertex vertex = localMesh.addVertex();
						Vector3 texCoord = mesh.texVerts[k];
						if (texCoord == null)
							continue;

						if (vertex.texCoord1 == null)
							vertex.texCoord1 = new Vector3(texCoord);
						else {
							vertex.texCoord1.merge(texCoord,
									vertex.mesh.epsilon);
						}
					} else {
						Log
								.e("AseConvertor",
										"!!!vert range error!!!");
					}
				}

				int i = 0;
				k = 0;

				// Positions are applied corner by corner. When setPosition returns false, the
				// vertex already holds another position, so a copy takes the new position and the
				// face corner is repointed to it. A texture vertex shared by two different
				// positions thus becomes two vertices.
				for (i = 0; i < mesh.numFaces; i++) {
					MeshFace meshFace = mesh.faces[i];
					Face face = localMesh.getFace(i);

					Vertex vertex = localMesh.getVertex(face.firstVertex);
					if (!vertex.setPosition(mesh.verts[meshFace.vertexA])) {
						Vertex v = localMesh.copyVertex(face.firstVertex, 0);
						v.setPosition(mesh.verts[meshFace.vertexA]);
						face.firstVertex = v.index;
						vertex = v;
					}
					if (!vertex.setNormal(meshFace.vertexNormals[0])) {
						k++;
					}

					vertex = localMesh.getVertex(face.secondVertex);
					if (!vertex.setPosition(mesh.verts[meshFace.vertexB])) {
						Vertex v = localMesh.copyVertex(face.secondVertex, 0);
						v.setPosition(mesh.verts[meshFace.vertexB]);
						face.secondVertex = v.index;
						vertex = v;
					}
					if (!vertex.setNormal(meshFace.vertexNormals[1])) {
						k++;
					}

					vertex = localMesh.getVertex(face.thirdVertex);
					if (!vertex.setPosition(mesh.verts[meshFace.vertexC])) {
						Vertex v = localMesh.copyVertex(face.thirdVertex, 0);
						v.setPosition(mesh.verts[meshFace.vertexC]);
						face.thirdVertex = v.index;
						vertex = v;
					}
					if (!vertex.setNormal(meshFace.vertexNormals[2])) {
						k++;
					}
				}

				if (mesh.numMapFaces > 0) {
					// Second texture coordinates are applied only when map faces match faces one
					// to one; otherwise they are skipped with a log and the mesh is still
					// returned.
					if (mesh.numFaces == mesh.numMapFaces) {
						for (i = 0; i < mesh.numFaces; i++) {
							FaceIndices mapFace = mesh.mapFaces[i];
							Face face = localMesh.getFace(i);

							Vertex vertex = localMesh
									.getVertex(face.firstVertex);
							Vector3 wrapCoord = mesh.mapVerts[mapFace.indexA];
							// This runs after the position pass, so it sees the repointed corners,
							// and a conflicting coordinate splits the vertex in the same way.
							if (!vertex.setTexCoord2(wrapCoord)) {
								Log.e("AseConvertor",
										"!!! WRAP 2 VERTEX NOT SAME !!! ");
								Vertex v = localMesh.copyVertex(
										face.firstVertex, 4);
								v.setTexCoord2(wrapCoord);
								face.firstVertex = v.index;
								vertex = v;
							}

							vertex = localMesh.getVertex(face.secondVertex);
							wrapCoord = mesh.mapVerts[mapFace.indexB];
							if (!vertex.setTexCoord2(wrapCoord)) {
								Log.e("AseConvertor",
										"!!! WRAP 2 VERTEX NOT SAME !!! ");
								Vertex v = localMesh.copyVertex(
										face.secondVertex, 4);
								v.setTexCoord2(wrapCoord);
								face.secondVertex = v.index;
								vertex = v;
							}

							vertex = localMesh.getVertex(face.thirdVertex);
							wrapCoord = mesh.mapVerts[mapFace.indexC];
							if (!vertex.setTexCoord2(wrapCoord)) {
								Log.e("AseConvertor",
										"!!! WRAP 2 VERTEX NOT SAME !!! ");
								Vertex v = localMesh
										.copyVertex(face.thirdVertex, 4);
								v.setTexCoord2(wrapCoord);
								face.thirdVertex = v.index;
								vertex = v;
							}
						}

					} else {
						Log
								.e("AseConvertor",
										"!!! ASE MESH: numFaces != numWrapFaces2 !!!");
					}
				}

				String msg = "NORMAL WARNINGS: " + k;
				msg = "INITIAL VERTEX COUNT = " + vertexCount;
				msg = "FINAL VERTEX COUNT = " + localMesh.vertices.size();
				msg = "FINAL FACE COUNT = " + localMesh.faces.size();
			} else {
				Log.e("AseConvertor", "!!! NUM FACES DON'T MATCH !!!");
				localMesh = null;
			}
		}
		return localMesh;
	}

	/**
	 * Returns null for a null GeomObject or when the mesh or its buffer cannot be built.
	 */
	public final SceneNode convert(GeomObject geomObject) {
		SceneNode node = null;

		if (geomObject != null) {
			BaseMesh mesh = buildMesh(geomObject.mesh);
			if (mesh != null) {
				com.selnorex.scene.Mesh meshBuffer = mesh.toMeshBuffer();
				if (meshBuffer != null) {
					node = new SceneNode();
					node.setNodeName(geomObject.nodeName);
					node.addMesh(meshBuffer);

					TmNode tmNode = null;
					// Only the first NODE_TM block read is used as the transform.
					if (geomObject.nodes.size() > 0)
						tmNode = (TmNode) geomObject.nodes.get(0);

					// Without a NODE_TM block, the node keeps its default transforms.
					if (tmNode != null) {
						node.localTransform
								.setValues(tmNode.transform.m);
						node.worldTransform
								.setValues(tmNode.transform.m);
					}

					NodeTransform track = geomObject.tmAnimation;
					if (track != null) {
						NodeAnimation animation = new NodeAnimation();
						// applyStaticPose reads the first sample, so the track needs at least one
						// sample. When there is no position track, it also reads tmNode.
						track.applyStaticPose(tmNode);
						track.fillMissingSamples();
						// Resampling runs after filling, so grid entries built from earlier
						// samples carry positions.
						if (this.resampleTrack) {
							track.resampleSamples();
						}

						animation.setKeys(track);
						node.setBehavior(animation);
						node.animated = true;

						// Move the mesh so that the first animation position is its origin.
						Sample firstSample = geomObject.tmAnimation.samples
								.get(0);
						// With the first sample at (2, 0, 5), every vertex moves by (-2, 0, -5).
						// After resampling, this is the first grid entry, at time zero.
						meshBuffer.translate(-firstSample.posX,
								-firstSample.posY, -firstSample.posZ);
					}

				}

			}

		}

		return node;
	}
}
