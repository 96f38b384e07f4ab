/*
 * Exercises WallpaperRenderer directly on the test thread, with no render thread. Each drawFrame
 * resizes to a 1920x1080 landscape surface, clears the recorder, draws one frame and returns the
 * quads it recorded. The RenderSurface is a lambda that counts requestRender calls, so tests can
 * check when the renderer asks for frames. setUp calls onSurfaceCreated to give the renderer a
 * fresh context.
 */
package com.velnenor.runtimeskinning.livewallpaper.openglwallpaper.rendering;

import static com.velnenor.runtimeskinning.livewallpaper.openglwallpaper.RecordingGLES20.DELETED_TEXTURES;
import static com.velnenor.runtimeskinning.livewallpaper.openglwallpaper.RecordingGLES20.QUADS;
import static com.velnenor.runtimeskinning.livewallpaper.openglwallpaper.RecordingGLES20.column;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.Matrix;

import com.velnenor.runtimeskinning.livewallpaper.openglwallpaper.RecordingGLES20;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class WallpaperRendererTest {

    /**
     * Pixels over the wallpaper's 1920 px height, the view-plane unit.
     */
    private static final float PX = 1 / 1920f;

    private final Context mContext = RuntimeEnvironment.getApplication();
    private int mRenderRequests;
    /**
     * Counts requests instead of scheduling frames, so nothing draws again on its own.
     */
    private final WallpaperRenderer mRenderer = new WallpaperRenderer(mContext, () -> mRenderRequests++);

    @Before
    public void setUp() {
        mRenderer.onSurfaceCreated(null, null);
    }

    @Test
    public void fitsANarrowerWallpaperToTheWidthOfALandscapeSurface() {
        final List<float[]> quads = drawFrame();

        // Sized by the wallpaper's height: 216x192 px scaled 10x, 240x240 px and 480x240 px.
        final float[][] sizes = {{2160, 1920}, {240, 240}, {480, 240}};
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(sizes[i][0] * PX, quads.get(i)[2] - quads.get(i)[0], 1e-5f);
            assertEquals(sizes[i][1] * PX, quads.get(i)[3] - quads.get(i)[1], 1e-5f);
        }
        // Scaled up, the wallpaper's edges meet the screen's.
        assertEquals(-1f, toScreenX(quads.get(0)[0]), 1e-5f);
        assertEquals(1f, toScreenX(quads.get(0)[2]), 1e-5f);
    }

    @Test
    public void reloadsTheWallpaperOnlyWhenItsResourcesAreDirty() {
        final float[] textures = column(drawFrame(), 4);
        // One frame for the new scene, one more for the textures just uploaded.
        assertEquals(2, mRenderRequests);

        // No new upload and no request, since no drawable was pending.
        assertArrayEquals(textures, column(drawFrame(), 4), 0f);
        assertEquals(2, mRenderRequests);
        assertEquals(List.of(), DELETED_TEXTURES);

        mRenderer.onWallpaperResourcesDirty();
        final float[] reloaded = column(drawFrame(), 4);
        assertEquals(4, mRenderRequests);
        // One deletion per image: all three old textures were deleted.
        assertEquals(3, DELETED_TEXTURES.size());
        for (int i = 0; i < textures.length; i++) {
            assertTrue(DELETED_TEXTURES.contains((int) textures[i]));
            assertNotEquals(textures[i], reloaded[i], 0f);
        }

        // A new GL context holds none of the old textures.
        mRenderer.onSurfaceCreated(null, null);
        // Drawing after a new context must upload again, which gives a new handle.
        assertNotEquals(reloaded[0], column(drawFrame(), 4)[0], 0f);
    }

    @Test
    public void aWallpaperNoWiderThanTheScreenDoesNotMove() {
        final float[] lefts = column(drawFrame(), 0);
        // The engine passes -0.5 for the first home screen.
        mRenderer.onOffsetChanged(-0.5f);
        assertArrayEquals(lefts, column(drawFrame(), 0), 0f);
    }

    /**
     * Draws a frame on a 1920x1080 surface and gives the quads that reached GL.
     */
    private List<float[]> drawFrame() {
        mRenderer.onSurfaceChanged(null, 1920, 1080);
        // The reset comes after resizing, so the quads and deletions recorded are those of
        // onDrawFrame alone.
        RecordingGLES20.reset();
        mRenderer.onDrawFrame(null);
        // Returns a copy, since the next reset clears QUADS.
        return new ArrayList<>(QUADS);
    }

    private static float toScreenX(final float x) {
        final float[] clip = new float[4];
        Matrix.multiplyMV(clip, 0, RecordingGLES20.sMvpMatrix, 0, new float[]{x, 0, 0, 1}, 0);
        // Dividing by w turns clip coordinates into normalized device coordinates.
        return clip[0] / clip[3];
    }
}
