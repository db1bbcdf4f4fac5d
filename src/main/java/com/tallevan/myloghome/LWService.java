/*
 * Live wallpaper service whose onCreateEngine builds a WallpaperEngine over the Config.NAME
 * preferences. checkEglError is a static helper that logs EGL errors under a prompt.
 */
package com.tallevan.myloghome;

import android.service.wallpaper.WallpaperService;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;

import lib.gl.wallpaper.base.GLWallpaperBase;

public class LWService extends GLWallpaperBase {
	static String TAG="LWService";
	static WallpaperEngine engine=null;

	// logs every pending EGL error until EGL_SUCCESS is reported
	static void checkEglError(String prompt, EGL10 egl) {
		while (true) {
			int error = egl.eglGetError();
			if (error == EGL10.EGL_SUCCESS) {
				return;
			}
			Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, Integer.valueOf(error)));
		}
	}

	@Override
	public WallpaperService.Engine onCreateEngine() {
		// Each call overwrites the static engine field, so it holds only the most recently created
		// engine.
		engine = new WallpaperEngine(this, this, getSharedPreferences(Config.NAME, MODE_PRIVATE));
       return engine;
	}

}
