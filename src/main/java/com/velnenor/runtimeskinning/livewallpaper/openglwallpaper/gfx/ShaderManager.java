package com.velnenor.runtimeskinning.livewallpaper.openglwallpaper.gfx;

import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Map;

/**
 * Compiles the shader programs and keeps their handles, one per shader class.
 */
public class ShaderManager {

    private static final ShaderManager INSTANCE = new ShaderManager();

    private final Map<Class<?>, Integer> mProgramHandles = new HashMap<>();

    private ShaderManager() {

    }

    /**
     * @return the shared instance.
     */
    public static ShaderManager getInstance() {
        return INSTANCE;
    }

    /**
     * Compiles and links the shader's program in the current GL context. It replaces the handle
     * kept for that shader class, which belonged to an older context.
     *
     * @param shader the shader to load.
     */
    public void loadShaders(final SpriteShader shader) {
        final int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program,
                compile(GLES20.GL_VERTEX_SHADER, shader.getVertexShaderSource()));
        GLES20.glAttachShader(program,
                compile(GLES20.GL_FRAGMENT_SHADER, shader.getFragmentShaderSource()));
        GLES20.glLinkProgram(program);
        mProgramHandles.put(shader.getClass(), program);
    }

    /**
     * Gets the program handle of a loaded shader.
     *
     * @param shaderClass the class of the shader.
     * @return the program handle, or 0 when that shader is not loaded.
     */
    public int getShaderProgramHandle(final Class<?> shaderClass) {
        return mProgramHandles.getOrDefault(shaderClass, 0);
    }

    private static int compile(final int type, final String source) {
        final int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
