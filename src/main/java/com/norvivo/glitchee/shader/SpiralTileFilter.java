/*
 * Zooms the image into itself as nested tiles. Plain mode uses square rings. Spiral mode uses
 * round rings whose zoom phase also turns with the angle around the centre. findUniformLocations
 * caches four handles, updateTime keeps seconds restarting after twenty, and uploadUniforms sends
 * them; 0 in isActive shows the effect and other values show the input.
 */
package com.norvivo.glitchee.shader;

import android.opengl.GLES20;
import com.norvivo.glitchee.Library.filter.EffectRender;

public class SpiralTileFilter extends EffectRender {
    private long startTime;
    private float elapsedSeconds;
	/**
	 * Constructor argument uploaded unchanged as isSpiral; the shader takes its spiral branches
	 * only when it equals 1.
	 */
	int spiral;
	int spiralLocation;
	private String offsetName = "offset";
	private int offsetLocation;
	private final String sliderName = "sliderValue";
    private int sliderLocation;
    private float sliderValue = 0.5f;
    private int activeLocation;
	public SpiralTileFilter(int s) {
		this.spiral=s;
		
		// atans maps atan's −π..π about (0.5, 0.5) to roughly 0..1 (using 3.14). time = offset ×
		// sliderValue × 4. Centred coordinates are scaled by 1/4^fract(phase/2), which shrinks
		// from 1 toward 1/4 and then jumps back, so the zoom loops.
		String fragmentShader =
				"precision mediump float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
						"uniform float offset;\n" +
						"varying vec2 textureCoordinate;\n" +
						"uniform lowp float sliderValue;\n"+
						"uniform lowp int isSpiral;\n"+
					    "uniform lowp int isActive;\n"+
						"lowp vec2 iMouse=vec2(0.5,0.5);   // Need Control\n"+
						"#define PI 3.141592653589793238462643383279502884197169\n" +
						"\n" +
                        "void main()\n" +
                        "{\n" +
						"lowp vec4 orgImage = texture2D(inputImageTexture,textureCoordinate);\n"+
                        "        lowp vec2 uv = textureCoordinate.xy ;\n"+
                        "        lowp float atans = (atan(uv.x-0.5,uv.y-0.5)+3.14)/(3.14*2.0);\n"+
                        "        lowp float time = offset * (sliderValue*4.0);\n"+
                        "        uv.x -= iMouse.x;\n"+
                        "        uv.y -= iMouse.y;\n"+
                        "        if (isSpiral == 1)\n"+
						"        {\n" +
                        "            uv *= (1./pow(4.,fract((time+atans)/2.0)));\n" +
                        "        } else {\n"+
                        "            uv *= (1./pow(4.,fract(time/2.0)));\n" +
                        "        }\n"+
                        "        uv += .5;\n"+
                        "        lowp vec2 tri = abs(1.-(uv*2.0));\n"+
                        "        if (isSpiral == 1)\n"+
						"        {\n" +
                        "            tri = (vec2(length(uv-.5)))*2.;\n" +
                        "        }\n"+
                        "        lowp float zoom = min(pow(2.,floor(-log2(tri.x))),pow(2.,floor(-log2(tri.y))));\n"+
                        "        lowp float zoom_id = log2(zoom)+1.;\n"+
                        "        lowp float div = ((pow(2.,((-zoom_id)-1.))*((-2.)+pow(2.,zoom_id))));\n"+
                        "        lowp vec2 uv2 = (((uv)-(div))*zoom);\n"+
                        "        lowp vec4 fragColor = vec4(texture2D(inputImageTexture,uv2).rgb,1.0);\n"+

                        "if(isActive==0){\n"+
                            "        gl_FragColor = fragColor;\n" +
                            "\n"+
                            "}" +
                        "else{\n" +
                            "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
                            "}\n"+
                        "}";

        // tri is twice the distance from the centre per axis, or the radial distance in spiral
        // mode. zoom = 2^floor(−log2 tri), taking the smaller per axis. For tri 0.3: zoom 2,
        // zoom_id 2, div = 2⁻³ × 2 = 0.25, so uv2 = (uv − 0.25) × 2. For tri 0.6, zoom is 1 and
        // div 0, so the pixel is unchanged.
        setFragmentShader(fragmentShader);
		startTime= System.currentTimeMillis();
	}

    @Override
    public void setSliderValue(float v) {
        // Sets zoom speed: at 0.5, fract(phase/2) equals fract(offset), one loop per second.
        sliderValue = v;
    }
	@Override
	protected void findUniformLocations() {
		super.findUniformLocations();
		offsetLocation = GLES20.glGetUniformLocation(programId, offsetName);
		spiralLocation = GLES20.glGetUniformLocation(programId, "isSpiral");
		sliderLocation = GLES20.glGetUniformLocation(programId, sliderName);
		activeLocation = GLES20.glGetUniformLocation(programId, "isActive");
	}
	@Override
	protected void uploadUniforms() {
		super.uploadUniforms();
		GLES20.glUniform1f(offsetLocation, elapsedSeconds);
		GLES20.glUniform1i(spiralLocation, spiral);
        GLES20.glUniform1f(sliderLocation, sliderValue);
		GLES20.glUniform1i(activeLocation, isActive);
	}
	@Override
	protected void updateTime() {
		super.updateTime();
		// fTime is read before the reset, so the crossing frame reports its full value and the
		// next starts near 0.
		long time = System.currentTimeMillis() - startTime;
		float fTime = time / 1000f;
		if (fTime >= 20) {
			startTime = System.currentTimeMillis();
		}
		elapsedSeconds = fTime;
	}
}
