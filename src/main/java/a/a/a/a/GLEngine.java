/*
 * Forwards wallpaper engine lifecycle calls to a GL thread: surface creation, size and loss,
 * visibility as resume or pause, and destruction as a blocking exit. The subclass must have
 * assigned glThread before the first surface or visibility callback, since every forwarding method
 * dereferences it. onDestroy returns only after the thread has released its EGL objects, unless
 * the calling thread is interrupted while waiting.
 */
package a.a.a.a;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Wallpaper engine that draws with OpenGL ES on its own thread. A subclass fills the factories
 * configChooser, contextFactory, surfaceFactory and the hook glWrapper, then creates the GL thread
 * glThread and starts it; surface, visibility and destroy events go on to glThread.
 */
public abstract class GLEngine extends WallpaperService.Engine {
    protected GLThread glThread;
    protected ConfigChooser configChooser;
    protected ContextFactory contextFactory;
    protected WindowSurfaceFactory surfaceFactory;
    protected GLWrapper glWrapper;

    public GLEngine(WallpaperService s) {
        // Engine is an inner class of WallpaperService, so its constructor needs the enclosing
        // instance, which this qualified super call supplies.
        s.super();
    }

    /** The factories can only be set before the GL thread exists. */
    protected void checkRenderThreadState() {
        if (glThread != null) {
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
        glThread.surfaceCreated(holder);
        super.onSurfaceCreated(holder);
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        glThread.surfaceChanged(width, height);
        super.onSurfaceChanged(holder, format, width, height);
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        // Blocks until the GL thread has dropped its window surface, so that happens before the
        // superclass handles the loss.
        glThread.surfaceDestroyed();
        super.onSurfaceDestroyed(holder);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            glThread.onResume();
        } else {
            glThread.onPause();
        }
        super.onVisibilityChanged(visible);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        glThread.requestExitAndWait();
    }

    /**
     * With on set, each frame takes at least frameMs (and sleeps at least sleepMs); without it
     * the GL thread sleeps sleepMs after each frame.
     */
    public void setFrameLimit(boolean on, long frameMs, long sleepMs) {
        glThread.setFrameLimit(on, frameMs, sleepMs);
    }
}
