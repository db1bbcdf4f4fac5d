/*
 * Holds one uniform's location, type code, count, data offset, float or int data, or texture.
 */
package com.a.gl;

public final class ShaderUniform {
	
	public int location, type, count, offset;
	public float floats[] = null;
	public int ints[] = null;
	public Texture texture;
	public String name;
	
	final ShaderProgram owner;
	
	public ShaderUniform(ShaderProgram owner) {
		this.owner = owner;
	}

}
