package com.selnorex.scene;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.a.gl.Texture;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Wraps an OpenGL frame buffer object.
 */
public final class FrameBuffer {
	int glId = 0;

	/**
	 * Shared by every call here that generates or deletes a name, so these calls must all run on
	 * the GL thread.
	 */
	static int[] scratch = new int[1];

	/**
	 * Constructs a new FrameBuffer.
	 */
	public FrameBuffer() {
		GLES20.glGenFramebuffers(1, scratch, 0);
		glId = scratch[0];
	}

	/**
	 * Binds the Frame Buffer and attaches the specified {@link Texture} as its
	 * color attachment using {@link GLES20#glFramebufferTexture2D}.
	 * 
	 * <p>If <code>texture</code> is <code>NULL</code>, the
	 * texture is detached from the Frame Buffer.</p>
	 */
	public final void attachTexture(Texture texture) {
		bind();
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
				GLES20.GL_TEXTURE_2D, texture != null ? texture.glId : 0, 0);
	}

	/**
	 * Binds the Frame Buffer and attaches the specified {@link RenderBuffer}
	 * using {@link GLES20#glFramebufferRenderbuffer}.
	 * 
	 * <p>If <code>renderbuffer</code> is <code>NULL</code>,
	 * the Renderbuffer is detached from the Frame Buffer.</p>
	 */
	public final void attachRenderbuffer(RenderBuffer renderbuffer) {
		// The attachment point follows the format: depth and stencil formats go to their own
		// points, anything else to color 0. A null renderbuffer maps to color 0 and detaches
		// whatever is attached there.
		int attachment;
		switch (renderbuffer != null ? renderbuffer.format : 0) {
			case GLES20.GL_DEPTH_COMPONENT16 : {
				attachment = GLES20.GL_DEPTH_ATTACHMENT;
			} break;

			case GLES20.GL_STENCIL_INDEX8 : {
				attachment = GLES20.GL_STENCIL_ATTACHMENT;
			} break;

			default : {
				attachment = GLES20.GL_COLOR_ATTACHMENT0;
			}
		}
		bind();
		GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, attachment,
				GLES20.GL_RENDERBUFFER, renderbuffer != null ? renderbuffer.glId : 0);
	}

	/**
	 * Binds the Frame Buffer using {@link GLES20#glBindFramebuffer}.
	 */
	public final void bind() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, glId);
	}

	/**
	 * Binds the default frame buffer using {@link GLES20#glBindFramebuffer}.
	 */
	public static void unbind() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	/**
	 * Deletes the Frame Buffer using {@link GLES20#glDeleteFramebuffers}.
	 */
	public final void delete() {
		// Name 0 is never passed to GL.
		if (glId != 0) {
			scratch[0] = glId;
			GLES20.glDeleteFramebuffers(1, scratch, 0);
		}
	}

	/**
	 * Creates a {@link RenderBuffer}, binds it and allocates its storage using
	 * {@link GLES20#glRenderbufferStorage}.
	 */
	public final RenderBuffer createRenderbuffer(
			int width, int height) {
		RenderBuffer renderbuffer =
				new RenderBuffer(this, width, height);
		// Leaves the new renderbuffer bound to GL_RENDERBUFFER.
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbuffer.glId);
		GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER,
				renderbuffer.format,
				renderbuffer.width, renderbuffer.height);
		return renderbuffer;
	}

	/**
	 * Reads the pixels of the current frame buffer, in the size of the given
	 * texture, via {@link GLES20#glReadPixels} and returns them as an
	 * RGB_565 {@link Bitmap}.
	 */
	public static Bitmap readBitmap(Texture texture) {
		// Reads from whichever frame buffer is bound, starting at the origin; the texture only
		// supplies the size. RGB 565 uses 2 bytes per pixel, so 256 x 256 needs 131072 bytes.
		ShortBuffer pixels = ByteBuffer
				.allocateDirect(texture.width * texture.height * 2)
				.order(ByteOrder.nativeOrder()).asShortBuffer();
		((Buffer) pixels).position(0);
        GLES20.glReadPixels(0, 0, texture.width, texture.height, GLES20.GL_RGB,
                GLES20.GL_UNSIGNED_SHORT_5_6_5, pixels);
		((Buffer) pixels).position(0);
		Bitmap result = Bitmap.createBitmap(texture.width, texture.height,
				Bitmap.Config.RGB_565);
		result.copyPixelsFromBuffer(pixels);
		return result;
	}

	public static int genRenderbuffer() {
		GLES20.glGenRenderbuffers(1, scratch, 0);
		return scratch[0];
	}

	/**
	 * Zero means no renderbuffer and is skipped.
	 */
	public static void deleteRenderbuffer(int glId) {
		if (glId != 0) {
			scratch[0] = glId;
			GLES20.glDeleteRenderbuffers(1, scratch, 0);
		}
	}
}
