/*
 * A fragment shader samples red farther from the image centre and blue nearer to it, scaled by the
 * squared distance, and keeps green in place. At the centre d is 0, so nothing moves. Example at
 * slider 0.5 for a corner, d = (0.5, 0.5): dot(d, d) = 0.5, so amount = 0.12 × 0.5 = 0.06; red is
 * read 6% farther out and blue 6% nearer. uploadUniforms sends the slider and isActive each frame;
 * any isActive other than 0 passes the input through.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

/**
 * Chroma 1: lens-like chromatic aberration. Red is scaled outward and blue inward around the
 * centre by an amount that grows with the squared distance, so the edges split the most. The
 * slider sets the strength.
 */
public class ChromaticFilter extends EffectRender {

    private float sliderValue = 0.5f;
    private int sliderLocation;
    private int isActiveLocation;

    public ChromaticFilter() {
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "    vec2 d = textureCoordinate - 0.5;\n" +
                "    float amount = (0.02 + 0.2 * sliderValue) * dot(d, d);\n" +
                "    float r = texture2D(inputImageTexture, 0.5 + d * (1.0 + amount)).r;\n" +
                "    vec4 g = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    float b = texture2D(inputImageTexture, 0.5 + d * (1.0 - amount)).b;\n" +
                "    if (isActive == 0) {\n" +
                "        gl_FragColor = vec4(r, g.g, b, 1.0);\n" +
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
