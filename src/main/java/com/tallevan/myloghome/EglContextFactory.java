/*
 * Creates and destroys OpenGL ES 2 contexts for the wallpaper's GL thread. createContext asks
 * eglCreateContext for client version 2, which matches the ES2 renderable bit requested by
 * EglConfigChooser. It calls LWService.checkEglError with a label before and after the EGL call.
 */
package com.tallevan.myloghome;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

final class EglContextFactory implements a.a.a.a.ContextFactory
{
    
    EglContextFactory()
    {
        
    }
    
    private static int clientVersionAttrib = 0x3098; // EGL_CONTEXT_CLIENT_VERSION
    
    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
    {
        LWService.checkEglError("Before eglCreateContext", egl);
        
        // EGL attribute lists are key/value pairs ended by EGL_NONE; this one requests client
        // version 2.
        int[] attrib_list = 
        {
            clientVersionAttrib, 2,
            EGL10.EGL_NONE
        };
        
        // EGL_NO_CONTEXT as the share context means no GL objects are shared with another context.
        EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
        LWService.checkEglError("After eglCreateContext", egl);
        
        return context;
    }
    
    
    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
    {
        egl.eglDestroyContext(display, context);
    }
    
}
