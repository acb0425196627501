/*
 * Pulses the image inward and outward inside a centred circle of radius 0.5, with strength set by
 * the slider. updateTime turns elapsed time into a phase, and uploadUniforms sends it each frame
 * with the strength and isActive.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

public class PinchRender extends EffectRender {

    @Override
    public void setSliderValue(float progress) {
        // The slider value goes to the shader's touchX uniform as the distortion strength.
        touchValue = progress;
    }

    private float touchValue = 0.5f;
    private long startTime;
    private int offsetLocation;
    private int touchXLocation;
    private float offsetValue;
    private String offsetName = "offset";
    private final String touchXName = "touchX";

    public PinchRender() {
        // Inside the circle, each sample moves along the direction to the centre by f = exp(touchX
        // * sin(offset) * (d - 0.5)) - 1, which is 0 at the rim. With touchX 0.5 and a sine of 1,
        // a pixel at d 0.25 gets f of about -0.12 and samples farther from the centre, pulling
        // outer content inward. A negative sine reverses the direction.
        setFragmentShader("precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform lowp int isActive;\n" +
                "#define iResolution vec2(1.0,1.0)\n" +
                "#define taps 6.0\n" +
                "#define tau 6.28 \n" +
                "uniform float touchX;\n" +
                "uniform float touchY;\n" +
                "#define iMouse vec2(0.5,0.5) \n" +
                "void main()\n" +
                "{\n" +
                "vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                "vec2 center = vec2( .5 );\n" +
                "vec2 dir = normalize( center - uv );\n" +
                "float d = length( center - uv );\n" +
                "float factor = touchX * sin( offset );\n" +
                "float f = exp( factor * ( d - .5 ) ) - 1.;\n" +
                "if( d > .5 ) f = 0.;\n" +
                "if(isActive==0){\n" +
                "gl_FragColor = texture2D(inputImageTexture, uv + f * dir );\n" +
                "}else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +
                "}");
        startTime = System.currentTimeMillis();
    }

    private int isActiveLocation;

    @Override
    protected void findUniformLocations() {
        super.findUniformLocations();
        offsetLocation = GLES20.glGetUniformLocation(programId, offsetName);
        touchXLocation = GLES20.glGetUniformLocation(programId, touchXName);
        isActiveLocation = GLES20.glGetUniformLocation(programId, "isActive");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1f(offsetLocation, offsetValue);
        GLES20.glUniform1f(touchXLocation, touchValue);
        GLES20.glUniform1i(isActiveLocation, isActive);

    }


    @Override
    protected void updateTime() {
        super.updateTime();
        long passedTime = System.currentTimeMillis() - startTime;
        if (passedTime > 20000) {
            startTime = System.currentTimeMillis();
        }
        // Offset advances 0.75 sine cycles per second, a period of about 1.33 s, and restarts from
        // 0 after 20 s.
        offsetValue = passedTime / 1000.0f * 2f * 3.14159f * 0.75f;
    }

}
