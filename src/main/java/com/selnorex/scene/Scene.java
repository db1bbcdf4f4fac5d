/*
 * Keeps a scene's nodes in opaque, transparent and effect lists, plus visibleNodes for ray picks,
 * and saves, loads, searches, sorts and draws them. save writes header 1, then each list as a
 * count followed by one node record per entry, and load reads the lists back in that order. Effect
 * nodes are only persisted here; they are never searched or drawn. Calling prepareAndSort before
 * applyCulling makes transparent nodes draw farthest first, after all opaque nodes.
 */
package com.selnorex.scene;

import android.util.Log;

import com.io.Persistable;
import com.io.SaveContext;
import com.zalvorio.math.BoundingSphere;
import com.zalvorio.math.Frustum;
import com.zalvorio.math.Ray;
import com.zalvorio.math.Vector3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public final class Scene implements Persistable {
    /**
     * Only its frustum is read here; a null camera turns culling off.
     */
    public Camera camera = null;
    public boolean useCulling = true;
    public boolean sortEnabled = true;
    public ArrayList opaqueNodes = new ArrayList();
    public ArrayList transparentNodes = new ArrayList();
    public ArrayList effectNodes = new ArrayList();
    /**
     * Filled by pickNodes and searched by findVisibleNode; nothing here clears it, so hits pile up
     * across calls.
     */
    public ArrayList visibleNodes = new ArrayList();
    GlRenderer renderer;

    public Scene(GlRenderer renderer) {
    	this.renderer = renderer;
    }

	/**
	 * Appends to the lists already present, so it expects an empty scene; on an IOException it
	 * returns -1 and keeps the nodes read so far.
	 */
	public final int load(SaveContext sC, DataInputStream dis) {
        sC.beginLoad();
        try {
		
        int nodesSize = dis.readInt();
        if (nodesSize > 0) {
        	opaqueNodes.ensureCapacity(nodesSize);
        	for (int i = 0; i < nodesSize; i++) {
        		SceneNode node = null;
        		int headI = sC.readHeader();
        		// Header 2 marks a node record; any other header adds a null entry, so the list
        		// keeps the saved count and later code must skip nulls.
        		if (headI == 2) {
        			node = new SceneNode();
        			node.load(sC, dis);
        		}
        		opaqueNodes.add(node);
        	}
        }
        
        nodesSize = dis.readInt();
        if (nodesSize > 0) {
        	transparentNodes.ensureCapacity(nodesSize);
        	for (int i = 0; i < nodesSize; i++) {
        		SceneNode node = null;
        		int headI = sC.readHeader();
        		if (headI == 2) {
        			node = new SceneNode();
        			node.load(sC, dis);
        		}
        		transparentNodes.add(node);
        	}
        }
	        
        nodesSize = dis.readInt();
        if (nodesSize > 0) {
        	effectNodes.ensureCapacity(nodesSize);
        	for (int i = 0; i < nodesSize; i++) {
        		SceneNode node = null;
        		int headI = sC.readHeader();
        		if (headI == 2) {
        			node = new SceneNode();
        			node.load(sC, dis);
        		}
        		effectNodes.add(node);
        	}
        }
	        
        } catch (IOException ioe) {
        	Log.e("Scene", "!!! LOAD ERROR !!!");
            ioe.printStackTrace();
            return -1;
		}
		return 0;
	}

	@Override
	public final int save(SaveContext sC, DataOutputStream dos) {
		sC.writeHeader(1);
		try {
		
		int size = opaqueNodes.size();
		dos.writeInt(size);
		for (int i = 0; i < size; i++) {
			sC.writeNode((SceneNode) opaqueNodes.get(i));
		}
		
		size = transparentNodes.size();
		dos.writeInt(size);
		for (int i = 0; i < size; i++) {
			sC.writeNode((SceneNode) transparentNodes.get(i));
		}
		
		size = effectNodes.size();
		dos.writeInt(size);
		for (int i = 0; i < size; i++) {
			sC.writeNode((SceneNode) effectNodes.get(i));
		}
		
		} catch (IOException ioe) {
			Log.e("Scene", "!!! SAVE ERROR !!!");
            ioe.printStackTrace();
            return -1;
		}
		return 0;
	}
	
	/**
	 * Returns the first picked node whose name matches ignoring case, or null; name must not be
	 * null, since equalsIgnoreCase is called on it.
	 */
	public final SceneNode findVisibleNode(String name) {
		if (!visibleNodes.isEmpty()) {
			for (int i = 0; i < visibleNodes.size(); i++) {
				SceneNode node = (SceneNode) visibleNodes.get(i);
				if (!name.equalsIgnoreCase(node.nodeName)) {
					continue;
				}
				return node;
			}
		}
		return null;
	}
	
	/**
	 * The node goes into effectNodes only, so findNode and applyCulling never reach it; the sphere
	 * takes the position's coordinates, not the vector itself.
	 */
	public final SceneNode addNode(String nodeName, Vector3 position, float radius) {
		SceneNode node = new SceneNode();
		node.setNodeName(nodeName);
		node.setBoundingSphere(new BoundingSphere(position.x, position.y, position.z, radius));
		effectNodes.add(node);
		return node;
	}
	
	/**
	 * Each non-null transparent node gets compareValue set to ten times its distance to the
	 * viewer, plus depthOffset. For example, a sphere centered at (0,0,9) is 200 from (0,0,209),
	 * giving 2000; a depthOffset of 50 makes 2050, which sorts ahead of an unoffset 2000.
	 */
	public final void prepareAndSort() {
		// viewer position used for the depth values
		SceneNode.tempA.set(0f, 0f, 209f);
		
		if (!transparentNodes.isEmpty()) {
			for (int i = 0; i < transparentNodes.size(); i++) {
				SceneNode item = (SceneNode) transparentNodes.get(i);
				if (item == null) {
					continue;
				}
				item.prepareCompareValue();
			}
		}
		// The comparator puts larger values first and treats null entries as equal, so nulls stay
		// in the list.
		Collections.sort(transparentNodes, new NodeDepthComparator(this));
	}
	
	/**
	 * Routing uses the transparent flag at insertion time; a later setMaterial changes the flag
	 * but does not move the node between lists.
	 */
	public final void insertNode(SceneNode node) {
		if (node == null) {
			return;
		}
		if (node.transparent) {
			transparentNodes.add(node);
		} else {
			opaqueNodes.add(node);
		}
	}
	
	public final void setDepthOffset(String nodeName, int value) {
		SceneNode node = findNode(nodeName);
		if (node != null) {
			node.depthOffset = value;
		}
	}
	
	/**
	 * Each node whose sphere the ray hits is appended to visibleNodes, with sortValue taken from
	 * BoundingSphere.lastDistance; null nodes and nodes without a sphere are skipped.
	 */
	public final void pickNodes(ArrayList poolNodes, Ray ray) {
		if (poolNodes.isEmpty()) {
			return;
		}
		for (int i = 0; i < poolNodes.size(); i++) {
			SceneNode item = (SceneNode) poolNodes.get(i);
			if (item == null || item.boundingSphere == null) {
				continue;
			}
			if (item.boundingSphere.intersectsRay(ray)) {
				item.sortValue = BoundingSphere.lastDistance;
				visibleNodes.add(item);
			}
		}
	}
	
	/**
	 * Opaque nodes are searched first, so an opaque node wins over a transparent one with the same
	 * name; null entries are skipped.
	 */
	public final SceneNode findNode(String name) {
		if (!opaqueNodes.isEmpty()) {
			for (int i = 0; i < opaqueNodes.size(); i++) {
				SceneNode node = (SceneNode) opaqueNodes.get(i);
				if (node == null || !name.equalsIgnoreCase(node.nodeName)) {
					continue;
				}
				return node;
			}
		}
		
		if (!transparentNodes.isEmpty()) {
			for (int i = 0; i < transparentNodes.size(); i++) {
				SceneNode node = (SceneNode) transparentNodes.get(i);
				if (node == null || !name.equalsIgnoreCase(node.nodeName)) {
					continue;
				}
				return node;
			}
		}
		return null;
	}

	public final void applyCulling() {
		Frustum culler = null;
		if (camera != null && camera.frustum != null) {
			culler = camera.frustum;
		}
		// With culling off or no frustum, every node renders; null entries are skipped. Opaque nodes
		// always go before transparent ones.
		if (!useCulling || culler == null) {
			if (!opaqueNodes.isEmpty()) {
				for (int i = 0; i < opaqueNodes.size(); i++) {
					if (opaqueNodes.get(i) != null) ((SceneNode) opaqueNodes.get(i)).render();
				}
			}
			if (!transparentNodes.isEmpty()) {
				for (int i = 0; i < transparentNodes.size(); i++) {
					if (transparentNodes.get(i) != null) ((SceneNode) transparentNodes.get(i)).render();
				}
			}
		} else {
			if (!opaqueNodes.isEmpty()) {
				for (int i = 0; i < opaqueNodes.size(); i++) {
					if (opaqueNodes.get(i) != null) ((SceneNode) opaqueNodes.get(i)).renderIfInFrustum(culler);
				}
			}
			if (!transparentNodes.isEmpty()) {
				for (int i = 0; i < transparentNodes.size(); i++) {
					if (transparentNodes.get(i) != null) ((SceneNode) transparentNodes.get(i)).renderIfInFrustum(culler);
				}
			}
		}
	}

}
