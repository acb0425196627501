/*
 * Adds glitches to the image: a horizontal tear along one band of rows, a faint sine shift on the
 * other rows, and grey speckles on rare rows, all re-randomised whenever the offset changes.
 * updateTime turns elapsed time into an offset rising about 4.71 per second that restarts after 20
 * s. uploadUniforms sends it with the slider value and isActive to the locations from
 * findUniformLocations. The slider sets both tear strength and speckle density; a nonzero isActive
 * bypasses the effect.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;
import com.norvivo.glitchee.Library.filter.EffectRender;

public class HorizontalWaveFilter extends EffectRender {
    private int offsetLocation;
    private String offsetUniform = "offset";
    /**
     * Radian-scaled phase uploaded as offset. Every hash in the shader is seeded from it, so each
     * new value gives a new random pattern.
     */
    private float time;
    private long startTime;

    private int sliderLocation;
    private final String sliderUniform = "sliderValue";
    private float sliderValue;
    private int isActiveLocation;

    public HorizontalWaveFilter() {
        super();
        // rand is a sine-based hash in [0, 1). rand1 and rand2 depend only on offset, so they are
        // shared by every pixel in a frame and choose the tear row and its size. The tear moves x
        // left by rand1 · rand2 · slider · exp(-((y - rand1) · 100)² / 50). That is the full
        // amount at y = rand1, falling to 1/e about 0.07 away; with rand1 0.5, rand2 0.4 and
        // slider 0.5, rows near y = 0.5 shift by 0.1.
        sliderValue = .5f;
        // Offset stays below about 94.3, so mod(offset, 360) leaves it as is. A row gets speckles
        // only where rand2y / 100 > rand1y, and since rand2y is below 1 that needs rand1y under
        // 0.01. On such rows, pixels whose rand2xy is below the slider become grey rand1xy with
        // alpha 0, and the rest keep the torn sample. Every other row is shifted again by rand1y /
        // 115 · sin(y · π), at most about 0.0087.
        String horizontalWaveFragment = "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform lowp float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "float rand(vec2 co){\n" +
                "    return fract(sin(dot(co.xy ,vec2(12.9898,78.233)*3.141)) * 43758.5453);\n" +
                "}\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "vec2 iResolution = vec2(1,1);\n" +
                "vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                "    float horz_wav_strength =sliderValue;\n" +
                "    float horz_wav_screen_size = 50.0;\n" +
                "    float horz_wav_vert_size = 100.0;\n" +
                "    float dotted_noise_strength = sliderValue;\n" +
                "    float horz_dist_strength = 1.0 / 115.0;\n" +
                " \n" +
                "    vec2 uv_org = vec2(uv);\n" +
                "\n" +
                "    float x=uv.x;\n" +
                "float y=uv.y;\n" +
                "\n" +
                "    float time360 = mod(offset, 360.0);\n" +
                "    float time216 = floor(time360*0.6);\n" +
                "\n" +
                "    float rand1 = rand(vec2(time360,time360));\n" +
                "    float rand2 = rand(vec2(time360,rand1));\n" +
                "\n" +
                "    float rand1xy = rand(vec2(rand1*x,rand2*y));\n" +
                "    float rand2xy = rand(vec2(rand1*y,rand2*x));\n" +
                "  \n" +
                "   float rand1x = rand(vec2(rand1*x,rand2));\n" +
                "    float rand1y = rand(vec2(rand1*y,rand2));\n" +
                "    float rand2y = rand(vec2(rand1y,rand1y));\n" +
                "        \n" +
                "    x=uv.x-rand1*rand2*horz_wav_strength*exp(-pow((y-rand1)*horz_wav_vert_size,2.0)/horz_wav_screen_size);\n" +
                "y=uv.y;\n" +
                "        \n" +
                "    uv.x=x;\n" +
                "    uv.y=y;\n" +
                "\n" +
                "if(isActive==0){\n" +
                "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                "    if (((rand2y/100.0>rand1y))) {\n" +
                "        if ((rand2xy<dotted_noise_strength)) {\n" +
                "            gl_FragColor = vec4(rand1xy, rand1xy, rand1xy,0.0);\n" +
                "        }\n" +
                "    }\n" +
                "else {\n" +
                "uv.x = uv.x + rand1y * horz_dist_strength * sin(y*3.141);\n" +
                "gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                "}\n" +
                "}else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +
                "}";
        setFragmentShader(horizontalWaveFragment);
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
        // Elapsed milliseconds as a long, so the comparison below is exact.
        long trueTime = (System.currentTimeMillis() - startTime);
        // restart the clock every 20 seconds
        if(trueTime > 20000) {
            startTime = System.currentTimeMillis();
        }
        // For example, 1000 ms gives about 4.71 and 20000 ms about 94.25.
        time = (trueTime / 1000.0f) * 2.0f * 3.14159f * 0.75f;
    }
}
