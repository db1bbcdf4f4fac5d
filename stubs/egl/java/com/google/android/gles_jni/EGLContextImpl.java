/*
 * STAND-IN, test class path only: the framework's EGL context class without its GLImpl (whose
 * native init can't load on a JVM). Goes with the EGLImpl stand-in in this directory.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        // getGL always gives null here, unlike the framework class, which hands back the context's
        // GLImpl.
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return this == o
                || o != null && getClass() == o.getClass() && mEGLContext == ((EGLContextImpl) o).mEGLContext;
    }

    @Override
    public int hashCode() {
        return 17 * 31 + (int) (mEGLContext ^ (mEGLContext >>> 32));
    }
}
