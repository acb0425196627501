/*
 * Plays a repeating old-film sequence over the image. First comes a stretch of the plain image,
 * then a short double-exposure shake, then a grayscale image that gives way to colour from the
 * left edge. updateTime turns elapsed time into the shader offset, sent each frame with the slider
 * and isActive.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

public class NostalgiaRender extends EffectRender {

    @Override
    public void setSliderValue(float progress) {
        // The stored value is sent as sliderValue on each upload.
        sliderValue = progress;
    }

    private float sliderValue = 0.5f;
    private long startTime;
    private int offsetLocation;
    private int sliderLocation;
    private float offsetValue;
    private String offsetName = "offset";
    private final String sliderName = "sliderValue";

    public NostalgiaRender() {
        // time = mod(offset * 0.75, 4.5). Below 2, the input shows as is. From 2 to 2.5, it is
        // blended half and half with a copy shifted by a pseudo-random amount in [-0.05, 0.05) on
        // each axis. From 2.5 to 4.5, t2 rises from 0 to 1, and pixels with x above t2 turn to the
        // average of their channels.
        setFragmentShader("precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform lowp float sliderValue;\n" +
                "\n" +
                "uniform lowp int isActive;\n" +
                "const highp vec3 W = vec3(0.3333);\n" +
                "highp float rand(highp vec2 co) {\n" +
                "     return fract(sin(dot(co.xy ,vec2(12.9898,78.233)*3.141)) * 43758.5453);\n" +
                " }\n" +
                "void main()\n" +
                "{\n" +
                "lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "gl_FragColor = textureColor;\n" +
                "     float time = mod(offset * 0.75,4.5);\n" +
                "     if (time >= 2.0) {\n" +
                "         if (time < 2.5) {\n" +
                "             float t = mod(time,2.0);\n" +
                "             float x = rand(vec2(t));\n" +
                "             float y = rand(vec2(x,t));\n" +
                "             x = mod(x,0.1) - 0.05;\n" +
                "             y = mod(y,0.1) - 0.05;\n" +
                "             gl_FragColor = mix(gl_FragColor,texture2D(inputImageTexture,textureCoordinate + vec2(x,y)),0.5);\n" +
                "         } else {\n" +
                "             float t2 = (time - 2.5) * 0.5;\n" +
                "             if (textureCoordinate.x > t2) {\n" +
                "                 float luminance = dot(textureColor.rgb, W);\n" +
                "                 gl_FragColor = vec4(vec3(luminance), textureColor.a);\n" +
                "             }\n" +
                "         }\n" +
                "     }\n" +
                "if(isActive==0){\n" +
                "gl_FragColor = gl_FragColor;\n" +
                "}else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +
                "}");
        // Timing starts at construction.
        startTime = System.currentTimeMillis();
    }

    private int isActiveLocation;

    @Override
    protected void findUniformLocations() {
        super.findUniformLocations();
        offsetLocation = GLES20.glGetUniformLocation(programId, offsetName);
        sliderLocation = GLES20.glGetUniformLocation(programId, sliderName);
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
        long passedTime = System.currentTimeMillis() - startTime;
        if (passedTime > 20000) {
            startTime = System.currentTimeMillis();
        }
        // Offset grows by about 4.71 per second, so the shader's time cycles about every 1.27 s.
        // At 1 s, offset is 4.71 and time is 3.53, so pixels right of x 0.52 are gray. After 20 s
        // the start is reset, and the sequence restarts at the plain image on the next frame.
        offsetValue = passedTime / 1000.0f * 2f * 3.14159f * 0.75f;
    }

}
