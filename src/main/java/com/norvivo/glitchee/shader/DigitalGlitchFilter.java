/*
 * Draws an animated glitch with a GLSL fragment shader. Now and then the shader wraps the picture
 * vertically, and it reads red, green and blue at separate horizontal offsets driven by row noise.
 * findUniformLocations caches handles from the inherited programId. updateTime turns wall-clock
 * time into a phase that restarts after twenty seconds, and uploadUniforms sends that phase, the
 * slider value and the inherited isActive. When isActive is 0 the glitch is drawn; any other value
 * shows the input unchanged.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;
import com.norvivo.glitchee.Library.filter.EffectRender;

public class DigitalGlitchFilter extends EffectRender {
    /**
     * Millisecond reference for the phase, set in the constructor and moved to the current time
     * once more than 20 000 ms have passed.
     */
    private long startTime;
    /**
     * Holds elapsed seconds times 2π times 0.75, about 4.71 per second, and is what the shader
     * receives as offset.
     */
    private float elapsedSeconds;
    private String offsetName = "offset";
    /**
     * Filled by findUniformLocations and 0 until then; glGetUniformLocation returns -1 for a name
     * the linked program does not expose.
     */
    private int offsetLocation;
    private final String sliderName = "sliderValue";
    private int sliderLocation;
    private float sliderValue = 0.5f;
    private int activeLocation;

    /**
     * hash maps a point to the range −1..1. noise blends the four surrounding lattice hashes with
     * the curve f²(3 − 2f). The two-argument noise sums two layers weighted 0.5 and 0.25 and
     * multiplies p by a fixed 2×2 matrix between them.
     */
    public DigitalGlitchFilter() {

        // time = mod(offset, 7) + 35 keeps the shader's time between 35 and 42, and glitch =
        // pow(1.2·cos(time/2) + 1, 1.2) sets the strength. For example, offset 0 gives time 35,
        // cos(17.5) ≈ 0.22 and glitch ≈ 1.32. When noise(time)·glitch exceeds 0.62, every row
        // shifts vertically by one shared noise amount and wraps at 1.
        String fragmentShader =
                "precision mediump float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +

                        "uniform float offset;\n" +
                                "varying vec2 textureCoordinate;\n" +
                                "uniform lowp float sliderValue;\n"+
                                "\n"+
                                "uniform lowp int isActive;\n"+
                        "highp float hash(highp vec2 p) {\n"
                        + "  highp   float h = dot(p,vec2(127.1,311.7));\n"
                        + "     return -1.0 + 2.0*fract(sin(h)*43758.5453123);\n"
                        + " }\n"
                        + "highp float noise(highp vec2 p) {\n"
                        + "     highp vec2 i = floor(p);\n"
                        + "     highp vec2 f = fract(p);\n"
                        + "     highp vec2 u = f*f*(3.0-2.0*f);\n"
                        + "     return mix(mix(hash( i + vec2(0.0,0.0) ),\n"
                        + "                    hash( i + vec2(1.0,0.0) ), u.x),\n"
                        + "                mix( hash( i + vec2(0.0,1.0) ),\n"
                        + "                    hash( i + vec2(1.0,1.0) ), u.x), u.y);\n"
                        + " }\n"
                        + "highp float noise(highp vec2 p, int oct) {\n"
                        + "highp mat2 m = mat2( 1.6,  1.2, -1.2,  1.6 );\n"
                        + " highp float f  = 0.0;\n"
                        + "     for(int i = 1; i < 3; i++){\n"
                        + "       highp  float mul = 1.0/pow(2.0, float(i));\n"
                        + "         f += mul*noise(p);\n"
                        + "         p = m*p;\n"
                        + "     }\n"
                        + "     return f;\n"
                        + " }\n"
                        + "void main()\n"
                        + "{\n"
                        + "     highp vec2 uv = textureCoordinate;\n"
                        + "     highp float time = mod(offset, 7.0) + 35.0;\n"
                        + "     highp float glitch = pow(cos(time*0.5)*1.2+1.0, 1.2);\n"
                        + "     if(noise(time+vec2(0, 0))*glitch > 0.62){\n"
                        + "         uv.y = mod(uv.y+noise(vec2(time*4.0, 0)), 1.0);\n"
                        + "     }\n"
                        + "     highp vec2 hp = vec2(0.0, uv.y);\n"
                        + "     highp float nh = noise(hp*7.0+time*10.0, 3) * (noise(hp+time*0.3)*0.8);\n"
                        + "     nh += noise(hp*100.0+time*10.0, 3)*0.02;\n"
                        + "     highp float rnd = 0.0;\n"
                        + "     if(glitch > 0.0){\n"
                        + "         rnd = hash(uv);\n"
                        + "         if(glitch < 1.0){\n"
                        + "             rnd *= glitch;\n"
                        + "         }\n"
                        + "     }\n"
                        + "     nh *= glitch + rnd;\n"
                        + "     highp float r = texture2D(inputImageTexture, uv+vec2(nh, 0.08)*nh).r;\n"
                        + "     highp float g = texture2D(inputImageTexture, uv+vec2(nh-0.07, 0.0)*nh).g;\n"
                        + "     highp float b = texture2D(inputImageTexture, uv+vec2(nh, 0.0)*nh).b;\n"
                        + "     highp vec3 col = vec3(r, g, b);\n"
                        + "if(isActive==0){\n"
                        + "gl_FragColor =  vec4(col.rgb, 1.0);\n"
                        + "}" +
                        "else{\n" +
                        "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
                        "}\n"+
                        "}";


        // nh starts from noise of uv.y alone, so a whole row shares it, and is then scaled by
        // glitch plus a per-pixel hash. Red, green and blue are read at three offsets built from
        // nh, which pulls the channels apart.
        setFragmentShader(fragmentShader);
        startTime= System.currentTimeMillis();
    }

    @Override
    public void setSliderValue(float v) {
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
        // The time is measured before the reset, so the frame that crosses 20 000 ms still reports
        // its full phase: 20 016 ms gives about 94.3, and the next frame starts near 0.
        long time = System.currentTimeMillis() - startTime;
        if (time > 20 * 1000) {
            startTime = System.currentTimeMillis();
        }
        // For 10 000 ms: 10 × 2 × 3.14159 × 0.75 ≈ 47.12.
        elapsedSeconds = time / 1000f * 2 * 3.14159f * 0.75f;
    }
}
