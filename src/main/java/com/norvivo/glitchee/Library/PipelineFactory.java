package com.norvivo.glitchee.Library;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;

import com.norvivo.glitchee.Library.filter.RenderPipeline;

/**
 * Entry point: PipelineFactory.fromCamera(camera, size).addFilter(effect).into(view).
 */
public final class PipelineFactory {

    /**
     * Only static factory methods; never instantiated.
     */
    private PipelineFactory() {
    }

    /** Camera preview, streamed through an external OES texture. */
    public static RenderPipeline.Builder fromCamera(Camera camera, Camera.Size previewSize) {
        return new RenderPipeline.Builder(camera, previewSize);
    }

    /**
     * The bitmap is uploaded as a plain 2D texture at the first frame, and the content size is the
     * bitmap's size.
     */
    public static RenderPipeline.Builder fromBitmap(Bitmap bitmap) {
        return new RenderPipeline.Builder(bitmap);
    }

    /** Video played by a media player into an external OES texture; it starts once prepared. */
    public static RenderPipeline.Builder fromVideo(Uri uri) {
        return new RenderPipeline.Builder(uri);
    }
}
