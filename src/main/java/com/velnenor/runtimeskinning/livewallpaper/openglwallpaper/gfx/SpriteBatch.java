package com.velnenor.runtimeskinning.livewallpaper.openglwallpaper.gfx;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The sprites of one depth layer, drawn in the order they were added.
 */
public class SpriteBatch {

    private static final int QUAD_FLOATS = 8;

    /**
     * Texture coordinates of the quad's corners: left top, left bottom, right top, right bottom.
     * Bitmaps are uploaded top row first and y grows downward, so the image stays upright.
     */
    private static final FloatBuffer TEX_COORDS = newQuadBuffer(0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f);

    private final List<Sprite> mSprites = new ArrayList<>();
    private final FloatBuffer mVertices = newQuadBuffer(new float[QUAD_FLOATS]);
    private float mParallaxOffset;

    /**
     * Adds a sprite to the batch.
     *
     * @param sprite the sprite.
     */
    public void add(final Sprite sprite) {
        mSprites.add(sprite);
    }

    /**
     * Drops the sprites.
     */
    public void clear() {
        mSprites.clear();
    }

    /**
     * Sets the horizontal shift of the sprites whose parallax is enabled.
     *
     * @param offset the shift in view-plane units.
     */
    public void setParallaxOffset(final float offset) {
        mParallaxOffset = offset;
    }

    /**
     * Draws each sprite whose texture is in GL as a textured quad.
     *
     * @param programHandle the sprite program, in use.
     * @param mvpMatrix     the model view projection matrix.
     */
    public void onRender(final int programHandle, final float[] mvpMatrix) {
        if (mSprites.isEmpty()) {
            return;
        }

        final int position = GLES20.glGetAttribLocation(programHandle, SpriteShader.A_POSITION);
        final int texCoord = GLES20.glGetAttribLocation(programHandle, SpriteShader.A_TEX_COORD);
        GLES20.glUniformMatrix4fv(
                GLES20.glGetUniformLocation(programHandle, SpriteShader.U_MVP_MATRIX),
                1, false, mvpMatrix, 0);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, TEX_COORDS);

        for (Sprite sprite : mSprites) {
            final int texture = TextureManager.getInstance().getTextureHandle(sprite.mTextureResId);
            if (texture == 0) {
                continue;
            }

            final float[] centre = sprite.mPosition;
            final float[] size = sprite.mSize;
            final float x = centre[0] + (sprite.mParallaxEnabled ? mParallaxOffset : 0f);
            final float left = x - size[0] / 2, right = x + size[0] / 2;
            final float top = centre[1] - size[1] / 2, bottom = centre[1] + size[1] / 2;
            // Relative puts: no array is made per sprite and frame.
            mVertices.put(left).put(top).put(left).put(bottom).put(right).put(top).put(right).put(bottom);
            mVertices.position(0);

            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, mVertices);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

    private static FloatBuffer newQuadBuffer(final float... values) {
        final FloatBuffer buffer = ByteBuffer.allocateDirect(QUAD_FLOATS * Float.BYTES)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }
}
