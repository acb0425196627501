package com.norvivo.glitchee.Library.environment;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.norvivo.glitchee.Library.environment.scale.ScaleMode;
import com.norvivo.glitchee.Library.filter.RenderPipeline;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL view that shows the last pipeline handed to it and sizes itself to the content. Its renderer
 * is set once, here, and draws whichever pipeline is current, so pipelines can be swapped at any
 * time (camera switch, photo, video, rotation).
 */
public class SurfaceFitView extends GLSurfaceView implements GLEnvironment {

    /**
     * These fields are volatile because they are written from the UI or other threads and read by
     * the GL thread and in onMeasure.
     */
    private volatile RenderPipeline pipeline;
    private volatile ScaleMode scaleMode = ScaleMode.FIT_CENTER;
    /**
     * Always 0..3, since setRotation90Degrees reduces its argument mod 4.
     */
    private volatile int rotation90;

    public SurfaceFitView(Context context) {
        this(context, null);
    }

    public SurfaceFitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        // setRenderer may be called only once per GLSurfaceView, so pipelines are switched inside
        // SwitchingRenderer rather than by setting a new renderer.
        setRenderer(new SwitchingRenderer());
    }

    /** Makes the pipeline the one drawn from the next frame on; the previous one is released. */
    public void setPipeline(RenderPipeline pipeline) {
        this.pipeline = pipeline;
        // The new content may have another aspect ratio, so FIT_CENTER sizing is measured again.
        requestLayout();
        requestRender();
    }

    public void setScaleType(ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
        requestLayout();
        requestRender();
    }

    public ScaleMode getScaleType() {
        return scaleMode;
    }

    /** Turns the content clockwise by the given number of quarter turns (any int, taken mod 4). */
    public void setRotation90Degrees(int quarterTurns) {
        // The double mod keeps negative turns in range: -1 gives ((-1 % 4) + 4) % 4 = 3.
        rotation90 = ((quarterTurns % 4) + 4) % 4;
        requestRender();
    }

    public int getRotation90Degrees() {
        return rotation90;
    }

    /** With FIT_CENTER the view shrinks to the (turned) content's aspect ratio. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        RenderPipeline current = pipeline;
        if (current == null || scaleMode != ScaleMode.FIT_CENTER) {
            return;
        }
        // An odd number of quarter turns swaps width and height.
        int contentWidth = rotation90 % 2 == 0 ? current.getWidth() : current.getHeight();
        int contentHeight = rotation90 % 2 == 0 ? current.getHeight() : current.getWidth();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Skipped while a video has not reported its size (0) or the view has no size yet.
        if (contentWidth <= 0 || contentHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        // Compares aspect ratios by cross-multiplying in long to avoid int overflow. For example,
        // a 1000x1000 view with 1920x1080 content takes the else branch: height = 1000*1080/1920 =
        // 562.
        if ((long) width * contentHeight > (long) height * contentWidth) {
            width = (int) ((long) height * contentWidth / contentHeight);
        } else {
            height = (int) ((long) width * contentHeight / contentWidth);
        }
        setMeasuredDimension(width, height);
    }

    /** GL thread: forwards to the current pipeline, setting up one handed in since the last frame. */
    private class SwitchingRenderer implements Renderer {

        /**
         * The pipeline set up in the current GL context; only touched on the GL thread.
         */
        private RenderPipeline active;
        /**
         * Last surface size, replayed to a pipeline that is activated between surface changes.
         */
        private int width, height;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            activate(gl, config);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            this.width = width;
            this.height = height;
            if (active != null) {
                active.onSurfaceChanged(gl, width, height);
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // A pipeline handed in by setPipeline is set up here, on the GL thread, and given the
            // surface size it missed.
            if (pipeline != active) {
                activate(gl, null);
                if (active != null) {
                    active.onSurfaceChanged(gl, width, height);
                }
            }
            if (active != null) {
                active.onDrawFrame(gl);
            }
        }

        private void activate(GL10 gl, EGLConfig config) {
            RenderPipeline next = pipeline;
            // The old pipeline is released only when it is replaced; after a surface recreation
            // the same pipeline is set up again instead.
            if (active != null && active != next) {
                active.release();
            }
            active = next;
            if (active != null) {
                // config is null when switching from onDrawFrame.
                active.onSurfaceCreated(gl, config);
            }
        }
    }
}
