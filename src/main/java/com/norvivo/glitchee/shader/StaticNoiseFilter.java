/*
 * Imitates analogue TV static: rows jitter sideways, the whole frame jitters vertically, rows pick
 * up colour noise, and a band of blocky white cells covers part of the image. updateTime derives
 * an offset rising about 4.71 per second that is reset after 20 s; each new offset reseeds every
 * hash in the shader. uploadUniforms sends it with the slider value and isActive to the locations
 * from findUniformLocations. The slider scales only the colour noise, and a nonzero isActive shows
 * the plain texture.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;
import com.norvivo.glitchee.Library.filter.EffectRender;

public class StaticNoiseFilter extends EffectRender {
    private int offsetLocation;
    private String offsetUniform = "offset";
    private float time;
    private long startTime;

    private int sliderLocation;
    private final String sliderUniform = "sliderValue";
    private float sliderValue;
    private int isActiveLocation;

    public StaticNoiseFilter() {
        super();
        // Default colour-noise strength. Each RGB channel gets (rand - 0.5) · slider added, up to
        // ±0.25 here, and alpha gets -0.5 · slider.
        sliderValue = .5f;
        // Row jitter is (rand - 0.5) / 64, at most about ±0.008, and frame jitter is (rand - 0.5)
        // / 32, about ±0.016. whiteNoise is one hash per cell of an 80 × 50 grid. A cell is white
        // when whiteNoise ≤ 11.5 - 30y and ≥ 1.5 - 5y, using the jittered y. That means never
        // below y = 0.1, half the cells at y = 0.2, every cell from 0.3 to 0.35, and none past
        // about 0.383. White cells are set to vec4(1) outright, so the colour noise does not reach
        // them.
        String staticNoiseFragment = "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform lowp float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "float rand(vec2 co){\n" +
                "    return fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);\n" +
                "}\n" +
                "void main()\n" +
                "{\n" +
                "vec2 iResolution = vec2(1,1);\n" +
                "vec2 samplePosition = textureCoordinate.xy / iResolution.xy;\n" +
                " vec4 texColor = vec4(0);\n" +
                "    // get position to sample\n" +
                "    float whiteNoise = 9999.0;\n" +
                "    \n" +
                " // Jitter each line left and right\n" +
                "    samplePosition.x = samplePosition.x+(rand(vec2(offset,textureCoordinate.y))-0.5)/64.0;\n" +
                "    // Jitter the whole picture up and down\n" +
                "    samplePosition.y = samplePosition.y+(rand(vec2(offset))-0.5)/32.0;\n" +
                "    // Slightly add color noise to each line\n" +
                "    texColor = texColor + (vec4(-0.5)+vec4(rand(vec2(textureCoordinate.y,offset)),rand(vec2(textureCoordinate.y,offset+1.0)),rand(vec2(textureCoordinate.y,offset+2.0)),0))*sliderValue;\n" +
                "   \n" +
                "    // Either sample the texture, or just make the pixel white (to get the staticy-bit at the bottom)\n" +
                "    whiteNoise = rand(vec2(floor(samplePosition.y*80.0),floor(samplePosition.x*50.0))+vec2(offset,0));\n" +
                "    if (whiteNoise > 11.5-30.0*samplePosition.y || whiteNoise < 1.5-5.0*samplePosition.y) {\n" +
                "        // Sample the texture.\n" +
                "    texColor = texColor + texture2D(inputImageTexture,samplePosition);\n" +
                "    } else {\n" +
                "        // Use white. (I'm adding here so the color noise still applies)\n" +
                "        texColor = vec4(1);\n" +
                "    }\n" +
                "if(isActive==0){\n" +
                "gl_FragColor = texColor;\n" +
                "}else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +
                "}";
        setFragmentShader(staticNoiseFragment);
        startTime = System.currentTimeMillis();
    }

    @Override
    public void setSliderValue(float value) {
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
        // About 4.71 per second; any change in this value gives a new noise frame, since the
        // hashes are seeded with it.
        time = (trueTime / 1000.0f) * 2.0f * 3.14159f * 0.75f;
    }
}
