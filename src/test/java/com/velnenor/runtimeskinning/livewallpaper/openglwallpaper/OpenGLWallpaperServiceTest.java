/*
 * Drives the engine as the host would, through Robolectric, and checks the quads RecordingGLES20
 * records from GLSurfaceView's render thread. Each test starts with a visible 1080x1920 portrait
 * surface and ends by destroying the engine.
 */
package com.velnenor.runtimeskinning.livewallpaper.openglwallpaper;

import static org.junit.Assert.assertEquals;

import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class OpenGLWallpaperServiceTest {

    /**
     * Pixels over the 1920 px surface height, the view-plane unit.
     */
    private static final float PX = 1 / 1920f;

    private WallpaperService.Engine mEngine;

    @Before
    public void showTheWallpaper() {
        // The recorder's lists are static, so they are cleared before each test.
        RecordingGLES20.reset();
        mEngine = Robolectric.setupService(OpenGLWallpaperService.class).onCreateEngine();
        final SurfaceHolder holder = mEngine.getSurfaceHolder();
        mEngine.onCreate(holder);
        mEngine.onSurfaceCreated(holder);
        mEngine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 1080, 1920);
        mEngine.onVisibilityChanged(true);
    }

    @After
    public void destroy() {
        // Stops the render thread so it adds no quads to the next test's lists.
        mEngine.onDestroy();
    }

    @Test
    public void drawsEachImageWithItsTextureDeepestFirst() throws InterruptedException {
        // Layer 9's background, layer 5's disc, then layer 0's triangle, each with its own texture.
        final List<float[]> quads = RecordingGLES20.awaitLefts(-1080 * PX, -600 * PX, -240 * PX);
        // Bottom minus top: the background is a full unit, the surface's height.
        assertEquals(1f, quads.get(0)[3] - quads.get(0)[1], 1e-5f);
        // The triangle's top is its 840 px centre less half its 240 px height.
        assertEquals(720 * PX, quads.get(2)[1], 1e-5f);
        assertEquals(3, new HashSet<>(List.of(quads.get(0)[4], quads.get(1)[4], quads.get(2)[4])).size());
    }

    @Test
    public void scrollingShiftsTheLayersToTheWallpapersEdges() throws InterruptedException {
        // Half the view (0.28125) on layer 5, a fifth of that on layer 9, none where parallax is off.
        mEngine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
        // Waits for the render thread; the triangle has parallax off, so it stays at -240 px.
        RecordingGLES20.awaitLefts(-0.50625f, -0.03125f, -0.125f);

        mEngine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
        RecordingGLES20.awaitLefts(-0.61875f, -0.59375f, -0.125f);
    }
}
