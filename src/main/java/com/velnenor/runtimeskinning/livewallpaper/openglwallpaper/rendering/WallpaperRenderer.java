/*
 * Draws the wallpaper through GLSurfaceView's renderer callbacks and rebuilds its state lazily on
 * the GL thread. Surface creation and resource changes only set dirty flags. The next onDrawFrame
 * reloads the layout and textures, recomputes the viewport, camera, projection and parallax scale
 * from the surface and wallpaper sizes, then rebuilds the Scene of sprites and draws it. Scroll
 * offsets reach onOffsetChanged, which scales them into a parallax shift for the depth layers and
 * asks the RenderSurface for a frame. resetSurfaceSize reads the loaded layout, so resources must
 * be loaded before it runs, which is the order onDrawFrame uses.
 */
package com.velnenor.runtimeskinning.livewallpaper.openglwallpaper.rendering;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.velnenor.runtimeskinning.livewallpaper.openglwallpaper.gfx.ShaderManager;
import com.velnenor.runtimeskinning.livewallpaper.openglwallpaper.gfx.Sprite;
import com.velnenor.runtimeskinning.livewallpaper.openglwallpaper.gfx.SpriteShader;
import com.velnenor.runtimeskinning.livewallpaper.openglwallpaper.gfx.TextureManager;
import com.velnenor.runtimeskinning.livewallpaper.wallpaper.LayerImage;
import com.velnenor.runtimeskinning.livewallpaper.wallpaper.WallpaperLayout;
import com.velnenor.runtimeskinning.livewallpaper.wallpaper.WallpaperLoader;

import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The WallpaperRenderer renders a wallpaper.
 * It is in charge of rendering the right sprites.
 */
public class WallpaperRenderer implements GLSurfaceView.Renderer {

    private final Context mContext;
    private final RenderSurface mSurface;

    /**
     * Projection times view, scaled by the world scale; recomputed only on size resets and passed
     * to the Scene on every frame.
     */
    private final float[] mMvpMatrix = new float[16];
    private final float[] mViewMatrix = new float[16];
    private final float[] mProjectionMatrix = new float[16];

    private static final float[] CLEAR_COLOR = new float[]{
            0.0f, 0.0f, 0.0f, 1.0f
    };

    private static final float[] CAMERA_DEFAULT_POSITION = new float[]{
            0.0f, 0.0f, -3.0f
    };

    private static final float[] CAMERA_DEFAULT_LOOK_AT = new float[]{
            0.0f, 0.0f, 0.0f
    };

    /**
     * Last surface size in pixels; null until the first onSurfaceChanged, which GLSurfaceView
     * delivers before the first onDrawFrame.
     */
    private int[] mSurfaceSize;
    /**
     * Layout size with unspecified dimensions replaced by the surface's; null until the first size
     * reset.
     */
    private float[] mWallpaperSize;
    private float mWorldScale;
    private RectF mViewPlaneRect;
    private WallpaperLayout mWallpaperLayout;

    /**
     * Starts true so the first frame computes the matrices; it is also set when a loaded layout
     * size differs from mWallpaperSize.
     */
    private boolean mIsSizeDirty = true;

    private boolean mAreResourcesDirty = true;

    private float mParallaxScale;
    private float mParallaxOffsetX;
    /**
     * Raw scroll offset, kept so the parallax offset can be recomputed when a resize changes the
     * scale.
     */
    private float mRealOffsetX;

    private Scene mScene;


    public WallpaperRenderer(final Context context, final RenderSurface surface) {

        mContext = context;
        mSurface = surface;
    }


    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {

        GLES20.glClearColor(CLEAR_COLOR[0], CLEAR_COLOR[1], CLEAR_COLOR[2], CLEAR_COLOR[3]);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Blending for premultiplied alpha: the source is added as is, and the destination is
        // weighted by one minus the source alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);


        // Program handles and textures belong to the GL context, so shaders are reloaded with each
        // new surface and the textures and scene on the next frame. The Scene constructor reads
        // the handle, so this must run before resetScene.
        loadShaders();
        onWallpaperResourcesDirty();

    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {

        final int[] newSize = {width, height};
        // Arrays.equals is false while mSurfaceSize is still null, so the first call always marks
        // the size dirty.
        if (!Arrays.equals(newSize, mSurfaceSize)) {
            // only update size and mark as dirty if size has changed
            mSurfaceSize = newSize;
            mIsSizeDirty = true;
        }
    }

    /**
     * Marks the wallpaper resources as dirty.
     * The layout multimedia content will have to be reloaded.
     */
    public void onWallpaperResourcesDirty() {
        // Both this and the check in onDrawFrame lock the renderer. A mark that arrives while a
        // load is running waits for it, then forces one more reload on the following frame.
        synchronized (this) {
            mAreResourcesDirty = true;
        }
    }


    @Override
    public void onDrawFrame(final GL10 gl) {

        boolean requiresInit = false;
        synchronized (this) {
            if (mAreResourcesDirty) {
                // Runs inside the lock, so the flag is cleared only after a full load. On the
                // first frame mWallpaperSize is null, so loading also marks the size dirty and
                // both resets run.
                loadResources();
                requiresInit = true;
            }
        }
        // no need to synchronize this one,
        // size changes only when onSurfaceChanged is called
        if (mIsSizeDirty) {
            resetSurfaceSize();
            requiresInit = true;
        }
        if (requiresInit) {
            // Either change rebuilds every sprite, because sprite positions and fitting depend on
            // mWallpaperSize.
            resetScene();
        }

        TextureManager.getInstance().updateTextures(mContext, mSurface);

        // The depth bit is cleared too. Ordering between layers comes from Scene drawing layer 9
        // down to 0.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        mScene.onRender(mMvpMatrix);
    }

    public void onOffsetChanged(final float offset) {

        mRealOffsetX = offset;
        // Example: with a scale of -0.5625 (1080x1920 surface, 2160-wide wallpaper), an offset of
        // 0.5 gives -0.28125. Before the first reset the scale is 0, so the offset is only stored.
        mParallaxOffsetX = mParallaxScale * mRealOffsetX;

        // Null until the first frame builds the scene; resetScene applies the stored offset then.
        if (mScene != null) {
            mScene.updateParallaxOffset(mParallaxOffsetX);
            requestRender();
        }

    }

    private void resetSurfaceSize() {

        GLES20.glViewport(0, 0, mSurfaceSize[0], mSurfaceSize[1]);
        // Order matters: world scale and parallax scale read mWallpaperSize, the projection reads
        // the view plane, and the MVP reads the view, projection and world scale.
        initWallpaperSize();
        initWorldScale();
        initView();
        initViewPlane(mSurfaceSize[0], mSurfaceSize[1]);
        initProjection(mViewPlaneRect);
        initMvpMatrix();
        initParallaxScale();

        mIsSizeDirty = false;
    }

    private void loadResources() {

        mWallpaperLayout = WallpaperLoader.loadWallpaper(mContext);

        // When the layout leaves a dimension unspecified, mWallpaperSize holds the surface value
        // there instead. The arrays then differ, so sizes are recomputed on every reload.
        if (!Arrays.equals(mWallpaperLayout.getSize(), mWallpaperSize)) {
            // size has changed, dimensions need to be updated
            mIsSizeDirty = true;
        }

        TextureManager.getInstance().reset();
        loadTextures();

        mAreResourcesDirty = false;
    }

    private void loadShaders() {

        ShaderManager.getInstance().loadShaders(new SpriteShader());
    }

    private void loadTextures() {

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        TextureManager.getInstance().loadTextures(
                mContext, mWallpaperLayout.getAllTextures());
    }

    /**
     * Example: a layout of 0x1920 on a 1080x2160 surface gives a wallpaper size of 1080x1920.
     */
    private void initWallpaperSize() {

        final float[] layoutSize = mWallpaperLayout.getSize();

        // set to surface size if not defined on layout
        mWallpaperSize = new float[]{
                layoutSize[0] == WallpaperLayout.UNSPECIFIED_SIZE ?
                        mSurfaceSize[0] : layoutSize[0],
                layoutSize[1] == WallpaperLayout.UNSPECIFIED_SIZE ?
                        mSurfaceSize[1] : layoutSize[1]
        };

    }

    /**
     * Enlarges the scene when the wallpaper is narrower than the surface, so that it fills the
     * width. Example: surface 1080x1920 (ratio 0.5625) with wallpaper 540x1920 (ratio 0.28125)
     * gives heightRatio 1, a visible width of 540 and a scale of 2. Equal or wider wallpapers keep
     * 1.0.
     */
    private void initWorldScale() {

        final float surfaceAspectRatio = mSurfaceSize[0]
                / (float) mSurfaceSize[1];

        final float wallpaperAspectRatio = mWallpaperSize[0]
                / mWallpaperSize[1];

        if (wallpaperAspectRatio < surfaceAspectRatio) {
            // wallpaper narrower
            // scale back to visible wallpaper size
            final float heightRatio = mSurfaceSize[1]
                    / mWallpaperSize[1];
            final float visibleWallpaperWidth = heightRatio
                    * mWallpaperSize[0];

            mWorldScale = (mSurfaceSize[0] / visibleWallpaperWidth);

        } else {
            // normal scale
            mWorldScale = 1.0f;
        }
    }

    private void initView() {

        Matrix.setLookAtM(mViewMatrix, 0,
                CAMERA_DEFAULT_POSITION[0], CAMERA_DEFAULT_POSITION[1], CAMERA_DEFAULT_POSITION[2],
                CAMERA_DEFAULT_LOOK_AT[0], CAMERA_DEFAULT_LOOK_AT[1], CAMERA_DEFAULT_LOOK_AT[2],
                0f, -1.0f, 0.0f
        );
    }

    /**
     * The view plane is one unit tall and aspect-ratio wide, centred on the origin; 1080x1920
     * gives x from -0.28125 to 0.28125. Because top is above bottom here, RectF.width() stays
     * positive while height() is negative.
     */
    private void initViewPlane(final int width, final int height) {

        final float aspectRatio = (width / (float) height);

        final float halfViewPlaneHeight = 0.5f;
        final float halfViewPlaneWidth = aspectRatio * halfViewPlaneHeight;

        mViewPlaneRect = new RectF(
                -halfViewPlaneWidth,
                +halfViewPlaneHeight,
                +halfViewPlaneWidth,
                -halfViewPlaneHeight
        );
    }

    private void initProjection(final RectF viewPlane) {

        // The near plane at 3 equals the camera's distance to the origin, so the rectangle is
        // exactly the visible extent at z = 0. Anything farther than 7 from the camera is clipped.
        Matrix.frustumM(mProjectionMatrix, 0,
                viewPlane.left, viewPlane.right, viewPlane.bottom, viewPlane.top,
                3.0f, 7.0f
        );
    }

    private void initMvpMatrix() {

        Matrix.multiplyMM(mMvpMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);
        // Scaling after the multiply applies it to model coordinates first, enlarging the whole
        // scene about the origin by mWorldScale.
        Matrix.scaleM(mMvpMatrix, 0, mWorldScale, mWorldScale, mWorldScale);
    }

    private void initParallaxScale() {

        final float heightRatio = mSurfaceSize[1] / mWallpaperSize[1];
        final float visibleWallpaperWidth = heightRatio * mWallpaperSize[0];

        // Surface 1080x1920 with wallpaper 2160x1920: the visible width is 2160, excessWidthRatio
        // = 1 and the scale is -0.5625 (the view width). A wallpaper no wider than the screen
        // gives scrollableWidthRatio = 0, so there is no parallax.
        final float excessWidthRatio = (visibleWallpaperWidth / mSurfaceSize[0]) - 1;
        final float scrollableWidthRatio = Math.max(excessWidthRatio, 0.0f);
        final float negatedViewPlaneWidth = -mViewPlaneRect.width();
        mParallaxScale = negatedViewPlaneWidth * scrollableWidthRatio;

        // Refreshes the stored offset with the new scale, so that resetScene applies a current
        // value.
        mParallaxOffsetX = mRealOffsetX * mParallaxScale;
    }

    private void resetScene() {

        if (mScene != null) {
            mScene.clear();
        }

        // The old scene's batches are cleared first. The new scene fits its sprites to the
        // wallpaper height.
        mScene = new Scene(mWallpaperSize[1]);

        for (LayerImage layerImage : mWallpaperLayout.getLayerImages()) {
            final Sprite sprite = new Sprite(layerImage.getImageResId());
            sprite.setPosition(layerImage.getPosition(mWallpaperSize));
            sprite.scale(layerImage.getScale());
            sprite.setParallaxEnabled(layerImage.canParallax());

            // Depth layers index a ten-entry array in Scene, so a value outside 0 to 9 throws
            // here.
            mScene.add(sprite, layerImage.getDepthLayer());
        }

        // Brings the rebuilt layers in line with the current scroll position.
        mScene.updateParallaxOffset(mParallaxOffsetX);

        requestRender();
    }

    private void requestRender() {
        mSurface.requestRender();
    }
}
