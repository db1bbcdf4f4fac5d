package com.tallevan.myloghome;

import android.content.SharedPreferences;
import com.selnorex.scene.GlRenderer;
import lib.opengl.wallpaper.core.SurfaceRenderer;

public final class SceneRenderer implements SurfaceRenderer {

	GameScene scene;

	/* Actual width of the viewing window. */
	int viewWidth;

	/* Actual height of the viewing window. */
	int viewHeight;

	/** Aspect ratio defined as width / height. */
	float aspectRatio;

	GlRenderer glRenderer;
	
	PathPreferenceListener prefsListener;
	SharedPreferences prefs;
	int resizeCount;
	float offsetX;
	

	/**
	 * Constructor method.
	 */
	public SceneRenderer(GlRenderer renderer, Config config, WallpaperEngine wallpaper) {
		glRenderer = renderer;
		scene = new GameScene(renderer, config, wallpaper);
	}

	/*
	 * Redraw the main game scene.
	 */
	@Override
	public final void onDrawFrame() {
		// An exception is logged and only this frame is lost; the next call draws again.
		try {
			scene.onDrawFrame();
		} catch (Exception e) {
			System.err.println("!!!EXCEPTION: " + e + "; message:" + e.getMessage());
			System.err.println("printStackTrace():");
			e.printStackTrace();
		}
	}

	@Override
	public final void onSurfaceChanged(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		aspectRatio = viewWidth / (float) viewHeight;	

		// Resources are loaded only on the first change after each surface creation. Later resizes
		// only call onSurfaceChanged().
		if (resizeCount++ == 0) {
			GameScene.logInit(width, height);
		}

		scene.onSurfaceChanged(width, height);
		// The screen rotation is refreshed on every change, after the scene has been resized.
		scene.motionTracker.setScreenRotation(scene.engine.updateRotation());
	}

	@Override
	public final void onSurfaceCreated() {
		// Resources are initialised again on the next surface change.
		resizeCount = 0;
	}
}
