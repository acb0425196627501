/*
 * Colour-grades the input through a lookup image. For each pixel the shader uses its blue to
 * choose two neighbouring tiles and its red and green to choose a texel in each. It blends the two
 * results by the blue fraction, then blends that with the original by intensity. The lookup
 * drawable is handed to MultiTextureRender, and uploadUniforms sends intensity and isActive each
 * time it runs.
 */
package com.norvivo.glitchee.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.norvivo.glitchee.Library.extra.MultiTextureRender;

/**
 * Colour lookup (LUT) filter. The drawable is a 512x512 lookup image of 8x8 tiles, each 64x64:
 * blue picks the tile (mixing the two nearest tiles), red and green pick the texel inside it.
 * The slider mixes the original colour (0) with the looked-up colour (1, the default).
 */
public class LookupFilter extends MultiTextureRender {

    /**
     * Unlike the other sliders this starts at 1, full grading. Values outside 0..1 extrapolate,
     * since GLSL mix does not clamp its weight.
     */
    private float intensity = 1.0f;
    private int intensityLocation;
    private int isActiveLocation;

    public LookupFilter(Context context, int drawableId) {
        // The lookup image becomes the second texture: inputImageTexture2 on texture unit 1.
        super(context, new int[]{drawableId});
        // Worked example for the colour (0.5, 0.25, 0.5): blue 31.5 gives tile 31 at cell (7, 3)
        // and tile 32 at cell (0, 4). inside is (32, 16.25) / 512, so uv1 is about (0.9375,
        // 0.4067), and the two reads are mixed half and half. tile2 stops at 63, so full blue
        // reads tile 63 twice. Alpha is taken unchanged from the source.
        setFragmentShader("precision mediump float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform float intensity;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    float blue = color.b * 63.0;\n" +
                "    float tile1 = floor(blue);\n" +
                "    float tile2 = min(tile1 + 1.0, 63.0);\n" +
                "    // tile n sits at column n mod 8, row n / 8; each tile is 1/8 of the image\n" +
                "    vec2 cell1 = vec2(mod(tile1, 8.0), floor(tile1 / 8.0));\n" +
                "    vec2 cell2 = vec2(mod(tile2, 8.0), floor(tile2 / 8.0));\n" +
                "    // red and green map onto the texel centres 0.5 .. 63.5 of a 64-texel tile\n" +
                "    highp vec2 inside = (0.5 + 63.0 * clamp(color.rg, 0.0, 1.0)) / 512.0;\n" +
                "    highp vec2 uv1 = cell1 * 0.125 + inside;\n" +
                "    highp vec2 uv2 = cell2 * 0.125 + inside;\n" +
                "    vec4 look1 = texture2D(inputImageTexture2, uv1);\n" +
                "    vec4 look2 = texture2D(inputImageTexture2, uv2);\n" +
                "    vec3 looked = mix(look1.rgb, look2.rgb, blue - tile1);\n" +
                "    vec4 graded = vec4(mix(color.rgb, looked, intensity), color.a);\n" +
                "    if (isActive == 0) {\n" +
                "        gl_FragColor = graded;\n" +
                "    } else {\n" +
                "        gl_FragColor = color;\n" +
                "    }\n" +
                "}");
    }

    @Override
    public void setSliderValue(float progress) {
        intensity = progress;
    }

    @Override
    protected void findUniformLocations() {
        super.findUniformLocations();
        intensityLocation = GLES20.glGetUniformLocation(programId, "intensity");
        isActiveLocation = GLES20.glGetUniformLocation(programId, "isActive");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1f(intensityLocation, intensity);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }
}
