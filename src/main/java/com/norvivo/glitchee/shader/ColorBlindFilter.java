/*
 * A fragment shader shows the image as a 2x2 grid and multiplies each tile's colour by its own 3x3
 * matrix. step(0.5, uv) gives 0 or 1 on each axis to choose the tile, and fract(uv × 2) maps each
 * quarter back onto the whole image. For example, uv (0.75, 0.25) gives tile (1, 0) and samples
 * (0.5, 0.5). In the last branch all three groups hold the same weights, so every channel gets the
 * same weighted sum and the tile is grey. The effect has no slider; only isActive is uploaded, and
 * any value other than 0 passes the input through.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

/**
 * Collage: the image is shown four times in a 2x2 grid, each tile as seen with a different colour
 * vision: protanopia, deuteranopia, tritanopia and achromatopsia (approximate colour matrices).
 */
public class ColorBlindFilter extends EffectRender {

    private int isActiveLocation;

    public ColorBlindFilter() {
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "    vec2 uv = textureCoordinate;\n" +
                "    vec2 tile = step(0.5, uv);\n" +
                "    vec3 c = texture2D(inputImageTexture, fract(uv * 2.0)).rgb;\n" +
                "    // each group of three numbers is one output channel (c * m dots c with each group)\n" +
                "    mat3 m;\n" +
                "    if (tile.x < 0.5 && tile.y < 0.5) {\n" +
                "        m = mat3(0.567, 0.433, 0.0, 0.558, 0.442, 0.0, 0.0, 0.242, 0.758);\n" +
                "    } else if (tile.y < 0.5) {\n" +
                "        m = mat3(0.625, 0.375, 0.0, 0.7, 0.3, 0.0, 0.0, 0.3, 0.7);\n" +
                "    } else if (tile.x < 0.5) {\n" +
                "        m = mat3(0.95, 0.05, 0.0, 0.0, 0.433, 0.567, 0.0, 0.475, 0.525);\n" +
                "    } else {\n" +
                "        m = mat3(0.299, 0.587, 0.114, 0.299, 0.587, 0.114, 0.299, 0.587, 0.114);\n" +
                "    }\n" +
                "    if (isActive == 0) {\n" +
                "        gl_FragColor = vec4(c * m, 1.0);\n" +
                "    } else {\n" +
                "        gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    }\n" +
                "}");
    }

    @Override
    protected void findUniformLocations() {
        super.findUniformLocations();
        isActiveLocation = GLES20.glGetUniformLocation(programId, "isActive");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1i(isActiveLocation, isActive);
    }
}
