/*
 * Builds and frees the GL objects for full-screen post-processing: an off-screen framebuffer with
 * a renderbuffer and a scene texture of one power-of-two size, a four-vertex quad in a direct
 * buffer, and three shader programs registered with the same tcParams arrays. init calls release
 * first, so a second init frees the earlier objects before making new ones. bindTarget points
 * drawing at a texture through the shared framebuffer or back at the screen. drawQuad then draws
 * the quad with a given program, without selecting that program itself.
 */
package com.tallevan.myloghome;

import android.opengl.GLES20;

import com.a.gl.ShaderAttribute;
import com.a.gl.ShaderProgram;
import com.a.gl.ShaderUniform;
import com.a.gl.Texture;
import com.selnorex.io.MathUtils;
import com.selnorex.scene.FrameBuffer;
import com.selnorex.scene.GlRenderer;
import com.selnorex.scene.RenderBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class PostProcessor
{

	GlRenderer context;
	GameScene host;

	FrameBuffer framebuffer;
	RenderBuffer renderbuffer;
	
	Texture sceneTexture;	
	Texture tempTexture;
	Texture vignetteTexture;	
	Texture expirationTexture;

	ShaderProgram pass0Shader;
	ShaderUniform pass0TexSlot;
	ShaderProgram pass1Shader;
	ShaderProgram pass2Shader;
	ShaderUniform pass2TexSlot;

	boolean active = false;
	boolean prepared = false;
	
	int width;
	int height;
	int mode = 1;
	
	int vertexCount;
	ByteBuffer vertexBytes;
	FloatBuffer vertexBuffer;
	int stride;

	float[] tcParams0 = new float[4];
	float[] tcParams1 = new float[4];
	float[] tcParams2 = new float[4];
	
	float[] pars0 = new float[4];

	public PostProcessor(GameScene parent)
	{
		host = parent;
		context = host.engine;
	}
	
	/**
	 * Fills dst[0..3] with 1, 1, 0, 0, or with 1, -1, 0, 1 when flipped; dst needs at least four
	 * elements.
	 */
	static void setUvFlip(float[] dst, boolean flipped)
	{
		dst[0] = 1;
		dst[2] = 0;
		if (flipped)
		{
			dst[1] = -1;
			dst[3] = 1; 
		}
		else
		{
			dst[1] = 1;
			dst[3] = 0; 
		}
	}
	
	public final void init()
	{
		release();
		active = true;
		
		// power-of-two render target with a margin, clamped to 256..1024
		width = 1 << MathUtils.log2Ceil(context.width + 64);
		height = 1 << MathUtils.log2Ceil(context.height + 64);
		
		if (width < 256) width = 256;
		if (height < 256) height = 256;
		
		// A 1080-pixel side plus 64 rounds up to 2048 and is cut to 1024 here, so the target can
		// be smaller than the screen.
		if (width > 1024) width = 1024;
		if (height > 1024) height = 1024;
		
		sceneTexture = context.programs.createDynamicTexture(50331651, width, height);
		
		framebuffer = new FrameBuffer();
		// The renderbuffer gets the scene texture's size, because GLES 2.0 requires every
		// attachment of a complete framebuffer to share one size.
		renderbuffer = framebuffer.createRenderbuffer(width, height);
		framebuffer.attachRenderbuffer(renderbuffer);
		GlRenderer.checkGlError("PP Init()");
			
		// Four vertices of four floats each (x, y, u, v) at the clip-space corners in fan order;
		// 16-byte stride, 64 bytes in all.
		float[] quad = { -1, 1, 0, 1, -1, -1, 0, 0, 1, -1, 1, 0, 1, 1, 1, 1 };
		stride = 16;
		vertexCount = 4;
		
		// Native byte order lets GL read the floats directly; put advances only the float view,
		// not vertexBytes.
		vertexBytes = ByteBuffer.allocateDirect(vertexCount * stride).order(ByteOrder.nativeOrder());
		vertexBuffer = vertexBytes.asFloatBuffer();
		vertexBuffer.put(quad);
	
		vignetteTexture = context.programs.loadTexture(268438019, R.drawable.vignette);
		vignetteTexture.load();
		
		pass0Shader = context.batch.loadProgramWithDefines("pp0", R.raw.pp0_vs, R.raw.pp0_fs, "ABER ");
		
		pass0Shader.addAttribute("aPos", GLES20.GL_FLOAT, 4, 0, false);
		pass0TexSlot = pass0Shader.registerTexture(sceneTexture, "sTex0", 0);
		pass0Shader.registerUniform("uTcPars0", 4, 1, tcParams0);
		pass0Shader.registerUniform("uTcPars1", 4, 1, tcParams1);
		pass0Shader.registerUniform("uTcPars2", 4, 1, tcParams2);

		pass1Shader = context.batch.loadProgramWithDefines("pp1", R.raw.pp0_vs, R.raw.pp1_fs, "ABER ");
		
		pass1Shader.addAttribute("aPos", GLES20.GL_FLOAT, 4, 0, false);
		pass1Shader.registerTexture(vignetteTexture, "sTex0", 0);
		pass1Shader.registerUniform("uTcPars0", 4, 1, tcParams0);
		pass1Shader.registerUniform("uTcPars1", 4, 1, tcParams1);
		pass1Shader.registerUniform("uTcPars2", 4, 1, tcParams2);
		pass1Shader.registerUniform("uPars0", 4, 1, pars0);
		
		// Pass 2 reuses the pass 0 shaders without defines and samples this texture instead of the
		// scene.
		expirationTexture = context.programs.loadTexture(R.drawable.demo_expiration);
		pass2Shader = context.batch.loadProgram("pp2", R.raw.pp0_vs, R.raw.pp0_fs);
		pass2Shader.addAttribute("aPos", GLES20.GL_FLOAT, 4, 0, false);
		pass2TexSlot = pass2Shader.registerTexture(expirationTexture, "sTex0", 0);
		pass2Shader.registerUniform("uTcPars0", 4, 1, tcParams0);
		pass2Shader.registerUniform("uTcPars1", 4, 1, tcParams1);
		pass2Shader.registerUniform("uTcPars2", 4, 1, tcParams2);

		// Set only here, so it stays false if any step above throws; release does not clear it.
		prepared = true;
	}

	public final void drawQuad(ShaderProgram shader)
	{
		// Takes the program's first attribute, so aPos must be added before drawing.
		ShaderAttribute attr = shader.attributes[0];
		
		// glVertexAttribPointer reads from the buffer's current position, so it is reset to the
		// first vertex on each call.
		vertexBytes.position(0);
		GLES20.glVertexAttribPointer(attr.location, attr.size, attr.type, attr.normalized, stride, vertexBytes);
		GLES20.glEnableVertexAttribArray(attr.location);
		
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
	}
	
	/**
	 * A null target draws to the default framebuffer with a viewport of the surface size.
	 * Otherwise the texture is attached to the shared framebuffer and the viewport matches the
	 * texture.
	 */
	public final void bindTarget(Texture target)
	{
		if (target == null)
		{
			FrameBuffer.unbind();
			GLES20.glViewport(0, 0, context.width, context.height);
		}
		else
		{
			framebuffer.bind();
			framebuffer.attachTexture(target);
			GLES20.glViewport(0, 0, target.width, target.height);
		}	
	}
	
	/**
	 * Frees each held object and nulls its field, so a repeated call skips it; the framebuffer is
	 * deleted before its renderbuffer.
	 */
	final void release()
	{
		if (sceneTexture != null)
		{
			context.programs.releaseTexture(sceneTexture);
			sceneTexture = null;
		}
		if (framebuffer != null)
		{
			framebuffer.delete();
			framebuffer = null;
		}
		if (renderbuffer != null)
		{
			FrameBuffer.deleteRenderbuffer(renderbuffer.glId);
			renderbuffer = null;
		}
		if (tempTexture != null)
		{
			context.programs.releaseTexture(tempTexture);
			tempTexture = null;
		}
		
		if (vignetteTexture != null)
		{
			context.programs.releaseTexture(vignetteTexture);
			vignetteTexture = null;
		}

		if (expirationTexture != null)
		{
			context.programs.releaseTexture(expirationTexture);
			expirationTexture = null;
		}
		
		if (pass0Shader != null)
		{
			context.batch.deleteProgram(pass0Shader);
			pass0Shader = null;
		}
		if (pass1Shader != null)
		{
			context.batch.deleteProgram(pass1Shader);
			pass1Shader = null;
		}
		if (pass2Shader != null)
		{
			context.batch.deleteProgram(pass2Shader);
			pass2Shader = null;
		}
		active = false;
	}

	
}
