/*
 * Draws an animated 3×3 block of squares that rotates, zooms toward its middle square and flies
 * apart in spiral order, rendered in greys with the camera image showing through the darkest
 * parts. The constructor installs the shader and starts the clock, and updateTime turns wall time
 * into seconds. uploadUniforms sends that time along with sliderValue, the inherited frameWidth
 * and frameHeight values and the isActive flag, through handles resolved in findUniformLocations.
 * A nonzero isActive passes the image through unchanged.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;

public class ChessSpiralFilter extends EffectRender {
    private final String sliderName = "sliderValue";
    private final String frameHeightName="frameHeight";
    private final String frameWidthName="frameWidth";

    private int offsetLocation, sliderLocation,frameHeightLocation,isActiveLocation,frameWidthLocation;
    private String offsetName = "offset";
    private float elapsedTime;
    private long startTime;
    /**
     * Speed factor for the pattern: the shader multiplies its looped time by sliderValue·2, so the
     * default 0.5 leaves it unscaled.
     */
    private float sliderValue = .5f;

    /**
     * The shader's main averages drawing() over samples spaced 0.002 time units apart for motion
     * blur. It mixes that coverage from grey 0.9 to 0.1 and subtracts 0.1 times the distance from
     * the centre, and wherever the green channel then falls below 0.1 it shows the image instead.
     * For example, full coverage at distance 0.3 gives 0.1−0.03 = 0.07, so the image shows there,
     * while the exact centre stays at 0.1 and remains grey.
     */
    public ChessSpiralFilter() {

        // drawing() loops time through fract(time·0.6)·(sliderValue·2) and rotates the coordinates
        // a quarter turn per unit of that time. It shrinks them by 3^fract(time) so the middle
        // square grows to fill the view, then adds a soft-edged square for each of the nine cells.
        // Each outer square starts moving outward once fract(time)·8 exceeds 9 minus its spiral
        // index, so squares leave one by one, while the middle one sits at (0,0) and never moves.
        // lthan ramps from 0 to 1 across an edge within 1/200 of a unit, giving 0.5 exactly on it.
        setFragmentShader("precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform lowp float sliderValue;\n" +

                "uniform lowp int isActive;\n" +
                "uniform lowp float frameWidth ;\n" +
                "uniform lowp float frameHeight ;\n" +

                "#define PI 3.1415926535\n" +
                "#define clamps(x) clamp(x,0.,1.0)\n" +
                "lowp vec2 rotate(lowp float angle,lowp vec2 position)\n" +
                "{\n" +
                "     lowp mat2 matrix = mat2(cos(angle),-sin(angle),sin(angle),cos(angle));\n" +
                "    return position*matrix;\n" +
                "}\n" +
                "lowp float chess_dist(lowp vec2 uv) {\n" +
                "    return max(abs(uv.x),abs(uv.y));\n" +
                "}\n" +
                "lowp float lthan(lowp float a,lowp float b) {\n" +
                "    //return step(a,b);\n" +
                "    return clamps(((b-a)*200.)+.5); //Smoother\n" +
                "}\n" +
                "lowp float ulam_spiral(lowp vec2 p)\n" +
                "{\n" +
                "    lowp float x       = abs(p.x);\n" +
                "    lowp float y        = abs(p.y);\n" +
                "    bool q        = x > y;\n" +
                "    x        = q ? x : y;\n" +
                "    y        = q ? p.x + p.y : p.x - p.y;\n" +
                "    y         = abs(y) + 4. * x * x + 1.;\n" +
                "    x         *= 2.;\n" +
                "    return q ? (p.x > 0. ? y - x - x : y) : (p.y > 0. ? y - x : y + x);\n" +
                "}\n" +
                "lowp float drawing(lowp vec2 uv,lowp float time) {\n" +
                "    time = fract(time*.6) * (sliderValue * 2.0);\n" +
                "    uv = rotate((-time*(PI/2.))+(PI/2.),uv);\n" +
                "    uv /= pow(3.,fract(time)); //Zoom in to middle square\n" +
                "    uv *= 5.; //Zoom out\n" +
                "    lowp float a = 0.;\n" +
                "    lowp float s = fract(time); //Seperation time\n" +
                "    for (lowp float i = 0.; i < 9.; i++) { //3x3\n" +
                "        lowp vec2 p = vec2(mod(i,3.),floor(i/3.))-1.;\n" +
                "        p += p*pow(max((s*8.)-(9.-ulam_spiral(-p)),0.),2.); //Move squares\n" +
                "        a += lthan(chess_dist(uv-p),.5); //Draw square\n" +
                "    }\n" +
                "    return clamps(a);\n" +
                "}\n" +
                "void main()\n" +
                "{\n" +
                "    lowp vec4 orgImage = texture2D(inputImageTexture,textureCoordinate);\n" +
                "    lowp vec2 uv = (textureCoordinate.xy )-.5;\n" +
                "    lowp vec2 uv2 = textureCoordinate.xy ;\n" +
                "    lowp float time = offset;\n" +
                "    lowp float a = 0.;\n" +
                "    lowp float  SAMPLES =  10.1;// * sliderValue;\n" +
                "    for (lowp float i = 0.; i < SAMPLES; i++) {\n" +
                "        a += drawing(uv,time-(i*.002));\n" +
                "    }\n" +
                "    a /= SAMPLES;\n" +
                "    lowp vec4 finalClr = vec4(mix(vec3(0.9),vec3(0.1),a)-(length(uv)*.1),1.0);\n" +
                "    if (finalClr.g < 0.1)\n" +
                "    {\n" +
                "        finalClr = texture2D(inputImageTexture,uv2);\n" +
                "    }\n" +
                "if(isActive==0){\n" +
                "    gl_FragColor = finalClr;\n" +
                " \n" +
                "}else{\n" +
                "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +

                "}");
        startTime = System.currentTimeMillis();
    }

    @Override
    public void setSliderValue(float sliderLevel) {

        // Stored unscaled; a level of 1 makes the looped time run from 0 to 2, so the zoom repeats
        // twice per loop.
        sliderValue = sliderLevel;

    }

    @Override
    protected void findUniformLocations() {
        super.findUniformLocations();
        offsetLocation = GLES20.glGetUniformLocation(programId, offsetName);
        sliderLocation = GLES20.glGetUniformLocation(programId, sliderName);
        isActiveLocation= GLES20.glGetUniformLocation(programId, "isActive");
        frameHeightLocation= GLES20.glGetUniformLocation(programId, frameHeightName);
        frameWidthLocation= GLES20.glGetUniformLocation(programId, frameWidthName);

    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1f(offsetLocation, elapsedTime);
        GLES20.glUniform1f(sliderLocation, sliderValue);
        // frameHeight and frameWidth are not declared in this class, so their values come from
        // EffectRender.
        GLES20.glUniform1f(frameHeightLocation, frameHeight);
        GLES20.glUniform1f(frameWidthLocation, frameWidth);
GLES20.glUniform1i(isActiveLocation,isActive);
    }

    @Override
    protected void updateTime() {
        super.updateTime();
        // Seconds since startTime; the restart below only affects the next frame, so this value
        // peaks just past 20 before dropping back near 0.
        elapsedTime = (float) (System.currentTimeMillis() - startTime) / 1000f;
        // Restart the animation clock every 20 seconds.
        if (elapsedTime >= 20) {
            startTime = System.currentTimeMillis();
        }
    }
}
