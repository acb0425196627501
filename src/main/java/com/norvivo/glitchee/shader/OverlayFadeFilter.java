/*
 * Blends the image with a zoomed-in copy of itself that repeatedly grows from the centre and
 * fades, at a rate set by the slider. The constructor installs the shader and starts the clock,
 * and updateTime turns wall time into a phase for the offset uniform. uploadUniforms sends that
 * phase with sliderValue and isActive through handles from findUniformLocations.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

public class OverlayFadeFilter extends EffectRender {
    private final String sliderName = "sliderValue";
    private int offsetLocation, sliderLocation;
    private String offsetName = "offset";
    private float elapsedTime;
    private long startTime;
    /**
     * Length of one zoom cycle in offset units; 3.5 equals what setSliderValue gives for a level
     * of 0.5.
     */
    private float sliderValue = 3.5f;
    private int isActiveLocation;

    public OverlayFadeFilter() {
        // time = mod(offset/sliderValue, 1) is the cycle position f, and each coordinate moves
        // toward 0.5 by f, so the overlay is magnified by 1/(1−f). The blend weight 0.5·(0.6−f)
        // starts at 0.3 and reaches 0 at f = 0.6. Past that point it turns negative, and mix moves
        // the colour away from the overlay.
        String Effect_FRAGMENT_SHADER = "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform lowp float sliderValue;\n" +
                "\n" +
                "uniform lowp int isActive;\n" +
                "void main()\n" +
                "{\n" +
                "     highp vec2 uv = textureCoordinate;\n" +
                "     highp float time = mod(offset/sliderValue,1.0);\n" +
                "     highp vec4 base = texture2D(inputImageTexture,uv);\n" +
                "     uv.x += (0.5-uv.x)*fract(time);\n" +
                "     uv.y += (0.5-uv.y)*fract(time);\n" +
                "     //uv.y += (1.0-uv.y)*fract(time);\n" +
                "     highp vec4 overlay = texture2D(inputImageTexture,uv);\n" +
                "if(isActive==0){\n"+
                "gl_FragColor = mix(base,overlay,0.5 * (0.6-fract(time)));\n" +
                "}else{\n"+
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
                "}\n"+
                "}";

        setFragmentShader(Effect_FRAGMENT_SHADER);
        startTime = System.currentTimeMillis();
    }

    @Override
    public void setSliderValue(float sliderLevel) {

        // Levels 0, 0.5 and 1 give 1, 3.5 and 6. Since offset grows by about 4.71 per second, a
        // value of 3.5 makes each cycle about 0.74 s long.
        sliderValue = ( sliderLevel+0.2f) * 5.0f;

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
        long diff = System.currentTimeMillis() - startTime;
        // Restart the animation clock every 20 seconds.
        if (diff > 20000L) {
            startTime = System.currentTimeMillis();
        }
        // Radians at 0.75 turns per second, so 20000 ms gives about 94.2.
        elapsedTime = diff / 1000f * 2f * 3.14159f * 0.75f;
    }

}
