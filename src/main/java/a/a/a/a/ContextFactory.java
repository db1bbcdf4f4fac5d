/*
 * Pairs context creation with its teardown: GLThread creates one context when EGL starts and hands
 * that same context back to destroyContext when it releases EGL.
 */
package a.a.a.a;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/** Creates and destroys the EGL context of the GL thread. */
public interface ContextFactory {
    EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config);

    void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context);
}
