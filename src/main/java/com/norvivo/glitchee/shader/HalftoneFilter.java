/*
 * Renders the image as a printed dot screen. The shader rotates texture coordinates by 45 degrees
 * into a grid and reads the source at the cell centre, rotated back. It then draws a soft disc
 * whose radius follows the square root of that colour's luminance. There is no clock; only the
 * slider and isActive are uploaded.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

/**
 * Brick: a colour halftone print. A dot grid turned 45 degrees covers the image; every dot takes
 * the colour at its centre and grows with its brightness, on black. The slider sets the dot size.
 */
public class HalftoneFilter extends EffectRender {

    private float sliderValue = 0.5f;
    private int sliderLocation;
    private int isActiveLocation;

    public HalftoneFilter() {
        // Slider 0 gives 110 cells across and slider 1 gives 25, so raising it enlarges the dots.
        // The radius is in cell units: luminance 1 gives 0.7, past the 0.5 half-cell, so bright
        // dots merge; 0.25 gives 0.35; and 0 leaves the cell black.
        setFragmentShader("precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "    float cells = mix(110.0, 25.0, sliderValue);\n" +
                "    mat2 rot = mat2(0.7071068, 0.7071068, -0.7071068, 0.7071068);\n" +
                "    vec2 p = rot * (textureCoordinate * cells);\n" +
                "    vec2 centre = floor(p) + 0.5;\n" +
                "    // v * m multiplies by the transpose, which undoes the rotation\n" +
                "    vec4 color = texture2D(inputImageTexture, (centre * rot) / cells);\n" +
                "    float lum = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
                "    float radius = 0.7 * sqrt(lum);\n" +
                "    float inside = 1.0 - smoothstep(radius - 0.08, radius, length(p - centre));\n" +
                "    if (isActive == 0) {\n" +
                "        gl_FragColor = vec4(color.rgb * inside, 1.0);\n" +
                "    } else {\n" +
                "        gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    }\n" +
                "}");
    }

    @Override
    public void setSliderValue(float progress) {
        // Stored only; the value reaches the shader the next time uploadUniforms runs.
        sliderValue = progress;
    }

    @Override
    protected void findUniformLocations() {
        super.findUniformLocations();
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
