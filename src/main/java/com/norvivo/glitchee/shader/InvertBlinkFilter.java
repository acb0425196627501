/*
 * Blinks the whole image between its normal and inverted colours at a fixed rate. updateTime
 * derives an offset rising about 4.71 per second that restarts after 20 s. uploadUniforms sends
 * it, the slider value and isActive to the program locations found in findUniformLocations. With
 * isActive nonzero, the image is drawn unchanged.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;
import com.norvivo.glitchee.Library.filter.EffectRender;

public class InvertBlinkFilter extends EffectRender {
    private int offsetLocation;
    private String offsetUniform = "offset";
    private float time;
    private long startTime;

    private int sliderLocation;
    private final String sliderUniform = "sliderValue";
    private float sliderValue;
    private int isActiveLocation;

    public InvertBlinkFilter() {
        super();
        sliderValue = .5f;
        // The shader inverts RGB but keeps alpha while mod(offset / 3, 0.25) < 0.125, the first
        // half of each cycle. offset / 3 grows about 1.57 per second, so a cycle lasts about 0.16
        // s, roughly 6.3 blinks per second.
        String triBlurOutlineFragment = "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform lowp float sliderValue;\n" +
                "\n" +
                "uniform lowp int isActive;\n" +
                " const highp vec3 W = vec3(0.3333);\n" +
                "void main()\n" +
                "{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "if(isActive==0){\n" +
                "if (mod(offset/3.0,0.25) < 0.125) {\n" +
                "gl_FragColor = vec4((1.0 - gl_FragColor.rgb), gl_FragColor.w);\n" +
                "}\n" +
                "}else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +
                "}";
        setFragmentShader(triBlurOutlineFragment);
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
        // The blink timing comes only from this value, so it must be refreshed by updateTime
        // before each upload to animate.
        GLES20.glUniform1f(offsetLocation, time);
        GLES20.glUniform1f(sliderLocation, sliderValue);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    protected void updateTime() {
        super.updateTime();
        // Milliseconds since startTime; the long keeps the 20000 test exact.
        long trueTime = (System.currentTimeMillis() - startTime);
        // restart the clock every 20 seconds
        if(trueTime > 20000) {
            startTime = System.currentTimeMillis();
        }
        // Converts to about 4.71 radians per elapsed second; at the reset point the value is about
        // 94.25.
        time = (trueTime / 1000.0f) * 2.0f * 3.14159f * 0.75f;
    }
}
