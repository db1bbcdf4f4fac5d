/*
 * Pairs an index with an integer key; Integer.compare avoids the overflow that subtracting two
 * keys could cause.
 */
package com.io;

/**
 * One vertex or triangle of a SortedMesh; sorts ascending by sortKey.
 */
public final class MeshIndex implements Comparable<MeshIndex> {
	final SortedMesh owner;
	public int index;
	public int sortKey;

	public MeshIndex(SortedMesh owner) {
		this.owner = owner;
	}

	@Override
	public final int compareTo(MeshIndex other) {
		return Integer.compare(sortKey, other.sortKey);
	}
}
