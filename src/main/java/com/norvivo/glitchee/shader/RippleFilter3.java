/*
 * Animates a radial ripple over the input texture. updateTime turns wall-clock time into a seconds
 * counter that restarts at 20 s. uploadUniforms sends that counter to the shader as offset,
 * together with the slider value and the inherited isActive flag. The fragment shader then pushes
 * each sample along the line from the centre and darkens it in bands. findUniformLocations reads
 * programId, so it has to run after the program exists; a name the program lacks gets location -1,
 * and glUniform calls ignore it.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

/**
 * Hypnotic: concentric rings run out from the centre two times a second, bending the image
 * radially and shading it in bands. The slider sets the ripple strength.
 */
public class RippleFilter3 extends EffectRender {

    /**
     * Ripple strength read by the shader, 0.5 until setSliderValue is called. At 0.5 the sample
     * moves by up to 0.003 + 0.02 * 0.5 = 0.013 of the texture, and bands dim colour by up to 0.05
     * + 0.2 * 0.5 = 0.15.
     */
    private float sliderValue = 0.5f;
    private long startTime;
    /**
     * Seconds into the current 20 s cycle, set by updateTime and uploaded as offset.
     */
    private float offsetValue;
    private int offsetLocation;
    private int sliderLocation;
    private int isActiveLocation;

    public RippleFilter3() {
        // dir divides by max(r, 0.0001), so the exact centre gets no division by zero. The colour
        // factor is 1 - k * (0.5 + 0.5 * wave), where the bracket runs from 0 to 1. With slider
        // 0.5 the factor therefore stays between 0.85 and 1. Rings sit 2 * pi / 50, about 0.126 of
        // the texture, apart.
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "uniform float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "    vec2 d = textureCoordinate - 0.5;\n" +
                "    float r = length(d);\n" +
                "    vec2 dir = d / max(r, 0.0001);\n" +
                "    // 4*pi per second: two rings a second, seamless at the 20 s restart\n" +
                "    float wave = sin(r * 50.0 - offset * 12.566371);\n" +
                "    float amount = 0.003 + 0.02 * sliderValue;\n" +
                "    vec4 color = texture2D(inputImageTexture, textureCoordinate + dir * wave * amount);\n" +
                "    color.rgb *= 1.0 - (0.05 + 0.2 * sliderValue) * (0.5 + 0.5 * wave);\n" +
                "    if (isActive == 0) {\n" +
                "        gl_FragColor = color;\n" +
                "    } else {\n" +
                "        gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    }\n" +
                "}");
        // Starts the clock at construction; offset stays 0 until updateTime first runs.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void setSliderValue(float progress) {
        sliderValue = progress;
    }

    @Override
    protected void findUniformLocations() {
        super.findUniformLocations();
        // Looked up by the same names the shader string declares; renaming a uniform in one place
        // but not the other leaves it at -1.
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
        // Milliseconds since startTime turned into float seconds, e.g. 1500 ms gives 1.5.
        float passedSeconds = (System.currentTimeMillis() - startTime) / 1000f;
        // Restart the animation clock every 20 seconds.
        if (passedSeconds >= 20f) {
            startTime = System.currentTimeMillis();
            passedSeconds = 0f;
        }
        offsetValue = passedSeconds;
    }
}
