/*
 * Holds one mesh as direct, native-order vertex memory plus an optional 16-bit index buffer. Each
 * vertex is a fixed number of 4-byte slots whose meaning depends on the layout type. Setters fill
 * positions, texture coordinates and packed integers slot by slot, and computeTangents derives
 * tangents from positions and texture coordinates. bindAttributes registers matching attribute
 * offsets with a shader program, and draw points each program attribute into the vertex bytes and
 * issues the triangle draw. save and load stream the layout fields and buffers in one fixed order
 * and recurse into an optional sub-mesh.
 */
package com.selnorex.scene;

import android.opengl.GLES20;
import android.util.Log;
import com.a.gl.ShaderAttribute;
import com.a.gl.ShaderProgram;
import com.zalvorio.math.Vector3;
import com.io.Persistable;
import com.io.SaveContext;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public final class Mesh implements Persistable {
  public int type;
  public int vertexCount, indexCount;
  /**
   * vertexFloats and vertexInts are two views of the same vertexBytes. Each 4-byte slot is
   * therefore read as a float or as a packed int, depending on what is stored there.
   */
  public FloatBuffer vertexFloats;
  public IntBuffer vertexInts;
  public ByteBuffer vertexBytes;
  public ByteBuffer indexBytes;
  /**
   * Indices are 16-bit and read as unsigned, so they can address vertices 0 to 65535.
   */
  public ShortBuffer indices;
  
  Mesh subMesh = null;
  SceneNode owner = null;
  
  /**
   * Selects glDrawElements rather than glDrawArrays in draw, and the shared-vertex averaging path
   * in computeTangents.
   */
  boolean indexed = true;

  public int floatsPerVertex = 8;
  public int strideBytes = floatsPerVertex * 4;
  
  /**
   * Offsets count 4-byte slots within a vertex, not bytes; bindAttributes shifts them left by 2 to
   * get byte offsets.
   */
  public int uv1Offset = 5, normalOffset = 5, tangentSOffset = 6, tangentTOffset = 7;
  
  private void initLayout(int layout) {
    // The layout type picks the slots per vertex and the attribute offsets. Load replaces these
    // fields.
    type = layout;
    
    // Each case sets only the offsets its layout uses; the other offset fields keep their current
    // values.
    switch (type) {
    case 1:  // Position, texture 0, normal
      floatsPerVertex = 6;
      normalOffset = 5;
    break;
    case 2:  // Position, texture 0, texture 1, normal
      floatsPerVertex = 8;
      uv1Offset = 5;
      normalOffset = 7;
    break;
    case 0:  // Same as default
    default: // Position, texture 0, normal, tangent s, tangent t
      floatsPerVertex = 8;
      normalOffset = 5;
      tangentSOffset = 6;
      tangentTOffset = 7;
    }
    
    // For example, 8 slots give a 32-byte stride between consecutive vertices.
    strideBytes = floatsPerVertex * 4;  // 4 bytes per float
  }
  
  
  public Mesh() {
    initLayout(0);
  }
  
  public Mesh(byte type) {
    initLayout(type);
  }


  /**
   * Slots 0 to 2 hold the position. Each call returns a new Vector3, so computeTangents can
   * subtract from it in place.
   */
  private Vector3 readPosition(int vtx) {
    int off = floatsPerVertex * vtx;
    return new Vector3(
      vertexFloats.get(off),
      vertexFloats.get(off + 1),
      vertexFloats.get(off + 2)
    );
  }
  
  /**
   * Tangents go in slots 6 and 7 whatever the layout. Only the low 24 bits take the packed vector;
   * the top byte, which setPackedAlpha fills, is kept.
   */
  private void writeTangents(int vtx, Vector3 s, Vector3 t) {
    int packedS = Vector3.pack(s);
    int packedT = Vector3.pack(t);
    int off = floatsPerVertex * vtx + 6;
    vertexInts.put(off,     packedS & 0x00FFFFFF | vertexInts.get(off)     & 0xFF000000);
    vertexInts.put(off + 1, packedT & 0x00FFFFFF | vertexInts.get(off + 1) & 0xFF000000);
  }
  
  /**
   * Slots 3 and 4 hold texture 0. z is 0, so the Vector3 subtractions in computeTangents leave
   * only the u and v differences.
   */
  private Vector3 readTexCoords(int vtx) {
    int off = floatsPerVertex * vtx;
    return new Vector3(
      vertexFloats.get(off + 3),
      vertexFloats.get(off + 4),
      0
    );
  }
  
  @Override
  public final int save(SaveContext ctxt, DataOutputStream d) {
    ctxt.writeType(4);
    try {
      d.writeInt(type);
      d.writeBoolean(indexed);
      d.writeInt(floatsPerVertex);
      d.writeInt(strideBytes);
      d.writeInt(uv1Offset);
      d.writeInt(normalOffset);
      d.writeInt(tangentSOffset);
      d.writeInt(tangentTOffset);
      d.writeInt(vertexCount);
      d.writeInt(indexCount);
      
      ctxt.writeBuffer(vertexBytes);
      ctxt.writeBuffer(indexBytes);
      if (subMesh != null) {
        if (subMesh.save(ctxt, d) != 0) return -1;
      } else ctxt.writeNull();
      
    } catch (IOException e) {
      Log.e("Mesh", "!!! SAVE ERROR !!!");
      e.printStackTrace();
      return -1;
    }
    
    return 0;
  }
  
  /**
   * Reads the fields in save's exact order but does not read the leading type tag, which the
   * caller must already have consumed. The sub-mesh branch does this itself by calling readType
   * before recursing. Returns 0 or -1 as save does.
   */
  public final int load(SaveContext ctxt, DataInputStream d) {
    try {
      type = d.readInt();
      indexed = d.readBoolean();
      floatsPerVertex = d.readInt();
      strideBytes = d.readInt();
      uv1Offset = d.readInt();
      normalOffset = d.readInt();
      tangentSOffset = d.readInt();
      tangentTOffset = d.readInt();
      vertexCount = d.readInt();
      indexCount = d.readInt();

      vertexBytes = ctxt.readBuffer();
      if (vertexBytes != null) {
        // asFloatBuffer and asIntBuffer start at the buffer's current position, so the position is
        // reset to 0 before each view is made.
        vertexBytes.position(0);
        vertexFloats = vertexBytes.asFloatBuffer();
        vertexBytes.position(0);
        vertexInts = vertexBytes.asIntBuffer();
      } else {
        vertexFloats = null;
        vertexInts = null;
      }
      indexBytes = ctxt.readBuffer();
      if (indexBytes != null) {
        indexBytes.position(0);
        indices = indexBytes.asShortBuffer();
      } else {
        indices = null;
      }

      if (ctxt.readType() == 4) {
        subMesh = new Mesh();
        if (subMesh.load(ctxt, d) != 0) return -1;
      } else subMesh = null;
    
    } catch (IOException e) {
      Log.e("Mesh", "!!! LOAD ERROR !!!");
      e.printStackTrace();
      return -1;
    }
    
    return 0;
  }  
  
  
  /**
   * Writes 0, 1, 2, up to indexCount - 1, so each index names the vertex with the same number. The
   * relative puts advance the buffer position, and draw resets it before drawing.
   */
  public final void fillIndices() {
    if (indices == null) {
      Log.e("Mesh", "!!! index buffer not initialized !!!");
      return;
    }
    
    indices.position(0);
    for (int i = 0; i < indexCount; i++) {
      indices.put((short) i);
    }
  }
  
  
  public final void translate(float x, float y, float z) {
    if (vertexFloats == null) {
      Log.e("Mesh", "!!! vertex buffer not initialized !!!");
      return;
    }
    
    // off steps by floatsPerVertex and lands on slot 0 of each vertex, so only positions change.
    int off = 0;
    for (int i = 0; i < vertexCount; i++) {
      vertexFloats.put(off,     vertexFloats.get(off    ) + x);
      vertexFloats.put(off + 1, vertexFloats.get(off + 1) + y);
      vertexFloats.put(off + 2, vertexFloats.get(off + 2) + z);
      off += floatsPerVertex;
    }
  }
  
  
  /**
   * fCount is a vertex count. Space is vertexCount * strideBytes bytes; for example, 100 vertices
   * of 8 slots take 3200 bytes. Native order is set before the views are taken, because a view
   * takes the order in effect when it is created. With iCount 0 no index buffer is made, and draw
   * uses glDrawArrays.
   */
  public final void allocate(int fCount, int iCount) {
    vertexCount = fCount;
    indexCount = iCount;
    
    vertexBytes = ByteBuffer.allocateDirect(vertexCount * strideBytes);
    vertexBytes.order(ByteOrder.nativeOrder());
    vertexFloats = vertexBytes.asFloatBuffer();
    vertexInts = vertexBytes.asIntBuffer();

    if (indexCount > 0) {
      // Two bytes per unsigned short index.
      indexBytes = ByteBuffer.allocateDirect(indexCount * 2);
      indexBytes.order(ByteOrder.nativeOrder());
      indices = indexBytes.asShortBuffer();
      indexed = true;
    } else {
      indexed = false;
    }
  }
  
  
  /**
   * Stores the stride in the program's uniformCount field. It registers position as 3 floats at
   * byte 0, texture 0 as 2 floats at byte 12, and normals as 4 normalized signed bytes at
   * normalOffset * 4; slot 7 in layout 2 gives byte 28. The default layout adds the tangents at
   * fixed bytes 24 and 28, which are slots 6 and 7.
   */
  public final void bindAttributes(ShaderProgram program) {
    program.uniformCount = strideBytes;
    program.addAttribute("aPos", GLES20.GL_FLOAT, 3, 0, false);
    program.addAttribute("aTc0", GLES20.GL_FLOAT, 2, 12, false);
    switch(type) {
    case 1:
      program.addAttribute("aNorm", GLES20.GL_BYTE, 4, normalOffset << 2, true);
    break;
    case 2:
      program.addAttribute("aTc1", GLES20.GL_FLOAT, 2, uv1Offset << 2, false);
      program.addAttribute("aNorm", GLES20.GL_BYTE, 4, normalOffset << 2, true);
    break;
    case 0:
    default:
      program.addAttribute("aNorm", GLES20.GL_BYTE, 4, normalOffset << 2, true);
      program.addAttribute("aTanS", GLES20.GL_BYTE, 4, 24, true);
      program.addAttribute("aTanT", GLES20.GL_BYTE, 4, 28, true); 
    }
  }
  
  
  /**
   * v holds x, y, z triples. The number written is the smaller of v.length / 3 and vertexCount,
   * and extra input is ignored.
   */
  public final void setPositions(float[] v) {
    if (vertexFloats == null) {
      Log.e("Mesh", "!!! vertex buffer not " + " initialized !!!");
      return;
    }
    
    int vCount= v.length / 3;
    int i = 0, j = 0, k = 0;
    
    if (vertexCount < vCount) k = vertexCount;
    else k = vCount;
    
    while (k-- > 0) {
      vertexFloats.put(i++, v[j++]);
      vertexFloats.put(i++, v[j++]);
      vertexFloats.put(i, v[j++]);
      // After the third put, i sits on slot 2, so adding floatsPerVertex - 2 reaches slot 0 of the
      // next vertex: with 8 slots, 2 + 6 = 8.
      i += floatsPerVertex - 2;
    }
  }  
  
  
  public final void setTexCoords(float[] v) {
    if (vertexFloats == null) {
      Log.e("Mesh", "!!! vertex buffer not " + " initialized !!!");
      return;
    }
    
    int vCount= v.length / 2;
    // v holds u, v pairs and writing starts at slot 3. After the v put, i is on slot 4, and
    // floatsPerVertex - 1 moves to the next u: 4 + 7 = 11 with 8 slots.
    int i = 3, j = 0, k = 0;
    
    if (vertexCount < vCount) k = vertexCount;
    else k = vCount;
    
    while (k-- > 0) {
      vertexFloats.put(i++, v[j++]);
      vertexFloats.put(i, v[j++]);
      i += floatsPerVertex - 1;
    }
  }    
  
  
  /**
   * c holds two ints per vertex for slots 6 and 7, the tangent slots. Only their low 24 bits are
   * stored, and the existing top byte stays.
   */
  public final void setPackedValues(int[] c) {
    if (vertexInts == null) {
      Log.e("Mesh", "!!! vertex buffer not " + " initialized !!!");
      return;
    }
    
    // Two entries per vertex, for slots 6 and 7.
    int cCount= c.length / 2, i = 6, j = 0, k = 0;
    if (vertexCount < cCount) k = vertexCount;
    else k = cCount;
    
    while (k-- > 0) {
      vertexInts.put(i,     (vertexInts.get(i)     & 0xFF000000) | (c[j++] & 0x00FFFFFF));
      vertexInts.put(i + 1, (vertexInts.get(i + 1) & 0xFF000000) | (c[j++] & 0x00FFFFFF));
      i += floatsPerVertex;
    }
  }
  
  
  /**
   * c holds one int per vertex for slot 5, the normal slot in the default and type 1 layouts. With
   * keepAlpha the slot's existing top byte survives; otherwise the whole int replaces it.
   */
  public final void setPackedValuesMasked(int[] c, boolean keepAlpha) {
    if (vertexInts == null) {
      Log.e("Mesh", "!!! vertex buffer not " + " initialized !!!");
      return;
    }
    
    int cCount= c.length, i = 5;
    int j = 0, k = 0;

    if (vertexCount < cCount) k = vertexCount;
    else k = cCount;
    
    if (keepAlpha) {
      while (k-- > 0) {
        vertexInts.put(i, (vertexInts.get(i) & 0xFF000000) | (c[j++] & 0x00FFFFFF));
        i += floatsPerVertex;
      }
    } else {
      while (k-- > 0) {
        vertexInts.put(i, c[j++]);
        i += floatsPerVertex;
      }  
    }
  }  
  
  
  /**
   * Each int in c carries three 8-bit values, one for each of slots 5, 6 and 7. Each value is
   * halved into 0 to 127 and moved into its slot's top byte, while the low 24 bits stay. For c =
   * 0x00FF8040 the halved value is 0x007F4020, so slot 5 gets 0x20, slot 6 gets 0x40 and slot 7
   * gets 0x7F.
   */
  public final void setPackedAlpha(int[] c) {
    if (vertexInts == null) {
      Log.e("Mesh", "!!! vertex buffer not " + " initialized !!!");
      return;
    }
    
    int cCount= c.length, i = 5, j = 0, k = 0;
    
    if (vertexCount < cCount) k = vertexCount;
    else k = cCount;
    
    while (k-- > 0) {
      // Shifting right and masking each byte with 0x7F halves it without a bit from the
      // neighbouring byte leaking in.
      int alpha = (c[j++] >> 1) & 0x007F7F7F;
      int rd = (vertexInts.get(i) & 0x00FFFFFF) | ((alpha << 24) & 0xFF000000);
      vertexInts.put(i++, rd);
      rd = (vertexInts.get(i) & 0x00FFFFFF) | ((alpha << 16) & 0xFF000000);
      vertexInts.put(i++, rd);
      rd = (vertexInts.get(i) & 0x00FFFFFF) | ((alpha << 8)  & 0xFF000000);
      vertexInts.put(i, rd);
      // i ends on slot 7, so floatsPerVertex - 2 reaches slot 5 of the next vertex: 7 + 6 = 13
      // with 8 slots.
      i += floatsPerVertex - 2;
    }
  }    
  
  
  public final void computeTangents() {
    // Compute tangent and bitangent values for the mesh. Note: these are only
    // valid for meshes of the default type.
   
    if (!indexed) {
      // Without indices, each three consecutive vertices form one triangle, and all three get that
      // face's tangents with no averaging. Vertices past the last full multiple of three are left
      // untouched.
      int faceCount = vertexCount / 3;
      Vector3 s = new Vector3();
      Vector3 t = new Vector3();
      
      for (int i = 0; i < faceCount; i++) {
        int vi0 = i * 3;
        int vi1 = i * 3 + 1;
        int vi2 = i * 3 + 2;
        
        Vector3 pos0 = readPosition(vi0);
        Vector3 pos1 = readPosition(vi1);
        Vector3 pos2 = readPosition(vi2);
        
        pos1.subtract(pos0);
        pos2.subtract(pos0);

        Vector3 tx0 = readTexCoords(vi0);
        Vector3 tx1 = readTexCoords(vi1);
        Vector3 tx2 = readTexCoords(vi2);
        
        tx1.subtract(tx0);
        tx2.subtract(tx0);
        
        // r is the inverse determinant of the texture-space edge matrix, and the solve maps the
        // texture edges onto the position edges. For example, position edges (1,0,0) and (0,1,0)
        // with uv edges (1,0) and (0,1) give r = 1, s = (1,0,0) and t = (0,1,0).
        float r = 1.0f / (tx1.x * tx2.y - tx1.y * tx2.x);        
        float s0 = tx2.y * r;
        float s1 = -tx1.y * r;
        float t0 = -tx2.x * r;
        float t1 = tx1.x * r;
        
        s.set(
          pos1.x * s0 + pos2.x * s1,
          pos1.y * s0 + pos2.y * s1,
          pos1.z * s0 + pos2.z * s1
        );
        t.set(
          pos1.x * t0 + pos2.x * t1,
          pos1.y * t0 + pos2.y * t1,
          pos1.z * t0 + pos2.z * t1
        );

        s.normalize();
        t.normalize();
        
        writeTangents(vi0, s, t);
        writeTangents(vi1, s, t);
        writeTangents(vi2, s, t);
      }
      
      return;
    }  
    
    int faceCount = indexCount / 3;
    
    // Each vertex sums the normalized tangents of every face that uses it. Normalizing the sum
    // afterwards averages the face directions, each face weighted equally.
    Vector3[] vertexS = new Vector3[vertexCount];
    Vector3[] vertexT = new Vector3[vertexCount];
    
    // Initialize the per-vertex tangent and bitangent arrays.
    
    for (int v = 0; v < vertexCount; v++) {
      vertexS[v] = new Vector3();
      vertexT[v] = new Vector3();
    }
    
    int offset = 0;
    Vector3 uv0 = new Vector3();
    Vector3 uv1 = new Vector3();
    Vector3 uv2;
    
    // Iterate over every face.
    
    for (int face = 0; face < faceCount; face++) {
      
      // Get the per-vertex information for this face.
    
      int idx0 = indices.get(offset) & 0xFFFF;
      int idx1 = indices.get(offset + 1) & 0xFFFF;
      int idx2 = indices.get(offset + 2) & 0xFFFF;
      
      // Indices are read as unsigned shorts and used directly as vertex numbers.
      Vector3 pos0 = readPosition(idx0);
      Vector3 pos1 = readPosition(idx1);
      Vector3 pos2 = readPosition(idx2);

      // Compute the difference terms for position and texture.
      
      pos1.subtract(pos0);
      pos2.subtract(pos0);

      uv0 = readTexCoords(idx0);
      uv1 = readTexCoords(idx1);
      uv2 = readTexCoords(idx2);
      
      uv1.subtract(uv0);
      uv2.subtract(uv0);
      
      // Compute tangent and bitangent vectors for the face.
      
      float r = 1.0f / (uv1.x * uv2.y - uv1.y * uv2.x);        
      float s0 = uv2.y * r;
      float s1 = -uv1.y * r;
      float t0 = -uv2.x * r;
      float t1 = uv1.x * r;
      
      float sx = pos1.x * s0 + pos2.x * s1;
      float sy = pos1.y * s0 + pos2.y * s1;
      float sz = pos1.z * s0 + pos2.z * s1;
      Vector3 s = new Vector3(sx, sy, sz);
      
      float tx = pos1.x * t0 + pos2.x * t1;
      float ty = pos1.y * t0 + pos2.y * t1;
      float tz = pos1.z * t0 + pos2.z * t1;
      Vector3 t = new Vector3(tx, ty, tz);
      
      s.normalize();
      t.normalize();

      // Add the face tangent and bitangent vectors to the per-vertex accumulators.
      
      vertexS[idx0].add(s);
      vertexS[idx1].add(s);
      vertexS[idx2].add(s);
      
      vertexT[idx0].add(t);
      vertexT[idx1].add(t);
      vertexT[idx2].add(t);
      
      // Faces are consecutive index triples, so a trailing one or two indices beyond indexCount /
      // 3 faces are ignored.
      offset += 3;
    }
    
    // Normalize and pack the per-vertex tangents.
    
    int off = 0;
    for (int vi = 0; vi < vertexCount; vi++) {
      vertexS[vi].normalize();
      vertexT[vi].normalize();
      
      int s = Vector3.pack(vertexS[vi]);
      int t = Vector3.pack(vertexT[vi]);
      
      // Only the low 24 bits hold the tangent, so the upper byte of each
      // int is preserved.
      
      vertexInts.put(off + 6, vertexInts.get(off + 6) & 0xFF000000 | s);
      vertexInts.put(off + 7, vertexInts.get(off + 7) & 0xFF000000 | t);
    
      off += floatsPerVertex;
    }
  }
  
  /**
   * Applies the program's uniforms first. For each registered attribute it then sets vertexBytes'
   * position to that attribute's byte offset, so GL reads client memory from there with
   * strideBytes between vertices. The offsets come from the program, for example those
   * bindAttributes registers.
   */
  public final void draw(ShaderProgram program) {
    
    program.applyUniforms();
    
    for (int i = 0; i < program.attributeCount; i++) {
      ShaderAttribute attribute = program.attributes[i];
      
      vertexBytes.position(attribute.offset);
      GLES20.glVertexAttribPointer(attribute.location, attribute.size, attribute.type, attribute.normalized, strideBytes, vertexBytes);
      GLES20.glEnableVertexAttribArray(attribute.location);      
    }
    
    // An indexed mesh draws its triangles through the index buffer, read from its start; otherwise
    // vertexCount vertices are drawn as triangles straight from the vertex buffer.
    if (indexed) {
      indices.position(0);
      GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indices);
    } else GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
  }
  
}
