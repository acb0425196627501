/*
 * Pulses the frame like a heartbeat. The shader turns the clock into a repeating beat curve of two
 * Gaussian peaks and shrinks the sampled area around the centre by that much, so the picture
 * grows. It also adds red that rises toward the edges. The 0 to 20 s clock comes from updateTime
 * and the strength from setSliderValue, and uploadUniforms sends both.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

/**
 * Heartbeat: the image swells with a strong thump and a weaker second beat 75 times a minute,
 * while the edges flush red. The slider sets how hard it pulses.
 */
public class HeartBeatRender extends EffectRender {

    /**
     * Strength default; it scales both the peak zoom (0.03 to 0.15) and the red flush (0.3 to 1.0)
     * as it goes from 0 to 1.
     */
    private float sliderValue = 0.5f;
    private long startTime;
    private float offsetValue;
    private int offsetLocation;
    private int sliderLocation;
    private int isActiveLocation;

    public HeartBeatRender() {
        // 20 s holds exactly 25 beats of 0.8 s, so the clock restart lands on a beat boundary. The
        // factor 22 makes each peak about 0.045 of a cycle wide, near 36 ms. At slider 0.5 the
        // first peak gives a zoom of 0.09, so only the middle 91% of the image is spread over the
        // frame. The red is added on top of the colour and grows from 0 at distance 0.25 from the
        // centre to full at 0.75.
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "uniform float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "    // one beat every 0.8 s: a thump at 8 % of the cycle and a weaker one at 28 %\n" +
                "    float t = fract(offset * 1.25);\n" +
                "    float a = (t - 0.08) * 22.0;\n" +
                "    float b = (t - 0.28) * 22.0;\n" +
                "    float beat = exp(-a * a) + 0.6 * exp(-b * b);\n" +
                "    float zoom = beat * (0.03 + 0.12 * sliderValue);\n" +
                "    vec2 uv = 0.5 + (textureCoordinate - 0.5) * (1.0 - zoom);\n" +
                "    vec4 color = texture2D(inputImageTexture, uv);\n" +
                "    float edge = smoothstep(0.25, 0.75, length(textureCoordinate - 0.5));\n" +
                "    vec3 col = color.rgb + vec3(0.6, 0.0, 0.05) * edge * beat * (0.3 + 0.7 * sliderValue);\n" +
                "    if (isActive == 0) {\n" +
                "        gl_FragColor = vec4(col, 1.0);\n" +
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
