/*
 * STAND-IN for a device's EGL context, beside EGLImpl: the framework's own makes a native GL10.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * An EGL context handle.
 */
public class EGLContextImpl extends EGLContext {

    final long mEGLContext;

    public EGLContextImpl(final long context) {
        mEGLContext = context;
    }

    // The renderer draws through GLES20: no GL10 object is handed out.
    @Override
    public GL getGL() {
        return null;
    }
}
