/*
 * Wraps one GL program built by a ShaderManager, together with the uniforms and vertex attributes
 * looked up in it. Uniforms are registered by name, each storing its location, a type code and its
 * data array or texture. applyUniforms makes the program current and pushes every listed uniform,
 * while applyUniform pushes a single one, such as those from createUniform that stay out of the
 * list. addAttribute keeps only attributes the linked program actually has.
 */
package com.a.gl;

import static android.opengl.GLES20.*;

import android.util.Log;

import java.util.ArrayList;

public final class ShaderProgram {
	
	/**
	 * attributeCount is the number of filled slots at the front of attributes; uniformCount is not
	 * changed by this class.
	 */
	public int attributeCount = 0,
		uniformCount = 0;
	
	/**
	 * Eight attribute slots, filled in order by addAttribute.
	 */
	public ShaderAttribute attributes[] = new ShaderAttribute[8];	
	/**
	 * Raw list whose elements are ShaderUniform; applyUniforms casts each one back.
	 */
	public ArrayList uniforms = new ArrayList(16);
	
	ShaderManager owner;
	int index;
	public String name;
	int program;
	
	ShaderProgram(ShaderManager owner, int shader_index, String scriptVS, String scriptFS, String name) {
		this.owner = owner;
		this.index = shader_index;
		this.name = name;		
		// The program handle comes from the manager and is the target of every location lookup and
		// of glUseProgram.
		program = owner.buildProgram(scriptVS, scriptFS);
	}
	
	// uniform types: 1-4 float vectors, 5-8 int vectors, 9 texture sampler
	public static void applyUniform(ShaderUniform uniform) {
	    // A negative location means the name was not found in the program, so nothing is sent.
	    if (uniform.location < 0) return;
	    switch (uniform.type) {
	    case 1:
	    	glUniform1fv(uniform.location,  uniform.count, uniform.floats, uniform.offset);
	      break;
	    case 2:
	    	glUniform2fv(uniform.location, uniform.count, uniform.floats, uniform.offset);
	      break;
	    case 3:
	    	glUniform3fv(uniform.location, uniform.count, uniform.floats, uniform.offset);
	      break;
	    case 4:
	    	glUniform4fv(uniform.location, uniform.count, uniform.floats, uniform.offset);
	      break;
	    case 5:
	    	glUniform1iv(uniform.location,  uniform.count, uniform.ints, uniform.offset);
		  break;
	    case 6:
	    	glUniform2iv(uniform.location, uniform.count, uniform.ints, uniform.offset);
		  break;
	    case 7:
	    	glUniform3iv(uniform.location, uniform.count, uniform.ints, uniform.offset);
		  break;
	    case 8:
	    	glUniform4iv(uniform.location, uniform.count, uniform.ints, uniform.offset);
		  break;
	    case 9:
	    	// For samplers, count holds the texture unit: channel 2 activates GL_TEXTURE2 and sets
	    	// the sampler to 2. The texture is bound before any reupload and parameter call, the
	    	// same order DdsLoader uses.
	    	glActiveTexture(GL_TEXTURE0 + uniform.count);
	    	glBindTexture(GL_TEXTURE_2D, uniform.texture.glId);
	    	if (uniform.texture.updateState == Texture.UPDATE_FULL) uniform.texture.reupload();
	    	TextureManager.applyTexParams(uniform.texture.rendParams);
	    	glUniform1i(uniform.location, uniform.count);
		  break;
	    default:
	      Log.e("Shader", "!invalid uniform type! : "+uniform.name);
	    }
	  }
	
	/**
	 * Texture uniforms are added to the list even when the location lookup returns -1.
	 */
	public final ShaderUniform registerTexture(Texture texture, String name, int channel) {
	    ShaderUniform result = new ShaderUniform(this);
	    result.name = name;
	    result.type = 9;
	    result.count = channel;
	    result.texture = texture;
	    result.location = glGetUniformLocation(program, result.name);
	    uniforms.add(result);
	    return result;
	}
	
	public final ShaderUniform registerUniform(String name, int vector_size, int count, float[] data) {
	    ShaderUniform result = new ShaderUniform(this);
	    result.name = name;
	    result.type = vector_size;
	    result.count = count;
	    result.floats = data;
	    result.offset = 0;
	    result.location = glGetUniformLocation(program, result.name);
	    // An out-of-range vector size is only logged; the uniform is still created, and is listed
	    // whenever its location is found.
	    if ((vector_size <= 0 || vector_size > 4)) {
	    	Log.e("Shader", "!invalid vector size: "+vector_size);
	    }	    
	    	// Names the program does not use are returned but never listed, so applyUniforms never
	    	// sends them.
	    	if (result.location != -1) 
	    		uniforms.add(result);
	    
	    return result;
	}
	
	/**
	 * Always a 4-float vector uniform and never added to the list, so the caller must send it
	 * itself, e.g. through applyUniform.
	 */
	public final ShaderUniform createUniform(String name, int count, float[] data) {
	    ShaderUniform result = new ShaderUniform(this);
	    result.name = name;
	    result.type = 4;
	    result.count = count;
	    result.floats = data;
	    result.offset = 0;
	    result.location = glGetUniformLocation(program, result.name);
	    return result;
	}
	
	public final void applyUniforms() {
	    // glUniform calls act on the current program, so the program is made current before any
	    // uniform is sent.
	    glUseProgram(program);
	    if (!uniforms.isEmpty()) {
	      int size = uniforms.size();
	      // Every listed uniform is resent on each pass, changed or not, with the same per-type
	      // dispatch as applyUniform except that locations are not checked here; GL ignores a
	      // location of -1.
	      for (int i = 0; i < size; ++i) {	 
	    	ShaderUniform uniform = (ShaderUniform) uniforms.get(i);
	    	switch (uniform.type) {
		    case 1:
		    	glUniform1fv(uniform.location,  uniform.count, uniform.floats, uniform.offset);
		      break;		    		    	      
		    case 2:
		    	glUniform2fv(uniform.location, uniform.count, uniform.floats, uniform.offset);
		      break;
		    case 3:
		    	glUniform3fv(uniform.location, uniform.count, uniform.floats, uniform.offset);
		      break;
		    case 4:
		    	glUniform4fv(uniform.location, uniform.count, uniform.floats, uniform.offset);
		      break;
		    case 5:
		    	glUniform1iv(uniform.location,  uniform.count, uniform.ints, uniform.offset);
			  break;
		    case 6:
		    	glUniform2iv(uniform.location, uniform.count, uniform.ints, uniform.offset);
			  break;
		    case 7:
		    	glUniform3iv(uniform.location, uniform.count, uniform.ints, uniform.offset);
			  break;
		    case 8:
		    	glUniform4iv(uniform.location, uniform.count, uniform.ints, uniform.offset);
			  break;
		    case 9:
		    	glActiveTexture(GL_TEXTURE0 + uniform.count);
		    	glBindTexture(GL_TEXTURE_2D, uniform.texture.glId);
		    	if (uniform.texture.updateState == Texture.UPDATE_FULL) uniform.texture.reupload();
		    	TextureManager.applyTexParams(uniform.texture.rendParams);
		    	glUniform1i(uniform.location, uniform.count);
			  break;
		    default:
		      Log.e("Shader", "!invalid uniform type! : "+uniform.name);
		    }
	      }
	    }
	  }
	
	/**
	 * offset and normalized are only stored for later vertex setup; the sole GL call here is the
	 * location query.
	 */
	public final void addAttribute(String name, int type, int vector_size, int offset, boolean normalize) {
	    ShaderAttribute result = new ShaderAttribute(this);
	    result.name = name;
	    result.type = type;
	    result.size = vector_size;
	    result.offset = offset;
	    result.normalized = normalize;
	    result.location = glGetAttribLocation(program, result.name);
	    	if (result.location != -1) 
	    		this.attributes[this.attributeCount++] = result;
	  }

}
