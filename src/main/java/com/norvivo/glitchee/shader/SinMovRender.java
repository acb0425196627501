/*
 * Swings the input texture sideways and runs a vertical sine wave across it. updateTime keeps a
 * seconds counter that restarts at 20 s. uploadUniforms sends it as offset along with the slider
 * value and isActive, and the fragment shader moves the sample coordinate. Before moving it, the
 * shader scales the image about its centre by 1 - 2 * amp, so the moved coordinates stay inside
 * the texture.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

/**
 * Sine move 1: the image swings left and right on a sine while a sine wave runs across it
 * vertically. It is zoomed in just enough that the edges never show. The slider sets the swing.
 */
public class SinMovRender extends EffectRender {

    /**
     * Swing amount: amp = 0.01 + 0.06 * sliderValue, so 0.04 at the default 0.5 and 0.07 at 1.
     */
    private float sliderValue = 0.5f;
    private long startTime;
    private float offsetValue;
    private int offsetLocation;
    private int sliderLocation;
    private int isActiveLocation;

    public SinMovRender() {
        // Worked margin at slider 0.5: amp is 0.04, so scaling maps x into [0.04, 0.96] and the
        // ±0.04 swing keeps it within [0, 1]. The vertical wave moves only ±0.02. At offset 20, t
        // is about 6.283, so sin(t * 6) and sin(t * 8) finish whole cycles and the clock restart
        // shows no jump. The 9.42 factor gives about one and a half waves across the width.
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "uniform float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "    float t = offset * 0.3141593;\n" +
                "    float amp = 0.01 + 0.06 * sliderValue;\n" +
                "    vec2 uv = 0.5 + (textureCoordinate - 0.5) * (1.0 - 2.0 * amp);\n" +
                "    uv.x += sin(t * 6.0) * amp;\n" +
                "    uv.y += sin(uv.x * 9.42 + t * 8.0) * amp * 0.5;\n" +
                "    vec4 color = texture2D(inputImageTexture, uv);\n" +
                "    if (isActive == 0) {\n" +
                "        gl_FragColor = color;\n" +
                "    } else {\n" +
                "        gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    }\n" +
                "}");
        // Offset counts from construction and stays 0 until updateTime runs.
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
        // Seconds since startTime; at 20 or more the clock starts over from 0.
        float passedSeconds = (System.currentTimeMillis() - startTime) / 1000f;
        // Restart the animation clock every 20 seconds.
        if (passedSeconds >= 20f) {
            startTime = System.currentTimeMillis();
            passedSeconds = 0f;
        }
        offsetValue = passedSeconds;
    }
}
