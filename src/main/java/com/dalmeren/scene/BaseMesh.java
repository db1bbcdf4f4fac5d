/*
 * Holds an editable list of vertices and triangles and converts them into a Mesh buffer. Vertices
 * are appended with addVertex or copyVertex, and faces refer to them by list index. toMeshBuffer
 * writes interleaved position and first texture coordinates, then packed normals and groups, then
 * three short indices per face, and finally has the Mesh compute tangents; missing positions,
 * texture coordinates and normals are logged and replaced rather than failing.
 */
package com.dalmeren.scene;

import android.util.Log;

import com.selnorex.scene.Mesh;
import com.zalvorio.math.Vector3;

import java.util.ArrayList;

public final class BaseMesh {
	/**
	 * Raw lists: vertices hold Vertex objects and faces hold Face objects, as the casts in
	 * getVertex and getFace require; any other element fails with ClassCastException when read.
	 */
	ArrayList vertices = null;
	ArrayList faces = null;
	/**
	 * Tolerance used by the Vertex setters to decide whether two values match.
	 */
	float epsilon = 1.0e-3f;
	
	public BaseMesh() {
		this.vertices = new ArrayList();
		this.faces = new ArrayList();
	}
	
	/**
	 * The capacities only presize the lists; they do not limit how many vertices or faces can be
	 * added.
	 */
	public BaseMesh(int vertexCapacity, int faceCapacity) {
		this.vertices = new ArrayList(vertexCapacity);
		this.faces = new ArrayList(faceCapacity);
	}
	
	/**
	 * Normalizes each vertex normal in place. A missing normal is packed as +Z, but the vertex
	 * itself keeps null.
	 */
	private int[] packNormals() {
		int[] packed = new int[vertices.size()];
		Vector3 normal = null;
		
		for (int i = 0; i < vertices.size(); ++i) {
			normal = getVertex(i).normal;
			
			if (normal == null) {
				String message = "NORMAL " + i + " IS NULL!!!";
				Log.e("BaseMesh", message);
				normal = new Vector3(0.0f, 0.0f, 1.0f);
			}
			
			normal.normalize();
			packed[i] = Vector3.pack(normal);
		}
				
		return packed;
	}
	
	private int[] packGroups() {
		int[] packed = new int[vertices.size()];
		Vertex vertex;
		
		for (int i = 0; i < vertices.size(); ++i) {
			vertex = getVertex(i);
			// Groups never set are packed as -1.
			packed[i] = vertex.group;
		}
		
		return packed;
	}
	
	public final Vertex addVertex() {
		// A vertex's index equals its position in the list when it is created.
		Vertex vertex = new Vertex(this, vertices.size());
		vertices.add(vertex);
		
		return vertex;
	}
	
	public final Vertex getVertex(int i) {
		return (Vertex)vertices.get(i);
	}
	
	// Appends a copy of vertex i, leaving out the attribute group selected by skip
	public final Vertex copyVertex(int i, int skip) {
		// The copy is appended before the source is read, so i must already name an existing
		// vertex; attributes left out by skip keep whatever a new Vertex starts with, so skip 2
		// gives a copy without the source's normal.
		Vertex dst = addVertex(), src = getVertex(i);
		
		if (skip != 0)
			dst.position = Vertex.copyOf(src.position);
		
		if (skip != 1)
			dst.texCoord1 = Vertex.copyOf(src.texCoord1);
		
		if (skip != 2)
			dst.normal = Vertex.copyOf(src.normal);
		
		// Skip 3 drops tangent and bitangent together. Skip values outside 0 to 5 copy everything.
		if(skip != 3) {
			dst.tangent = Vertex.copyOf(src.tangent);
			dst.bitangent = Vertex.copyOf(src.bitangent);
		}
		 
		if(skip != 4)
			dst.texCoord2 = Vertex.copyOf(src.texCoord2);
		
		if(skip != 5)
			dst.group = src.group;
		
		return dst;
	}
	
	public final Face getFace(int i) {
		return (Face)faces.get(i);
	}
	
	public final Mesh toMeshBuffer() {
		Mesh meshBuf = new Mesh();
		// Three indices per face.
		meshBuf.allocate(vertices.size(), faces.size() * 3);
		
		Vertex vertex;
		int buffIndex = 0;
		
		// Each vertex writes 5 floats (position xyz, texCoord1 xy), then jumps to the next stride.
		// With floatsPerVertex 8, vertex 1 starts at float 8.
		for (int v = 0; v < vertices.size(); ++v) {
			vertex = getVertex(v);
			
			if (vertex != null) {
				// A missing position or texCoord1 is replaced by a zero vector stored back on the
				// vertex, so a second call logs nothing.
				if(vertex.position == null) {
					String message = "vertex " + v + ": POS ERROR!!!";
					Log.e("BaseMesh", message);
					vertex.position = new Vector3();
				}
				
				meshBuf.vertexFloats.put(buffIndex++, vertex.position.x);
				meshBuf.vertexFloats.put(buffIndex++, vertex.position.y);
				meshBuf.vertexFloats.put(buffIndex++, vertex.position.z);
				
				if(vertex.texCoord1 == null) {
					String message = "vertex " + v + ": WRAP1 ERROR!!!";
					Log.e("BaseMesh", message);
					vertex.texCoord1 = new Vector3();
				}
				
				meshBuf.vertexFloats.put(buffIndex++, vertex.texCoord1.x);
				meshBuf.vertexFloats.put(buffIndex++, vertex.texCoord1.y);
			}
			
			// skip the rest of this vertex's stride
			buffIndex += meshBuf.floatsPerVertex - 5;
		}
		
		// Normals and groups are packed one int per vertex in list order, so they line up with the
		// interleaved floats written above.
		meshBuf.setPackedValuesMasked(packNormals(), true);
		meshBuf.setPackedAlpha(packGroups());
		
		// Rewinds so indices are written from the start of the buffer.
		meshBuf.indices.position(0);
		
		Face face;
		
		// With 2 faces, six shorts are written at index positions 0 to 5, exactly filling the
		// faces.size() * 3 allocated.
		for (int f = 0; f < faces.size(); ++f) {
			face = getFace(f);
			// Vertex indices must fit in a short; larger values keep only their low 16 bits.
			meshBuf.indices.put((short) face.firstVertex);
			meshBuf.indices.put((short) face.secondVertex);
			meshBuf.indices.put((short) face.thirdVertex);
		}
		
		// Tangents are computed last, once positions, texture coordinates, normals and indices are
		// all in the buffer.
		meshBuf.computeTangents();
		
		return meshBuf;
	}
}
