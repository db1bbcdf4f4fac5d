package com.selnorex.scene;

import android.util.Log;

import com.a.gl.UniformSource;
import com.io.Persistable;
import com.io.SaveContext;
import com.zalvorio.math.BoundingSphere;
import com.zalvorio.math.Frustum;
import com.zalvorio.math.Matrix34;
import com.zalvorio.math.Vector3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*

If mesh's bounds go out of frustum, mesh will not
be shown.

 */

public final class SceneNode implements Persistable {
	
    public String nodeName = null;
    public Mesh mesh = null;
    BoundingSphere boundingSphere = null;
    NodeAnimation behavior = null;
    public NodeExtraInfo extraInfo;
    UniformSource material = null;
	Camera culler = null;
    public Matrix34 localTransform = new Matrix34();
    public Matrix34 worldTransform = new Matrix34();
    float posX, posY, posZ;
    float rotX, rotY, rotZ;
    boolean visible = true;
    int compareValue;
    public int depthOffset = 0; // no offset
    public float sortValue = 0;
    public boolean animated = false;
    public boolean transparent = false;
    Updatable callback;
    /**
     * Shared scratch vectors for every node. Scene.prepareAndSort puts the viewer position in
     * tempA, and each prepareCompareValue call overwrites tempB and tempC.
     */
    public static Vector3 tempA = new Vector3();
    public static Vector3 tempB = new Vector3();
    public static Vector3 tempC = new Vector3();

    public SceneNode() {
    }
	
    public final Mesh getMesh() {
        return mesh;
    }
    
    public final void setMaterial(UniformSource source) {
        material = source;
        
        if (material != null) {
            // Transparency follows the material's isDirty flag, and a null material makes the node
            // opaque. Scene.insertNode reads this flag, so set the material before inserting.
            transparent = material.isDirty();
        } else {
        	transparent = false;
        }
    }
    
    public final void setCallback(Updatable updatable) {
    	callback = updatable;
    }

    public final void addMesh(Mesh m) {
        if (m != null) {
        	// Every mesh added to this node points its owner back at it.
        	m.owner = this;
	        if (mesh != null) {
	            // append to the end of the mesh chain
	            Mesh longer = mesh;
	            // Walk to the tail, so a mesh that already has its own subMesh chain is appended
	            // whole.
	            while (longer.subMesh != null) {
	                longer = longer.subMesh;
	            }
	            longer.subMesh = m;
	        } else {
	            mesh = m;
	        }
        }
    }

    public final void setBehavior(NodeAnimation animation) {
        behavior = animation;
        if (behavior != null) {
            // Back-reference so the animation can drive this node.
            behavior.target = this;
        }
    }

    public final void renderIfInFrustum(Frustum frustum) {
    	// A node without a sphere, or one marked animated, skips the frustum test and is always
    	// rendered.
    	if (boundingSphere != null && !animated) {
    		if (!frustum.intersectsSphere(boundingSphere)) {
    			return;
    		}
    	}
    	render();
    }
    
    public final void setBoundingSphere(BoundingSphere bSphere) {
    	boundingSphere = bSphere;
    }
    
    public final void setNodeName(String name) {
    	nodeName = name;
    }
    
    public final void setVisible(boolean toggle) {
    	visible = toggle;
    }
    
    public final boolean getVisible() {
    	return visible;
    }

    public final NodeAnimation getBehavior() {
        return behavior;
    }

    public final UniformSource getMaterial() {
        return material;
    }
    
    public final void computeBoundingSphere() {
        if (mesh != null) {
	        // The current sphere is passed in along with the head of the mesh chain.
	        boundingSphere = BoundingSphere.fitToMesh(boundingSphere, mesh);
        }
        if (boundingSphere != null) {
        	boundingSphere.describe(nodeName + " BSPHERE: ");
        }
    }

    public final void printName() {
        String msg = "NODE name: " + nodeName;
    }

    public final void render() {
    	// a node with a behavior is updated even while it is not visible
    	if (!visible && behavior == null) {
    		return;
    	}

    	if (mesh != null && material != null) {
    		// The behavior is updated only when both mesh and material exist. An invisible
    		// animated node advances here, then returns without uploading or running the callback.
    		if (behavior != null) {
    			behavior.update();
    			if (!visible) {
    				return;
    			}
    		}
			
    		material.setFloats(worldTransform.m);
    		material.setVector(mesh);
		}

    	if (callback != null) {
    		callback.update();
    	}
    }

	   public final void prepareCompareValue() {
           // The sphere is fitted on first use by the depth sort. A node with neither sphere nor mesh
           // has no depth and keeps its compareValue.
           if (boundingSphere == null) {
           		computeBoundingSphere();
           		if (boundingSphere == null) return;
           }

           // For an animated node the sphere center goes through worldTransform; otherwise the stored
           // center is used as it is.
           if (animated) {
           		tempB.set(boundingSphere.centerX, boundingSphere.centerY, boundingSphere.centerZ);
           		worldTransform.transformPoint(tempB, tempC);
           } else {
           		tempC.set(boundingSphere.centerX, boundingSphere.centerY, boundingSphere.centerZ);
           }
           // distance from the viewer position held in tempA to the sphere center
           tempB.set(tempA);
           tempB.subtract(tempC);

           // The depth is in tenths of a unit, truncated, for example distance 12.37 gives 123,
           // and depthOffset 5 makes it 128.
           compareValue = (int) (tempB.length() * 10); // scale
           compareValue += depthOffset;
   }

	public final int load(SaveContext sC, DataInputStream dis) {
		try {
			nodeName = sC.readString();
			
			// Each optional part starts with a header: 3 extra info, 4 mesh, 5 sphere, 6 behavior.
			// Any other value leaves that part null.
			int headI = sC.readHeader();
			if (headI == 3) {
				extraInfo = new NodeExtraInfo(this);
				extraInfo.load(dis);
			} else {
				extraInfo = null;
			}
			
			headI = sC.readHeader();
			if (headI == 4) {
				mesh = new Mesh();
				mesh.load(sC, dis);
			} else {
				mesh = null;
			}
			
			headI = sC.readHeader();
			if (headI == 5) {
				boundingSphere = new BoundingSphere();
				boundingSphere.load(dis);
			} else {
				boundingSphere = null;
			}
			
			headI = sC.readHeader();
			if (headI == 6) {
				behavior = new NodeAnimation();
				behavior.load(sC, dis);
				// The back-reference is restored the same way setBehavior does.
				behavior.target = this;
			} else {
				behavior = null;
			}
			
			// From here on, fields are read in exactly the order save writes them.
			sC.readFloats(localTransform.m);
			sC.readFloats(worldTransform.m);
			
			posX = dis.readFloat();
			posY = dis.readFloat();
			posZ = dis.readFloat();
			
			rotX = dis.readFloat();
			rotY = dis.readFloat();
			rotZ = dis.readFloat();
			
			visible = dis.readBoolean();
			
			compareValue = dis.readInt();
			depthOffset = dis.readInt();
			
			sortValue = dis.readFloat();
			animated = dis.readBoolean();
			transparent = dis.readBoolean();
			
		} catch (IOException ioe) {
			Log.e("SNode", "!!! LOAD ERROR !!!");
            ioe.printStackTrace();
            return -1;
		}
		return 0;
	}

	@Override
	public final int save(SaveContext sC, DataOutputStream dos) {
		// Tag 2 is what Scene.load expects before each node.
		sC.writeHeader(2); // tagged as "node"
		
		try {
			
		sC.writeString(nodeName);
		
		// Each part writes its own header, or an empty marker in its place, so load can tell which
		// parts are present.
		if (extraInfo != null) {
			extraInfo.save(sC, dos);
		} else {
			sC.writeEmpty();
		}
		
		if (mesh != null) {
			mesh.save(sC, dos);
		} else {
			sC.writeEmpty();
		} 
			
		if (boundingSphere != null) {
			boundingSphere.save(sC, dos);
		} else {
			sC.writeEmpty();
		}
			
		if (behavior != null) {
			behavior.save(sC, dos);
		} else {
			sC.writeEmpty();
		}
			
			sC.writeFloats(localTransform.m);
			sC.writeFloats(worldTransform.m);
			
			dos.writeFloat(posX);
			dos.writeFloat(posY);
			dos.writeFloat(posZ);
			
			dos.writeFloat(rotX);
			dos.writeFloat(rotY);
			dos.writeFloat(rotZ);
			
			dos.writeBoolean(visible);
			
			dos.writeInt(compareValue);
			
			dos.writeInt(depthOffset);
			
			dos.writeFloat(sortValue);
			dos.writeBoolean(animated);
			dos.writeBoolean(transparent);

		} catch (IOException ioe) {
			Log.e("SNode", "!!! SAVE ERROR !!!");
            ioe.printStackTrace();
            return -1;
		}
		return 0;
	}

}
