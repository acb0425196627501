/*
 * A fragment shader turns each pixel white or black by comparing its brightness with the slider.
 * Brightness is the weighted sum 0.299 R + 0.587 G + 0.114 B, and step(sliderValue, lum) gives 1
 * when lum is at least the slider. Example at 0.5: mid grey (0.5) becomes white and pure red
 * (0.299) becomes black. At 0 every pixel is white. uploadUniforms sends the slider and isActive
 * each frame, and any isActive other than 0 passes the input through.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

/**
 * Binary: every pixel becomes pure white or black, depending on whether its brightness reaches the
 * threshold set by the slider.
 */
public class BinaryRender extends EffectRender {

    private float sliderValue = 0.5f;
    private int sliderLocation;
    private int isActiveLocation;

    public BinaryRender() {
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    float lum = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
                "    vec3 bw = vec3(step(sliderValue, lum));\n" +
                "    if (isActive == 0) {\n" +
                "        gl_FragColor = vec4(bw, 1.0);\n" +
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
