package com.velnenor.runtimeskinning.livewallpaper.openglwallpaper.rendering;

import android.opengl.GLES20;

import com.velnenor.runtimeskinning.livewallpaper.openglwallpaper.gfx.ShaderManager;
import com.velnenor.runtimeskinning.livewallpaper.openglwallpaper.gfx.Sprite;
import com.velnenor.runtimeskinning.livewallpaper.openglwallpaper.gfx.SpriteBatch;
import com.velnenor.runtimeskinning.livewallpaper.openglwallpaper.gfx.SpriteShader;

/**
 * Holds the sprites of a wallpaper scene.
 */
public class Scene {

    public static final int MAX_DEPTH = 9;
    public static final int DEFAULT_DEPTH = 5;

    private final int mSpriteShaderHandle;

    /**
     * One batch per depth 0 to MAX_DEPTH inclusive, so ten entries. A depth outside 0–9 passed to
     * add throws ArrayIndexOutOfBoundsException.
     */
    private final SpriteBatch[] mDepthLayers = new SpriteBatch[MAX_DEPTH + 1];

    private final float mSceneHeight;

    public Scene(float sceneHeight) {
        mSceneHeight = sceneHeight;
        mSpriteShaderHandle = ShaderManager.getInstance().getShaderProgramHandle(SpriteShader.class);

        for (int i = 0; i < mDepthLayers.length; i++) {
            mDepthLayers[i] = new SpriteBatch();
        }
    }

    /**
     * Clears the scene.
     * Scenes need to be recreated after that.
     */
    public void clear() {
        for (SpriteBatch batch : mDepthLayers) {
            batch.clear();
        }
    }

    /**
     * Renders the scene, from the highest depth layer down to layer 0.
     *
     * @param mvpMatrix the model view projection matrix.
     */
    public void onRender(float[] mvpMatrix) {
        GLES20.glUseProgram(mSpriteShaderHandle);
        // Drawn from layer 9 down to 0, so lower-numbered layers are painted last and cover the
        // deeper ones.
        for (int i = MAX_DEPTH; i >= 0; i--) {
            mDepthLayers[i].onRender(mSpriteShaderHandle, mvpMatrix);
        }
    }

    /**
     * Updates the parallax offset for the scene.
     *
     * @param parallaxOffsetBase the base parallax offset.
     */
    public void updateParallaxOffset(float parallaxOffsetBase) {
        // iterate through the layers
        for (int i = 0; i <= MAX_DEPTH; i++) {
            float layerOffset = getParallaxOffsetForLayer(parallaxOffsetBase, i);
            mDepthLayers[i].setParallaxOffset(layerOffset);
        }
    }

    /**
     * Attaches the Sprite to the specified layer.
     *
     * @param sprite     the Sprite to attach.
     * @param depthLayer the depth layer, 0 to 9. 5 is the default.
     */
    public void add(Sprite sprite, int depthLayer) {
        // The sprite is fitted to the scene height before it joins its batch.
        sprite.fitSpriteToSize(mSceneHeight);
        mDepthLayers[depthLayer].add(sprite);
    }

    /**
     * Gets the parallax offset for the layer.
     * The offset index depends on the depth of the current layer
     * in order to give the parallax effect.
     *
     * @param offsetBase base offset.
     * @param layerIndex the current layer index.
     * @return the offset adjusted for current layer.
     */
    private float getParallaxOffsetForLayer(float offsetBase, int layerIndex) {
        // Layer 0 moves at 2x the base offset, the default layer 5 at 1x, and layer 9 at 0.2x (2 -
        // 9/5), so deeper layers move less.
        return (2 - layerIndex / (float) DEFAULT_DEPTH) * offsetBase;
    }
}
