package com.velnenor.runtimeskinning.livewallpaper.openglwallpaper;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.velnenor.runtimeskinning.livewallpaper.openglwallpaper.rendering.RenderSurface;
import com.velnenor.runtimeskinning.livewallpaper.openglwallpaper.rendering.WallpaperRenderer;

/**
 * The live wallpaper service that Android binds. Each engine draws the wallpaper with OpenGL ES 2.0.
 */
public class OpenGLWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    /**
     * Hosts a GLSurfaceView that draws into the engine's surface, and hands it the engine's events.
     */
    public class WallpaperEngine extends Engine implements RenderSurface {

        private final EngineGLSurfaceView mGLSurfaceView = new EngineGLSurfaceView();
        private final WallpaperRenderer mRenderer =
                new WallpaperRenderer(OpenGLWallpaperService.this, this);

        WallpaperEngine() {
            // The engine hands the view its surface events; as a callback too, it would get two.
            getSurfaceHolder().removeCallback(mGLSurfaceView);
            mGLSurfaceView.setEGLContextClientVersion(2);
            mGLSurfaceView.setPreserveEGLContextOnPause(true);
            mGLSurfaceView.setRenderer(mRenderer);
            mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        @Override
        public void onSurfaceCreated(final SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            mGLSurfaceView.surfaceCreated(holder);
        }

        @Override
        public void onSurfaceChanged(final SurfaceHolder holder, final int format, final int width,
                                     final int height) {
            super.onSurfaceChanged(holder, format, width, height);
            mGLSurfaceView.surfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(final SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            mGLSurfaceView.surfaceDestroyed(holder);
        }

        @Override
        public void onVisibilityChanged(final boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                mGLSurfaceView.onResume();
            } else {
                mGLSurfaceView.onPause();
            }
        }

        @Override
        public void onOffsetsChanged(final float xOffset, final float yOffset,
                                     final float xOffsetStep, final float yOffsetStep,
                                     final int xPixelOffset, final int yPixelOffset) {
            // xOffset runs from 0 (first home screen) to 1 (last); the renderer centres it on 0.
            mRenderer.onOffsetChanged(xOffset - 0.5f);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mGLSurfaceView.onDestroy();
        }

        @Override
        public void requestRender() {
            mGLSurfaceView.requestRender();
        }

        /**
         * A GLSurfaceView that is never attached to a window: it draws into the engine's surface.
         */
        private class EngineGLSurfaceView extends GLSurfaceView {

            EngineGLSurfaceView() {
                super(OpenGLWallpaperService.this);
            }

            @Override
            public SurfaceHolder getHolder() {
                return getSurfaceHolder();
            }

            /**
             * Ends the render thread, as detaching from a window would.
             */
            void onDestroy() {
                super.onDetachedFromWindow();
            }
        }
    }
}
