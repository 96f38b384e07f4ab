/*
 * STAND-IN for a device's EGL, not a rebuild of it. Robolectric has no EGL, and EGLContext (a javax
 * class it never instruments) makes this class, natively in the framework. Ahead of the framework
 * on the test class path, this one answers GLSurfaceView's render thread as a device would: a
 * display that initialises, one RGB888 config with a 16-bit depth buffer, a context and a window
 * surface made current, and swaps that succeed. It draws nothing.
 */
package com.google.android.gles_jni;

import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * The EGL10 that EGLContext.getEGL() gives.
 */
public class EGLImpl implements EGL10 {

    private static final AtomicInteger SWAPS = new AtomicInteger();

    private final EGLDisplay mDisplay = new EGLDisplayImpl(1);
    private final EGLConfig mConfig = new EGLConfig() { };

    /**
     * @return how many frames were swapped to a window surface in this process.
     */
    public static int getSwapCount() {
        return SWAPS.get();
    }

    @Override
    public EGLDisplay eglGetDisplay(final Object nativeDisplay) {
        return mDisplay;
    }

    @Override
    public boolean eglInitialize(final EGLDisplay d, final int[] version) {
        version[0] = 1;
        version[1] = 4;
        return true;
    }

    @Override
    public boolean eglChooseConfig(final EGLDisplay d, final int[] attribs, final EGLConfig[] configs,
                                   final int size, final int[] count) {
        count[0] = 1;
        if (configs != null && size > 0) {
            configs[0] = mConfig;
        }
        return true;
    }

    @Override
    public boolean eglGetConfigAttrib(final EGLDisplay d, final EGLConfig c, final int attribute,
                                      final int[] value) {
        final boolean colour =
                attribute == EGL_RED_SIZE || attribute == EGL_GREEN_SIZE || attribute == EGL_BLUE_SIZE;
        value[0] = colour ? 8 : attribute == EGL_DEPTH_SIZE ? 16 : 0;
        return true;
    }

    @Override
    public EGLContext eglCreateContext(final EGLDisplay d, final EGLConfig c, final EGLContext share,
                                       final int[] attribs) {
        return new EGLContextImpl(1);
    }

    @Override
    public EGLSurface eglCreateWindowSurface(final EGLDisplay d, final EGLConfig c, final Object window,
                                             final int[] attribs) {
        return new EGLSurfaceImpl(1);
    }

    @Override
    public boolean eglSwapBuffers(final EGLDisplay d, final EGLSurface s) {
        SWAPS.incrementAndGet();
        return true;
    }

    // Making current, destroying and terminating succeed; there is no error.
    @Override public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return true; }
    @Override public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
    @Override public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
    @Override public boolean eglTerminate(EGLDisplay d) { return true; }
    @Override public int eglGetError() { return EGL_SUCCESS; }

    // Not called by GLSurfaceView, so not answered.
    @Override public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { throw no(); }
    @Override public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { throw no(); }
    @Override public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { throw no(); }
    @Override public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { throw no(); }
    @Override public EGLContext eglGetCurrentContext() { throw no(); }
    @Override public EGLDisplay eglGetCurrentDisplay() { throw no(); }
    @Override public EGLSurface eglGetCurrentSurface(int r) { throw no(); }
    @Override public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { throw no(); }
    @Override public String eglQueryString(EGLDisplay d, int n) { throw no(); }
    @Override public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { throw no(); }
    @Override public boolean eglReleaseThread() { throw no(); }
    @Override public boolean eglWaitGL() { throw no(); }
    @Override public boolean eglWaitNative(int e, Object b) { throw no(); }

    private static UnsupportedOperationException no() {
        return new UnsupportedOperationException("not on this EGL stand-in");
    }
}
