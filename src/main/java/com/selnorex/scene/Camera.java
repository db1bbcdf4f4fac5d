/*
 * Keeps a camera's model matrix, projection matrix, eye position, frustum and orbit settings.
 * update() first moves the model matrix according to mode: in mode 1 it updates the target node's
 * behavior and copies that node's world transform; in mode 3 it orbits orbitCenter using azimuth,
 * elevation and orbitRadius. It then refreshes the static combined matrix and position buffer, and
 * finally the frustum. The constructor starts both matrices as identity, so setPerspective must
 * run before the projection does anything.
 */
package com.selnorex.scene;

import android.util.FloatMath;
import com.zalvorio.math.Frustum;
import com.zalvorio.math.Matrix34;
import com.zalvorio.math.Matrix4;
import com.zalvorio.math.Vector3;

public final class Camera {
  /**
   * Shared by every Camera instance. update() overwrites it with the model matrix multiplied by
   * the projection, so the camera updated last decides its contents.
   */
  public static Matrix4 tempMatrix = new Matrix4();
  /**
   * Also shared across instances. update() writes the eye position into entries 0 to 2 and leaves
   * entry 3 as it was.
   */
  public static float[] positionBuffer = new float[4];
  
  public Matrix4 modelMatrix =  new Matrix4();
  public Matrix4 projectionMatrix =  new Matrix4();
  
  Vector3 position = new Vector3();
  Vector3 eyePosition = new Vector3();
  
  public float fovAngle, aspect;
  
  public Frustum frustum = new Frustum();
  
  public float nearPlane, farPlane;
  
  public float orbitRadius;        // Current distance from the orbit center
  public float azimuth = 0;        // Current horizontal angle
  public float elevation;          // Current vertical angle
  
  GlRenderer renderer;
  SceneNode target = null;          // Active scene node, for targeted modes only
  
  /**
   * Near and far planes are fixed at 40 and 2500 whatever the caller passes; only the field of
   * view and aspect vary.
   */
  public final void setPerspective(float fov, float aspectRatio) {
    fovAngle= fov;
    aspect= aspectRatio;
    nearPlane= 40;
    farPlane= 2500;
    projectionMatrix.setPerspective(fovAngle, aspect, nearPlane, farPlane);
  }
  
  
  public final void setModelMatrix(Matrix4 m) {
    modelMatrix.setValues(m.m);
  }
  
  public final Matrix4 getModelMatrix() {
    return modelMatrix;
  }
  
  public final Vector3 getPosition() {
    return position;
  }
  
  /**
   * Negates the translation entries at indices 3, 7 and 11 and maps them through
   * transformDirectionInverse to fill position.
   */
  public final void computePosition() {
    Vector3 eyePos = new Vector3(-modelMatrix.m[3], -modelMatrix.m[7], -modelMatrix.m[11]);
    modelMatrix.transformDirectionInverse(eyePos, position);
  }
  
  
  public float angularSpeed;              // The amount for auto-orbit
  Vector3 orbitCenter = new Vector3();
  /**
   * Only 1 and 3 change the transform in update(). Any other value leaves modelMatrix as
   * setModelMatrix or setTransform left it.
   */
  int mode = 0;                     // The current camera mode
  int frameCount= 0;
  
  Vector3 upVector = new Vector3(0, 0 , 1);
  
  
  public Camera(GlRenderer renderer) {
    this.renderer= renderer;
  
    modelMatrix.setIdentity();
    projectionMatrix.setIdentity();
  }
  
  /**
   * Copies the 3x4 matrix, then negates its translation entries (indices 3, 7, 11). It rotates
   * them with transformDirection of the new matrix and writes the result back into those same
   * entries.
   */
  public final void setTransform(Matrix34 m) {
    modelMatrix.setIdentity();
    modelMatrix.setFrom3x4(m.m);
    Vector3 eyePos = new Vector3(-m.m[3], -m.m[7], -m.m[11]);
    Vector3 orientSpacePos = new Vector3();
    modelMatrix.transformDirection(eyePos, orientSpacePos);
    modelMatrix.m[3] = orientSpacePos.x;
    modelMatrix.m[7] = orientSpacePos.y;
    modelMatrix.m[11] = orientSpacePos.z;
  }

  
  public final void update() {
    switch(mode){
    case 1:  // Dynamics mapped directly to a scene node
       if (target != null) {
         target.behavior.update();
         setTransform(target.worldTransform);
      }
      break;
    case 3:  // Automatic spherical orbit about a center point
      // position starts at the orbit center and the spherical offset is added to it.
      position.set(orbitCenter);
      azimuth += angularSpeed * renderer.preciseTicks;
      // With elevation 0, azimuth 0 and radius 100 the offset is (0, 100, 0). Raising elevation
      // tilts the offset toward +z, which is the upVector passed to lookAt.
      float zr = FloatMath.cos(elevation);
      position.x += FloatMath.sin(azimuth) * orbitRadius * zr;
      position.y += zr * (FloatMath.cos(azimuth) * orbitRadius);
      position.z += orbitRadius * FloatMath.sin(elevation);
      modelMatrix.lookAt(position, orbitCenter, upVector);
    break;
    default:
    }
    
    if (modelMatrix != null) {
      tempMatrix.setValues(modelMatrix.m);
      if (projectionMatrix != null) {
        tempMatrix.multiply(projectionMatrix);
      }
    }
    
    positionBuffer[0] = position.x;
    positionBuffer[1] = position.y;
    positionBuffer[2] = position.z;
    
    frustum.updateFromCamera(this);
  }
  
  
  public final static Matrix4 getTempMatrix() {
    return tempMatrix;
  }
  
  public final static float[] getPositionBuffer() {
    return positionBuffer;
  }  
}
