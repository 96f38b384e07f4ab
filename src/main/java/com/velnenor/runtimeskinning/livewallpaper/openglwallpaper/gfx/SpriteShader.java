package com.velnenor.runtimeskinning.livewallpaper.openglwallpaper.gfx;

/**
 * The sprite program: a textured quad placed by the MVP matrix.
 */
public class SpriteShader {

    /**
     * Names of the attributes (a corner of the quad, its texture coordinate) and of the uniform
     * MVP matrix.
     */
    public static final String A_POSITION = "aPosition", A_TEX_COORD = "aTexCoord",
            U_MVP_MATRIX = "uMvpMatrix";

    private static final String VERTEX_SHADER = ""
            + "uniform mat4 " + U_MVP_MATRIX + ";\n"
            + "attribute vec4 " + A_POSITION + ";\n"
            + "attribute vec2 " + A_TEX_COORD + ";\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    vTexCoord = " + A_TEX_COORD + ";\n"
            + "    gl_Position = " + U_MVP_MATRIX + " * " + A_POSITION + ";\n"
            + "}\n";

    // The sampler stays on texture unit 0, the default.
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    /**
     * @return the GLSL ES 2.0 source of the vertex shader.
     */
    public String getVertexShaderSource() {
        return VERTEX_SHADER;
    }

    /**
     * @return the GLSL ES 2.0 source of the fragment shader.
     */
    public String getFragmentShaderSource() {
        return FRAGMENT_SHADER;
    }
}
