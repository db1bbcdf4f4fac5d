/*
 * Wraps window surface creation and destruction; GLThread passes its SurfaceHolder as the native
 * window and destroys the surface only after unbinding it.
 */
package a.a.a.a;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/** Default window-surface factory. */
public final class DefaultWindowSurfaceFactory implements WindowSurfaceFactory {
    @Override
    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
        // The null attribute list leaves every window surface attribute at its default.
        return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
    }

    @Override
    public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }
}
