package com.velnenor.runtimeskinning.livewallpaper.wallpaper;

import java.util.ArrayList;
import java.util.List;

/**
 * Wallpaper Layout. Contains data about the layout.
 */
public class WallpaperLayout {

    /**
     * Zero marks a missing dimension. The renderer substitutes the surface size for that axis.
     */
    public final static float UNSPECIFIED_SIZE = 0.0f;

    private final List<LayerImage> mLayerImages = new ArrayList<>();
    private final float[] mSize = new float[2];

    /**
     * Set the size of the layout in pixels.
     * Applicable to all supplied images.
     *
     * @param width  of the layout.
     * @param height of the layout.
     */
    public void setSize(float width, float height) {
        mSize[0] = width;
        mSize[1] = height;
    }

    /**
     * Gets the layout size.
     *
     * @return an array containing two floats [x,y].
     */
    public float[] getSize() {
        // Returns the internal array, so writes by a caller change the layout.
        return mSize;
    }

    /**
     * Add an image to the layout.
     *
     * @param layerImage the image definition.
     */
    public void addLayerImage(LayerImage layerImage) {
        mLayerImages.add(layerImage);
    }

    /**
     * Gets the image definitions for the layout.
     *
     * @return the List with all image definitions.
     */
    public List<LayerImage> getLayerImages() {
        // Returns the live list, not a copy.
        return mLayerImages;
    }

    /**
     * Gets the drawable IDs of all images in an array.
     *
     * @return an array containing drawable resource IDs.
     */
    public int[] getAllTextures() {
        // Same order as the layer images. Duplicate IDs are kept.
        int[] resIds = new int[mLayerImages.size()];

        int i = 0;
        for (LayerImage image : mLayerImages) {
            resIds[i++] = image.getImageResId();
        }

        return resIds;
    }
}
