/*
 * Folds the texture coordinates about the centre on both axes, samples the input at two bent
 * positions and multiplies the two colours. findUniformLocations caches the offset and isActive
 * handles, and updateTime keeps a seconds counter that restarts after twenty seconds.
 * uploadUniforms sends that counter and the inherited isActive; 0 draws the effect and any other
 * value passes the input through.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;
import com.norvivo.glitchee.Library.filter.EffectRender;

public class DoubleMirrorFilter extends EffectRender {
    private long startTime;
    private float elapsedSeconds;
    private String offsetName = "offset";
    private int offsetLocation;

    private int activeLocation;

    public DoubleMirrorFilter() {
        // abs(uv·2 − 1) maps 0..1 to 1..0..1, so x values 0.25 and 0.75 both become 0.5. Take a
        // pixel at (0.75, 0.75), folded to (0.5, 0.5): sin(0.25) ≈ 0.247 gives left (0.253, 0.5)
        // and right (0.747, 0.5). left uses the folded x as its y. Multiplying two colours in 0..1
        // never brightens.
        String fragmentShader =
                "precision highp float;\n" +
                        "varying lowp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float offset;\n" +
                        "uniform lowp int isActive;\n"+
                        "lowp vec2 iResolution = vec2(1.0,1.0);\n"+
                        "void main(){\n" +
                        "vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                        "\n" +
                        "    uv.x = (abs(uv.x*2.0-1.0));\n" +
                        "    uv.y = (abs(uv.y*2.0-1.0));\n" +
                        "    vec2 left  = vec2(uv.x - sin(uv.x*uv.y), uv.x);\n" +
                        "    vec2 right = vec2(uv.x + sin(uv.x*uv.y), uv.y);\n" +
                        "     \n" +
                        "    vec4 color = texture2D(inputImageTexture, left) * texture2D(inputImageTexture, right);\n"
                        + "if(isActive==0){\n" +
                        "gl_FragColor = color;\n" +
                        "\n" +
                        "}" +
                        "else{\n" +
                        "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
                        "}\n"+
                        "}";
        setFragmentShader(fragmentShader);
        startTime= System.currentTimeMillis();
    }

    @Override
    protected void findUniformLocations() {
        super.findUniformLocations();
        offsetLocation = GLES20.glGetUniformLocation(programId, offsetName);
        activeLocation = GLES20.glGetUniformLocation(programId, "isActive");
    }
    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1f(offsetLocation, elapsedSeconds);
        GLES20.glUniform1i(activeLocation, isActive);
    }
    @Override
    protected void updateTime() {
        super.updateTime();
        // fTime is taken before the reset, so the crossing frame reports its full value (say
        // 20.01) and the next one starts near 0.
        long time = System.currentTimeMillis() - startTime;
        float fTime = time / 1000f;
        if (fTime >= 20) {
            startTime = System.currentTimeMillis();
        }
        elapsedSeconds = fTime;
    }
}
