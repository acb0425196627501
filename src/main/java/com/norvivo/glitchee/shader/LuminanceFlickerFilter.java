/*
 * Simulates lightning over a darkened frame. The shader splits time into 0.4 s slots and uses a
 * sine-based hash of the slot number to decide whether the slot holds a strike. Within a strike, a
 * second hash changes the brightness every 0.05 s, while a linear fade brings it down to nothing
 * by the slot's end. The hash is deterministic and the clock restarts at 20 s, so the same 50-slot
 * strike pattern replays every cycle.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

/**
 * Lightning: the scene is dimmed and random strikes make its brightness flicker up to a cold
 * white flash that dies away. The slider sets the strength.
 */
public class LuminanceFlickerFilter extends EffectRender {

    /**
     * Default strength; it becomes an amount of 0.2..1.0, which sets both the dimming and the size
     * of the flash.
     */
    private float sliderValue = 0.5f;
    /**
     * Start of the current 20 s cycle; it is set at construction, so slot 0 begins when the object
     * is created.
     */
    private long startTime;
    private float offsetValue;
    private int offsetLocation;
    private int sliderLocation;
    private int isActiveLocation;

    public LuminanceFlickerFilter() {
        // A slot strikes when hash(slot) is at least 0.55. At slider 0.5 (amount 0.6) the base
        // image keeps 73% of its brightness. A full flash adds the colour again plus a bluish
        // white scaled by 0.3 plus the luminance, so brighter areas flare more. The effect path
        // writes alpha 1.0.
        setFragmentShader("precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "uniform float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "float hash(float n) {\n" +
                "    return fract(sin(n * 12.9898) * 43758.5453);\n" +
                "}\n" +
                "void main(){\n" +
                "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    // a strike may start every 0.4 s; during it the light flickers 20 times a second\n" +
                "    float slot = floor(offset * 2.5);\n" +
                "    float strike = step(0.55, hash(slot));\n" +
                "    float flicker = hash(floor(offset * 20.0) + 7.0);\n" +
                "    float fade = 1.0 - fract(offset * 2.5);\n" +
                "    float flash = strike * flicker * fade;\n" +
                "    float amount = 0.2 + 0.8 * sliderValue;\n" +
                "    float lum = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
                "    vec3 col = color.rgb * (1.0 - 0.45 * amount);\n" +
                "    col += flash * amount * (color.rgb + vec3(0.75, 0.8, 1.0) * (0.3 + lum));\n" +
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
