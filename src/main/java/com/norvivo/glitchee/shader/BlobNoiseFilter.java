/*
 * Overlays the input image with animated white blobs, lightening each pixel by its distance to the
 * nearest of a set of drifting points on a grid whose density follows the slider. The constructor
 * installs the fragment shader and starts the clock. updateTime turns wall time into the offset
 * uniform. uploadUniforms sends offset, sliderValue and the inherited isActive flag through the
 * handles that findUniformLocations resolved, so the locations must be found before the first
 * upload. A nonzero isActive makes the shader pass the image through unchanged.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

public class BlobNoiseFilter extends EffectRender {
    private final String sliderName = "sliderValue";
    private int offsetLocation, sliderLocation;
    private String offsetName = "offset";
    private float elapsedTime;
    private long startTime;
    /**
     * Grid cells across the texture, sent as-is to the shader; 10 matches what setSliderValue
     * gives for a level of 0.2.
     */
    private float sliderValue = 10f;
    private int isActiveLocation;

    public BlobNoiseFilter() {

        // main passes the coordinate scaled by sliderValue to blobnoise, so 10 gives a 10×10 grid.
        // For each pixel, the distance to the nearest point in its 3×3 cell neighbourhood is
        // doubled and clamped to 0..1, then mapped through 0.5+0.5·cos(π·x) and raised to the 5th
        // power, giving 1 on a point and 0 from a distance of 0.5 outward. That value is the
        // weight toward white, and T (the offset) moves each point along a loop around its cell
        // centre, one loop per 10 units of T.
        String Effect_FRAGMENT_SHADER = "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform lowp float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "#define pi 3.1415926\n" +
                "float T;\n" +
                "// iq's hash function from https://www.shadertoy.com/view/MslGD8\n" +
                "vec2 hash( vec2 p ) { p=vec2(dot(p,vec2(127.1,311.7)),dot(p,vec2(269.5,183.3))); return fract(sin(p)*18.5453); }\n" +
                "float simplegridnoise(vec2 v)\n" +
                "{\n" +
                "    float s = 1. / 256.;\n" +
                "    vec2 fl = floor(v), fr = fract(v);\n" +
                "    float mindist = 1e9;\n" +
                "    for(int y = -1; y <= 1; y++)\n" +
                "        for(int x = -1; x <= 1; x++)\n" +
                "        {\n" +
                "            vec2 offset = vec2(x, y);\n" +
                "            vec2 pos = .5 + .5 * cos(2. * pi * (T*.1 + hash(fl+offset)) + vec2(0,1.6));\n" +
                "            mindist = min(mindist, length(pos+offset -fr));\n" +
                "        }\n" +
                "    \n" +
                "    return mindist;\n" +
                "}\n" +
                "\n" +
                "float blobnoise(vec2 v, float s)\n" +
                "{\n" +
                "    return pow(.5 + .5 * cos(pi * clamp(simplegridnoise(v)*2., 0., 1.)), s);\n" +
                "}\n" +
                "\n" +
                "float fractalblobnoise(vec2 v, float s)\n" +
                "{\n" +
                "    float val = 0.;\n" +
                "    const float n = 4.;\n" +
                "    for(float i = 0.; i < n; i++)\n" +
                "        //val += 1.0 / (i + 1.0) * blobnoise((i + 1.0) * v + vec2(0.0, iTime * 1.0), s);\n" +
                "    \tval += pow(0.5, i+1.) * blobnoise(exp2(i) * v + vec2(0, T), s);\n" +
                "\n" +
                "    return val;\n" +
                "}\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                " T = offset;\n" +
                "    lowp vec2 iResolution = vec2(1.0,1.0);\n" +
                "    lowp vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                "    vec2 r = vec2(1.0, iResolution.y / iResolution.x);\n" +
                "    float val = blobnoise(r * uv * sliderValue, 5.0);\n" +
                "if(isActive==0){\n"+
                "    gl_FragColor = mix(texture2D(inputImageTexture, uv), vec4(1.0), vec4(val));\n" +
                "}else{\n"+
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
                "}\n"+
                "}";
        setFragmentShader(Effect_FRAGMENT_SHADER);
        startTime = System.currentTimeMillis();
    }

    @Override
    public void setSliderValue(float sliderLevel) {

        // Maps a level in 0..1 to 0..50 cells, so a level of 0.2 gives 10.
        sliderValue = sliderLevel * 50.f;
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
        // diff is read before any restart, so the frame that triggers the restart still uses its
        // full elapsed time and the next frame starts near zero.
        long diff = System.currentTimeMillis() - startTime;
        // Restart the animation clock every 20 seconds.
        if (diff > 20000L) {
            startTime = System.currentTimeMillis();
        }
        // Converts milliseconds to radians at 0.75 turns per second: 10000 ms gives
        // 10·2·3.14159·0.75 ≈ 47.1, and the value climbs to about 94.2 before the restart.
        elapsedTime = diff / 1000f * 2f * 3.14159f * 0.75f;
    }

}
