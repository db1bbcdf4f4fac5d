package a.a.a.a;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Wallpaper engine that draws with OpenGL ES on its own thread. A subclass fills the factories
 * k (config chooser), l (context factory), m (window-surface factory) and the hook n, then
 * creates the GL thread j and starts it; surface, visibility and destroy events go on to j.
 */
public abstract class m extends WallpaperService.Engine {
    protected j j;
    protected f k;
    protected g l;
    protected h m;
    protected i n;

    public m(WallpaperService s) {
        s.super();
    }

    /** The factories can only be set before the GL thread exists. */
    protected void b() {
        if (j != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        setTouchEventsEnabled(true);
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        j.surfaceCreated(holder);
        super.onSurfaceCreated(holder);
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        j.surfaceChanged(width, height);
        super.onSurfaceChanged(holder, format, width, height);
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        j.surfaceDestroyed();
        super.onSurfaceDestroyed(holder);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            j.onResume();
        } else {
            j.onPause();
        }
        super.onVisibilityChanged(visible);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        j.requestExitAndWait();
    }

    /**
     * With on set, each frame takes at least frameMs (and sleeps at least sleepMs); without it
     * the GL thread sleeps sleepMs after each frame.
     */
    public void setFrameLimit(boolean on, long frameMs, long sleepMs) {
        j.setFrameLimit(on, frameMs, sleepMs);
    }
}
