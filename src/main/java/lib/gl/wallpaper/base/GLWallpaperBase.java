package lib.gl.wallpaper.base;

import android.service.wallpaper.WallpaperService;

/**
 * Base of the GL live wallpaper services. The engine (a.a.a.a.GLEngine) brings the GL thread; the
 * service only hands out engines through onCreateEngine().
 */
public abstract class GLWallpaperBase extends WallpaperService {
}
