/*
 * Orders scene nodes by their precomputed compareValue, largest first, so farther nodes sort
 * earlier; a null node compares equal.
 */
package com.selnorex.scene;

import java.util.Comparator;

public final class NodeDepthComparator implements Comparator {
	
	final Scene scene;
	
	public NodeDepthComparator(Scene scene) {
		this.scene = scene;
	}

	@Override
	public final int compare(Object first, Object second) {
		SceneNode node1 = (SceneNode) first;
		SceneNode node2 = (SceneNode) second;
		if (node1 == null || node2 == null) {
			return 0;
		}
		return node2.compareValue - node1.compareValue;
	}

}
