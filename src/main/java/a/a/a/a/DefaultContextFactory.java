/*
 * Makes a context for client version 2 that shares objects with no other context, and destroys it
 * through the same display.
 */
package a.a.a.a;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/** Default context factory: an ES 2 context that shares nothing. */
public final class DefaultContextFactory implements ContextFactory {
    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
        int[] attribList = { 0x3098, 2, EGL10.EGL_NONE }; // EGL_CONTEXT_CLIENT_VERSION 2
        // A failure comes back as EGL_NO_CONTEXT, which GLThread.startEgl checks for before
        // keeping the context.
        return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribList);
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        egl.eglDestroyContext(display, context);
    }
}
