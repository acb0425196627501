/*
 * Blends a trail of six copies of the input texture, each shifted further along a direction
 * vector. The vector's x and y swing at different rates. updateTime keeps a seconds counter that
 * restarts at 20 s, and uploadUniforms sends it as offset with the slider value and isActive. The
 * shader averages the copies with falling weights, then mixes the unshifted pixel back in.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

/**
 * Clone effect: a trail of fading copies of the image smeared along a direction that slowly
 * swings around. The slider sets how far apart the copies are.
 */
public class SmearFilter extends EffectRender {

    /**
     * Copy spacing: spread = 0.02 + 0.08 * sliderValue, so 0.06 at the default 0.5. Each component
     * of the step vector then lies within ±0.06.
     */
    private float sliderValue = 0.5f;
    private long startTime;
    private float offsetValue;
    private int offsetLocation;
    private int sliderLocation;
    private int isActiveLocation;

    public SmearFilter() {
        // There are six taps, k = 0 to 5, weighted 1, 5/6, 4/6, 3/6, 2/6 and 1/6. The weights
        // total 3.5, and sum / total normalises the trail. Tap 0 is the pixel itself, and the
        // farthest tap sits 5 * dir away, up to 0.3 per axis at slider 0.5. clamp keeps
        // coordinates inside [0, 1], so taps past the edge repeat edge pixels. The result is 70%
        // trail and 30% front, with alpha forced to 1.
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "uniform float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "    vec2 uv = textureCoordinate;\n" +
                "    float spread = 0.02 + 0.08 * sliderValue;\n" +
                "    // frequencies are multiples of 2*pi/20 so the 20 s clock restart is seamless\n" +
                "    vec2 dir = spread * vec2(cos(offset * 0.9424778), sin(offset * 0.6283185));\n" +
                "    vec4 sum = vec4(0.0);\n" +
                "    float total = 0.0;\n" +
                "    for (int i = 0; i < 6; i++) {\n" +
                "        float k = float(i);\n" +
                "        float w = 1.0 - k / 6.0;\n" +
                "        sum += w * texture2D(inputImageTexture, clamp(uv - dir * k, 0.0, 1.0));\n" +
                "        total += w;\n" +
                "    }\n" +
                "    vec4 front = texture2D(inputImageTexture, uv);\n" +
                "    vec4 color = mix(sum / total, front, 0.3);\n" +
                "    if (isActive == 0) {\n" +
                "        gl_FragColor = vec4(color.rgb, 1.0);\n" +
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
        // Seconds since startTime; the counter resets to 0 once it reaches 20.
        float passedSeconds = (System.currentTimeMillis() - startTime) / 1000f;
        // Restart the animation clock every 20 seconds.
        if (passedSeconds >= 20f) {
            startTime = System.currentTimeMillis();
            passedSeconds = 0f;
        }
        offsetValue = passedSeconds;
    }
}
