package com.velnenor.runtimeskinning.livewallpaper.wallpaper;

/**
 * Defines how to display an image as a wallpaper layer.
 */
@SuppressWarnings("unused")
public class LayerImage {

    private final int mImageResId;
    private final int mDepthLayer;
    private final float[] mPosition;
    private final float mScale;
    private final boolean mCanParallax;

    public LayerImage(
            final int imageResId,
            final int depthLayer,
            final float x, final float y,
            final float scale,
            final boolean canParallax
    ) {
        // Image properties
        mImageResId = imageResId;

        // Layer properties
        mDepthLayer = depthLayer;
        // Stored in layout pixels; getPosition converts it to view-plane units.
        mPosition = new float[]{x, y};
        mScale = scale;
        mCanParallax = canParallax;
    }

    /**
     * Gets the resource ID of the texture to display
     *
     * @return the texture resource ID
     */
    public int getImageResId() {
        return mImageResId;
    }

    /**
     * Gets the depth layer in the wallpaper
     *
     * @return the layer number, 0 to 9.
     */
    public int getDepthLayer() {
        return mDepthLayer;
    }

    /**
     * Gets the position of the layer within the wallpaper.
     * Coordinate space is (-aspectR*0.5, 0.5) to (aspectR*0.5, -0.5)
     *
     * @param wallpaperSize an array containing the wallpaper size.
     * @return a float[] containing the [x,y] coordinates
     */
    public float[] getPosition(float[] wallpaperSize) {
        // Wallpaper 1000x2000 with position (500, 1000): aspectR is 0.5, so x = 0.25 and y = 0.5.
        // Both axes end up divided by the height.
        final float aspectR = wallpaperSize[0] / wallpaperSize[1];
        final float x = (mPosition[0] / wallpaperSize[0]) * aspectR;
        final float y = mPosition[1] / wallpaperSize[1];

        return new float[]{x, y};
    }

    /**
     * Gets the scaling factor for the image.
     *
     * @return the scale. 1.0 is the normal size.
     */
    public float getScale() {
        return mScale;
    }

    /**
     * Checks whether the sprite can be parallaxed.
     *
     * @return enabled parallax.
     */
    public boolean canParallax() {
        return mCanParallax;
    }
}
