/*
 * A fragment shader samples red at uv + dir and blue at uv - dir and keeps green in place, so the
 * two colours split apart. dir turns because its x and y come from cos(4t) and sin(6t). Its length
 * is scaled by amount and by 0.6 + 0.4 sin(10t), which breathes between 0.2 and 1.0. amount runs
 * from 0.005 at slider 0 to 0.05 at slider 1, for example 0.0275 at 0.5. updateTime sets offset to
 * elapsed seconds and t = offset × 0.3141593. An isActive of 0 draws the effect.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

/**
 * Chroma 2: red and blue are pulled out of the image in opposite directions; the direction turns
 * and the gap breathes over time. The slider sets the largest gap.
 */
public class ChromaShiftRender extends EffectRender {

    private float sliderValue = 0.5f;
    private long startTime;
    private float offsetValue;
    private int offsetLocation;
    private int sliderLocation;
    private int isActiveLocation;

    public ChromaShiftRender() {
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "uniform float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "    vec2 uv = textureCoordinate;\n" +
                "    float t = offset * 0.3141593;\n" +
                "    float amount = 0.005 + 0.045 * sliderValue;\n" +
                "    vec2 dir = vec2(cos(t * 4.0), sin(t * 6.0)) * amount * (0.6 + 0.4 * sin(t * 10.0));\n" +
                "    float r = texture2D(inputImageTexture, uv + dir).r;\n" +
                "    vec4 g = texture2D(inputImageTexture, uv);\n" +
                "    float b = texture2D(inputImageTexture, uv - dir).b;\n" +
                "    if (isActive == 0) {\n" +
                "        gl_FragColor = vec4(r, g.g, b, 1.0);\n" +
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
        // Elapsed seconds become the offset uniform.
        float passedSeconds = (System.currentTimeMillis() - startTime) / 1000f;
        // Restart the animation clock every 20 seconds.
        if (passedSeconds >= 20f) {
            startTime = System.currentTimeMillis();
            passedSeconds = 0f;
        }
        offsetValue = passedSeconds;
    }
}
