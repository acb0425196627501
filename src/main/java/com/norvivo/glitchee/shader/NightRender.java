/*
 * Gives the image a green night-vision look: luminance tinted green, with flicker, grain scaled by
 * the slider, a vignette and a fade-in. updateTime feeds the shader offset as seconds since
 * construction, and uploadUniforms sends offset, slider and isActive each frame.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

public class NightRender extends EffectRender {

    @Override
    public void setSliderValue(float progress) {
        // progress sets grain strength, with no clamping applied.
        sliderValue = progress;
    }

    /**
     * Default grain strength before any slider input.
     */
    private float sliderValue = 0.5f;
    private long startTime;
    private int offsetLocation;
    private int sliderLocation;
    private float offsetValue;
    private String offsetName = "offset";
    private final String sliderName = "sliderValue";

    public NightRender() {
        // Flicker adds a brightness change per offset value. Grain is a hash of position and time
        // scaled by sliderValue, and the vignette darkens toward the edges. smoothstep(0.001, 3.5,
        // offset) fades the image in over the first 3.5 s and then multiplies it by 1.5. The
        // result is reduced to luminance and tinted mostly green.
        setFragmentShader("precision highp float;\n" +
                "varying lowp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "uniform lowp float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "float hash(in float n) { return fract(sin(n)*43758.5453123); }\n" +
                "\n" +
                "void main(){\n" +
                " vec4 color;\n" +
                "lowp vec2 iResolution = vec2(1.0,1.0);\n" +
                "vec2 p = textureCoordinate.xy / iResolution.xy;\n" +

                "vec2 u = p * 2. - 1.;\n" +
                "vec2 n = u * vec2(iResolution.x / iResolution.y, 1.0);\n" +
                "vec3 c = texture2D(inputImageTexture, p).xyz;\n" +

                "// flicker, grain, vignette, fade in\n" +
                "c += sin(hash(offset)) * 0.8;\n" +
                "c += hash((hash(n.x) + n.y) * offset) * sliderValue;\n" +
                "c *= smoothstep(length(n * n * n * vec2(0.075, 0.4)), 1.0, 0.4);\n" +
                "c *= smoothstep(0.001, 3.5, offset) * 1.5;\n" +

                "c = dot(c, vec3(0.2126, 0.7152, 0.0722)) \n" +
                "  * vec3(0.2, 1.5 - hash(offset) * 0.1,0.4);\n" +
                "if(isActive==0){\n" +
                "gl_FragColor = vec4(c,1.0);\n" +
                "}else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +
                "}");
        // The clock starts at construction, not at the first draw.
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
        long currentTime = System.currentTimeMillis();
        long passedTime = currentTime - startTime;
        float passedSeconds = passedTime / 1000f;
        // The clock wraps to 3.5 s, past the shader's fade-in, so the image does not black out again.
        if (passedSeconds >= 20f) startTime = currentTime - 3500;
        // This frame still uses the pre-reset value, so offset climbs from 0 to about 20, then
        // runs from 3.5 to 20 on each later loop.
        offsetValue = passedSeconds;
    }

}
