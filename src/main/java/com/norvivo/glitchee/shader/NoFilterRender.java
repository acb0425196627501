/*
 * Passes the input through untouched; its shader declares no offset, slider or isActive uniforms,
 * so neither the slider nor isActive changes the output.
 */
package com.norvivo.glitchee.shader;

import com.norvivo.glitchee.Library.filter.EffectRender;

/**
 * "None": draws the input texture unchanged.
 */
public class NoFilterRender extends EffectRender {

    public NoFilterRender() {
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "void main(){\n" +
                "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}");
    }
}
