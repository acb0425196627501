/*
 * Shifts every pixel by a small pseudo-random amount whose size the slider sets. The shader hashes
 * the texture coordinate, adds the scaled hash to it and samples there. findUniformLocations
 * caches handles, updateTime keeps seconds that restart after twenty, and uploadUniforms sends
 * them with isActive. 0 draws the jitter; other values pass the input through.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;
import com.norvivo.glitchee.Library.filter.EffectRender;

public class RandomJitterFilter2 extends EffectRender {
    private long startTime;
    private float elapsedSeconds;
    private String offsetName = "offset";
    private int offsetLocation;
    private final String sliderName = "sliderValue";
    private int sliderLocation;
    private float sliderValue = 0.5f;
    private int activeLocation;

    public RandomJitterFilter2() {

        // rand returns fract(sin(a) + 51·cos(b)), in 0..1. Both parts of rnd come from the same
        // call, so each pixel moves diagonally toward larger coordinates. The shift is rnd ×
        // sliderValue × 0.05, at most 0.025 per axis at slider 0.5. The hash reads only uv, so a
        // given coordinate gets the same shift each frame.
        String fragmentShader =
                "precision mediump float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float offset;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform lowp float sliderValue;\n"+
                        "uniform lowp int isActive;\n"+

                        "lowp float rand(lowp vec2 uv) {\n"
                        + "    lowp float a = dot(uv, vec2(92., 80.));\n"
                        + "    lowp float b = dot(uv, vec2(41., 62.));\n"
                        + "    lowp float x = sin(a) + cos(b) * 51.;\n"
                        + "    return fract(x);\n"
                        + "}\n"
                        + "void main()\n"
                        + "{\n"
                        + "    lowp vec2 iResolution = vec2(1.0,1.0);\n"
                        + "    lowp vec2 uv = textureCoordinate.xy / iResolution.xy;\n"
                        + "    lowp vec2 rnd = vec2(rand(uv), rand(uv));\n"
                        + "    uv += (rnd * sliderValue ) * 0.05 ;\n"
                        + "if(isActive==0){\n"
                        + "gl_FragColor = texture2D(inputImageTexture, uv);\n"
                        + "}" +
                        "else{\n" +
                        "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
                        "}\n"+
                        "}";


        setFragmentShader(fragmentShader);
        startTime= System.currentTimeMillis();
    }

    @Override
    public void setSliderValue(float v) {
        // 0 gives no shift; 1 allows up to 0.05 on each axis.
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
        float fTime = time / 1000f;
        // fTime is read before the reset, so the crossing frame reports about 20 and the next
        // starts near 0.
        if (fTime >= 20) {
            startTime = System.currentTimeMillis();
        }
        elapsedSeconds = fTime;
    }
}
