/*
 * Paints a moving Voronoi mosaic. The texture is cut into a grid in which each cell owns one seed
 * moving on its own loop, and every pixel takes the colour sampled at its nearest seed. The shader
 * checks the pixel's cell and its eight neighbours and tracks the nearest and second-nearest seed
 * distances; the gap between them shades the seams. The clock from updateTime moves the seeds and
 * the slider chooses the grid size, and uploadUniforms sends both.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

/**
 * Polygon mosaic: Voronoi cells around slowly wandering seed points, each filled with the
 * colour at its seed and outlined by a dark seam. The slider sets the cell size.
 */
public class PolygonRender extends EffectRender {

    /**
     * Default size; the shader maps slider 0 to 40 cells across and 1 to 6, so larger values give
     * larger polygons.
     */
    private float sliderValue = 0.5f;
    private long startTime;
    private float offsetValue;
    private int offsetLocation;
    private int sliderLocation;
    private int isActiveLocation;

    public PolygonRender() {
        // Each seed sits at 0.5 + 0.4·sin(...) inside its cell, so it stays between 0.1 and 0.9
        // and never leaves the cell. Both axes share a 10 s period with hash-chosen phases, so
        // each seed traces a closed loop twice per 20 s cycle. The starting distances of 10.0
        // exceed any distance within the 3x3 block. A pixel is darkened to 60% where its two
        // nearest seeds are equally far, rising to full brightness once their gap reaches 0.06
        // cell. Dividing the seed by cells turns it back into a texture coordinate.
        setFragmentShader("precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "uniform float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "vec2 hash2(vec2 p) {\n" +
                "    return fract(sin(vec2(dot(p, vec2(127.1, 311.7)), dot(p, vec2(269.5, 183.3)))) * 43758.5453);\n" +
                "}\n" +
                "void main(){\n" +
                "    float cells = mix(40.0, 6.0, sliderValue);\n" +
                "    vec2 p = textureCoordinate * cells;\n" +
                "    vec2 cell = floor(p);\n" +
                "    float best = 10.0;\n" +
                "    float second = 10.0;\n" +
                "    vec2 bestPoint = cell + 0.5;\n" +
                "    for (int j = -1; j <= 1; j++) {\n" +
                "        for (int i = -1; i <= 1; i++) {\n" +
                "            vec2 c = cell + vec2(float(i), float(j));\n" +
                "            vec2 point = c + 0.5 + 0.4 * sin(offset * 0.6283185 + 6.2831853 * hash2(c));\n" +
                "            float d = length(point - p);\n" +
                "            if (d < best) {\n" +
                "                second = best;\n" +
                "                best = d;\n" +
                "                bestPoint = point;\n" +
                "            } else if (d < second) {\n" +
                "                second = d;\n" +
                "            }\n" +
                "        }\n" +
                "    }\n" +
                "    vec4 color = texture2D(inputImageTexture, bestPoint / cells);\n" +
                "    float seam = smoothstep(0.0, 0.06, second - best);\n" +
                "    color.rgb *= 0.6 + 0.4 * seam;\n" +
                "    if (isActive == 0) {\n" +
                "        gl_FragColor = color;\n" +
                "    } else {\n" +
                "        gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    }\n" +
                "}");
        startTime = System.currentTimeMillis();
    }

    @Override
    public void setSliderValue(float progress) {
        // Stored only; the grid size changes on the next uploadUniforms call.
        sliderValue = progress;
    }

    @Override
    protected void findUniformLocations() {
        super.findUniformLocations();
        offsetLocation = GLES20.glGetUniformLocation(programId, "offset");
        sliderLocation = GLES20.glGetUniformLocation(programId, "sliderValue");
        isActiveLocation = GLES20.glGetUniformLocation(programId, "isActive");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1f(offsetLocation, offsetValue);
        GLES20.glUniform1f(sliderLocation, sliderValue);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    protected void updateTime() {
        super.updateTime();
        float passedSeconds = (System.currentTimeMillis() - startTime) / 1000f;
        // Restart the animation clock every 20 seconds.
        if (passedSeconds >= 20f) {
            startTime = System.currentTimeMillis();
            passedSeconds = 0f;
        }
        offsetValue = passedSeconds;
    }
}
