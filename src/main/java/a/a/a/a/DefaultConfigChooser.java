/*
 * Asks EGL for a single config that meets the attribute list and throws when none matches, so the
 * GL thread never receives a null config from it.
 */
package a.a.a.a;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/** Default config chooser: the first ES 2 config with a depth buffer of at least 16 bits. */
public final class DefaultConfigChooser implements ConfigChooser {
    private static final int[] configSpec = {
        EGL10.EGL_DEPTH_SIZE, 16,
        EGL10.EGL_RENDERABLE_TYPE, 4, // EGL_OPENGL_ES2_BIT
        EGL10.EGL_NONE
    };

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] count = new int[1];
        EGLConfig[] configs = new EGLConfig[1];
        // Only one slot is offered, so EGL fills it with its first match in its own sort order; a
        // count of 0 means nothing matched, and a failed call also ends in the exception.
        if (!egl.eglChooseConfig(display, configSpec, configs, 1, count) || count[0] <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }
        return configs[0];
    }
}
