/*
 * Holds one triangle's three vertex indices, smoothing group, material id and per-corner normals,
 * filled in by Mesh while it parses the face and normal lists.
 */
package com.dalmeren.scene;

import com.zalvorio.math.Vector3;

public final class MeshFace {

    final GeomObject owner;
    /* package-private */ int vertexA;
    /* package-private */ int vertexB;
    /* package-private */ int vertexC;
    /* package-private */ int smoothing;
    /* package-private */ int materialId;
    /* package-private */ Vector3[] vertexNormals;

    public MeshFace(GeomObject owner) {
        this.owner = owner;
        // Three slots, one per corner; parseNormals fills them in order.
        this.vertexNormals = new Vector3[3];
    }
}
