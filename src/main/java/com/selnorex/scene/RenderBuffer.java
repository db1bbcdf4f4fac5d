package com.selnorex.scene;

import android.opengl.GLES20;

/**
 * Wraps an OpenGL render buffer object holding a 16-bit depth buffer.
 * 
 * <p>Create one by calling {@link FrameBuffer#createRenderbuffer}.</p>
 */
public final class RenderBuffer {
	final FrameBuffer owner;

	/** OpenGL ID of this RenderBuffer. */
	public int glId;

	int width;
	int height;
	int format;

	/**
	 * Constructs a new RenderBuffer object which is associated with the specified Frame Buffer.
	 */
	public RenderBuffer(FrameBuffer frameBuffer, int width, int height) {
		this.owner = frameBuffer;
		this.glId = 0;
		this.width = width;
		this.height = height;
		// The format is always GL_DEPTH_COMPONENT16, so FrameBuffer.attachRenderbuffer attaches
		// this as the depth buffer.
		this.format = GLES20.GL_DEPTH_COMPONENT16;
		glId = FrameBuffer.genRenderbuffer();
	}
}
