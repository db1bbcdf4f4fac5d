/*
 * Creates a window surface for a native window and destroys it; GLThread calls createWindowSurface
 * each time a surface arrives and destroySurface after unbinding it.
 */
package a.a.a.a;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/** Creates and destroys the window surface the GL thread draws to. */
public interface WindowSurfaceFactory {
    EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow);

    void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface);
}
