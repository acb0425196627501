/*
 * Leaves the middle half of the image alone and flickers the two outer quarters. In those
 * quarters, the shader switches, by the phase, between the original pixels and inverted colours
 * taken from a shifted spot. findUniformLocations caches the offset, slider and isActive handles,
 * updateTime builds the phase, and uploadUniforms sends them. A zero isActive keeps that result;
 * other values replace it with the input.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;
import com.norvivo.glitchee.Library.filter.EffectRender;

/**
 * Mirror Shift Filter
 */
public class MirrorShiftFilter extends EffectRender {
    private long startTime;
    private float elapsedSeconds;
    private String offsetName = "offset";
    private int offsetLocation;
    private final String sliderName = "sliderValue";
    private int sliderLocation;
    private float sliderValue = 0.5f;
    private int activeLocation;

    public MirrorShiftFilter() {
        // mod(offset, 0.10) < 0.05 picks the inverted branch for half of every 0.1 of phase; at
        // about 4.71 phase per second, each half lasts roughly 0.0106 s. In that branch, x below
        // 0.25 gains 0.375 (0.1 becomes 0.475), and x above 0.75 loses 0.5 then gains 0.375 (0.9
        // becomes 0.775). Both land inside the middle half, and the colour becomes 1 − rgb with
        // alpha kept.
        String fragmentShader =
                "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform lowp float sliderValue;\n"+
                "\n"+
                "uniform lowp int isActive;\n"+
                "const highp vec3 W = vec3(0.3333);\n" +
                "highp float rand(highp vec2 co) {\n" +
                "     return fract(sin(dot(co.xy ,vec2(12.9898,78.233)*3.141)) * 43758.5453);\n" +
                " }\n"+
                "void main()\n" +
                "{\n" +
                "     highp vec2 uv = textureCoordinate;\n" +
                "     if (uv.x >= 0.25 && uv.x <= 0.75) {\n" +
                "         gl_FragColor = texture2D(inputImageTexture,uv);\n" +
                "     } else {\n" +
                "         if (mod(offset,0.10) < 0.05) {\n" +
                "             if (uv.x >= 0.75) {\n" +
                "                 uv.x -= 0.5;\n" +
                "             }\n" +
                "             uv.x += 0.375;\n" +
                "             gl_FragColor = texture2D(inputImageTexture,uv);\n" +
                "             gl_FragColor = vec4((1.0 - gl_FragColor.rgb), gl_FragColor.w);\n" +
                "         } else {\n" +
                "             gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
                "         }\n" +
                "     }\n" +

                "if(isActive==0){\n"+
                "gl_FragColor = gl_FragColor;\n"+
                "}"+
                "else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
                "}\n"+
                "}";

        setFragmentShader(fragmentShader);
        startTime= System.currentTimeMillis();
    }

    @Override
    public void setSliderValue(float v) {
        sliderValue = v;
    }
    @Override
    protected void findUniformLocations() {
        super.findUniformLocations();
        offsetLocation = GLES20.glGetUniformLocation(programId, offsetName);
        sliderLocation = GLES20.glGetUniformLocation(programId, sliderName);
        activeLocation = GLES20.glGetUniformLocation(programId, "isActive");
    }
    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1f(offsetLocation, elapsedSeconds);
        GLES20.glUniform1f(sliderLocation, sliderValue);
        GLES20.glUniform1i(activeLocation, isActive);
    }
    @Override
    protected void updateTime() {
        super.updateTime();
        long time = System.currentTimeMillis() - startTime;
        // The phase is seconds × 2π × 0.75, measured before any reset, so the crossing frame keeps
        // its full value near 94.2.
        if (time > 20 * 1000) {
            startTime = System.currentTimeMillis();
        }
        elapsedSeconds = time / 1000f * 2 * 3.14159f * 0.75f;
    }
}
