/*
 * Chooses the EGL framebuffer configuration for an OpenGL ES 2 surface. chooseConfig asks EGL for
 * every config that is ES2-renderable and has at least 4 bits of red, green and blue. It then
 * hands that list to selectConfig, which scans it in EGL's order and returns the first match under
 * the preference flags. The constructor turns all three flags on, so the default search looks for
 * RGBA 8888 with a depth of at least 16. Failing that, it looks for RGB 565 with a depth of at
 * least 16.
 */
package com.tallevan.myloghome;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

final class EglConfigChooser implements a.a.a.a.ConfigChooser
{
    
    /**
     * Exact colour sizes and minimum depth and stencil sizes, consulted only when preferRgb8888 is
     * false; all default to 0.
     */
    protected int redBits;
    protected int greenBits;
    protected int blueBits;
    protected int alphaBits;
    protected int depthSize;
    protected int stencilSize;
    boolean preferRgb8888 = false;
    
    /**
     * Sets all three flags, so selectConfig's 8888 pass runs first and both passes demand a depth
     * buffer of at least 16 bits.
     */
    public EglConfigChooser()
    {
        preferRgb8888 = true;
        preferDepth16 = true;
        requireDepth16 = true;
    }
    
    /**
     * When false, the 8888 pass is skipped and only the 565 pass runs, as long as preferRgb8888 is
     * true.
     */
    boolean preferDepth16;
    /**
     * In the 8888 pass, false accepts any depth. In the 565 pass, false accepts only configs with
     * no depth buffer, depth 0.
     */
    boolean requireDepth16;
    
    // Attempt to create ES2 renderer:
    private static int renderableTypeBits = 4; // EGL_OPENGL_ES2_BIT
    
    /**
     * eglChooseConfig treats these sizes as minimums, so the returned list also holds 565, 888 and
     * 8888 configs; the renderable type is matched as a bit mask.
     */
    private static int[] configSpec = 
    {
       EGL10.EGL_RED_SIZE,     4,
       EGL10.EGL_GREEN_SIZE,   4,
       EGL10.EGL_BLUE_SIZE,    4,
       EGL10.EGL_RENDERABLE_TYPE,  renderableTypeBits,
       EGL10.EGL_NONE
    };
    
    /**
     * A one-element out-array reused by every getAttrib call; each value is read out right after
     * the query.
     */
    private int[] attribValue = new int[1];
    
    
    /**
     * A failed query yields 0, so it counts as a missing channel or no depth buffer in the
     * comparisons below.
     */
    private int getAttrib(EGL10 egl, EGLDisplay display, EGLConfig c, int a)
    {
        return (egl.eglGetConfigAttrib(display, c, a, attribValue)) ? attribValue[0] : 0;    
    }
    
    /**
     * Precondition: C is non-empty, which chooseConfig guarantees; with an empty array the result
     * is null.
     */
    private EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig[] C)
    {
        EGLConfig c = null;
        int depth, stencil, r, g, b, a, i;
        
        if (preferRgb8888)
        {
            if (preferDepth16)
            {
                for (i = 0; i < C.length; i++)
                {
                    c = C[i];
                    
                    depth = getAttrib(egl, display, c, EGL10.EGL_DEPTH_SIZE);
                    r = getAttrib(egl, display, c, EGL10.EGL_RED_SIZE);
                    g = getAttrib(egl, display, c, EGL10.EGL_GREEN_SIZE);
                    b = getAttrib(egl, display, c, EGL10.EGL_BLUE_SIZE);
                    a = getAttrib(egl, display, c, EGL10.EGL_ALPHA_SIZE);

                    // Example: R8 G8 B8 A8 with depth 24 is returned at once, while R8 G8 B8 A0
                    // with depth 24 falls through to the 565 pass.
                    if (r == 8 && g == 8 && b == 8 && a == 8
                    && depth >= (requireDepth16 ? 16 : 0))
                    {
                        return c;
                    }
                }
            }
            
            for (i = 0; i < C.length; i++)
            {
                c = C[i];
                
                depth = getAttrib(egl, display, c, EGL10.EGL_DEPTH_SIZE);
                r = getAttrib(egl, display, c, EGL10.EGL_RED_SIZE);
                g = getAttrib(egl, display, c, EGL10.EGL_GREEN_SIZE);
                b = getAttrib(egl, display, c, EGL10.EGL_BLUE_SIZE);
                a = getAttrib(egl, display, c, EGL10.EGL_ALPHA_SIZE);
                
                // Alpha is not compared here; with requireDepth16 false, a 565 config with depth
                // 16 is rejected because the depth must be exactly 0.
                if (r == 5 && g == 6 && b == 5
                    && (requireDepth16 && depth >= 16 || !requireDepth16 && depth == 0))
                {
                    return c;
                }
            }
        }
        else
        {
            for (i = 0; i < C.length; i++)
            {
                c = C[i];
                
                depth = getAttrib(egl, display, c, EGL10.EGL_DEPTH_SIZE);
                stencil = getAttrib(egl, display, c, EGL10.EGL_STENCIL_SIZE);

                // Depth and stencil are tested first, so colour sizes are only queried for configs
                // that pass them.
                if (depth >= depthSize && stencil >= stencilSize)
                {
                    r = getAttrib(egl, display, c, EGL10.EGL_RED_SIZE);
                    g = getAttrib(egl, display, c, EGL10.EGL_GREEN_SIZE);
                    b = getAttrib(egl, display, c, EGL10.EGL_BLUE_SIZE);
                    a = getAttrib(egl, display, c, EGL10.EGL_ALPHA_SIZE);

                    if (r == redBits && g == greenBits && b == blueBits && a == alphaBits)
                    {
                        return c;
                    }
                }
            }
        }
        
        // When nothing matches, the last config examined is returned as is.
        return c;
    }
    
    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
    {
        // Get the number of minimally matching EGL configurations
        int[] count = new int[1];
        // With a null array and size 0, this first call only fills count with the number of
        // matching configs.
        egl.eglChooseConfig(display, configSpec, null, 0, count);
        
        int numConfigs = count[0];
        
        // Zero matches ends here with an exception rather than passing an empty list to
        // selectConfig.
        if (numConfigs <= 0)
        {
            throw new IllegalArgumentException("No configs match configSpec");
        }
        
        EGLConfig[] C = new EGLConfig[numConfigs];
        // Second call fills C with up to numConfigs matches, in EGL's own order, which
        // selectConfig relies on.
        egl.eglChooseConfig(display, configSpec, C, numConfigs, count);
        
        return selectConfig(egl, display, C);
    }
    
    
}
