/*
 * Cuts the image into vertical stripes and slides alternate stripes up and down by a wave that
 * travels diagonally over time, with the slider setting the stripe width. The constructor installs
 * the shader and starts the clock, and updateTime turns wall time into a phase for the offset
 * uniform. uploadUniforms sends that phase with sliderValue and isActive through handles from
 * findUniformLocations.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

public class StripeWaveFilter extends EffectRender {
    private final String sliderName = "sliderValue";
    private int offsetLocation, sliderLocation;
    private String offsetName = "offset";
    private float elapsedTime;
    private long startTime;
    /**
     * Stripe width control; 0.5 gives stripes 16.7 units wide on the shader's fixed 720-unit frame
     * width.
     */
    private float sliderValue = .5f;
    private int isActiveLocation;

    public StripeWaveFilter() {

        // temDiv = 30·(sliderValue+0.05)+0.2 is the stripe width in 720ths of the texture, so 0.5
        // gives 16.7, about 0.023 of the width. x1 alternates between 0 and 1 from one stripe to
        // the next. Stripes with 0 sample y1 lower and the others y1 higher, where y1 = |sin(uv.x
        // − uv.y + timeTemp)|·0.04, at most 0.04. timeTemp is offset modulo 20, times 15, because
        // sliderValue2 is fixed at 0.5.
        String fshader = "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float offset;\n" +
                "uniform lowp float sliderValue;\n" +
                " lowp float sliderValue2=0.5 ;\n" +
                " lowp float frameWidth=720.0;\n" +
                " lowp float frameHeight=1280.0;\n" +
                "\n" +
                "uniform lowp int isActive;\n" +
                "void main()\n" +
                "{\n" +
                "lowp vec2 iResolution = vec2( 1.0,1.0);\n" +
                " vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                "        lowp vec2 uv1 = uv;\n" +
                "        lowp vec2 uv2 = uv;\n" +
                "        lowp vec4 finalColor  = texture2D(inputImageTexture ,textureCoordinate );\n" +
                "        lowp float temDiv = (30.0  *(sliderValue+0.05))+ 0.2;  //2.0\n" +
                "        lowp float timeTemp  = mod(offset,20.0) * (sliderValue2*30.0);\n" +
                "        lowp float x  = mod(floor(uv1.x * frameWidth / temDiv), 2.0);\n" +
                "        lowp float x1 = mod(floor(0.2-uv2.x * frameWidth / temDiv), 2.0);\n" +
                "        lowp float y1 =abs(sin((uv1.x-uv1.y + timeTemp))) * 0.04;\n" +
                "        if (x1 == 0.0 )\n" +
                "        {\n" +
                "            finalColor =  texture2D(inputImageTexture, 1.0*(uv2 + vec2(0. , -y1)));\n" +
                "        }\n" +
                "        else\n" +
                "        {\n" +
                "            finalColor =  texture2D(inputImageTexture, 1.0*(uv1 + vec2(0. , y1)));\n" +
                "        }\n" +
                "if(isActive==0){\n"+
                "        gl_FragColor = finalColor;\n" +
                "}else{\n"+
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
                "}\n"+
                "}";
        setFragmentShader(fshader);
        startTime = System.currentTimeMillis();
    }

    @Override
    public void setSliderValue(float sliderLevel) {

        // Stored unscaled: a level of 0 gives stripes 1.7 units wide (about 0.0024 of the width),
        // and a level of 1 gives 31.7.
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
        long diff = System.currentTimeMillis() - startTime;
        // Restart the animation clock every 20 seconds.
        if (diff > 20000L) {
            startTime = System.currentTimeMillis();
        }
        // Radians at 0.75 turns per second, reaching about 94.2 at the restart; the shader folds
        // the value modulo 20 before scaling it.
        elapsedTime = diff / 1000f * 2f * 3.14159f * 0.75f;
    }

}
