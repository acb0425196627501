/*
 * Twists the input texture around its centre, most in the middle and not at all from radius 0.5
 * outward. The twist angle follows a sine of time, so the image winds one way and then the other.
 * updateTime keeps a seconds counter that restarts at 20 s, and uploadUniforms sends it as offset
 * together with the slider value and isActive.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

/**
 * Magic bean: the image is twisted into a spiral around the centre, strongest in the middle and
 * fading out at the edge; it winds and unwinds every 10 s. The slider sets the twist.
 */
public class SpiralDeformFilter extends EffectRender {

    /**
     * Twist strength: the peak angle at the centre is 1 + 7 * sliderValue radians, so 4.5 at 0.5
     * and 8 at 1.
     */
    private float sliderValue = 0.5f;
    private long startTime;
    private float offsetValue;
    private int offsetLocation;
    private int sliderLocation;
    private int isActiveLocation;

    public SpiralDeformFilter() {
        // falloff is 1 at the centre and 0 from r = 0.5 outward. Corners, at r up to about 0.707,
        // therefore get angle 0 and stay unchanged. Example at slider 0.5: r = 0.25 gives falloff
        // 0.5, so the angle is at most 0.25 * 4.5 = 1.125 rad. The rotation keeps length(d), so
        // each sample comes from the same radius. sin(offset * 0.6283185) has a 10 s period and is
        // back at 0 when the 20 s clock restarts.
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "uniform float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "    vec2 d = textureCoordinate - 0.5;\n" +
                "    float r = length(d);\n" +
                "    float falloff = max(0.0, 1.0 - r / 0.5);\n" +
                "    float angle = falloff * falloff * (1.0 + 7.0 * sliderValue) * sin(offset * 0.6283185);\n" +
                "    float c = cos(angle);\n" +
                "    float s = sin(angle);\n" +
                "    d = vec2(c * d.x - s * d.y, s * d.x + c * d.y);\n" +
                "    vec4 color = texture2D(inputImageTexture, 0.5 + d);\n" +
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
        // Seconds since startTime; 20 or more resets the counter to 0.
        float passedSeconds = (System.currentTimeMillis() - startTime) / 1000f;
        // Restart the animation clock every 20 seconds.
        if (passedSeconds >= 20f) {
            startTime = System.currentTimeMillis();
            passedSeconds = 0f;
        }
        offsetValue = passedSeconds;
    }
}
