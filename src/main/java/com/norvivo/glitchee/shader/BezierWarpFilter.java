/*
 * Warps the input image by moving its four corners along separate sine paths, then samples the
 * texture through a bilinear blend of the moved corners. The constructor installs the fragment
 * shader and starts the clock. updateTime turns elapsed wall time into seconds. uploadUniforms
 * sends that time, the slider value and the inherited isActive flag to the uniform locations that
 * findUniformLocations looked up in the linked program. When isActive is nonzero, the shader
 * passes the image through unchanged.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;
import com.norvivo.glitchee.Library.filter.EffectRender;

public class BezierWarpFilter extends EffectRender {
    private int offsetLocation;
    private String offsetUniform = "offset";
    /**
     * Seconds since startTime, from 0 to just past 20; uploaded as the shader's offset.
     */
    private float time;
    /**
     * Wall-clock base for time; it is set at construction and moved forward each time the 20 s
     * limit is reached.
     */
    private long startTime;

    private int sliderLocation;
    private final String sliderUniform = "sliderValue";
    private float sliderValue;
    private int isActiveLocation;

    public BezierWarpFilter() {
        super();
        // Default strength. The shader scales both warp speed and corner displacement by this
        // value, so at 0 every corner stays put, p equals uv and the image is unwarped.
        sliderValue = .5f;
        // In the shader, time = offset * sliderValue * 5, so at slider 0.5 and 4 s the corner
        // phase is 10. Each corner then moves by amp times 0.4 to 0.7, and mixing the corners by
        // uv.y and then uv.x gives the sample point.
        String bezierWarpFragmentShader =
                "precision mediump float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float offset;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform lowp float sliderValue;\n" +
                        "uniform lowp float sliderValue2;\n" +
                        "uniform lowp int isActive;\n" +
                        "void main()\n" +
                        "{\n" +
                        "    lowp vec2 iResolution = vec2(1.0,1.0);\n" +
                        "    lowp  vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                        "    lowp float time = offset * (sliderValue*5.0);\n" +
                        "    lowp float amp = 1.0 * sliderValue;\n" +
                        "    lowp vec2 p0 = vec2(0.0, 0.0) + amp * 0.55 * vec2(sin(time*1.1), -sin(time*0.9));\n" +
                        "    lowp vec2 p1 = vec2(1.0, 0.0) + amp * 0.4 * vec2(-sin(time*1.2), sin(time*0.8));\n" +
                        "    lowp vec2 p2 = vec2(0.0, 1.0) + amp * 0.6 * vec2(sin(time*1.3), -sin(time*1.7));\n" +
                        "    lowp vec2 p3 = vec2(1.0, 1.0) + amp * 0.7 * vec2(-sin(time*0.8), sin(time*0.7));\n" +
                        "    lowp vec2 pd0 = mix(p0, p2, uv.y);\n" +
                        "    lowp vec2 pd1 = mix(p1, p3, uv.y);\n" +
                        "    lowp vec2 p = mix(pd0, pd1, uv.x);\n" +
                        "if(isActive==0){\n" +
                        "    gl_FragColor = texture2D(inputImageTexture, p);\n\n" +
                        "}else{\n" +
                        "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}\n" +
                        "}";
        setFragmentShader(bezierWarpFragmentShader);
        startTime = System.currentTimeMillis();
    }

    @Override
    public void setSliderValue(float value) {
        sliderValue = value;
    }

    @Override
    protected void findUniformLocations() {
        super.findUniformLocations();
        // Locations belong to one linked program, so these lookups must run against the
        // superclass's current programId before any upload.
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
        // Converts to float seconds directly, so 12500 ms elapsed gives 12.5.
        float trueTime = (System.currentTimeMillis() - startTime) / 1000.0f;
        // restart the clock every 20 seconds
        if (trueTime >= 20.0f) {
            startTime = System.currentTimeMillis();
        }
        time = trueTime;
    }
}
