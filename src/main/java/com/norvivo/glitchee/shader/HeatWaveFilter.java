/*
 * Bends the image with a pulsing ring of radial ripples around a point set by the slider, and
 * brightens the ripple crests. The constructor installs the shader and starts the clock, and
 * updateTime feeds elapsed seconds to the offset uniform. uploadUniforms sends that value with
 * sliderValue and isActive through the handles resolved in findUniformLocations.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

public class HeatWaveFilter extends EffectRender {
    private final String sliderName = "sliderValue";
    private int offsetLocation, sliderLocation;
    private String offsetName = "offset";
    private float elapsedTime;
    private long startTime;
    /**
     * Centre of the ripple on both axes in texture space; 0.5 puts it in the middle of the image.
     */
    private float sliderValue = .5f;
    private int isActiveLocation;

    public HeatWaveFilter() {

        // p is the pixel's offset from (sliderValue, sliderValue) and l its distance. t =
        // |sin(offset)| pulses between 0 and 1, and the two smoothsteps confine the wave to a band
        // whose size follows t. d points radially with magnitude up to 0.09 (9·0.01), travels
        // outward as offset grows and shifts the sample position, while pow(d.x·12+0.5, 8)
        // brightens where d.x is positive.
        String fshader = "precision highp float;\n" +
                "varying lowp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "uniform lowp float sliderValue;\n" +
                "uniform lowp int isActive;\n"+
                "void main(){\n" +
                "lowp vec3 iResolution = vec3(1.0,1.0,1.0);\n" +
                "vec3  r = iResolution;\n" +
                "    vec2  a = textureCoordinate/r.y; \n" +
                "    vec2  p = a - r.xy * sliderValue / r.y;\n" +
                "    float l = length(p);\n" +
                "    float t = abs(sin(offset));\n" +
                "    vec2  d = (p/l * 9.)*sin(l*60.-offset*9.)*.01 * smoothstep(1., .4, l / t) * smoothstep(0.1, 1., l * t);\n" +
                "if(isActive==0){\n"+
                "    gl_FragColor = texture2D(inputImageTexture, a + d) + pow(d.x * 12. + .5, 8.);\n"+
                "}else{\n"+
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
                "}\n"+
                "}";
        setFragmentShader(fshader);
        startTime = System.currentTimeMillis();
    }

    @Override
    public void setSliderValue(float sliderLevel) {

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
        // Seconds since startTime, peaking just past 20 on the frame that restarts the clock.
        elapsedTime = (float) (System.currentTimeMillis() - startTime) / 1000f;
        // Restart the animation clock every 20 seconds.
        if (elapsedTime >= 20) {
            startTime = System.currentTimeMillis();
        }
    }
}
