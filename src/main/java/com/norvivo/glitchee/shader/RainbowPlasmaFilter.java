/*
 * Replaces green areas of the image with an animated rainbow plasma, a chroma-key effect whose
 * animation speed follows the slider. The constructor installs the shader and starts the clock,
 * and updateTime feeds elapsed seconds to the offset uniform. uploadUniforms sends that value with
 * sliderValue and isActive through handles resolved in findUniformLocations, and a nonzero
 * isActive leaves the image unchanged.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

public class RainbowPlasmaFilter extends EffectRender {
    private final String sliderName = "sliderValue";
    private int offsetLocation, sliderLocation,isActiveLocation;
    private String offsetName = "offset";
    private float elapsedTime;
    private long startTime;
    /**
     * Plasma speed; the shader multiplies it by 12, so 0.5 gives 6.
     */
    private float sliderValue = .5f;

    /**
     * main measures how close each pixel is to the key colour (0.173, 0.5, 0.106): greenness is 1
     * minus the colour distance divided by √3. That greenness minus 0.7, divided by 0.2 and
     * clamped to 0..1, becomes the plasma weight. So a greenness of 0.7 or less keeps the pixel,
     * and 0.9 or more replaces it fully.
     */
    public RainbowPlasmaFilter() {

        // plasma() sums four sines of position whose phases advance with offset·speed, maps the
        // sum from −4..4 to 0..2 and takes it modulo 1. It then adds the pixel's red channel as a
        // hue shift. rainbow() wraps the hue into 0..1, including negative values, and blends six
        // linear ramps, so 0 is red, 1/3 green and 2/3 blue.
        setFragmentShader("precision highp float;\n" +
                "varying lowp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "uniform lowp float sliderValue;\n" +
                "uniform lowp int isActive;\n"+
                "lowp vec2 iResolution = vec2(1.0,1.0);\n" +
                "vec3 rainbow(float h) {\n" +
                "h = mod(mod(h, 1.0) + 1.0, 1.0);\n" +
                "float h6 = h * 6.0;\n" +
                "float r = clamp(h6 - 4.0, 0.0, 1.0) +\n" +
                "clamp(2.0 - h6, 0.0, 1.0);\n" +
                "float g = h6 < 2.0\n" +
                "? clamp(h6, 0.0, 1.0)\n" +
                ": clamp(4.0 - h6, 0.0, 1.0);\n" +
                "float b = h6 < 4.0\n" +
                "? clamp(h6 - 2.0, 0.0, 1.0)\n" +
                ": clamp(6.0 - h6, 0.0, 1.0);\n" +
                "return vec3(r, g, b);\n" +
                "}\n" +
                "\n" +
                "vec3 plasma(vec2 fragCoord)\n" +
                "{\n" +
                "float speed = sliderValue*12.0;\n" +
                "\n" +
                "float scale =2.5;\n" +
                "\n" +
                " float startA = 563.0 / 512.0;\n" +
                " float startB = 233.0 / 512.0;\n" +
                " float startC = 4325.0 / 512.0;\n" +
                " float startD = 312556.0 / 512.0;\n" +
                "\n" +
                " float advanceA = 6.34 / 512.0 * 18.2 * speed;\n" +
                " float advanceB = 4.98 / 512.0 * 18.2 * speed;\n" +
                " float advanceC = 4.46 / 512.0 * 18.2 * speed;\n" +
                " float advanceD = 5.72 / 512.0 * 18.2 * speed;\n" +
                "\n" +
                "vec2 uv = fragCoord * scale / iResolution.xy;\n" +
                "\n" +
                "float a = startA + offset * advanceA;\n" +
                "float b = startB + offset * advanceB;\n" +
                "float c = startC + offset * advanceC;\n" +
                "float d = startD + offset * advanceD;\n" +
                "\n" +
                "float n = sin(a + 3.0 * uv.x) +\n" +
                "sin(b - 4.0 * uv.x) +\n" +
                "sin(c + 2.0 * uv.y) +\n" +
                "sin(d + 5.0 * uv.y);\n" +
                "\n" +
                "n = mod(((4.0 + n) / 4.0), 1.0);\n" +
                "\n" +
                "vec2 tuv = fragCoord.xy / iResolution.xy;\n" +
                "n += texture2D(inputImageTexture, tuv).r;\n" +
                "\n" +
                "return rainbow(n);\n" +
                "}\n" +
                "void main(){\n" +
                "vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                "\n" +
                "vec3 green = vec3(0.173, 0.5, 0.106);\n" +
                "vec3 britney = texture2D(inputImageTexture, uv).rgb;\n" +
                "float greenness = 1.0 - (length(britney - green) / length(vec3(1, 1, 1)));\n" +
                "float britneyAlpha = clamp((greenness - 0.7) / 0.2, 0.0, 1.0);\n" +
                "if(isActive==0){\n"+
                "gl_FragColor = vec4(britney * (1.0 - britneyAlpha), 1.0) + vec4(plasma(textureCoordinate) * britneyAlpha, 1.0);\n" +
                "\n"+
                "}else{\n"+
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
                "}\n"+
                "}");
        startTime = System.currentTimeMillis();
    }
    @Override
    public void setSliderValue(float sliderLevel) {

        // Stored unscaled; a level of 1 doubles the default speed to 12.
        sliderValue = sliderLevel;

    }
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
        GLES20.glUniform1f(offsetLocation, elapsedTime);
        GLES20.glUniform1f(sliderLocation, sliderValue);
        GLES20.glUniform1i(isActiveLocation,isActive);
    }

    @Override
    protected void updateTime() {
        super.updateTime();
        // Seconds since startTime, peaking just past 20 on the frame that restarts the clock; the
        // plasma phases jump back when it wraps.
        elapsedTime = (float) (System.currentTimeMillis() - startTime) / 1000f;
        // Restart the animation clock every 20 seconds.
        if (elapsedTime >= 20) {
            startTime = System.currentTimeMillis();
        }
    }
}
