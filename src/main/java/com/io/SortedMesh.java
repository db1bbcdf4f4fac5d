/*
 * Plain holder whose two fields callers fill; its MeshIndex entries point back to it as owner.
 */
package com.io;

import com.selnorex.scene.Mesh;

/**
 * A mesh and the sort keys of its vertices or triangles, used to reorder transparent meshes
 * back to front before they are saved.
 */
public final class SortedMesh {
	public Mesh mesh;
	public MeshIndex[] indices;
}
