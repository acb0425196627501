/*
 * Multiplies the image by moving bright and dark bands that are slightly tilted and bowed, like
 * scan lines. Unlike the radian-scaled filters, updateTime sends plain elapsed seconds, 0 to just
 * past 20, as offset. uploadUniforms sends that with the slider value and isActive to the
 * locations found by findUniformLocations. The slider sets band count and bowing; a nonzero
 * isActive shows the plain texture.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;
import com.norvivo.glitchee.Library.filter.EffectRender;

public class ScanLineFilter extends EffectRender {
    private int offsetLocation;
    private String offsetUniform = "offset";
    /**
     * Elapsed seconds uploaded as offset; the shader uses it directly as tempTime.
     */
    private float time;
    private long startTime;

    private int sliderLocation;
    private final String sliderUniform = "sliderValue";
    private float sliderValue;
    private int isActiveLocation;

    public ScanLineFilter() {
        super();
        sliderValue = .5f;
        // In main, the scan coordinates slide vertically by cos(0.4 · offset). scan computes
        // |sin(bulge · (y + 0.1x) · size + offset)| + 0.1, a factor from 0.1 to 1.1 applied to all
        // four channels, alpha included. size = 40 · slider + 5 · sin(offset) and bend = 0.8 ·
        // slider - 0.25. At slider 0.5 that is 20 ± 5 and 0.15, about 6 bands per unit of y,
        // packed tighter away from the centre because bulge = 1 + 0.15 × distance.
        String scanLineFragmentShader =
                "precision mediump float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float offset;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform lowp float sliderValue;\n" +
                        "uniform lowp int isActive;\n" +
                        "const lowp vec2 iMouse = vec2(0.5,0.5);   // Need Control\n" +
                        "const lowp float PIXELSIZE = 1.0 ;\n" +
                        "lowp float sliderValue2 = 0.5;\n" +
                        "lowp vec4 scan(lowp vec2 uv, lowp float _ScanSize,lowp float _ScanBend){\n" +
                        "lowp float bulge = 1.0 +  length( uv - vec2(.5,.5) ) * _ScanBend;\n" +
                        "lowp float tempTime = mod(offset,5.0) ;\n" +
                        "tempTime = offset;\n" +
                        "lowp float lum = abs(sin( bulge * (uv.y + uv.x*.1)*_ScanSize + tempTime))+.1;\n" +
                        "return vec4(lum,lum,lum,lum);\n" +
                        "}\n" +
                        "void main()\n" +
                        "{\n" +
                        "lowp vec2 iResolution = vec2(1.0,1.0);\n" +
                        "lowp vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                        "lowp float tempTime = mod(offset,5.0) ;\n" +
                        "tempTime=offset;\n" +
                      "if(isActive==0){\n" +
                        "gl_FragColor = scan( uv + vec2(0, cos(.4*tempTime)), (40.0 *sliderValue)  + 5.0 * sin(tempTime), (sliderValue*0.8) -0.25) * texture2D(inputImageTexture, uv);\n" +
                              "}else{\n" +
                              "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                              "}\n" +
                        "}";
        setFragmentShader(scanLineFragmentShader);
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
        // Float seconds, so 7250 ms elapsed gives 7.25.
        float trueTime = (System.currentTimeMillis() - startTime) / 1000.0f;
        // restart the clock every 20 seconds
        if (trueTime >= 20.0f) {
            startTime = System.currentTimeMillis();
        }
        // No radian scaling here, so the band motion follows real seconds.
        time = trueTime;
    }
}
