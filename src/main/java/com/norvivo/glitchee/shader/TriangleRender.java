/*
 * Draws the input texture as a triangle mosaic. A grid of square cells is split along one diagonal
 * or the other in a checkerboard pattern, and each triangle takes the texture colour at its
 * centroid. There is no clock. Only the slider value and isActive are uploaded, so the output
 * changes only when the slider changes.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

/**
 * Triangle mosaic: the image is cut into square cells, each split into two triangles (diagonals
 * alternating like a zigzag) and filled with the colour at the triangle's centre. The slider sets
 * the triangle size.
 */
public class TriangleRender extends EffectRender {

    /**
     * Cell count across the texture: cells = mix(60.0, 8.0, sliderValue). That gives 60 at 0, 34
     * at the default 0.5 and 8 at 1, so a larger slider means larger triangles.
     */
    private float sliderValue = 0.5f;
    private int sliderLocation;
    private int isActiveLocation;

    public TriangleRender() {
        // flip is 1 on cells where cell.x + cell.y is odd, and those cells mirror f.x so their
        // diagonal runs the other way. (2/3, 1/3) is the centroid of the triangle below the
        // diagonal f.x = f.y, and (1/3, 2/3) of the one above. Example: cell (3, 4) flips, so f =
        // (0.2, 0.5) becomes (0.8, 0.5). That picks (2/3, 1/3), which is mirrored back to (1/3,
        // 1/3), and the sample is taken at (3.333, 4.333) / cells.
        setFragmentShader("precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "    float cells = mix(60.0, 8.0, sliderValue);\n" +
                "    vec2 p = textureCoordinate * cells;\n" +
                "    vec2 cell = floor(p);\n" +
                "    vec2 f = p - cell;\n" +
                "    float flip = mod(cell.x + cell.y, 2.0);\n" +
                "    if (flip > 0.5) {\n" +
                "        f.x = 1.0 - f.x;\n" +
                "    }\n" +
                "    vec2 centre = f.x > f.y ? vec2(2.0 / 3.0, 1.0 / 3.0) : vec2(1.0 / 3.0, 2.0 / 3.0);\n" +
                "    if (flip > 0.5) {\n" +
                "        centre.x = 1.0 - centre.x;\n" +
                "    }\n" +
                "    vec4 color = texture2D(inputImageTexture, (cell + centre) / cells);\n" +
                "    if (isActive == 0) {\n" +
                "        gl_FragColor = color;\n" +
                "    } else {\n" +
                "        gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    }\n" +
                "}");
    }

    @Override
    public void setSliderValue(float progress) {
        sliderValue = progress;
    }

    @Override
    protected void findUniformLocations() {
        super.findUniformLocations();
        // No offset lookup here, because the shader declares no time uniform.
        sliderLocation = GLES20.glGetUniformLocation(programId, "sliderValue");
        isActiveLocation = GLES20.glGetUniformLocation(programId, "isActive");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1f(sliderLocation, sliderValue);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }
}
