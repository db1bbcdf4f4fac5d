package lib.opengl.wallpaper.core;

/**
 * Renderer of a GL wallpaper engine. Every method is called on the GL thread with the EGL
 * context current.
 */
public interface SurfaceRenderer {
    /** Once for each new EGL context. */
    void onSurfaceCreated();

    /** When the surface size changed, before the next frame. */
    void onSurfaceChanged(int width, int height);

    /** Draws one frame. */
    void onDrawFrame();
}
