/*
 * Bends the image along each axis with a Hermite curve whose tangents follow four sines of time,
 * then scales the colour by a factor whose lower bound is the slider. findUniformLocations caches
 * the offset, touchX and isActive handles. updateTime produces a phase that restarts after twenty
 * seconds, and uploadUniforms sends it with the slider value as touchX. A zero isActive draws the
 * effect; other values show the input.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;
import com.norvivo.glitchee.Library.filter.EffectRender;

public class HermiteGridFilter extends EffectRender {
    private long startTime;
    private float elapsedSeconds;
    private String offsetName = "offset";
    private int offsetLocation;
    private final String touchXName = "touchX";
    private int touchXLocation;
    /**
     * Uploaded as the shader's touchX, the lower end of the brightness mix; 0.5 until
     * setSliderValue is called.
     */
    private float touchXValue = 0.5f;
    private int activeLocation;

    public HermiteGridFilter() {
        // a..d are four values in 0..1 from sines of offset at rates 1, 1.5, 2 and 2.5. Mixed
        // across uv, they give per-pixel tangents (scaled by 3) for a Hermite curve from 0 to 1,
        // so 0 maps to 0 and 1 to 1. With both tangents 3, x 0.5 gives 3·0.125 + 0.5 − 3·0.125 =
        // 0.5.
        String fragmentShader =
                "precision mediump float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float offset;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform lowp int isActive;\n"+
                        "#define iResolution vec2(1.0,1.0)\n"+
                        "uniform float touchX;\n" +
                        "uniform float touchY;\n" +
                        "#define iMouse vec2(0.5,0.5) \n" +
                        "float h00(float x) { return 2.*x*x*x - 3.*x*x + 1.; }\n" +
                        "float h10(float x) { return x*x*x - 2.*x*x + x; }\n" +
                        "float h01(float x) { return 3.*x*x - 2.*x*x*x; }\n" +
                        "float h11(float x) { return x*x*x - x*x; }\n" +
                        "float Hermite(float p0, float p1, float m0, float m1, float x)\n" +
                        "{\n" +
                        "return p0*h00(x) + m0*h10(x) + p1*h01(x) + m1*h11(x);\n" +
                        "}\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                        "float a = sin(offset * 1.0)*0.5 + 0.5;\n" +
                        "float b = sin(offset * 1.5)*0.5 + 0.5;\n" +
                        "float c = sin(offset * 2.0)*0.5 + 0.5;\n" +
                        "float d = sin(offset * 2.5)*0.5 + 0.5;\n" +
                        "float y0 = mix(a, b, uv.x);\n" +
                        "float y1 = mix(c, d, uv.x);\n" +
                        "float x0 = mix(a, c, uv.y);\n" +
                        "float x1 = mix(b, d, uv.y);\n" +
                        "uv.x = Hermite(0., 1., 3.*x0, 3.*x1, uv.x);\n" +
                        "uv.y = Hermite(0., 1., 3.*y0, 3.*y1, uv.y);\n" +
                        "vec3 color = texture2D(inputImageTexture, vec2(uv.x, uv.y)).xyz;\n" +
                        "vec2 grid = fract(0.05*iResolution.xy*uv);\n" +
                        "if(isActive==0){\n" +
                        "gl_FragColor = vec4(mix(touchX, 1., 0.5*(grid.x + grid.y))*color,1.0);\n" +
                        "}" +
                        "else{\n" +
                        "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}\n" +
                        "}";
        // With iResolution at 1, grid is 0.05·uv, so 0.5·(grid.x + grid.y) stays within 0..0.05.
        // The colour is scaled by touchX + (1 − touchX)·that value.
        setFragmentShader(fragmentShader);
        startTime= System.currentTimeMillis();
    }

    @Override
    public void setSliderValue(float v) {
        // The slider drives touchX rather than a sliderValue uniform; 0.2 scales the colour by 0.2
        // up to 0.24.
        touchXValue = v;
    }
    @Override
    protected void findUniformLocations() {
        super.findUniformLocations();
        offsetLocation = GLES20.glGetUniformLocation(programId, offsetName);
        touchXLocation = GLES20.glGetUniformLocation(programId, touchXName);
        activeLocation = GLES20.glGetUniformLocation(programId, "isActive");
    }
    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1f(offsetLocation, elapsedSeconds);
        GLES20.glUniform1f(touchXLocation, touchXValue);
        GLES20.glUniform1i(activeLocation, isActive);
    }
    @Override
    protected void updateTime() {
        super.updateTime();
        long time = System.currentTimeMillis() - startTime;
        if (time > 20 * 1000) {
            startTime = System.currentTimeMillis();
        }
        // One second gives a phase near 4.71, so a = sin(4.71)·0.5 + 0.5 ≈ 0.
        elapsedSeconds = time / 1000f * 2 * 3.14159f * 0.75f;
    }
}
