package com.velnenor.runtimeskinning.livewallpaper.openglwallpaper.gfx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.velnenor.runtimeskinning.livewallpaper.openglwallpaper.rendering.RenderSurface;

import java.util.HashMap;
import java.util.Map;

/**
 * Knows the wallpaper's drawables and uploads them into GL textures on the GL thread.
 */
public class TextureManager {

    private static final TextureManager INSTANCE = new TextureManager();

    /**
     * Size in pixels of every known drawable, by resource ID.
     */
    private final Map<Integer, int[]> mSizes = new HashMap<>();

    /**
     * GL texture of each uploaded drawable (0 where it could not be decoded). Known drawables
     * missing here are pending.
     */
    private final Map<Integer, Integer> mHandles = new HashMap<>();

    private TextureManager() {

    }

    /**
     * @return the shared instance.
     */
    public static TextureManager getInstance() {
        return INSTANCE;
    }

    /**
     * Makes the drawables known with their sizes, for updateTextures to upload.
     *
     * @param context Context for accessing resources.
     * @param resIds  drawable resource IDs; each is loaded once.
     */
    public void loadTextures(final Context context, final int[] resIds) {
        for (int resId : resIds) {
            if (!mSizes.containsKey(resId)) {
                final BitmapFactory.Options options = newOptions();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(context.getResources(), resId, options);
                mSizes.put(resId, new int[]{options.outWidth, options.outHeight});
            }
        }
    }

    /**
     * Uploads the pending drawables. Runs on the GL thread.
     *
     * @param context Context for accessing resources.
     * @param surface asked for another frame after an upload, so that the new textures show.
     */
    public void updateTextures(final Context context, final RenderSurface surface) {
        if (mHandles.size() == mSizes.size()) {
            return;
        }
        for (int resId : mSizes.keySet()) {
            if (!mHandles.containsKey(resId)) {
                mHandles.put(resId, upload(context, resId));
            }
        }
        surface.requestRender();
    }

    /**
     * Deletes the GL textures and forgets every drawable.
     */
    public void reset() {
        final int[] handles = mHandles.values().stream().mapToInt(Integer::intValue).toArray();
        GLES20.glDeleteTextures(handles.length, handles, 0);
        mHandles.clear();
        mSizes.clear();
    }

    /**
     * @param resId the drawable resource ID.
     * @return its GL texture, or 0 while it is not in GL.
     */
    public int getTextureHandle(final int resId) {
        return mHandles.getOrDefault(resId, 0);
    }

    /**
     * @param resId the drawable resource ID.
     * @return its [width, height] in pixels; [0, 0] when it is not known.
     */
    public int[] getTextureSize(final int resId) {
        return mSizes.getOrDefault(resId, new int[2]);
    }

    private static int upload(final Context context, final int resId) {
        final Bitmap bitmap =
                BitmapFactory.decodeResource(context.getResources(), resId, newOptions());
        if (bitmap == null) {
            return 0;
        }

        final int[] handle = new int[1];
        GLES20.glGenTextures(1, handle, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // GLES 2.0 samples a texture whose sides are not powers of two only when it is clamped.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        return handle[0];
    }

    private static BitmapFactory.Options newOptions() {
        // Sizes are layout pixels, whatever the screen's density.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return options;
    }
}
