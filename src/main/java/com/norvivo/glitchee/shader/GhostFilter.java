/*
 * Overlays two shifted, blue-tinted copies on the image. Each pixel reads the source at its own
 * position and at two positions that circle with the clock, weights the echoes 60/40, tints them
 * and blends them over the original. The clock from updateTime and the slider from setSliderValue
 * reach the shader only through uploadUniforms, using the locations found by findUniformLocations.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

/**
 * Dynamic: two tinted ghost echoes of the image drift around it on slow loops. The slider sets
 * how far they wander and how visible they are.
 */
public class GhostFilter extends EffectRender {

    /**
     * Slider default; the shader turns 0..1 into an amount of 0.2..1.0, which scales both the
     * drift distance and the blend weight.
     */
    private float sliderValue = 0.5f;
    private long startTime;
    private float offsetValue;
    private int offsetLocation;
    private int sliderLocation;
    private int isActiveLocation;

    public GhostFilter() {
        // The sine multipliers 3, 2, 4 and 5 on t = offset·π/10 are whole numbers, so the drift
        // paths close exactly when the clock restarts at 20 s. At slider 1 the first echo roams up
        // to 0.06 and the second up to 0.1 of the frame, and the mix is half ghost and half
        // original. The effect path always writes alpha 1.0, while the pass-through keeps the
        // source alpha.
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "uniform float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "    vec2 uv = textureCoordinate;\n" +
                "    vec4 color = texture2D(inputImageTexture, uv);\n" +
                "    float t = offset * 0.3141593;\n" +
                "    float amount = 0.2 + 0.8 * sliderValue;\n" +
                "    vec2 drift1 = vec2(sin(t * 3.0), cos(t * 2.0)) * 0.06 * amount;\n" +
                "    vec2 drift2 = vec2(cos(t * 4.0), sin(t * 5.0)) * 0.1 * amount;\n" +
                "    vec3 ghost1 = texture2D(inputImageTexture, uv + drift1).rgb;\n" +
                "    vec3 ghost2 = texture2D(inputImageTexture, uv - drift2).rgb;\n" +
                "    vec3 ghost = (ghost1 * 0.6 + ghost2 * 0.4) * vec3(0.8, 0.95, 1.15);\n" +
                "    vec3 col = mix(color.rgb, ghost, 0.5 * amount);\n" +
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
