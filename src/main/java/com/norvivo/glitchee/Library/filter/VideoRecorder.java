/*
 * Records an MPEG-4 file from up to two encoder streams that produce output on different threads.
 * drawFrame on the GL thread and recordAudio on its own thread each call drain, which passes the
 * encoder's format to addTrack and its data to writeSample. The muxer starts only when the added
 * tracks reach the expected count, and samples that arrive earlier are copied and held until then.
 * A stream that ends without a track calls finishTrack(false), which lowers the count so the other
 * stream is not blocked. Video and EGL state are guarded by this, and muxer state by muxerLock;
 * code under muxerLock never takes this.
 */
package com.norvivo.glitchee.Library.filter;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * One recording: the pipeline's frames go to an H.264 encoder through an EGL window surface
 * (set up on the GL thread at the first frame), the microphone to an AAC encoder on its own
 * thread, and both into an MPEG-4 muxer. Made and stopped on the UI thread; stop() never waits for
 * a GL frame and every wait in it is bounded.
 */
class VideoRecorder {

    private static final String TAG = "VideoRecorder";
    /**
     * EGL config attribute that asks for a config whose window surfaces can feed a video encoder.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    /**
     * 10000 µs = 10 ms; used for the audio input wait and for each output wait while a stream is
     * ending.
     */
    private static final int TIMEOUT_US = 10000;
    /**
     * Caps one drain call at 50 outputs, so an ending drain waits about 50 × 10 ms = 500 ms at
     * most.
     */
    private static final int MAX_DRAIN_LOOPS = 50;
    /**
     * Longest side of the encoded video, in pixels.
     */
    private static final int MAX_VIDEO_SIZE = 1920;
    private static final int SAMPLE_RATE = 44100;

    private final String path;
    private final boolean recordVideo;

    // Muxer state, guarded by muxerLock (written from the GL, UI and audio threads).
    private final Object muxerLock = new Object();
    /**
     * Copies of samples that arrive before the muxer starts, in arrival order; they are written
     * when it starts.
     */
    private final List<Sample> pendingSamples = new ArrayList<>();
    private MediaMuxer muxer;
    /**
     * expectedTracks starts as the number of streams requested and drops for each stream that ends
     * without a track; addedTracks counts successful addTrack calls.
     */
    private int expectedTracks, addedTracks;
    private boolean muxerStarted;

    // Video state, guarded by this.
    private boolean videoSetUp, videoFinished, stopped;
    private MediaCodec videoEncoder;
    private Surface inputSurface;
    private EGLDisplay eglDisplay;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    private int videoWidth, videoHeight;
    /**
     * Stays -1 until the encoder's format is added to the muxer; writeSample drops samples sent
     * with a negative track.
     */
    private int videoTrack = -1;

    private Thread audioThread;
    /**
     * Volatile because stop() writes it on the UI thread while the audio loop reads it.
     */
    private volatile boolean audioStop;
    /**
     * Read and written only on the audio thread.
     */
    private int audioTrack = -1;

    VideoRecorder(String path, boolean recordVideo, boolean recordAudio) {
        this.path = path;
        this.recordVideo = recordVideo;
        File parent = new File(path).getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Log.e(TAG, "cannot create " + parent);
        }
        // If this fails, muxer stays null: addTrack returns -1 and writeSample drops everything,
        // while the encoders still run.
        try {
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot create muxer for " + path, e);
        }
        // For example, video plus audio gives 2; each stream lowers this by one if it ends without
        // a track.
        expectedTracks = (recordVideo ? 1 : 0) + (recordAudio ? 1 : 0);
        // With video off, drawFrame never sets up an encoder and stop() does not report a video
        // track a second time.
        videoSetUp = !recordVideo;
        videoFinished = !recordVideo;
        if (recordAudio) {
            audioThread = new Thread(this::recordAudio, "AudioRecorder");
            audioThread.start();
        }
    }

    /**
     * GL thread: draws the texture into the encoder surface with the screen stage, then takes what
     * the encoder has ready. The first call sets up the encoder at the given size.
     */
    synchronized void drawFrame(EffectRender screen, int textureId, FloatBuffer coords, int width, int height) {
        // After stop() the encoder and EGL objects are released, so there is nothing to draw into.
        if (stopped) {
            return;
        }
        // The flag is set before the attempt, so a failed setup is not retried on every frame.
        if (!videoSetUp) {
            videoSetUp = true;
            setUpVideo(width, height);
        }
        // Null when video is off or setup failed; the frame is then skipped.
        if (eglSurface == null) {
            return;
        }
        // Saves the caller's EGL bindings so they can be restored after the swap and the pipeline
        // keeps drawing to its own surface.
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        EGLSurface drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        EGLContext context = EGL14.eglGetCurrentContext();
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            Log.e(TAG, "eglMakeCurrent failed: " + EGL14.eglGetError());
            return;
        }
        // The encoder surface can be smaller than the frame because of the size cap, so the
        // viewport is set to the video size.
        GLES20.glViewport(0, 0, videoWidth, videoHeight);
        screen.drawTexture(textureId, coords);
        // Timestamp in nanoseconds from the same clock as the audio stamps (nanoTime / 1000 µs),
        // so both tracks share a timeline.
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, System.nanoTime());
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
        EGL14.eglMakeCurrent(display, drawSurface, readSurface, context);
        // A non-ending drain never waits: it returns as soon as the encoder has nothing ready.
        videoTrack = drain(videoEncoder, false, videoTrack);
    }

    /** UI thread: ends both streams, bounded; the muxer made the file at the path. */
    void stop() {
        // Set before taking the lock, so the audio thread starts its end of stream while video is
        // draining.
        audioStop = true;
        synchronized (this) {
            stopped = true;
            if (videoEncoder != null) {
                try {
                    // With surface input, end of stream is signalled on the encoder; the ending
                    // drain then waits up to about 500 ms for the last output.
                    videoEncoder.signalEndOfInputStream();
                    videoTrack = drain(videoEncoder, true, videoTrack);
                } catch (RuntimeException e) {
                    Log.e(TAG, "video encoder did not end cleanly", e);
                }
            }
            releaseVideo();
            // Already true if setup failed or video is off; otherwise reports whether a video
            // track was ever added.
            if (!videoFinished) {
                videoFinished = true;
                finishTrack(videoTrack >= 0);
            }
        }
        if (audioThread != null) {
            try {
                // Waits at most one second. Output the audio thread writes after the muxer is
                // released finds muxer null and is dropped.
                audioThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (muxerLock) {
            if (muxer != null) {
                try {
                    // MediaMuxer.stop() throws if start() never ran, for example when no stream
                    // added a track.
                    if (muxerStarted) {
                        muxer.stop();
                    }
                } catch (RuntimeException e) {
                    Log.e(TAG, "muxer stop failed", e);
                }
                try {
                    muxer.release();
                } catch (RuntimeException e) {
                    Log.e(TAG, "muxer release failed", e);
                }
                // Nulling the muxer makes later addTrack and writeSample calls return without
                // writing.
                muxer = null;
            }
            // Drops copies that were never written because the muxer never started.
            pendingSamples.clear();
        }
    }

    /** GL thread: encoder plus a recordable EGL context shared with the current one. */
    private void setUpVideo(int width, int height) {
        // The new context shares objects with this one, so the texture id handed to drawFrame is
        // valid when the recorder's context is current.
        EGLContext sharedContext = EGL14.eglGetCurrentContext();
        // Without a current context nothing can be shared; video ends as if it never gave a track.
        if (isNone(sharedContext, EGL14.EGL_NO_CONTEXT)) {
            Log.w(TAG, "no current EGL context, recording without video");
            videoFinished = true;
            finishTrack(false);
            return;
        }
        try {
            // Example: 4000x3000 gives scale 0.48, so 1920x1440; a 1280x720 frame keeps scale 1.
            // The & ~1 rounds down to an even size, so 1081 becomes 1080, and each side is at
            // least 2.
            float scale = Math.min(1f, MAX_VIDEO_SIZE / (float) Math.max(width, height));
            videoWidth = Math.max(2, Math.round(width * scale) & ~1);
            videoHeight = Math.max(2, Math.round(height * scale) & ~1);
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // Six bits per pixel per second, for example 1920 × 1440 × 6 = 16,588,800 bit/s.
            format.setInteger(MediaFormat.KEY_BIT_RATE, videoWidth * videoHeight * 6);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            // A key frame every second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            videoEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            videoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = videoEncoder.createInputSurface();
            if (inputSurface == null) {
                throw new IllegalStateException("encoder gave no input surface");
            }
            // The encoder is started before the EGL work; if that work throws, releaseVideo stops
            // and releases it.
            videoEncoder.start();

            eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] configAttributes = {
                    EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Asks for one matching config; zero matches counts as failure.
            if (!EGL14.eglChooseConfig(eglDisplay, configAttributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                throw new IllegalStateException("no recordable EGL config");
            }
            eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], sharedContext,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            if (isNone(eglContext, EGL14.EGL_NO_CONTEXT)) {
                // Nulled so releaseVideo does not destroy a handle that was never made.
                eglContext = null;
                throw new IllegalStateException("eglCreateContext failed: " + EGL14.eglGetError());
            }
            eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], inputSurface,
                    new int[]{EGL14.EGL_NONE}, 0);
            if (isNone(eglSurface, EGL14.EGL_NO_SURFACE)) {
                eglSurface = null;
                throw new IllegalStateException("eglCreateWindowSurface failed: " + EGL14.eglGetError());
            }
        } catch (IOException | RuntimeException e) {
            // Any video failure falls back to recording audio only.
            Log.e(TAG, "video encoder setup failed, recording without video", e);
            releaseVideo();
            videoFinished = true;
            finishTrack(false);
        }
    }

    /**
     * Called from setUpVideo's failure path and from stop(); each handle is nulled after release,
     * so a second call does nothing. The EGL surface goes before the Surface it wraps.
     */
    private void releaseVideo() {
        if (eglSurface != null) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = null;
        }
        if (eglContext != null) {
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            eglContext = null;
        }
        if (videoEncoder != null) {
            releaseCodec(videoEncoder);
            videoEncoder = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }

    /** Audio thread: microphone PCM into the AAC encoder until stop() sets audioStop. */
    private void recordAudio() {
        AudioRecord record = null;
        MediaCodec encoder = null;
        try {
            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 4096) * 2);
            // A constructed AudioRecord can still be unusable, so its state is checked before
            // encoding starts.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("microphone not available");
            }
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            record.startRecording();
            while (!audioStop) {
                // The bounded wait means the loop returns to the audioStop check even when no
                // input buffer frees up.
                int index = encoder.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    ByteBuffer buffer = encoder.getInputBuffer(index);
                    buffer.clear();
                    int read = record.read(buffer, buffer.remaining());
                    // A negative read result (an error) is queued as an empty buffer. Timestamps
                    // are in microseconds.
                    encoder.queueInputBuffer(index, 0, Math.max(read, 0), System.nanoTime() / 1000, 0);
                }
                audioTrack = drain(encoder, false, audioTrack);
            }
            // End of stream goes in a buffer with no data; if no buffer frees within 10 ms, none
            // is queued and the final drain ends when its loop count runs out.
            int index = encoder.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                encoder.queueInputBuffer(index, 0, 0, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            audioTrack = drain(encoder, true, audioTrack);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "audio recording failed", e);
        } finally {
            // Runs on success and on failure, so the resources are freed and finishTrack runs
            // exactly once for audio.
            if (record != null) {
                try {
                    record.stop();
                } catch (RuntimeException ignored) {
                    // never started
                }
                record.release();
            }
            if (encoder != null) {
                releaseCodec(encoder);
            }
            finishTrack(audioTrack >= 0);
        }
    }

    /**
     * Moves the encoder's ready output to the muxer and returns the stream's track index. When
     * ending, waits for end of stream in 10 ms steps, a bounded number of times.
     */
    private int drain(MediaCodec codec, boolean ending, int track) {
        // One BufferInfo is reused; each dequeue overwrites it.
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (int i = 0; i < MAX_DRAIN_LOOPS; i++) {
            int index = codec.dequeueOutputBuffer(info, ending ? TIMEOUT_US : 0);
            // While running, nothing ready means return now; while ending, the loop keeps waiting
            // for end of stream until its count runs out.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!ending) {
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format arrives before the first data buffer; the returned index is -1 if the
                // muxer is gone or already started.
                track = addTrack(codec.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                // Codec config buffers are not written as samples; the muxer takes that data from
                // the format given to addTrack.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && data != null) {
                    writeSample(track, data, info);
                }
                // Released only after writeSample has written or copied the data, since the buffer
                // goes back to the codec.
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
        return track;
    }

    private int addTrack(MediaFormat format) {
        synchronized (muxerLock) {
            // A started muxer cannot take another track, so a late stream gets -1 and its samples
            // are dropped.
            if (muxer == null || muxerStarted) {
                return -1;
            }
            try {
                int track = muxer.addTrack(format);
                // Counted only when the muxer accepted the track.
                addedTracks++;
                startMuxerWhenReady();
                return track;
            } catch (RuntimeException e) {
                Log.e(TAG, "cannot add track", e);
                return -1;
            }
        }
    }

    /** A stream ended: if it never gave a track, the muxer no longer waits for one. */
    private void finishTrack(boolean added) {
        synchronized (muxerLock) {
            if (!added) {
                // Example: video and audio expected gives 2; if video setup fails, expectedTracks
                // becomes 1 and a muxer holding only the audio track can start.
                expectedTracks--;
                startMuxerWhenReady();
            }
        }
    }

    private void startMuxerWhenReady() {
        // Runs with muxerLock held by its callers. The addedTracks check keeps the muxer from
        // starting when every stream failed and expectedTracks fell to 0.
        if (muxer == null || muxerStarted || addedTracks == 0 || addedTracks < expectedTracks) {
            return;
        }
        try {
            muxer.start();
            muxerStarted = true;
            for (Sample sample : pendingSamples) {
                muxer.writeSampleData(sample.track, sample.data, sample.info);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "muxer start failed", e);
        }
        // Cleared even when start fails, so the copies do not build up.
        pendingSamples.clear();
    }

    /** Writes a sample, or keeps a copy until every expected track has been added. */
    private void writeSample(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        synchronized (muxerLock) {
            // A negative track means no format was added for that stream, so the sample is
            // dropped.
            if (muxer == null || track < 0) {
                return;
            }
            // Narrows the buffer to this sample's bytes for both the write and the copy.
            data.position(info.offset);
            data.limit(info.offset + info.size);
            try {
                if (muxerStarted) {
                    muxer.writeSampleData(track, data, info);
                } else {
                    // A copy is needed because drain releases the codec's buffer right after this
                    // returns.
                    ByteBuffer copy = ByteBuffer.allocate(info.size);
                    copy.put(data).flip();
                    MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
                    // The offset is 0 because the copy holds only the sample's bytes.
                    copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
                    pendingSamples.add(new Sample(track, copy, copyInfo));
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "cannot write sample", e);
            }
        }
    }

    /** EGL's "no object" constants are null where EGL is not loaded (unit tests). */
    private static boolean isNone(Object handle, Object none) {
        return handle == null || handle.equals(none);
    }

    /**
     * MediaCodec.stop() throws if the codec was never started; release still runs.
     */
    private static void releaseCodec(MediaCodec codec) {
        try {
            codec.stop();
        } catch (RuntimeException ignored) {
            // not started
        }
        codec.release();
    }

    /**
     * A held sample: the track index and the copied data with its timing and flags.
     */
    private static final class Sample {
        final int track;
        final ByteBuffer data;
        final MediaCodec.BufferInfo info;

        Sample(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
            this.track = track;
            this.data = data;
            this.info = info;
        }
    }
}
