/*
 * Runs one render loop per engine: callers on other threads only set flags under this object's
 * lock and call notifyAll, and the loop wakes, reads them and draws while unpaused with a surface
 * of positive width and height. EGL setup, window surface creation and the release on surface loss
 * happen inside the lock; renderer callbacks, drawing and buffer swaps run outside it.
 * surfaceDestroyed and requestExitAndWait block their caller until the loop has released the
 * surface or ended.
 */
package a.a.a.a;

import android.os.SystemClock;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import lib.opengl.wallpaper.core.SurfaceRenderer;

/**
 * GL thread of a wallpaper engine. It draws frames one after another while it is not paused and
 * has a surface with a size. The EGL context is made once and kept across pauses and surface
 * loss; the window surface is made for each surface. Both are released when the thread ends.
 */
public final class GLThread extends Thread {
    private final SurfaceRenderer renderer;
    private final ConfigChooser configChooser;
    private final ContextFactory contextFactory;
    private final WindowSurfaceFactory surfaceFactory;
    private final GLWrapper glWrapper;

    // Guarded by this.
    private boolean exitRequested;
    /**
     * Set in the finally block of run, so it becomes true even when the loop ends by an exception;
     * both blocking callers stop waiting on it.
     */
    private boolean exited;
    private boolean paused;
    private boolean hasSurface;
    private boolean sizeChanged;
    private int width;
    private int height;
    private SurfaceHolder holder;
    private boolean frameLimit = false;
    private long frameMs = 15L;
    private long sleepMs = 1L;

    // Written by this thread only, under the lock.
    private EGL10 egl;
    private EGLDisplay display;
    private EGLConfig config;
    private EGLContext context;
    private EGLSurface surface;

    public GLThread(SurfaceRenderer renderer, ConfigChooser configChooser, ContextFactory contextFactory, WindowSurfaceFactory surfaceFactory, GLWrapper glWrapper) {
        this.renderer = renderer;
        this.configChooser = configChooser;
        this.contextFactory = contextFactory;
        this.surfaceFactory = surfaceFactory;
        this.glWrapper = glWrapper;
    }

    @Override
    public void run() {
        setName("GLThread " + getId());
        try {
            loop();
        } catch (InterruptedException e) {
            // ends the thread
        } finally {
            // Releases the surface before the context and display, because releaseSurface unbinds
            // everything from the display first; notifyAll then frees callers blocked in
            // surfaceDestroyed or requestExitAndWait.
            synchronized (this) {
                releaseSurface();
                releaseContext();
                exited = true;
                notifyAll();
            }
        }
    }

    private void loop() throws InterruptedException {
        while (true) {
            boolean newContext = false;
            boolean changed;
            int w;
            int h;
            synchronized (this) {
                while (true) {
                    // Exit is checked first so it wins even while paused or without a surface;
                    // returning leads to the cleanup in run.
                    if (exitRequested) {
                        return;
                    }
                    // A lost surface is released before the pause check, so surfaceDestroyed is
                    // answered even while the wallpaper is hidden.
                    if (!hasSurface && surface != null) {
                        releaseSurface();
                        notifyAll();
                    }
                    if (!paused && hasSurface && width > 0 && height > 0) {
                        break;
                    }
                    wait();
                }
                // EGL starts once per thread; a later surface only gets a new window surface and
                // keeps the context, so onSurfaceCreated runs only for a new context.
                if (egl == null) {
                    startEgl();
                    newContext = true;
                }
                if (surface == null) {
                    surface = surfaceFactory.createWindowSurface(egl, display, config, holder);
                    egl.eglMakeCurrent(display, surface, surface, context);
                }
                // Copies the size under the lock so the renderer gets a matching pair, and clears
                // the flag so onSurfaceChanged fires once per change.
                changed = sizeChanged;
                sizeChanged = false;
                w = width;
                h = height;
            }
            // Renderer calls and the swap run outside the lock, so the engine's callbacks are not
            // held up by a slow frame.
            long frameStart = SystemClock.uptimeMillis();
            if (newContext) {
                if (glWrapper != null) {
                    glWrapper.wrap(context.getGL());
                }
                renderer.onSurfaceCreated();
            }
            if (changed) {
                renderer.onSurfaceChanged(w, h);
            }
            renderer.onDrawFrame();
            egl.eglSwapBuffers(display, surface);
            synchronized (this) {
                long spent = SystemClock.uptimeMillis() - frameStart;
                // Example with the limit on, frameMs 15 and sleepMs 1: a 10 ms frame sleeps 5 ms
                // and a 20 ms frame still sleeps 1 ms; any notifyAll cuts the sleep short.
                long sleep = frameLimit ? Math.max(frameMs - spent, sleepMs) : sleepMs;
                if (sleep > 0) {
                    wait(sleep);
                }
            }
        }
    }

    private void startEgl() {
        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (!egl.eglInitialize(display, new int[2])) {
            throw new RuntimeException("eglInitialize failed");
        }
        config = configChooser.chooseConfig(egl, display);
        context = contextFactory.createContext(egl, display, config);
        // Clears a failed context so releaseContext skips it; the exception is not caught in run,
        // whose finally block still terminates the display.
        if (context == null || context == EGL10.EGL_NO_CONTEXT) {
            context = null;
            throw new RuntimeException("createContext failed");
        }
    }

    private void releaseSurface() {
        if (surface != null) {
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            surfaceFactory.destroySurface(egl, display, surface);
            surface = null;
        }
    }

    private void releaseContext() {
        if (context != null) {
            contextFactory.destroyContext(egl, display, context);
            context = null;
        }
        if (display != null) {
            egl.eglTerminate(display);
            display = null;
        }
    }

    /** Requests a frame. */
    public synchronized void requestRender() {
        // Only wakes the loop: during the frame sleep this starts the next frame early, and in the
        // idle wait the draw conditions are checked again.
        notifyAll();
    }

    public synchronized void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        hasSurface = true;
        notifyAll();
    }

    public synchronized void surfaceChanged(int w, int h) {
        width = w;
        height = h;
        sizeChanged = true;
        notifyAll();
    }

    /** Returns once this thread has let go of the surface. */
    public synchronized void surfaceDestroyed() {
        hasSurface = false;
        notifyAll();
        // Returns at once when no window surface exists, such as when the wallpaper was hidden
        // before the first frame, or when the thread has already exited.
        while (surface != null && !exited) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public synchronized void onPause() {
        paused = true;
        notifyAll();
    }

    public synchronized void onResume() {
        paused = false;
        notifyAll();
    }

    public synchronized void setFrameLimit(boolean on, long frameMs, long sleepMs) {
        frameLimit = on;
        this.frameMs = frameMs;
        this.sleepMs = sleepMs;
        notifyAll();
    }

    /** Ends the thread and returns once it has released EGL. */
    public synchronized void requestExitAndWait() {
        exitRequested = true;
        notifyAll();
        while (!exited) {
            try {
                wait();
            } catch (InterruptedException e) {
                // An interrupted caller gets its interrupt flag back and returns before the thread
                // has finished releasing EGL.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
