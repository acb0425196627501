/*
 * Ripples the image sideways with a sine wave that runs down the picture. updateTime stores a
 * phase rising about 4.71 per second that restarts after 20 s. uploadUniforms sends it as offset,
 * together with speed and isActive, to the locations from findUniformLocations. setSliderValue
 * controls how fast the wave moves, not its size. A nonzero isActive shows the image unmoved.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;
import com.norvivo.glitchee.Library.filter.EffectRender;

public class SineWobbleFilter extends EffectRender {
    private int offsetLocation;
    private String offsetUniform = "offset";
    /**
     * Radian-scaled elapsed time; the shader multiplies it by speed.
     */
    private float phase;
    private long startTime;
    private int speedLocation;
    private final String speedUniform = "speed";
    /**
     * Multiplier on the wave's phase rate; the shader reads it through the speed uniform.
     */
    private float speed;
    private int isActiveLocation;

    public SineWobbleFilter() {
        super();
        speed = 5.0f;
        // Each row shifts x by sin(8π · y + offset · speed) / 100, giving four full waves over y
        // from 0 to 1 with amplitude 0.01. At the default speed 5 the phase advances about 23.6
        // radians per second, roughly 3.75 wave cycles per second.
        String sineWobbleFragment =
                "precision mediump float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float offset;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform float speed;\n" +
                        "uniform lowp int isActive;\n" +
                        "void main()\n" +
                        "{\n" +
                        "vec2 iResolution = vec2(1.0, 1.0);\n" +
                        "vec2 texcoord = textureCoordinate;\n" +
                        "texcoord.x += sin(texcoord.y * 4.0 * 2.0 * 3.14159 + offset*speed) / 100.0;\n" +
                        "if(isActive==0){\n" +
                        "gl_FragColor = texture2D(inputImageTexture, texcoord);\n" +
                        "}else{\n" +
                        "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}\n" +
                        "}";
        setFragmentShader(sineWobbleFragment);
        startTime = System.currentTimeMillis();
    }

    @Override
    public void setSliderValue(float value) {
        // Scales by 10, so a slider value of 0.5 gives the constructor's default speed of 5, and 0
        // freezes the wave.
        speed = value * 10f;
    }

    @Override
    protected void findUniformLocations() {
        super.findUniformLocations();
        offsetLocation = GLES20.glGetUniformLocation(programId, offsetUniform);
        speedLocation = GLES20.glGetUniformLocation(programId, speedUniform);
        isActiveLocation = GLES20.glGetUniformLocation(programId, "isActive");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1f(offsetLocation, phase);
        GLES20.glUniform1f(speedLocation, speed);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    protected void updateTime() {
        super.updateTime();
        long trueTime = (System.currentTimeMillis() - startTime);
        // restart the clock every 20 seconds
        if(trueTime > 20000) {
            startTime = System.currentTimeMillis();
        }
        // 2000 ms gives about 9.42.
        phase = (trueTime / 1000.0f) * 2.0f * 3.14159f * 0.75f;
    }
}
