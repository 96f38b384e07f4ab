/*
 * Stands in for GLES20 under Robolectric and records what reached GL. The vertex pointer, bound
 * texture and MVP matrix are kept until glDrawArrays turns them into one quad, and deleted
 * textures are logged. The public lists are copy-on-write because the render thread appends while
 * the test thread reads; reset clears them between draws or tests.
 */
package com.velnenor.runtimeskinning.livewallpaper.openglwallpaper;

import static org.junit.Assert.assertArrayEquals;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Robolectric's GLES20 fake, recording what the sprites hand to GL.
 */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {

    /**
     * Each quad drawn: {left, top, right, bottom, texture}.
     */
    public static final List<float[]> QUADS = new CopyOnWriteArrayList<>();
    public static final List<Integer> DELETED_TEXTURES = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the render thread writes it and the test thread reads it to map points to
     * the screen.
     */
    public static volatile float[] sMvpMatrix;

    /**
     * Carried from the pointer and bind calls to the draw call that follows them.
     */
    private static float[] sVertices;
    private static int sTexture;

    public static void reset() {
        QUADS.clear();
        DELETED_TEXTURES.clear();
    }

    public static float[] column(final List<float[]> quads, final int column) {
        final float[] values = new float[quads.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = quads.get(i)[column];
        }
        return values;
    }

    /**
     * Waits up to five seconds for the last quads drawn, by the render thread, to have these left
     * edges, and gives them.
     */
    public static List<float[]> awaitLefts(final float... lefts) throws InterruptedException {
        for (int i = 0; ; i++) {
            final List<float[]> all = new ArrayList<>(QUADS);
            // Takes the newest lefts.length quads from a snapshot. With too few quads the array is
            // shorter, so the check fails and is retried.
            final List<float[]> last = all.subList(Math.max(0, all.size() - lefts.length), all.size());
            try {
                assertArrayEquals(lefts, column(last, 0), 1e-5f);
                return last;
            } catch (AssertionError e) {
                // 500 tries of 10 ms each make the five-second limit.
                if (i == 500) {
                    throw e;
                }
                Thread.sleep(10);
            }
        }
    }

    @Implementation
    protected static void glVertexAttribPointer(final int index, final int size, final int type,
                                                final boolean normalized, final int stride,
                                                final Buffer buffer) {
        // SpriteBatch sets the texture-coordinate pointer before the position pointer, so by
        // glDrawArrays this holds the corners. duplicate() leaves the caller's buffer position
        // alone.
        sVertices = new float[8];
        ((FloatBuffer) buffer).duplicate().get(sVertices);
    }

    @Implementation
    protected static void glUniformMatrix4fv(final int location, final int count,
                                             final boolean transpose, final float[] value,
                                             final int offset) {
        sMvpMatrix = Arrays.copyOfRange(value, offset, offset + 16);
    }

    @Implementation
    protected static void glBindTexture(final int target, final int texture) {
        sTexture = texture;
    }

    @Implementation
    protected static void glDeleteTextures(final int n, final int[] textures, final int offset) {
        for (int i = 0; i < n; i++) {
            DELETED_TEXTURES.add(textures[offset + i]);
        }
    }

    @Implementation
    protected static void glDrawArrays(final int mode, final int first, final int count) {
        // Corners come as left top, left bottom, right top, right bottom. Indices 0 and 1 give
        // left and top, and 6 and 7 give right and bottom.
        QUADS.add(new float[]{sVertices[0], sVertices[1], sVertices[6], sVertices[7], sTexture});
    }
}
