/*
 * Distorts the image with circular ripples spreading from the texture-coordinate point (1, 1).
 * updateTime supplies an offset rising about 4.71 per second that restarts after 20 s.
 * uploadUniforms sends it with the slider value, which sets ripple amplitude, and isActive to the
 * locations from findUniformLocations. The shader turns each pixel's distance from the origin into
 * a wave height and moves the sample point along the line to the origin by that height. A nonzero
 * isActive draws the image unchanged.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;
import com.norvivo.glitchee.Library.filter.EffectRender;

public class RippleFilter2 extends EffectRender {
    private int offsetLocation;
    private String offsetUniform = "offset";
    /**
     * Phase uploaded as offset; the shader's time macro negates it and multiplies it by 5.
     */
    private float time;
    private long startTime;

    private int sliderLocation;
    private final String sliderUniform = "sliderValue";
    private float sliderValue;
    private int isActiveLocation;

    public RippleFilter2() {
        super();
        sliderValue = .5f;
        // The phase 8π·len - 5·offset stays constant along a crest whose len grows with offset, so
        // crests move outward at about 5 × 4.71 / 8π ≈ 0.94 texture units per second. genWave1
        // maps sin into [0, 2·slider], subtracts 0.3 and cubes the result; at slider 0.5 that
        // gives -0.027 to 0.343, so crests dominate. The shift is wave / (1 + 5·len), a sixth of
        // the wave at len 1, and a positive wave samples closer to (1, 1).
        String rippleFragment = "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float offset;\n" +
                "const float PI = 3.14159265359;\n" +
                "#define time (-offset*5.0)\n" +
                "const vec3 eps = vec3(0.01, 0.0, 0.0);\n" +
                "vec2 iMouse = vec2(1.0,1.0);\n" +
                "uniform lowp float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "float genWave1(float len)\n" +
                "{\n" +
                "float wave = sin(8.0 * PI * len + time);\n" +
                "wave = (wave + 1.0) * sliderValue; // <0 ; 1>\n" +
                "wave -= 0.3;\n" +
                "wave *= wave * wave;\n" +
                "return wave;\n" +
                "}\n" +
                "\n" +
                "float genWave2(float len)\n" +
                "{\n" +
                "float wave = sin(7.0 * PI * len + time);\n" +
                "float wavePow = 1.0 - pow(abs(wave*1.1), 0.8);\n" +
                "wave = wavePow * wave; \n" +
                "return wave;\n" +
                "}\n" +
                "\n" +
                "float scene(float len)\n" +
                "{\n" +
                "// you can select type of waves\n" +
                "return genWave1(len);\n" +
                "}\n" +
                "\n" +
                "vec2 normal(float len) \n" +
                "{\n" +
                "float tg = (scene(len + eps.x) - scene(len)) / eps.x;\n" +
                "return normalize(vec2(-tg, 1.0));\n" +
                "}\n" +
                "void main()\n" +
                "{\n" +
                "lowp vec2 iResolution = vec2( 1.0,1.0);\n" +
                "vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                "vec2 so = iMouse.xy / iResolution.xy;\n" +
                "vec2 pos2 = vec2(uv - so);   //wave origin\n" +
                "vec2 pos2n = normalize(pos2);\n" +
                "float len = length(pos2);\n" +
                "float wave = scene(len); \n" +
                "vec2 uv2 = -pos2n * wave/(1.0 + 5.0 * len);\n" +
                "if(isActive==0){\n" +
                "gl_FragColor = vec4(texture2D(inputImageTexture, uv + uv2));\n" +
                "}else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +
                "}";
        setFragmentShader(rippleFragment);
        startTime = System.currentTimeMillis();
    }

    @Override
    public void setSliderValue(float value) {
        // Amplitude term used by genWave1. At 0.15 the wave never exceeds 0, since (sin + 1) ·
        // 0.15 - 0.3 ≤ 0, so every shift points away from the origin.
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
        // About 4.71 radians per second, for example 4000 ms gives about 18.85.
        time = (trueTime / 1000.0f) * 2.0f * 3.14159f * 0.75f;
    }
}
