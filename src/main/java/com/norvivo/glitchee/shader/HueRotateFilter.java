/*
 * Rotates the image's colours over time. The shader builds a 4×4 matrix from a constant part plus
 * cos- and sin-weighted parts of one angle and multiplies each pixel by it. The slider scales the
 * angle's speed. findUniformLocations caches the offset, slider and isActive handles, updateTime
 * keeps seconds restarting after twenty, and uploadUniforms sends them. A zero isActive draws the
 * rotated colours; other values pass the input through.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;
import com.norvivo.glitchee.Library.filter.EffectRender;

public class HueRotateFilter extends EffectRender {
    private long startTime;
    private float elapsedSeconds;
    private String offsetName = "offset";
    private int offsetLocation;
    private final String sliderName = "sliderValue";
    private int sliderLocation;
    private float sliderValue = 0.5f;
    private int activeLocation;

    public HueRotateFilter() {

        // The angle is offset × SPEED (10) × sliderValue: at 2 s with slider 0.5 it is 10 rad, c ≈
        // −0.839 and s ≈ −0.544. Each group of four numbers is a column, and pixel * matrix dots
        // the pixel with each column. At angle 0 the first two matrices sum to almost the identity
        // (0.299 + 0.701 = 1, 0.587 − 0.587 = 0), so colours stay put. Only the constant part
        // keeps alpha.
        String fragmentShader =
                "precision highp float;\n" +
                        "varying lowp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float offset;\n" +
                        "#define SPEED 10.0\n" +
                        "uniform lowp float sliderValue;\n"+
                        "uniform lowp int isActive;\n"+
                        "void main(){\n" +
                        "lowp vec2 iResolution = vec2(1.0,1.0);\n"+
                        "vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                        "\n" +
                        "float c = cos(offset*SPEED*sliderValue);\n" +
                        "float s = sin(offset*SPEED*sliderValue);\n" +
                        "mat4 hueRotation =\n" +
                        "mat4(  0.299,  0.587,  0.114, 0.0,\n" +
                        "     0.299,  0.587,  0.114, 0.0,\n" +
                        "     0.299,  0.587,  0.114, 0.0,\n" +
                        "    0.000,  0.000,  0.000, 1.0) +\n" +
                        "\n" +
                        "mat4( 0.701, -0.587, -0.114, 0.0,\n" +
                        "-0.299,  0.413, -0.114, 0.0,\n" +
                        "-0.300, -0.588,  0.886, 0.0,\n" +
                        "  0.000,  0.000,  0.000, 0.0) * c +\n" +
                        "\n" +
                        "mat4( 0.168,  0.330, -0.497, 0.0,\n" +
                        "-0.328,  0.035,  0.292, 0.0,\n" +
                        " 1.250, -1.050, -0.203, 0.0,\n" +
                        " 0.000,  0.000,  0.000, 0.0) * s;\n" +
                        "\n" +
                        "vec4 pixel = texture2D(inputImageTexture, uv);\n" +
                        "if(isActive==0){\n" +
                        "gl_FragColor = pixel * hueRotation;\n" +
                        "}" +
                        "else{\n" +
                        "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
                        "}\n"+
                        "}";


        setFragmentShader(fragmentShader);
        startTime= System.currentTimeMillis();
    }

    @Override
    public void setSliderValue(float v) {
        // 0 freezes the angle at 0 and larger values spin faster; nothing clamps the value.
        sliderValue = v;
    }

    @Override
    protected void findUniformLocations() {
        super.findUniformLocations();
        offsetLocation = GLES20.glGetUniformLocation(programId, offsetName);
        sliderLocation = GLES20.glGetUniformLocation(programId, sliderName);
        activeLocation = GLES20.glGetUniformLocation(programId, "isActive");
    }
    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1f(offsetLocation, elapsedSeconds);
        GLES20.glUniform1f(sliderLocation, sliderValue);
        GLES20.glUniform1i(activeLocation, isActive);
    }
    @Override
    protected void updateTime() {
        super.updateTime();
        long time = System.currentTimeMillis() - startTime;
        float fTime = time / 1000f;
        // At the reset the angle drops from about 20 × 10 × sliderValue (100 rad at 0.5) to 0, so
        // the colours jump.
        if (fTime >= 20) {
            startTime = System.currentTimeMillis();
        }
        elapsedSeconds = fTime;
    }
}
