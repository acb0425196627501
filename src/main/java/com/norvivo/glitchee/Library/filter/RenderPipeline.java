package com.norvivo.glitchee.Library.filter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Surface;

import com.norvivo.glitchee.Library.environment.SurfaceFitView;
import com.norvivo.glitchee.Library.environment.scale.ScaleMode;
import com.norvivo.glitchee.Library.filter.capture.FrameCapture;
import com.norvivo.glitchee.Library.player.CallbackMediaPlayer;
import com.norvivo.glitchee.Library.player.PlayerControl;
import com.norvivo.glitchee.Library.render.RenderContext;
import com.norvivo.glitchee.Library.render.image.TextureLoader;

import java.nio.FloatBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer of a SurfaceFitView. Each frame draws the input (camera, video or bitmap) into a
 * framebuffer, then every effect in the order added, each reading the previous one's output, then
 * the result to the screen and, while recording, to the encoder. All framebuffers hold images
 * bottom row first, as GL does. Built with PipelineFactory.
 */
public class RenderPipeline implements GLSurfaceView.Renderer, RenderContext {

    private static final String TAG = "RenderPipeline";

    /**
     * Samples the external OES texture that camera or video frames arrive in. The input stage
     * copies them into a plain 2D texture for the effects.
     */
    private static final String OES_SHADER = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}\n";

    /** Texture corners counter-clockwise from bottom-left. */
    private static final float[] CORNERS = {0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f};
    /** Corner index of each strip vertex (bottom-left, bottom-right, top-left, top-right). */
    private static final int[] STRIP_CORNERS = {0, 1, 3, 2};
    /** Texture coordinates turning the image clockwise by 0 to 3 quarter turns. */
    private static final FloatBuffer[] ROTATED_COORDS = new FloatBuffer[4];

    static {
        // Shifting each vertex's corner by the number of turns rotates the image. With 1 turn the
        // bottom-left vertex samples (1,0) and the top-left samples (0,0), so the image's bottom
        // edge lands on the left: a clockwise quarter turn.
        for (int turns = 0; turns < 4; turns++) {
            float[] coords = new float[8];
            for (int i = 0; i < 4; i++) {
                int corner = (STRIP_CORNERS[i] + turns) % 4;
                coords[2 * i] = CORNERS[2 * corner];
                coords[2 * i + 1] = CORNERS[2 * corner + 1];
            }
            ROTATED_COORDS[turns] = EffectRender.floatBuffer(coords);
        }
    }

    /**
     * Copy-on-write lets the GL thread iterate while other threads add or remove effects.
     */
    private final CopyOnWriteArrayList<EffectRender> filters = new CopyOnWriteArrayList<>();
    /**
     * Work that needs the GL context, queued from any thread and run at the start of each frame.
     */
    private final Queue<Runnable> glTasks = new ConcurrentLinkedQueue<>();
    private final EffectRender input = new EffectRender();
    private final EffectRender screen = new EffectRender();
    private final float[] transform = new float[16];
    private final float[] inputCoords = new float[8];

    private SurfaceFitView view;
    private Camera camera;
    private Bitmap bitmap;
    private CallbackMediaPlayer player;
    /**
     * prepareAsync is allowed once per player; later surface recreations only hand over the new
     * Surface.
     */
    private boolean prepareRequested;
    private SurfaceTexture surfaceTexture;
    private Surface playerSurface;
    private int inputTextureId;
    private boolean inputSetUp;
    /**
     * Volatile because the builder and the video size listener write it while the GL and UI
     * threads read it.
     */
    private volatile int contentWidth, contentHeight;
    private int surfaceWidth, surfaceHeight;

    private volatile String outputPath;
    private boolean recordVideo = true;
    private volatile boolean audioEnabled;
    private volatile VideoRecorder recorder;

    private volatile FrameCapture.BitmapCallback captureCallback;
    private volatile boolean captureFiltered;

    private RenderPipeline() {
        android.opengl.Matrix.setIdentityM(transform, 0);
    }

    /** Adds an effect at the end of the chain (ignored when already in it). Any thread. */
    public void addFilter(EffectRender filter) {
        if (filter != null) {
            // The same effect twice would read from the framebuffer it writes to.
            filters.addIfAbsent(filter);
        }
    }

    /** Removes an effect; its GL objects are freed on the GL thread. Any thread. */
    public void removeFilter(final EffectRender filter) {
        if (filter != null && filters.remove(filter)) {
            // Freeing GL objects needs the context, so it waits for the next frame on the GL
            // thread.
            glTasks.add(filter::release);
        }
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    /** Whether the next recording takes the microphone too. */
    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    /** Starts recording to the output path; the encoder is set up at the next drawn frame. */
    public void startRecording() {
        // Only one recording at a time; a second call is ignored.
        if (recorder != null) {
            return;
        }
        if (outputPath == null) {
            Log.e(TAG, "no output path set, not recording");
            return;
        }
        recorder = new VideoRecorder(outputPath, recordVideo, audioEnabled);
        // Asks for a frame so even a still bitmap gives the recorder its first frame.
        requestRender();
    }

    /** Stops recording and finishes the file. Blocks for a bounded time; needs no GL frame. */
    public void stopRecording() {
        VideoRecorder r = recorder;
        // Cleared before stopping, so the next frame on the GL thread sends nothing more.
        recorder = null;
        if (r != null) {
            r.stop();
        }
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /**
     * At the next drawn frame, reads the filtered output (or the unfiltered input when filtered is
     * false) into a bitmap and hands it to the callback on the GL thread.
     */
    public void captureBitmap(FrameCapture.BitmapCallback callback, boolean filtered) {
        // The flag is written before the callback, so the GL thread, which reads the callback
        // first, sees the matching flag.
        captureFiltered = filtered;
        captureCallback = callback;
        requestRender();
    }

    /**
     * Size of the content: the bitmap, the camera preview (turned upright) or the video; 0 while a
     * video has not reported its size (frames are then drawn at the surface's size).
     */
    @Override
    public int getWidth() {
        return contentWidth;
    }

    @Override
    public int getHeight() {
        return contentHeight;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Drop GL objects from any earlier context (in a fresh context deleting them does nothing)
        // so every stage, subclasses' extra textures included, is rebuilt at its next draw.
        input.release();
        screen.release();
        for (EffectRender filter : filters) {
            filter.release();
        }
        // Makes the input texture and SurfaceTexture in the current context.
        setUpInput();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        Runnable task;
        // Queued removals run first, so removed effects are freed before this frame.
        while ((task = glTasks.poll()) != null) {
            task.run();
        }
        // Set up again after release(), which clears inputSetUp.
        if (!inputSetUp) {
            onSurfaceCreated(gl, null);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Until a video reports its size, the stages render at the surface size.
        int width = contentWidth > 0 ? contentWidth : surfaceWidth;
        int height = contentHeight > 0 ? contentHeight : surfaceHeight;
        if (width <= 0 || height <= 0) {
            return;
        }
        // Only camera and video inputs have a SurfaceTexture. A failed update is logged and the
        // last frame is drawn again.
        if (surfaceTexture != null) {
            try {
                // Takes the newest frame into the OES texture; this needs the GL context current,
                // which it is here on the GL thread.
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(transform);
            } catch (RuntimeException e) {
                Log.e(TAG, "updateTexImage failed", e);
            }
            // The transform can change between frames, so the coordinates are worked out every
            // frame.
            applyTransform();
        }

        // The input stage copies the source into its own 2D framebuffer, so every effect gets a
        // plain 2D texture.
        input.inputTextureId = inputTextureId;
        input.setWidth(width);
        input.setHeight(height);
        input.renderFrame();
        EffectRender last = input;
        for (EffectRender filter : filters) {
            filter.draw(last.getOutputTextureId(), last);
            // A stage that drew nothing is skipped, and the next stage reads the last one that did
            // draw.
            if (filter.getOutputTextureId() != 0) {
                last = filter;
            }
        }

        FrameCapture.BitmapCallback callback = captureCallback;
        if (callback != null) {
            // One-shot: cleared before the callback runs, so a capture requested from inside the
            // callback is kept.
            captureCallback = null;
            EffectRender source = captureFiltered ? last : input;
            // Read from the stage's own framebuffer before the screen draw, bottom row first.
            callback.onBitmapCaptured(FrameCapture.readPixels(source.getFramebufferId(), source.getWidth(), source.getHeight()));
        }

        int turns = view != null ? view.getRotation90Degrees() : 0;
        boolean crop = view != null && view.getScaleType() == ScaleMode.CENTER_CROP;
        int shownWidth = turns % 2 == 0 ? width : height;
        int shownHeight = turns % 2 == 0 ? height : width;
        // Example: 1920x1080 content turned once shows as 1080x1920. On a 1080x1080 surface, FIT
        // scale = min(1, 0.5625) gives a 608x1080 viewport at x offset 236. CROP scale = 1 gives
        // 1080x1920 at y offset -420.
        float scale = crop ? Math.max(surfaceWidth / (float) shownWidth, surfaceHeight / (float) shownHeight)
                : Math.min(surfaceWidth / (float) shownWidth, surfaceHeight / (float) shownHeight);
        int viewportWidth = Math.round(shownWidth * scale);
        int viewportHeight = Math.round(shownHeight * scale);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport((surfaceWidth - viewportWidth) / 2, (surfaceHeight - viewportHeight) / 2,
                viewportWidth, viewportHeight);
        screen.drawTexture(last.getOutputTextureId(), ROTATED_COORDS[turns]);

        VideoRecorder r = recorder;
        if (r != null) {
            // The recorder gets the same turned image at its shown size, with no letterbox.
            r.drawFrame(screen, last.getOutputTextureId(), ROTATED_COORDS[turns], shownWidth, shownHeight);
        }
    }

    /** Frees the GL objects, the input and the player (GL thread); stops a running recording. */
    public void release() {
        stopRecording();
        Runnable task;
        // Pending removals still hold GL objects; they run here while the context is current.
        while ((task = glTasks.poll()) != null) {
            task.run();
        }
        input.release();
        screen.release();
        for (EffectRender filter : filters) {
            filter.release();
        }
        releaseInput();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setUpInput() {
        releaseInput();
        // Set before the work, so a failed camera or player start is not retried every frame.
        inputSetUp = true;
        if (bitmap != null) {
            // A bitmap needs no SurfaceTexture; its texture is plain 2D.
            inputTextureId = TextureLoader.loadTexture(bitmap);
            return;
        }
        inputTextureId = TextureLoader.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        surfaceTexture = new SurfaceTexture(inputTextureId);
        // Each new camera or video frame asks the view for a draw.
        surfaceTexture.setOnFrameAvailableListener(texture -> requestRender());
        try {
            if (camera != null) {
                camera.setPreviewTexture(surfaceTexture);
                camera.startPreview();
            } else if (player != null) {
                playerSurface = new Surface(surfaceTexture);
                player.setSurface(playerSurface);
                // Preparation starts only once, at the first surface; later surfaces only replace
                // the player's Surface.
                if (!prepareRequested) {
                    prepareRequested = true;
                    player.prepareAsync();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot start the input", e);
        }
    }

    private void releaseInput() {
        if (inputTextureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{inputTextureId}, 0);
            inputTextureId = 0;
        }
        if (playerSurface != null) {
            // The Surface is released before the SurfaceTexture it wraps.
            playerSurface.release();
            playerSurface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        inputSetUp = false;
    }

    /** Puts the SurfaceTexture's transform into the input stage's texture coordinates. */
    private void applyTransform() {
        for (int i = 0; i < 4; i++) {
            float s = EffectRender.TEXTURE_COORDS.get(2 * i);
            float t = EffectRender.TEXTURE_COORDS.get(2 * i + 1);
            // Column-major 4x4: s' = m0*s + m4*t + m12 and t' = m1*s + m5*t + m13. For example, a
            // vertical flip (m5 = -1, m13 = 1) maps t = 0 to 1.
            inputCoords[2 * i] = transform[0] * s + transform[4] * t + transform[12];
            inputCoords[2 * i + 1] = transform[1] * s + transform[5] * t + transform[13];
        }
        // Writes into the input stage's own buffer from useExternalInput, never into the shared
        // TEXTURE_COORDS.
        input.textureCoords.position(0);
        input.textureCoords.put(inputCoords).position(0);
    }

    private void setContentSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;
        final SurfaceFitView v = view;
        if (v != null) {
            // Posted because the listener may run off the UI thread, and layout belongs to the UI
            // thread.
            v.post(v::requestLayout);
        }
    }

    private void requestRender() {
        SurfaceFitView v = view;
        if (v != null) {
            v.requestRender();
        }
    }

    /**
     * Builds a pipeline for one input; into(view) hands it to the view. The video-only setters are
     * ignored for the other inputs.
     */
    public static class Builder {

        /**
         * One builder makes exactly one pipeline; calling into() again hands over the same
         * pipeline.
         */
        private final RenderPipeline pipeline = new RenderPipeline();
        private Camera.Size cameraSize;
        private Uri videoUri;
        private boolean looping = true;
        private PlayerControl.PreparedListener preparedListener;
        private PlayerControl.CompletionListener completionListener;

        public Builder(Camera camera, Camera.Size previewSize) {
            pipeline.camera = camera;
            cameraSize = previewSize;
            // Camera frames arrive in an external OES texture whose coordinates come from the
            // SurfaceTexture transform each frame.
            useExternalInput();
        }

        /**
         * With a null bitmap the size stays 0, and frames are drawn at the surface size.
         */
        public Builder(Bitmap bitmap) {
            pipeline.bitmap = bitmap;
            // Bitmap rows are top-down: flip them so the framebuffers hold GL order.
            pipeline.input.textureCoords = EffectRender.floatBuffer(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});
            if (bitmap != null) {
                pipeline.contentWidth = bitmap.getWidth();
                pipeline.contentHeight = bitmap.getHeight();
            }
        }

        public Builder(Uri videoUri) {
            this.videoUri = videoUri;
            useExternalInput();
        }

        public Builder addFilter(EffectRender filter) {
            pipeline.addFilter(filter);
            return this;
        }

        public Builder configureRecording(String outputPath, boolean recordVideo, boolean recordAudio) {
            pipeline.outputPath = outputPath;
            pipeline.recordVideo = recordVideo;
            pipeline.audioEnabled = recordAudio;
            return this;
        }

        public Builder setLooping(boolean looping) {
            this.looping = looping;
            return this;
        }

        /** Called once the video is prepared and started, with the player. */
        public Builder setPreparedCallback(PlayerControl.PreparedListener listener) {
            preparedListener = listener;
            return this;
        }

        public Builder setCompletionCallback(PlayerControl.CompletionListener listener) {
            completionListener = listener;
            return this;
        }

        /** Makes the pipeline the view's renderer and returns it. */
        public RenderPipeline into(SurfaceFitView view) {
            pipeline.view = view;
            if (cameraSize != null) {
                // In portrait the activity turns the preview upright (setDisplayOrientation), which
                // the SurfaceTexture transform applies, so the content is the size turned.
                boolean portrait = view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                pipeline.contentWidth = portrait ? cameraSize.height : cameraSize.width;
                pipeline.contentHeight = portrait ? cameraSize.width : cameraSize.height;
            }
            if (videoUri != null) {
                // The player needs a Context, so it is made here. Preparation starts once the GL
                // thread has given it a Surface.
                pipeline.player = openPlayer(view.getContext());
            }
            // The view's renderer sets the pipeline up on the GL thread.
            view.setPipeline(pipeline);
            return pipeline;
        }

        private void useExternalInput() {
            pipeline.input.setFragmentShader(OES_SHADER);
            pipeline.input.inputTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
            // Its own buffer, so the per-frame transform never writes into the shared
            // TEXTURE_COORDS.
            pipeline.input.textureCoords = EffectRender.floatBuffer(new float[8]);
        }

        private CallbackMediaPlayer openPlayer(Context context) {
            CallbackMediaPlayer mediaPlayer = new CallbackMediaPlayer();
            final PlayerControl.PreparedListener prepared = preparedListener;
            mediaPlayer.setPreparedCallback(mp -> {
                // Playback starts as soon as preparation ends, before the caller's listener runs.
                mp.start();
                if (prepared != null) {
                    prepared.onPrepared(mp);
                }
            });
            if (completionListener != null) {
                mediaPlayer.setCompletionCallback(completionListener);
            }
            mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
                // Sizes of 0 are ignored, so the pipeline keeps its last known size.
                if (width > 0 && height > 0) {
                    pipeline.setContentSize(width, height);
                }
            });
            try {
                mediaPlayer.setDataSource(context, videoUri);
                mediaPlayer.setLooping(looping);
            } catch (Exception e) {
                Log.e(TAG, "cannot open " + videoUri, e);
            }
            return mediaPlayer;
        }
    }
}
