/*
 * Mirrors one half of the input image onto the other, with the half picked by the mode passed to
 * the constructor.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

public class MirrorRender extends EffectRender {

    int choice;

    public MirrorRender(int mode) {
        this.choice = mode;
        // Each mode reflects a coordinate to 1 minus itself on one side of 0.5. Mode 1 does this
        // for x at or above 0.5, so x 0.8 samples 0.2. Mode 2 covers x at or below 0.5, mode 3 y
        // at or below 0.5, and mode 4 y at or above 0.5. Mode 5 applies modes 2 and 4 together.
        // Any other mode leaves coordinates unchanged, and a nonzero isActive shows the untouched
        // input.
        setFragmentShader("precision highp float;\n" +
                "varying lowp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform int choice;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "lowp vec2 iResolution = vec2( 1.0,1.0);\n" +
                "vec2 p = textureCoordinate.xy/iResolution.xy;\n" +
                "// Left Mirror\n" +
                "if(choice == 1){\n" +
                "p.x -= step(0.5, p.x) * (p.x-0.5) * 2.0;\n" +
                "}\n" +
                "// Right Mirror\n" +
                "if(choice == 2){\n" +
                "p.x += step(p.x, 0.5) * (0.5-p.x) * 2.0;\n" +
                "}\n" +
                "// Top Mirror\n" +
                "if(choice == 3){\n" +
                "p.y -= step(p.y, 0.5) * (p.y-.5) * 2.0;\n" +
                "}\n" +
                "// Bottom Mirror\n" +
                "if(choice == 4){\n" +
                "p.y += step(0.5, p.y) * (0.5-p.y) * 2.0;\n" +
                "}\n" +
                "// Quad Mirror\n" +
                "if(choice == 5){\n" +
                "p.x += step(p.x, 0.5) * (0.5-p.x) * 2.0;\n" +
                "p.y += step(0.5, p.y) * (0.5-p.y) * 2.0;\n" +
                "}\n" +
                "if(isActive==0){\n" +
                "gl_FragColor = texture2D(inputImageTexture, p);\n" +
                "}else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +
                "}");
    }

    private int isActiveLocation;
    private String choiceName = "choice";
    private int choiceLocation;

    @Override
    protected void findUniformLocations() {
        super.findUniformLocations();
        choiceLocation = GLES20.glGetUniformLocation(programId, choiceName);
        isActiveLocation = GLES20.glGetUniformLocation(programId, "isActive");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        // The mode is fixed at construction but uploaded on every frame; choiceLocation comes from
        // findUniformLocations, so that must run before this.
        GLES20.glUniform1i(choiceLocation, choice);
        GLES20.glUniform1i(isActiveLocation, isActive);

    }

}
