/*
 * Picks the one EGL config the GL thread uses, given the EGL instance and an already initialized
 * display.
 */
package a.a.a.a;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/** Chooses the EGL config of the GL thread. */
public interface ConfigChooser {
    EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
