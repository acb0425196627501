/*
 * Lays an animated energy pattern over the image. The shader sums four sine waves of the centred
 * coordinates and the clock into a field v from -4 to 4. Nearness to v = 0 becomes bright blue
 * arcs, sin(2v) adds a violet wash, and both are added to a slightly dimmed copy of the input. The
 * clock and slider reach it through updateTime, setSliderValue and uploadUniforms.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

/**
 * Electric glow: a moving plasma field of summed sines is drawn over the image, with bright
 * flickering filaments where the field crosses zero. The slider sets the strength.
 */
public class PlasmaFilter extends EffectRender {

    /**
     * Default strength; the amount of 0.2..1.0 dims the image by 5% to 25% and scales the glow.
     */
    private float sliderValue = 0.5f;
    private long startTime;
    private float offsetValue;
    private int offsetLocation;
    private int sliderLocation;
    private int isActiveLocation;

    public PlasmaFilter() {
        // t = offset·π/5 covers two full turns in 20 s, and the four waves use whole multiples of
        // it. Arc brightness is 0.06 / (|v| + 0.06): 1 at v = 0, 0.5 at |v| = 0.06 and 0.1 at |v|
        // = 0.54. sin(offset·41) shakes it between 0.6 and 1.0 of that value. The violet term lies
        // between 0 and 0.3, and the effect path writes alpha 1.0.
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "uniform float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    vec2 p = textureCoordinate * 2.0 - 1.0;\n" +
                "    float t = offset * 0.6283185;\n" +
                "    float v = sin(p.x * 5.0 + t * 3.0)\n" +
                "            + sin(p.y * 6.0 - t * 2.0)\n" +
                "            + sin((p.x + p.y) * 4.0 + t * 4.0)\n" +
                "            + sin(length(p) * 8.0 - t * 5.0);\n" +
                "    // thin bright arcs along the zero line of the field\n" +
                "    float arc = 0.06 / (abs(v) + 0.06);\n" +
                "    arc *= 0.8 + 0.2 * sin(offset * 41.0);\n" +
                "    vec3 glow = vec3(0.35, 0.55, 1.0) * arc\n" +
                "              + vec3(0.6, 0.2, 0.9) * (0.5 + 0.5 * sin(v * 2.0)) * 0.3;\n" +
                "    float amount = 0.2 + 0.8 * sliderValue;\n" +
                "    vec3 col = color.rgb * (1.0 - 0.25 * amount) + glow * amount;\n" +
                "    if (isActive == 0) {\n" +
                "        gl_FragColor = vec4(col, 1.0);\n" +
                "    } else {\n" +
                "        gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    }\n" +
                "}");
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
        float passedSeconds = (System.currentTimeMillis() - startTime) / 1000f;
        // Restart the animation clock every 20 seconds.
        if (passedSeconds >= 20f) {
            startTime = System.currentTimeMillis();
            passedSeconds = 0f;
        }
        offsetValue = passedSeconds;
    }
}
