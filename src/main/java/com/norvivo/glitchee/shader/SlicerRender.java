/*
 * Cuts the input texture into 16 horizontal slices and slides each one sideways with wrap-around.
 * Each slice swings on its own sine with its own speed and phase. updateTime keeps a seconds
 * counter that restarts at 20 s, and uploadUniforms sends it as offset together with the slider
 * value and isActive. The shader also darkens a thin line in every slice.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

/**
 * Slicer: the image is cut into 16 horizontal slices that slide sideways (wrapping around), each
 * with its own speed and phase. The slider sets how far they slide.
 */
public class SlicerRender extends EffectRender {

    /**
     * Slide distance: amount = 0.02 + 0.2 * sliderValue, so 0.12 of the width at the default 0.5
     * and 0.22 at 1.
     */
    private float sliderValue = 0.5f;
    private long startTime;
    private float offsetValue;
    private int offsetLocation;
    private int sliderLocation;
    private int isActiveLocation;

    public SlicerRender() {
        // row runs 0 to 15. speed = 1 + mod(row * 3, 4) gives 1, 4, 3, 2 for rows 0 to 3, and the
        // pattern repeats. The base rate of 0.6283185 rad/s makes a speed-1 row swing once every
        // 10 s. The phase row * 2.4 keeps neighbouring rows out of step. fract wraps the shifted
        // x, so pixels pushed off one side reappear on the other. The cut covers the last 4% of
        // each slice's height and halves its brightness.
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "uniform float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "#define SLICES 16.0\n" +
                "void main(){\n" +
                "    float row = floor(textureCoordinate.y * SLICES);\n" +
                "    float amount = 0.02 + 0.2 * sliderValue;\n" +
                "    // whole-number speeds keep the 20 s clock restart seamless\n" +
                "    float speed = 1.0 + mod(row * 3.0, 4.0);\n" +
                "    float shift = sin(offset * 0.6283185 * speed + row * 2.4) * amount;\n" +
                "    vec2 uv = vec2(fract(textureCoordinate.x + shift), textureCoordinate.y);\n" +
                "    vec4 color = texture2D(inputImageTexture, uv);\n" +
                "    // thin dark cut at the top of every slice\n" +
                "    float cut = step(0.96, fract(textureCoordinate.y * SLICES));\n" +
                "    color.rgb *= 1.0 - 0.5 * cut;\n" +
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
        // Seconds since startTime; values of 20 and up reset the counter to 0.
        float passedSeconds = (System.currentTimeMillis() - startTime) / 1000f;
        // Restart the animation clock every 20 seconds.
        if (passedSeconds >= 20f) {
            startTime = System.currentTimeMillis();
            passedSeconds = 0f;
        }
        offsetValue = passedSeconds;
    }
}
