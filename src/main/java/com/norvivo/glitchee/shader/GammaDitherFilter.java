/*
 * Makes three vertical bands of the image flicker between the original colours and their inverse,
 * each band at its own rate. updateTime converts elapsed milliseconds into a phase that grows by
 * 2π·0.75, about 4.71 per second, and restarts after 20 s. uploadUniforms passes that phase as
 * offset, along with the slider value and isActive, to the locations found by
 * findUniformLocations. A nonzero isActive shows the unmodified image.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;
import com.norvivo.glitchee.Library.filter.EffectRender;

public class GammaDitherFilter extends EffectRender {
    private int offsetLocation;
    private String offsetUniform = "offset";
    /**
     * Phase in radians, about 0 to 94.3; uploaded as offset.
     */
    private float time;
    private long startTime;

    private int sliderLocation;
    private final String sliderUniform = "sliderValue";
    private float sliderValue;
    private int isActiveLocation;

    public GammaDitherFilter() {
        super();
        sliderValue = .5f;
        // The shader flips uv.y and then samples at 1 - uv.y, so txt is read at the original
        // textureCoordinate and only uv.x picks the band. In each band t = mod(k * offset, 2), and
        // the pixel is txt when t > 1, otherwise 1 - txt, which inverts alpha as well as colour.
        // With offset rising by 4.71 per second, k = 3.6, 6.6 and 9.6 give about 8.5, 15.6 and
        // 22.6 full cycles per second for x below 0.33, below 0.66 and beyond.
        String gammaDitherFragment = "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform lowp float sliderValue;\n" +
                "\n" +
                "uniform lowp int isActive;\n" +
                "float gamma = 2.2;\n" +
                "#define togamma(x) pow(x,gamma);\n" +
                "#define ungamma(x) pow(x,1./gamma);\n" +
                "void main()\n" +
                "{\n" +
                " highp vec2 uv = textureCoordinate;\n" +
                "     uv.y = 1.0 - uv.y;\n" +
                "     float t = offset ;\n" +
                "     highp vec2 mouse = vec2(0.0);\n" +
                "     highp vec4 txt = texture2D(inputImageTexture,vec2(uv.x,1.-uv.y));\n" +
                "     //if (iMouse.z>0.) gamma = 4.*mouse.y;\n" +
                "     //     if (uv.y<.05)                 // bottom: gamma(50%)\n" +
                "     //         fragColor = vec4(pow(.5,1./gamma));\n" +
                "     //     else if ((uv.y>.9)) // top: space dithering of txt and reversed (thanks PixelPal).\n" +
                "     //         fragColor = step(fract(fragCoord.x*fragCoord.y), .5)>0. ? txt : pow(1.-pow(txt,vec4(gamma)),vec4(1./gamma));\n" +
                "     //     else\n" +
                "     if (uv.x<.33) {\n" +
                "         t = mod(3.6 * t,2.);        // left: for reference, slow time-alterning\n" +
                "         gl_FragColor = (t>1.) ? txt : 1.-txt;\n" +
                "     }\n" +
                "     else if(uv.x<.66){\n" +
                "         t =  mod(6.6 * t,2.);    // programm is 60fps on my computure\n" +
                "         gl_FragColor = (t>1.) ? txt : 1.-txt;\n" +
                "         }else {                     // right: time-dithering without gamma\n" +
                "         t =  mod(9.6 * t,2.);    // programm is 60fps on my computure\n" +
                "         gl_FragColor = (t>1.) ? txt : 1.-txt;\n" +
                "     }\n" +
                "if(isActive==0){\n" +
                "gl_FragColor = gl_FragColor;\n" +
                "}else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +
                "}";
        setFragmentShader(gammaDitherFragment);
        startTime = System.currentTimeMillis();
    }

    @Override
    public void setSliderValue(float value) {
        sliderValue = value;
    }

    @Override
    protected void findUniformLocations() {
        super.findUniformLocations();
        // glGetUniformLocation returns -1 for a name that is not an active uniform of the program,
        // and a glUniform call at -1 has no effect.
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
        // Kept in whole milliseconds, so the reset test below is an exact integer comparison.
        long trueTime = (System.currentTimeMillis() - startTime);
        // restart the clock every 20 seconds
        if(trueTime > 20000) {
            startTime = System.currentTimeMillis();
        }
        // Seconds times 2π times 0.75, so 2000 ms gives 2 × 2 × 3.14159 × 0.75 ≈ 9.42.
        time = (trueTime / 1000.0f) * 2.0f * 3.14159f * 0.75f;
    }
}
