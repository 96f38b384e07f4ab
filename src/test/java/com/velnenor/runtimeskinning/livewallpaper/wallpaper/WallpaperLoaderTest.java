/*
 * Loads the layout shipped in the app's resources and checks its size and its three images in
 * order. For each image it checks the drawable, depth layer, position, scale and parallax flag.
 */
package com.velnenor.runtimeskinning.livewallpaper.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velnenor.runtimeskinning.livewallpaper.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperLoaderTest {

    @Test
    public void readsTheShippedLayoutWithItsDefaults() {
        // Uses the application's real resources, so this test fails if the shipped layout changes.
        final WallpaperLayout layout = WallpaperLoader.loadWallpaper(RuntimeEnvironment.getApplication());

        // The wallpaper size in pixels, as [width, height].
        assertArrayEquals(new float[]{2160, 1920}, layout.getSize(), 0f);
        final List<LayerImage> images = layout.getLayerImages();
        assertEquals(3, images.size());

        // The background is on layer 9, centred, and scaled 10x, so its 216x192 px fill the
        // 2160x1920 wallpaper.
        assertImage(images.get(0), R.drawable.background, 9, 0, 0, 10);
        assertTrue(images.get(0).canParallax());
        // Layer and scale left out: the loader's defaults.
        assertImage(images.get(1), R.drawable.middle, 5, -480, -240, 1);
        assertTrue(images.get(1).canParallax());
        // The foreground sits on layer 0, 840 px below the centre, and does not follow the scroll.
        assertImage(images.get(2), R.drawable.foreground, 0, 0, 840, 1);
        assertFalse(images.get(2).canParallax());
    }

    private static void assertImage(final LayerImage image, final int resId, final int layer,
                                    final float x, final float y, final float scale) {
        assertEquals(resId, image.getImageResId());
        assertEquals(layer, image.getDepthLayer());
        // A wallpaper as tall as it is wide keeps the pixel ratio: position / size.
        assertArrayEquals(new float[]{x / 1000, y / 1000}, image.getPosition(new float[]{1000, 1000}), 1e-6f);
        assertEquals(scale, image.getScale(), 0f);
    }
}
