/*
 * A fragment shader darkens the image and adds a warm tint, weighted by a Gaussian band whose
 * centre moves with offset. The centre is 0.5 + 0.7 × sin(offset × 1.2566371), so it swings from
 * -0.2 to 1.2 and the band leaves the frame at both ends. The (uv.y - 0.5) × 0.35 term slants the
 * band. updateTime turns elapsed seconds into offset, and uploadUniforms sends offset, slider and
 * isActive each frame. An isActive of 0 draws the effect; any other value passes the input
 * through.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

/**
 * Beam: a slanted band of warm light sweeps across the darkened image and back every 5 s. The
 * slider sets the beam width and brightness.
 */
public class BeamFilter extends EffectRender {

    /**
     * Example at 0.5: band width 0.1, amount 0.65, so the image outside the band is scaled by 1 -
     * 0.325 = 0.675.
     */
    private float sliderValue = 0.5f;
    private long startTime;
    private float offsetValue;
    private int offsetLocation;
    private int sliderLocation;
    private int isActiveLocation;

    public BeamFilter() {
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "uniform float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "    vec2 uv = textureCoordinate;\n" +
                "    vec4 color = texture2D(inputImageTexture, uv);\n" +
                "    float centre = 0.5 + 0.7 * sin(offset * 1.2566371);\n" +
                "    float dist = uv.x - centre + (uv.y - 0.5) * 0.35;\n" +
                "    float width = 0.05 + 0.1 * sliderValue;\n" +
                "    float beam = exp(-dist * dist / (width * width));\n" +
                "    float amount = 0.3 + 0.7 * sliderValue;\n" +
                "    vec3 col = color.rgb * (1.0 - 0.5 * amount)\n" +
                "             + (color.rgb * 0.8 + vec3(0.35, 0.32, 0.25)) * beam * amount;\n" +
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
        // With offset in seconds, the sine has a period of 2π / 1.2566371 = 5 s.
        float passedSeconds = (System.currentTimeMillis() - startTime) / 1000f;
        // Restart the animation clock every 20 seconds.
        if (passedSeconds >= 20f) {
            startTime = System.currentTimeMillis();
            passedSeconds = 0f;
        }
        offsetValue = passedSeconds;
    }
}
