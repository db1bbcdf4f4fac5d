/*
 * STAND-IN, test class path only: a plain-Java EGL10 in place of the framework's native EGLImpl,
 * which can't load on a JVM (Robolectric). It has one display and one config (RGBA 8888, depth 16,
 * ES 2 renderable); contexts and surfaces get non-zero handles, every call succeeds and
 * eglGetError always reports EGL_SUCCESS. Nothing is drawn.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
    private static final EGLConfig CONFIG = new EGLConfig() { };
    private final EGLDisplay display = new EGLDisplayImpl(1L);
    private long nextHandle = 1L;
    private EGLContext currentContext = EGL_NO_CONTEXT;
    private EGLDisplay currentDisplay = EGL_NO_DISPLAY;
    private EGLSurface currentDraw = EGL_NO_SURFACE;
    private EGLSurface currentRead = EGL_NO_SURFACE;

    public EGLImpl() {
    }

    private synchronized long handle() {
        return nextHandle++;
    }

    /**
     * Reports version 1.4 and succeeds for any display, where EGL returns false with
     * EGL_BAD_DISPLAY for a display it cannot initialize.
     */
    public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
        if (major_minor != null && major_minor.length >= 2) {
            major_minor[0] = 1;
            major_minor[1] = 4;
        }
        return true;
    }

    /**
     * The attribute list is ignored, so the one config always comes back even when real EGL would
     * match none.
     */
    public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
        return eglGetConfigs(display, configs, config_size, num_config);
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) {
        if (configs != null && config_size > 0) {
            configs[0] = CONFIG;
        }
        if (num_config != null) {
            num_config[0] = 1;
        }
        return true;
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        switch (attribute) {
            case EGL_RED_SIZE: case EGL_GREEN_SIZE: case EGL_BLUE_SIZE: case EGL_ALPHA_SIZE:
                value[0] = 8;
                break;
            case EGL_DEPTH_SIZE:
                value[0] = 16;
                break;
            case EGL_RENDERABLE_TYPE:
                value[0] = 4; // EGL_OPENGL_ES2_BIT
                break;
            // An unlisted attribute reads as 0 and still returns true, where EGL returns false
            // with EGL_BAD_ATTRIBUTE.
            default:
                value[0] = 0;
        }
        return true;
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) {
        return new EGLContextImpl(handle());
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) {
        return new EGLSurfaceImpl(handle());
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) {
        return new EGLSurfaceImpl(handle());
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) {
        return new EGLSurfaceImpl(handle());
    }

    public synchronized EGLDisplay eglGetDisplay(Object native_display) {
        return display;
    }

    /**
     * Current state is kept on this object and shared by all threads, whereas EGL keeps it per
     * thread.
     */
    public synchronized boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        currentDisplay = display;
        currentDraw = draw;
        currentRead = read;
        currentContext = context;
        return true;
    }

    public synchronized EGLContext eglGetCurrentContext() {
        return currentContext;
    }

    public synchronized EGLDisplay eglGetCurrentDisplay() {
        return currentDisplay;
    }

    public synchronized EGLSurface eglGetCurrentSurface(int readdraw) {
        return readdraw == EGL_READ ? currentRead : currentDraw;
    }

    public int eglGetError() {
        return EGL_SUCCESS;
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        value[0] = 0;
        return true;
    }

    /**
     * Width, height and every other attribute read as 0, unlike a real surface.
     */
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        value[0] = 0;
        return true;
    }

    /**
     * Every name gives an empty string, where EGL returns vendor, version and extension text.
     */
    public String eglQueryString(EGLDisplay display, int name) {
        return "";
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) {
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    public boolean eglReleaseThread() {
        return true;
    }

    public boolean eglWaitGL() {
        return true;
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
