/*
 * Holds a handle, owning renderer and reference count; isDirty is true while the count exceeds
 * zero.
 */
package com.a.gl;

import com.selnorex.scene.GlRenderer;

public class RefCounted {
    int handle = -1;
    public int refCount = 0;
    public GlRenderer owner;

	public RefCounted(GlRenderer owner) {
		this.owner = owner;
	}
	
	public final boolean isDirty() {
		return refCount > 0;
	}

}
