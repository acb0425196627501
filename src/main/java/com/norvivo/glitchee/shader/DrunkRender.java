/*
 * Makes a wobbly double-vision view. The shader bends the sampling position with time-driven sine
 * waves, then averages two samples pushed apart by a pulsing split. The slider value and a 0 to 20
 * s clock reach it as uniforms. setSliderValue only stores the value, which reaches the shader on
 * the next uploadUniforms call. The isActive uniform picks the plain input when it is non-zero and
 * the effect when it is 0.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

/**
 * Drunk: the view sways and bends while two copies of it, like two unfocused eyes, drift apart
 * and back together. The slider sets how drunk.
 */
public class DrunkRender extends EffectRender {

    /**
     * Starts at the middle of the slider; the shader maps 0..1 to a strength of 0.2..1.0, so even
     * 0 still sways.
     */
    private float sliderValue = 0.5f;
    private long startTime;
    private float offsetValue;
    private int offsetLocation;
    private int sliderLocation;
    private int isActiveLocation;

    public DrunkRender() {
        // t = offset·π/10, so the 20 s clock spans one full turn, and every wave uses a
        // whole-number multiple of t, which makes the restart seamless. At slider 0.5 (amount 0.6)
        // the sway reaches 0.012 across and 0.009 down, and the split swings between 0.0068 and
        // 0.034 of the frame.
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "uniform float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "    float t = offset * 0.3141593;\n" +
                "    float amount = 0.2 + 0.8 * sliderValue;\n" +
                "    vec2 uv = textureCoordinate;\n" +
                "    uv.x += sin(t * 4.0 + uv.y * 3.0) * 0.02 * amount;\n" +
                "    uv.y += cos(t * 3.0 + uv.x * 2.0) * 0.015 * amount;\n" +
                "    float split = (0.01 + 0.04 * amount) * (0.6 + 0.4 * sin(t * 5.0));\n" +
                "    vec4 left = texture2D(inputImageTexture, uv + vec2(split, split * 0.3));\n" +
                "    vec4 right = texture2D(inputImageTexture, uv - vec2(split, 0.0));\n" +
                "    vec4 color = mix(left, right, 0.5);\n" +
                "    if (isActive == 0) {\n" +
                "        gl_FragColor = color;\n" +
                "    } else {\n" +
                "        gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    }\n" +
                "}");
        startTime = System.currentTimeMillis();
    }

    @Override
    public void setSliderValue(float progress) {
        sliderValue = progress;
    }

    @Override
    protected void findUniformLocations() {
        super.findUniformLocations();
        offsetLocation = GLES20.glGetUniformLocation(programId, "offset");
        sliderLocation = GLES20.glGetUniformLocation(programId, "sliderValue");
        isActiveLocation = GLES20.glGetUniformLocation(programId, "isActive");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1f(offsetLocation, offsetValue);
        GLES20.glUniform1f(sliderLocation, sliderValue);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    protected void updateTime() {
        super.updateTime();
        float passedSeconds = (System.currentTimeMillis() - startTime) / 1000f;
        // Restart the animation clock every 20 seconds.
        if (passedSeconds >= 20f) {
            startTime = System.currentTimeMillis();
            passedSeconds = 0f;
        }
        offsetValue = passedSeconds;
    }
}
