/*
 * Reads a mesh block into arrays of vertices, faces, texture-coordinate vertices and faces, color
 * vertices and faces, and per-face vertex normals. parse dispatches each keyword line. Count lines
 * such as *MESH_NUMVERTEX must come before the matching list, because each list is sized from the
 * count read earlier. Each list reader consumes lines up to that list's closing brace. Top-level
 * texture lists (channel 1) fill texVerts and texFaces, mapping channel 2 fills mapVerts and
 * mapFaces, and other channels are read and discarded. Normals are attached to faces that have
 * already been read, so the face list must come before *MESH_NORMALS.
 */
package com.dalmeren.scene;

import android.util.Log;

import java.util.StringTokenizer;

import com.zalvorio.math.Vector3;

public final class Mesh {
    /* package-private */ int timeValue;
    /* package-private */ int numVerts;
    /* package-private */ Vector3[] verts;
    /* package-private */ int numTexVerts;
    /* package-private */ Vector3[] texVerts;
    /* package-private */ Vector3[] mapVerts;
    /* package-private */ Vector3[] colVerts;
    /* package-private */ int numFaces;
    /* package-private */ MeshFace[] faces;
    /* package-private */ int numTexFaces;
    /* package-private */ FaceIndices[] texFaces;
    /* package-private */ FaceIndices[] mapFaces;
    /* package-private */ FaceIndices[] colFaces;
    /* package-private */ int numMapVerts;
    /* package-private */ int numMapFaces;
    /* package-private */ int numColVerts;
    /* package-private */ int numColFaces;
    /* package-private */ int mapChannel;
    /* package-private */ float[] normals;
    final GeomObject owner;
    AseReader reader;

    /**
     * Counts start at -1 to mean "not yet declared". numColVerts and numColFaces are not set here,
     * so they start at 0. A mapChannel of 0 means no texture list has been seen yet.
     */
    Mesh(GeomObject owner, AseReader reader) {
        this.owner = owner;
        this.timeValue = -1;
        this.verts = null;
        this.numVerts = -1;
        this.numFaces = -1;
        this.faces = null;
        this.numTexVerts = -1;
        this.texVerts = null;
        this.numTexFaces = -1;
        this.texFaces = null;
        this.numMapVerts = -1;
        this.mapVerts = null;
        this.numMapFaces = -1;
        this.mapFaces = null;
        this.normals = null;
        this.mapChannel = 0;
        this.reader = reader;
    }

    /**
     * Reads *MESH_TFACE lines into list at their leading index, skipping indices outside the list.
     * With a null list the lines are still consumed and discarded, which keeps the reader aligned
     * when a count is missing or the channel is ignored. For example, "*MESH_TFACE 4 10 11 12"
     * sets list[4] to indices 10, 11 and 12.
     */
    private void readTexFaces(FaceIndices[] list) {
        while (true) {
            StringTokenizer token = this.reader.nextLineTokens();
            if (token == null) break;
            if (!token.hasMoreTokens()) continue;
            String s = token.nextToken();
            if (s.equalsIgnoreCase("*MESH_TFACE")) {
                if (list != null) {
                    int idx = TokenUtil.nextInt(token);
                    if (idx < 0 || idx >= list.length) continue;
                    FaceIndices face = new FaceIndices(this.owner);
                    face.indexA = TokenUtil.nextInt(token);
                    face.indexB = TokenUtil.nextInt(token);
                    face.indexC = TokenUtil.nextInt(token);
                    list[idx] = face;
                    if (this.reader.debugLevel >= 3) {
                        String log = "Face " + idx + " = " + face.indexA + ", " + face.indexB + ", " + face.indexC;
                    }
                }
                continue;
            }
            if (s.equalsIgnoreCase("}")) break;
            if (this.reader.debugLevel < 2) continue;
            String log = "WRAP FACE LIST - UNKNOWN TOKEN: " + s;
        }
    }

    /**
     * Works like readTexFaces, but for *MESH_TVERT lines. The leading index picks the slot and the
     * rest of the line is read as a Vector3. A null list means the whole block is consumed and
     * dropped.
     */
    private void readTexVerts(Vector3[] list) {
        while (true) {
            StringTokenizer token = this.reader.nextLineTokens();
            if (token == null) break;
            if (!token.hasMoreTokens()) continue;
            String s = token.nextToken();
            if (s.equalsIgnoreCase("*MESH_TVERT")) {
                if (list != null) {
                    int idx = TokenUtil.nextInt(token);
                    if (idx < 0 || idx >= list.length) continue;
                    list[idx] = TokenUtil.nextVec3(token);
                    if (this.reader.debugLevel < 3) continue;
                    list[idx].print("WrapVertex " + idx);
                    continue;
                }
                continue;
            }
            if (s.equalsIgnoreCase("}")) break;
            if (this.reader.debugLevel < 2) continue;
            String log = "WRAP VERT LIST - UNKNOWN TOKEN: " + s;
        }
    }

    /**
     * Reads the block that follows *MESH_MAPPINGCHANNEL, using the mapChannel value the caller has
     * just set. Only channel 2 stores its counts and lists, into numMapVerts/mapVerts and
     * numMapFaces/mapFaces. For any other channel the counts are ignored and the lists are read
     * with a null target, so their lines are consumed. A second channel-2 block replaces the
     * arrays from the first.
     */
    private void parseMapChannel() {
        if (this.reader.debugLevel >= 3) {
            String log = "parseWrapN(); mapping channel = " + this.mapChannel;
        }
        while (true) {
            StringTokenizer token = this.reader.nextLineTokens();
            if (token == null) break;
            if (!token.hasMoreTokens()) continue;
            String s = token.nextToken();

            if (s.equalsIgnoreCase("*MESH_NUMTVERTEX")) {
                if (this.mapChannel != 2) continue;
                this.numMapVerts = TokenUtil.nextInt(token);
                continue;
            }
            if (s.equalsIgnoreCase("*MESH_TVERTLIST")) {
                if (this.mapChannel == 2) {
                    // A list seen before its count, while numMapVerts is still -1, or with a count
                    // of 0 is consumed and dropped.
                    if (this.numMapVerts > 0) {
                        this.mapVerts = new Vector3[this.numMapVerts];
                        this.readTexVerts(this.mapVerts);
                        continue;
                    }
                    this.readTexVerts(null);
                    if (this.reader.debugLevel < 2) continue;
                    Log.e("AseMesh", "!!! numWrapVerts NOT INITIALIZED !!!");
                    continue;
                }
                this.readTexVerts(null);
                continue;
            }


            if (s.equalsIgnoreCase("*MESH_NUMTVFACES")) {
                if (this.mapChannel != 2) continue;
                this.numMapFaces = TokenUtil.nextInt(token);
                continue;
            }
            if (s.equalsIgnoreCase("*MESH_TFACELIST")) {
                if (this.mapChannel == 2) {
                    // The same rule applies to faces: with no positive numMapFaces, the face list
                    // is read and discarded.
                    if (this.numMapFaces > 0) {
                        this.mapFaces = new FaceIndices[this.numMapFaces];
                        this.readTexFaces(this.mapFaces);
                        continue;
                    }
                    this.readTexFaces(null);
                    if (this.reader.debugLevel < 2) continue;
                    Log.e("AseMesh", "!!! numWrapFaces NOT INITIALIZED !!! WRAP INDEX = " + this.mapChannel);
                    continue;
                }
                this.readTexFaces(null);
                continue;
            }

            // This brace closes the channel block; the braces of the nested lists are consumed by
            // readTexVerts and readTexFaces.
            if (s.equalsIgnoreCase("}")) break;
            if (this.reader.debugLevel < 2) continue;
            String log = "WRAP N - UNKNOWN TOKEN: " + s;
        }
    }

    /**
     * Allocates faces from numFaces, so *MESH_NUMFACES must come first; with no count the method
     * returns before reading any line.
     */
    private void parseFaces() {
        if (this.numFaces < 0) {
            if (this.reader.debugLevel > 0) {
                Log.e("AseMesh", "!!! numFaces NOT INITIALIZED !!!");
            }
            return;
        }
        this.faces = new MeshFace[this.numFaces];
        while (true) {

            StringTokenizer token = this.reader.nextLineTokens();
            if (token == null) break;
            if (!token.hasMoreTokens()) continue;

            String s = token.nextToken();
            if (s.equalsIgnoreCase("*MESH_FACE")) {

                String name = TokenUtil.nextToken(token);
                // The index token carries a trailing colon, as in "0:"; dropping the last
                // character leaves "0". A result of -1, or an index outside faces, makes the line
                // be skipped.
                int idx = TokenUtil.parseIntOr(name.substring(0, name.length() - 1), -1);

                if (idx < 0 || idx >= this.faces.length) continue;


                MeshFace face = new MeshFace(this.owner);
                // Each single skip drops a label. For example, "*MESH_FACE 0: A: 0 B: 1 C: 2 AB: 1
                // BC: 1 CA: 0 *MESH_SMOOTHING 1 *MESH_MTLID 3" gives vertices 0, 1 and 2 and
                // materialId 3.
                TokenUtil.skipTokens(token, 1);
                face.vertexA = TokenUtil.nextInt(token);
                TokenUtil.skipTokens(token, 1);
                face.vertexB = TokenUtil.nextInt(token);
                TokenUtil.skipTokens(token, 1);
                face.vertexC = TokenUtil.nextInt(token);

                TokenUtil.skipTokens(token, 7); // skip AB, BC, CA edge flags and the smoothing keyword

                // smoothing group value is not stored
                TokenUtil.skipTokens(token, 1);

                // material index
                TokenUtil.skipTokens(token, 1); // Skip
                face.materialId = TokenUtil.nextInt(token);
                this.faces[idx] = face;

                if (this.reader.debugLevel >= 3) {
                    String log = "Face " +
                            idx +
                            " = " +
                            face.vertexA +
                            ", " +
                            face.vertexB +
                            ", " +
                            face.vertexC + ";  " + face.smoothing + "; " + face.materialId;
                }

                continue;
            }

            // The closing brace ends the face list and returns control to parse.
            if (s.equalsIgnoreCase("}")) {
                return;
            }

            if (this.reader.debugLevel >= 2) {
                String log = "FACE LIST - UNKNOWN TOKEN: " + s;
            }
        }


    }

    /**
     * Attaches vertex normals to faces already read by parseFaces. Each *MESH_FACENORMAL line
     * selects a face, without storing the face's own normal, and restarts the slot counter. The
     * next *MESH_VERTEXNORMAL lines, up to three, fill that face's vertexNormals[0..2] in order.
     */
    private void parseNormals() {
        if (this.numFaces < 0 || this.faces == null) {
            Log.e("AseMesh", "!!! faces NOT INITIALIZED !!!");
            return;
        }

        // Sized at nine floats per face, for three vertices of three components each; for example,
        // 4 faces give 36 floats.
        this.normals = new float[this.numFaces * 3 * 3];

        int faceIndex = -1;
        int vertNormalIndex = 0;

        while (true) {

            StringTokenizer token = this.reader.nextLineTokens();
            if (token == null) break;
            if (!token.hasMoreTokens()) continue;

            String s = token.nextToken();
            if (s.equalsIgnoreCase("*MESH_FACENORMAL")) {
                faceIndex = TokenUtil.nextInt(token);

                // ignored
                if (this.reader.debugLevel >= 3) {
                    String log = "ignoring face normal " + faceIndex;
                }
                vertNormalIndex = 0;

            } else if (s.equalsIgnoreCase("*MESH_VERTEXNORMAL")) {
                // vertex index is not used
                TokenUtil.nextInt(token);


                // A vertex normal is skipped if it comes before any face normal, if its face index
                // is out of range or has no face, or if it is beyond the third for that face.
                if (faceIndex < 0 || faceIndex >= this.numFaces || faceIndex >= this.faces.length
                        || this.faces[faceIndex] == null || vertNormalIndex >= 3) continue;
                faces[faceIndex].vertexNormals[vertNormalIndex++] = TokenUtil.nextVec3(token);

            } else if (s.equalsIgnoreCase("}")) {
                return;
            } else if (this.reader.debugLevel >= 2) {
                String log = "WRAP FACE LIST - UNKNOWN TOKEN: " + s;
            }
        }

    }

    /**
     * Reads *MESH_VERTCOL lines into colVerts at their leading index, skipping out-of-range
     * indices, until the list's closing brace.
     */
    private void parseColVerts() {
        if (this.numColVerts < 0) {
            Log.e("AseMesh", "!!! numColVerts NOT INITIALIZED !!!");
            return;
        }
        this.colVerts = new Vector3[this.numColVerts];

        while (true) {

            StringTokenizer token = this.reader.nextLineTokens();
            if (token == null) return;
            if (!token.hasMoreTokens()) continue;

            String s = token.nextToken();
            if (s.equalsIgnoreCase("*MESH_VERTCOL")) {

                int idx = TokenUtil.nextInt(token);
                if (idx < 0 || idx >= this.colVerts.length) continue;

                this.colVerts[idx] = TokenUtil.nextVec3(token);
                if (this.reader.debugLevel >= 3) {
                    this.colVerts[idx].print("Color Vertex " + idx);
                }

            } else if (s.equalsIgnoreCase("}")) {
                return;
            } else if (this.reader.debugLevel >= 2) {
                String log = "COLOR VERT LIST - UNKNOWN TOKEN: " + s;
            }
        }
    }

    /**
     * Reads *MESH_CFACE lines: a face index, then three color-vertex indices. For example,
     * "*MESH_CFACE 1 5 6 7" sets colFaces[1] to 5, 6 and 7.
     */
    private void parseColFaces() {
        if (this.numColFaces < 0) {
            if (this.reader.debugLevel > 0) {
                Log.e("AseMesh", "!!! numColFaces NOT INITIALIZED !!!");
            }
            return;
        }
        this.colFaces = new FaceIndices[this.numColFaces];

        while (true) {
            StringTokenizer token = this.reader.nextLineTokens();
            if (token == null) return;
            if (!token.hasMoreTokens()) continue;

            String s = token.nextToken();
            if (s.equalsIgnoreCase("*MESH_CFACE")) {

                int idx = TokenUtil.nextInt(token);
                if (idx < 0 || idx >= this.colFaces.length) continue;

                FaceIndices face = new FaceIndices(this.owner);
                face.indexA = TokenUtil.nextInt(token);
                face.indexB = TokenUtil.nextInt(token);
                face.indexC = TokenUtil.nextInt(token);

                this.colFaces[idx] = face;

                if (this.reader.debugLevel >= 3) {
                    String log = "Color Face " +
                            idx +
                            " = " +
                            face.indexA +
                            ", " +
                            face.indexB +
                            ", " +
                            face.indexC;
                }

            } else if (s.equalsIgnoreCase("}")) {
                return;
            } else if (this.reader.debugLevel >= 2) {
                String log = "COLOR FACE LIST - UNKNOWN TOKEN: " + s;
            }
        }
    }

    /**
     * Top-level mesh loop. It returns at the mesh's closing brace, leaving the reader on the
     * owning object's next line.
     */
    final void parse() {
        while (true) {

            final StringTokenizer token = this.reader.nextLineTokens();
            if (token == null) break;
            if (!token.hasMoreTokens()) continue;

            String s = token.nextToken();

            if (s.equalsIgnoreCase("*TIMEVALUE")) {
                this.timeValue = TokenUtil.nextInt(token);
            } else if (s.equalsIgnoreCase("*MESH_NUMVERTEX")) {
                this.numVerts = TokenUtil.nextInt(token);
            } else if (s.equalsIgnoreCase("*MESH_VERTEX_LIST")) {

                // With no count yet the list cannot be sized, so the loop moves on to the next
                // line.
                if (this.numVerts < 0) {
                    if (this.reader.debugLevel > 0) {
                        Log.e("AseMesh", "!!! numVerts NOT INITIALIZED !!!");
                    }
                    continue;
                }
                this.verts = new Vector3[this.numVerts];
                // Inline vertex reader: "*MESH_VERTEX 3 x y z" stores a Vector3 at verts[3], and
                // indices outside 0..numVerts-1 are dropped.
                while (true) {

                    StringTokenizer vertToken = this.reader.nextLineTokens();
                    if (vertToken == null) break;
                    if (!vertToken.hasMoreTokens()) continue;

                    String vertKey = vertToken.nextToken();
                    if (vertKey.equalsIgnoreCase("*MESH_VERTEX")) {
                        int idx = TokenUtil.nextInt(vertToken);

                        if (idx < 0 || idx >= this.verts.length) continue;

                        this.verts[idx] = TokenUtil.nextVec3(vertToken);

                        if (this.reader.debugLevel >= 3) {
                            this.verts[idx].print("Vertex " + idx);
                        }

                    } else if (vertKey.equalsIgnoreCase("}")) {
                        break;

                    } else if (this.reader.debugLevel >= 2) {
                        String log = "VERT LIST - UNKNOWN TOKEN: " + vertKey;
                    }
                }
            } else if (s.equalsIgnoreCase("*MESH_NUMFACES")) {

                this.numFaces = TokenUtil.nextInt(token);

            } else if (s.equalsIgnoreCase("*MESH_FACE_LIST")) {

                this.parseFaces();


            } else if (s.equalsIgnoreCase("*MESH_NUMTVERTEX")) {

                this.numTexVerts = TokenUtil.nextInt(token);

            } else if (s.equalsIgnoreCase("*MESH_TVERTLIST")) {


                // Top-level texture lists count as channel 1; mapChannel always holds the most
                // recent channel seen.
                this.mapChannel = 1;
                if (this.numTexVerts > 0) {
                    this.texVerts = new Vector3[this.numTexVerts];
                    this.readTexVerts(this.texVerts);
                } else {
                    this.readTexVerts(null);
                    if (this.reader.debugLevel >= 2) {
                        Log.e("AseMesh", "!!! numWrapVerts NOT INITIALIZED !!!");
                    }
                }
            } else if (s.equalsIgnoreCase("*MESH_NUMTVFACES")) {

                this.numTexFaces = TokenUtil.nextInt(token);

            } else if (s.equalsIgnoreCase("*MESH_TFACELIST")) {
                this.mapChannel = 1;

                if (this.numTexFaces > 0) {
                    this.texFaces = new FaceIndices[this.numTexFaces];
                    this.readTexFaces(this.texFaces);
                } else {
                    this.readTexFaces(null);
                    if (this.reader.debugLevel >= 2) {
                        Log.e("AseMesh", "!!! numWrapFaces NOT INITIALIZED !!!");
                    }
                }

            } else if (s.equalsIgnoreCase("*MESH_MAPPINGCHANNEL")) {

                // The channel number is stored first because parseMapChannel uses it to decide
                // whether to keep that channel's lists.
                this.mapChannel = TokenUtil.nextInt(token);
                this.parseMapChannel();

            } else if (s.equalsIgnoreCase("*MESH_NUMCVERTEX")) {

                this.numColVerts = TokenUtil.nextInt(token);

            } else if (s.equalsIgnoreCase("*MESH_CVERTLIST")) {

                if (this.numColVerts > 0) {
                    this.colVerts = new Vector3[this.numColVerts];
                    this.parseColVerts();
                } else if (this.reader.debugLevel >= 2) {
                    Log.e("AseMesh", "!!! numWrapVerts NOT INITIALIZED !!!");
                }
            } else if (s.equalsIgnoreCase("*MESH_NUMCVFACES")) {

                this.numColFaces = TokenUtil.nextInt(token);

            } else if (s.equalsIgnoreCase("*MESH_CFACELIST")) {

                if (this.numColFaces > 0) {
                    this.colFaces = new FaceIndices[this.numColFaces];
                    this.parseColFaces();
                } else if (this.reader.debugLevel >= 2) {
                    Log.e("AseMesh", "!!! numColFaces NOT INITIALIZED !!!");
                }
            } else if (s.equalsIgnoreCase("*MESH_NORMALS")) {

                this.parseNormals();

            } else if (s.equalsIgnoreCase("}")) {
                break;
            } else if (this.reader.debugLevel >= 2) {
                String log = "MESH - UNKNOWN TOKEN: " + s;
            }
        }

    }
}
