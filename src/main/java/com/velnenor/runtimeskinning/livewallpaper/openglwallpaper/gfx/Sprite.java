package com.velnenor.runtimeskinning.livewallpaper.openglwallpaper.gfx;

/**
 * One image of the scene: a quad in view-plane units, drawn with the drawable's texture.
 * SpriteBatch reads its fields.
 */
public class Sprite {

    final int mTextureResId;
    final float[] mPosition = new float[2];
    final float[] mSize = new float[2];
    boolean mParallaxEnabled;
    private float mScale = 1.0f;

    /**
     * @param textureResId the drawable shown, as known to the TextureManager.
     */
    public Sprite(final int textureResId) {
        mTextureResId = textureResId;
    }

    /**
     * Places the centre of the sprite. (0, 0) is the middle of the wallpaper; y grows downward.
     *
     * @param position [x, y] in view-plane units.
     */
    public void setPosition(final float[] position) {
        mPosition[0] = position[0];
        mPosition[1] = position[1];
    }

    /**
     * Multiplies the size of the sprite. The factor is kept for fitSpriteToSize.
     *
     * @param factor the scale factor.
     */
    public void scale(final float factor) {
        mScale *= factor;
        mSize[0] *= factor;
        mSize[1] *= factor;
    }

    /**
     * Sizes the sprite to its image's pixels over the scene height, times its scale, so that an
     * image as tall as the scene fills the view's height.
     *
     * @param sceneHeight the scene height in pixels.
     */
    public void fitSpriteToSize(final float sceneHeight) {
        final int[] imageSize = TextureManager.getInstance().getTextureSize(mTextureResId);
        mSize[0] = imageSize[0] / sceneHeight * mScale;
        mSize[1] = imageSize[1] / sceneHeight * mScale;
    }

    /**
     * @param enabled whether the sprite follows the parallax offset.
     */
    public void setParallaxEnabled(final boolean enabled) {
        mParallaxEnabled = enabled;
    }
}
