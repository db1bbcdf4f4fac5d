/*
 * Describes one vertex attribute of a ShaderProgram: location, type, component count, byte offset,
 * normalization and optional buffer.
 */
package com.a.gl;

import java.nio.ByteBuffer;

public final class ShaderAttribute {
	
	public int location, type, size, offset;
	public String name;
	public boolean normalized;
	public ByteBuffer buffer;
	
	final ShaderProgram owner;
	
	public ShaderAttribute(ShaderProgram owner) {
		this.owner = owner;
		offset = 0;
		buffer = null;
	}

}
