/*
 * Holds the three integer indices of one texture-coordinate or color face, along with the geometry
 * object that owns it.
 */
package com.dalmeren.scene;

public final class FaceIndices {

    final GeomObject owner;
    /* package-private */ int indexA;
    /* package-private */ int indexB;
    /* package-private */ int indexC;

    public FaceIndices(GeomObject owner) {
        this.owner = owner;
    }

}
