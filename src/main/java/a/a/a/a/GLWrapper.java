/*
 * Called once per new EGL context, with that context's GL, before the renderer's onSurfaceCreated.
 */
package a.a.a.a;

import javax.microedition.khronos.opengles.GL;

/** Optional hook that wraps the GL of each new context (e.g. for logging). */
public interface GLWrapper {
    GL wrap(GL gl);
}
