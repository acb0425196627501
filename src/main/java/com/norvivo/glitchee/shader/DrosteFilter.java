/*
 * Builds a recursive zoom effect. The fragment shader counts how many halvings of the distance to
 * the centre a pixel sits at, scales its offset back up by that power of two, turns it by an angle
 * that grows with that depth and the clock, and samples there. The Java side supplies a seconds
 * counter as the offset uniform; updateTime refreshes it and uploadUniforms sends it.
 * uploadUniforms relies on the locations that findUniformLocations reads from programId.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

/**
 * Droste: the centre of the image is replaced by a half-size copy of the image, whose centre
 * holds the next copy and so on. Each deeper copy turns faster than the one around it.
 */
public class DrosteFilter extends EffectRender {

    /**
     * Wall-clock millisecond at which the current 20-second cycle began, set at construction and
     * reset by updateTime.
     */
    private long startTime;
    /**
     * Seconds since startTime, kept between 0 and just under 20; it stays at the Java default 0
     * until updateTime first runs.
     */
    private float offsetValue;
    private int offsetLocation;
    private int isActiveLocation;

    public DrosteFilter() {
        // Worked example of the depth step: a pixel 0.2 from the centre gives log2(0.5 / 0.2) ≈
        // 1.32, floor 1, so its offset is doubled to 0.4 and it shows the first nested copy.
        // Pixels beyond 0.5 give a negative log and clamp to level 0, which is never turned or
        // rimmed because step(0.5, level) is then 0. The 0.0001 floor on r keeps log2 finite at
        // the exact centre.
        setFragmentShader("precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "uniform lowp int isActive;\n" +
                "#define SCALE 2.0\n" +
                "#define RADIUS 0.5\n" +
                "void main(){\n" +
                "    vec2 p = textureCoordinate - 0.5;\n" +
                "    float r = max(length(p), 0.0001);\n" +
                "    // nesting depth of this pixel: level n lies between RADIUS/SCALE^(n+1) and RADIUS/SCALE^n\n" +
                "    float level = clamp(floor(log2(RADIUS / r) / log2(SCALE)), 0.0, 10.0);\n" +
                "    vec2 q = p * pow(SCALE, level);\n" +
                "    // level n turns n times per 10 s, so the 20 s clock restart is seamless\n" +
                "    float angle = level * offset * 0.6283185;\n" +
                "    float c = cos(angle);\n" +
                "    float s = sin(angle);\n" +
                "    q = vec2(c * q.x - s * q.y, s * q.x + c * q.y);\n" +
                "    vec4 color = texture2D(inputImageTexture, q + 0.5);\n" +
                "    // dark rim around every nested copy\n" +
                "    float rim = smoothstep(RADIUS - 0.03, RADIUS, length(q)) * step(0.5, level);\n" +
                "    color.rgb *= 1.0 - 0.7 * rim;\n" +
                "    if (isActive == 0) {\n" +
                "        gl_FragColor = color;\n" +
                "    } else {\n" +
                "        gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    }\n" +
                "}");
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void findUniformLocations() {
        super.findUniformLocations();
        // glGetUniformLocation needs programId to name a linked program; a name the shader does
        // not use returns -1, and glUniform calls on -1 are ignored.
        offsetLocation = GLES20.glGetUniformLocation(programId, "offset");
        isActiveLocation = GLES20.glGetUniformLocation(programId, "isActive");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1f(offsetLocation, offsetValue);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    protected void updateTime() {
        super.updateTime();
        float passedSeconds = (System.currentTimeMillis() - startTime) / 1000f;
        // Restart the animation clock every 20 seconds.
        if (passedSeconds >= 20f) {
            // Restarting from the current time drops whatever passed beyond 20 s, so 20.03 s
            // becomes 0 rather than 0.03.
            startTime = System.currentTimeMillis();
            passedSeconds = 0f;
        }
        offsetValue = passedSeconds;
    }
}
