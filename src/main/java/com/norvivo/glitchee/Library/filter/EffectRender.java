package com.norvivo.glitchee.Library.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.norvivo.glitchee.Library.render.RenderContext;
import com.norvivo.glitchee.Library.render.image.TextureLoader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Map;

/**
 * One render stage: draws its input texture through a fragment shader into its own framebuffer,
 * whose texture is the input of the next stage. The program is compiled lazily on the GL thread at
 * the first draw, so effects can be built on any thread.
 */
public class EffectRender implements RenderContext {

    private static final String TAG = "EffectRender";

    /**
     * The attribute names position and inputTextureCoordinate are looked up by name in prepare().
     */
    static final String VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}\n";

    /**
     * Subclasses replace this with setFragmentShader and must keep the uniform inputImageTexture
     * and the varying textureCoordinate.
     */
    static final String PASS_THROUGH_SHADER = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}\n";

    /** Full-screen quad as a triangle strip: bottom-left, bottom-right, top-left, top-right. */
    private static final FloatBuffer VERTICES = floatBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    /**
     * Same vertex order as VERTICES, with (0,0) at bottom-left, so the image is copied neither
     * turned nor flipped. Stages share this buffer by default, so it must not be written to.
     */
    static final FloatBuffer TEXTURE_COORDS = floatBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

    /** Width and height of the view the effects are shown in, for effects that need them. */
    public static int viewWidth, viewHeight;

    /** 0 shows the effect; shaders read it as a uniform. */
    public int isActive;
    /** 1 freezes the effect: updateTime() is not called while it is 1. */
    public int pauseState;
    /** Last touch point, normalised to 0..1 of the screen. */
    public float touchX, touchY;

    /**
     * 0 means not linked yet; prepare() links at the next draw.
     */
    protected int programId;
    /** Size this effect renders at: the size of the image it is drawn from. */
    protected int frameWidth, frameHeight;
    protected int inputTextureId;
    /** Bitmaps shared between effects by image name; may stay null. */
    protected Map<String, Bitmap> bitmapCache;

    /** Texture target of the input, GL_TEXTURE_2D except for the external OES input stage. */
    int inputTarget = GLES20.GL_TEXTURE_2D;
    /**
     * Replaced per stage where needed (flipped bitmap input, transformed OES input).
     */
    FloatBuffer textureCoords = TEXTURE_COORDS;

    private String fragmentShader = PASS_THROUGH_SHADER;
    /**
     * Stops a broken shader from being recompiled every frame; setFragmentShader and release clear
     * it.
     */
    private boolean compileFailed;
    private int positionLocation, textureCoordLocation, inputTextureLocation;
    private int framebufferId, outputTextureId, framebufferWidth, framebufferHeight;

    protected void setFragmentShader(String fragmentShader) {
        this.fragmentShader = fragmentShader;
        // The new source takes effect only while programId is 0, that is before the first draw or
        // after release().
        compileFailed = false;
    }

    /** No-op unless the effect has a slider-driven parameter. */
    public void setSliderValue(float value) {
    }

    /**
     * Renders the texture through this effect into its own framebuffer, at the source's size.
     */
    public void draw(int textureId, RenderContext source) {
        // Each effect renders at the size of the stage before it.
        inputTextureId = textureId;
        setWidth(source.getWidth());
        setHeight(source.getHeight());
        renderFrame();
    }

    /** Draws inputTextureId into this effect's framebuffer, re-made when the size changed. */
    public void renderFrame() {
        // When the size is unknown or the shader fails, nothing is drawn and getOutputTextureId
        // keeps its last value (0 at first), which the pipeline uses to skip this stage.
        if (frameWidth <= 0 || frameHeight <= 0 || !prepare()) {
            return;
        }
        // The framebuffer is made again at the first draw and whenever the source size changes,
        // for example when a video reports its size.
        if (framebufferId == 0 || framebufferWidth != frameWidth || framebufferHeight != frameHeight) {
            createFramebuffer();
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glViewport(0, 0, frameWidth, frameHeight);
        drawQuad(textureCoords);
        // Leaves the default framebuffer bound, so the caller's next draw goes to the screen
        // unless it binds another one.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** The texture this effect rendered into, 0 before its first draw. */
    public int getOutputTextureId() {
        return outputTextureId;
    }

    public void setWidth(int width) {
        frameWidth = width;
    }

    public void setHeight(int height) {
        frameHeight = height;
    }

    @Override
    public int getWidth() {
        return frameWidth;
    }

    @Override
    public int getHeight() {
        return frameHeight;
    }

    /** Frees the program, framebuffer and output texture (GL thread); the next draw remakes them. */
    public void release() {
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
        }
        if (framebufferId != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebufferId}, 0);
            // The output texture exists only together with the framebuffer, so it is deleted with
            // it.
            GLES20.glDeleteTextures(1, new int[]{outputTextureId}, 0);
        }
        programId = 0;
        framebufferId = 0;
        outputTextureId = 0;
        framebufferWidth = 0;
        framebufferHeight = 0;
        // Lets a shader that failed be tried again in a new context.
        compileFailed = false;
    }

    /** Called once the program is linked; look up uniform locations here. */
    protected void findUniformLocations() {
        // Overrides must call super, or the input sampler location is never looked up.
        inputTextureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
    }

    /** Called at every draw with the program in use; upload uniform values here. */
    protected void uploadUniforms() {
        // Texture unit 0 holds the input; extra textures in subclasses go to other units.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(inputTarget, inputTextureId);
        GLES20.glUniform1i(inputTextureLocation, 0);
    }

    /** Called at every draw unless pauseState is 1; advance animations here. */
    protected void updateTime() {
    }

    /** Draws a texture with the given coordinates into whatever framebuffer and viewport are set. */
    void drawTexture(int textureId, FloatBuffer coords) {
        // Unlike renderFrame, this draws into the caller's framebuffer and viewport and leaves
        // this stage's own framebuffer and size alone.
        inputTextureId = textureId;
        if (prepare()) {
            drawQuad(coords);
        }
    }

    int getFramebufferId() {
        return framebufferId;
    }

    static FloatBuffer floatBuffer(float[] values) {
        // glVertexAttribPointer reads the data outside the Java heap, so the buffer must be direct
        // and in native order; 4 bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    private void drawQuad(FloatBuffer coords) {
        GLES20.glUseProgram(programId);
        // glClear ignores the viewport, so on screen this paints the whole surface black,
        // including the letterbox bars.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The buffers are shared between draws, so their position is reset before each use.
        VERTICES.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, VERTICES);
        GLES20.glEnableVertexAttribArray(positionLocation);
        coords.position(0);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, coords);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);
        // updateTime runs before uploadUniforms, so the advanced time is the one uploaded.
        if (pauseState != 1) {
            updateTime();
        }
        uploadUniforms();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
    }

    /** Compiles and links the program if needed; false when it does not compile. */
    private boolean prepare() {
        if (programId != 0) {
            return true;
        }
        if (compileFailed) {
            return false;
        }
        int vertex = compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // Deleting the shaders right after linking is fine; the program keeps what it needs.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A shader that failed to compile comes back as 0. Any failure marks the effect, so it is
        // not retried until the shader or the context changes.
        if (vertex == 0 || fragment == 0 || status[0] == 0) {
            Log.e(TAG, getClass().getSimpleName() + ": program not linked: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            compileFailed = true;
            return false;
        }
        programId = program;
        // These names must match VERTEX_SHADER.
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        textureCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        findUniformLocations();
        return true;
    }

    private int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, getClass().getSimpleName() + ": shader not compiled: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private void createFramebuffer() {
        if (framebufferId != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebufferId}, 0);
            GLES20.glDeleteTextures(1, new int[]{outputTextureId}, 0);
        }
        // Empty RGBA texture of the frame size; its contents are undefined until the first draw.
        outputTextureId = TextureLoader.createTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, frameWidth, frameHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        framebufferId = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, outputTextureId, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        framebufferWidth = frameWidth;
        framebufferHeight = frameHeight;
    }
}
