/*
 * Holds per-frame rendering state for an OpenGL ES 2.0 view: the surface size with derived scale
 * factors, the cached blend mode, and frame timing. resize runs on surface changes and restarts
 * the frame clock. tick runs once per frame to produce the clamped, time-scaled delta and an
 * optional FPS log. checkGlError drains and logs pending GL errors.
 */
package com.selnorex.scene;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.a.gl.ShaderManager;
import com.a.gl.TextureManager;

public final class GlRenderer {
	// openGL
	public ShaderManager batch;
	public TextureManager programs;

	public float invWidth;
	public float invHeight;

	public int width;
	public int height;
	public int minSize;
	public int maxSize;
	public int rotation;

	public float aspect;
	public float scaleX;
	public float scaleY;

	// timing
	public int ticks;//scaled milliseconds per frame
	public int elapsedMs;
	public float elapsedFloat;
	public float preciseTicks;//accurate time per frame!
	public int blendMode = 0;
	public boolean depthWrite = false;
	public boolean vsync = true;
	public int maxFrameMs = 100;
	public int minFrameMs = 16;
	public long now = 0;
	public long lastFrameTime = 0;
	public float timeScale = 1.0f;
	/**
	 * Rounding remainder from the last scaled frame, carried forward so ticks do not drift from
	 * the true scaled time.
	 */
	public float timeRemainder = 0f;
	public Context context;
	public Resources resources;

	boolean ready = false;
	int[] scratchInts = new int[4];

	// blend factors per mode: none, alpha, screen
	static final int[] srcFactors = { GLES20.GL_ZERO, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_DST_COLOR };
	static final int[] dstFactors = { GLES20.GL_ZERO, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE };
	public boolean fpsLogging = false;
	public float fps = 0;
	final long fpsReportIntervalMs = 3000L;
	long fpsWindowStart = 0L;
	int fpsFrameCount = 0;

	public GlRenderer(Context context) {
		this.context = context;
		this.resources = this.context.getResources();
		batch = new ShaderManager(this);
		programs = new TextureManager(this);
	}

	/**
	 * Issues GL calls only when mode differs from the cached blendMode. Mode indexes
	 * srcFactors/dstFactors, so only 0 to 2 are valid. Mode 0 disables blending and forces depth
	 * writes on, while blended modes write depth only when depthWrite is set.
	 */
	public final void setBlendMode(int mode) {
		if (blendMode != mode) {
			if (mode == 0) {
				GLES20.glDisable(GLES20.GL_BLEND);
				GLES20.glDepthMask(true);
			} else {
				GLES20.glDepthMask(depthWrite);
				GLES20.glEnable(GLES20.GL_BLEND);
				GLES20.glBlendFunc(srcFactors[mode], dstFactors[mode]);
			}
			blendMode = mode;
		}
	}

	public final int updateRotation() {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		rotation = display.getRotation();
		return rotation;
	}

	/**
	 * Example: 800 by 400 gives aspect 2, scaleX clamped to 1 and scaleY 0.5, while 400 by 800
	 * gives scaleX 0.5 and scaleY 1. A zero side falls back to 1 on both axes.
	 */
	public final void resize(int w, int h) {
		width = w;
		height = h;
		minSize = Math.min(w, h);
		maxSize = Math.max(w, h);
		invWidth = 1.0f / width;
		invHeight = 1.0f / height;
		if (width > 0 && height > 0) {
			aspect = (float) width / height;
			scaleX = aspect;
			scaleY = (float) height / width;
			if (scaleY > 1.0f) {
				scaleY = 1.0f;
			}
			if (scaleX > 1.0f) {
				scaleX = 1.0f;
			}
		} else {
			scaleX = 1.0f;
			scaleY = 1.0f;
		}
		lastFrameTime = SystemClock.uptimeMillis();
	}

	/**
	 * -1 matches no mode, so the following setBlendMode(0) always issues its GL calls and resyncs
	 * the cache with GL.
	 */
	public final void resetBlend() {
		blendMode = -1;
		setBlendMode(0);
	}

	public final void tick() {
		// With vsync on, spins until minFrameMs have passed since the last frame; otherwise it
		// takes a single reading.
		while (true) {
			now = SystemClock.uptimeMillis();
			elapsedMs = (int) (now - lastFrameTime);
			if (!vsync || (elapsedMs >= minFrameMs)) {
				break;
			}
		}
		if (elapsedMs > maxFrameMs) {
			elapsedMs = maxFrameMs;
		}
		elapsedFloat = elapsedMs;
		// Example with timeScale 0.5 and two 33 ms frames: 16.5 rounds to 17 leaving -0.5, then
		// 16.0 gives 16 leaving 0, so the ticks total exactly 33.
		if (timeScale != 1.0f) {
			preciseTicks = elapsedFloat * timeScale + timeRemainder;
			ticks = (int) (preciseTicks + 0.5f);
			timeRemainder = preciseTicks - ticks;
		} else {
			ticks = elapsedMs;
			preciseTicks = elapsedFloat;
		}
		lastFrameTime = now;
		
		if (fpsLogging) {
			long fpsTime = now - fpsWindowStart;
			// A backward clock or a gap over 10 seconds restarts the measuring window without
			// reporting.
			if (fpsTime < 0L || fpsTime > 10000L) {
				fpsWindowStart = now;
				fpsFrameCount = 0;
				fps = 0f;
				return;
			}
			// Example: 180 frames over 3010 ms gives about 59.8 FPS; the frame that closes a
			// window is not counted.
			if (fpsTime > fpsReportIntervalMs) {
				fps = 1000.0f * fpsFrameCount / fpsTime;
				fpsWindowStart = now;
				fpsFrameCount = 0;
				Log.i("RendMan", ">>>>> AVERAGE FPS >>>>> " + fps);
			} else {
				fpsFrameCount++;
			}
		}
	}

	/**
	 * Drains glGetError, recording each of the five known error kinds once as a bit, then logs one
	 * line naming each kind seen. Unknown codes are dropped, and nothing is logged without a known
	 * error.
	 */
	public static void checkGlError(String op) {
		int error;
		int flags = 0;
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			switch (error) {
				case GLES20.GL_INVALID_ENUM : {
					flags = flags | 0x01;
				} break;
				case GLES20.GL_INVALID_VALUE : {
					flags = flags | 0x02;
				} break;
				case GLES20.GL_INVALID_OPERATION : {
					flags = flags | 0x04;
				} break;
				case GLES20.GL_OUT_OF_MEMORY : {
					flags = flags | 0x10;
				} break;
				case GLES20.GL_INVALID_FRAMEBUFFER_OPERATION : {
					flags = flags | 0x08;
				} break;
				default : {
				} break;
			}
		}
		String message = "";
		int errorCount = 0;
		if ((flags & 0x01) != 0) {
			message += "INVALID_ENUM, ";
			errorCount++;
		}
		if ((flags & 0x02) != 0) {
			message += "INVALID_VALUE, ";
			errorCount++;
		}
		if ((flags & 0x04) != 0) {
			message += "INVALID_OPERATION, ";
			errorCount++;
		}
		if ((flags & 0x08) != 0) {
			message += "INVALID_FRAMEBUFFER_OPERATION, ";
			errorCount++;
		}
		if ((flags & 0x10) != 0) {
			message += "OUT_OF_MEMORY, ";
			errorCount++;
		}
		if (errorCount > 0) {
			if (op != null) {
				Log.e("RendMan", "!!! GL ERROR (" + op + "):   " + message);
			} else {
				Log.e("RendMan", "!!! GL ERROR:  " + message);
			}
		}
	}
}
