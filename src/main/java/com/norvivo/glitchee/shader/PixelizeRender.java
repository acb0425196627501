/*
 * Reduces the picture to blocks. The shader snaps each texture coordinate to the centre of the
 * block containing it and samples there. There is no clock, so only the slider and isActive are
 * uploaded, from locations found in findUniformLocations.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

/**
 * Pixelize: the image is drawn as square blocks, each with the colour at its centre. The slider
 * sets the block size, from 0.4 % to 8 % of the frame.
 */
public class PixelizeRender extends EffectRender {

    /**
     * Slider default; the shader maps 0..1 linearly onto a block size of 0.004..0.08 of the
     * texture.
     */
    private float sliderValue = 0.5f;
    private int sliderLocation;
    private int isActiveLocation;

    /**
     * Example at slider 0.5: the size is 0.042, and x = 0.1 falls in block floor(0.1 / 0.042) = 2,
     * which is sampled at 2.5 × 0.042 = 0.105. Blocks span the same fraction of the texture's
     * width and height.
     */
    public PixelizeRender() {
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "    float size = mix(0.004, 0.08, sliderValue);\n" +
                "    vec2 uv = (floor(textureCoordinate / size) + 0.5) * size;\n" +
                "    vec4 color = texture2D(inputImageTexture, uv);\n" +
                "    if (isActive == 0) {\n" +
                "        gl_FragColor = color;\n" +
                "    } else {\n" +
                "        gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    }\n" +
                "}");
    }

    @Override
    public void setSliderValue(float progress) {
        sliderValue = progress;
    }

    @Override
    protected void findUniformLocations() {
        super.findUniformLocations();
        sliderLocation = GLES20.glGetUniformLocation(programId, "sliderValue");
        isActiveLocation = GLES20.glGetUniformLocation(programId, "isActive");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1f(sliderLocation, sliderValue);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }
}
