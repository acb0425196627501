/*
 * Breaks random blocks and bars of the input texture loose. It shifts them sideways, splits their
 * red and blue channels, and inverts some of them. The pattern changes eight times a second.
 * updateTime keeps a seconds counter that restarts at 20 s, and uploadUniforms sends it as offset
 * with the slider value and isActive. All randomness comes from a hash of cell coordinates and the
 * frame number, so each frame's pattern is fixed for that frame.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

/**
 * Software glitch: eight times a second a new random set of blocks and thin bars breaks loose,
 * jumps sideways with its colour channels split, and some of them invert. The slider sets how
 * many break.
 */
public class SwGlitchRender extends EffectRender {

    /**
     * Break chance = 0.05 + 0.35 * sliderValue, and channel split = 0.01 + 0.03 * sliderValue. At
     * 0.5, about 22.5% of blocks break and bars break at half that rate. Red and blue are then
     * read 0.025 to the right and left.
     */
    private float sliderValue = 0.5f;
    private long startTime;
    private float offsetValue;
    private int offsetLocation;
    private int sliderLocation;
    private int isActiveLocation;

    public SwGlitchRender() {
        // hash returns a fract, so every value lies in [0, 1). The different constants added per
        // use give each decision its own value for the same cell. frame = floor(offset * 8) runs 0
        // to 159 within a cycle. Blocks form a 6 by 12 grid and bars a 2 by 40 grid. broken is 0
        // or 1, so shift, split and invert touch only broken pixels. A broken pixel moves up to
        // ±0.15 across and ±0.025 vertically, wrapped by fract. invert also needs a block hash of
        // at least 0.8, and then swaps in 1 - col.gbr.
        setFragmentShader("precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "uniform float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "float hash(vec2 p) {\n" +
                "    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);\n" +
                "}\n" +
                "void main(){\n" +
                "    vec2 uv = textureCoordinate;\n" +
                "    float frame = floor(offset * 8.0);\n" +
                "    vec2 block = floor(uv * vec2(6.0, 12.0));\n" +
                "    vec2 bar = floor(uv * vec2(2.0, 40.0));\n" +
                "    float chance = 0.05 + 0.35 * sliderValue;\n" +
                "    float hitBlock = step(hash(block + frame), chance);\n" +
                "    float hitBar = step(hash(bar + frame * 1.7 + 3.1), chance * 0.5);\n" +
                "    float broken = max(hitBlock, hitBar);\n" +
                "    vec2 shift = vec2(hash(block + frame + 11.0) - 0.5, hash(bar + frame + 5.0) - 0.5);\n" +
                "    vec2 guv = fract(uv + shift * vec2(0.3, 0.05) * broken);\n" +
                "    float split = (0.01 + 0.03 * sliderValue) * broken;\n" +
                "    float r = texture2D(inputImageTexture, guv + vec2(split, 0.0)).r;\n" +
                "    float g = texture2D(inputImageTexture, guv).g;\n" +
                "    float b = texture2D(inputImageTexture, guv - vec2(split, 0.0)).b;\n" +
                "    vec3 col = vec3(r, g, b);\n" +
                "    float invert = broken * step(0.8, hash(block * 1.3 + frame + 2.0));\n" +
                "    col = mix(col, 1.0 - col.gbr, invert);\n" +
                "    if (isActive == 0) {\n" +
                "        gl_FragColor = vec4(col, 1.0);\n" +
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
        // Seconds since startTime; 20 or more resets the counter, so frame restarts at 0.
        float passedSeconds = (System.currentTimeMillis() - startTime) / 1000f;
        // Restart the animation clock every 20 seconds.
        if (passedSeconds >= 20f) {
            startTime = System.currentTimeMillis();
            passedSeconds = 0f;
        }
        offsetValue = passedSeconds;
    }
}
