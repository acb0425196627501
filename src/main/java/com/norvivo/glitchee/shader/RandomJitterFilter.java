/*
 * Periodically blends a shifted copy of the image over itself at half strength, giving short
 * bursts of jitter. updateTime supplies an offset rising about 4.71 per second that restarts after
 * 20 s. uploadUniforms sends it with the slider value and isActive to the locations found by
 * findUniformLocations. A nonzero isActive discards the blend and draws the plain texture.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;
import com.norvivo.glitchee.Library.filter.EffectRender;

public class RandomJitterFilter extends EffectRender {
    private int offsetLocation;
    private String offsetUniform = "offset";
    /**
     * Radian-scaled elapsed time uploaded as offset; the shader uses it both to time the bursts
     * and to seed the shift.
     */
    private float time;
    private long startTime;
    private int sliderLocation;
    private final String sliderUniform = "sliderValue";
    private float sliderValue;
    private int isActiveLocation;
    public RandomJitterFilter() {
        super();
        sliderValue = .5f;
        // t = mod(offset, 2), and the blend happens only while t > 1.5, a quarter of each cycle.
        // With offset rising about 4.71 per second, that is a burst of about 0.11 s every 0.42 s.
        // x and y are hashes of t, so one shift serves every pixel in a frame, and mod(value, 0.1)
        // - 0.05 keeps each component in [-0.05, 0.05). A mix weight of 0.5 averages the plain and
        // shifted samples.
        String RandomJitterFragment = "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform lowp float sliderValue;\n" +
                "\n" +
                "uniform lowp int isActive;\n" +
                "highp float rand(highp vec2 co) {\n" +
                "    return fract(sin(dot(co.xy ,vec2(12.9898,78.233)*3.141)) * 43758.5453);\n" +
                "}\n" +
                "void main()\n" +
                "{\n" +
                "     gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
                "     highp float t = mod(offset,2.0);\n" +
                "     if (t > 1.5) {\n" +
                "         highp float x = rand(vec2(t));\n" +
                "         highp float y = rand(vec2(x,t));\n" +
                "         x = mod(x,0.1) - 0.05;\n" +
                "         y = mod(y,0.1) - 0.05;\n" +
                "         gl_FragColor = mix(gl_FragColor,texture2D(inputImageTexture,textureCoordinate + vec2(x,y)),0.5);\n" +
                "     }\n" +
                "if(isActive==0){\n" +
                "gl_FragColor = gl_FragColor;\n" +
                "}else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +
                "}";
        setFragmentShader(RandomJitterFragment);
        startTime = System.currentTimeMillis();
    }
    @Override
    public void setSliderValue(float value) {
        sliderValue = value;
    }
    @Override
    protected void findUniformLocations() {
        super.findUniformLocations();
        offsetLocation = GLES20.glGetUniformLocation(programId, offsetUniform);
        sliderLocation = GLES20.glGetUniformLocation(programId, sliderUniform);
        isActiveLocation = GLES20.glGetUniformLocation(programId, "isActive");
    }
    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1f(offsetLocation, time);
        GLES20.glUniform1f(sliderLocation, sliderValue);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }
    @Override
    protected void updateTime() {
        super.updateTime();
        // Whole milliseconds since startTime.
        long trueTime = (System.currentTimeMillis() - startTime);
        // restart the clock every 20 seconds
        if(trueTime > 20000) {
            startTime = System.currentTimeMillis();
        }
        // For example, 1500 ms gives 1.5 × 2 × 3.14159 × 0.75 ≈ 7.07, and mod 2 gives 1.07, so no
        // burst on that frame.
        time = (trueTime / 1000.0f) * 2.0f * 3.14159f * 0.75f;
    }
}
