/*
 * A RelativeLayout whose drawing can be sent to a Surface instead of the window. draw asks its
 * SurfaceCanvas for a locked canvas. If one comes back, the children are drawn there, the frame is
 * posted and the GL environment is asked to render; otherwise the layout draws onto the supplied
 * canvas as usual. The render mode decides whether redraws come from the pre-draw listener or from
 * each finished frame.
 */
package com.norvivo.glitchee.Library.view.glview;

import android.content.Context;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.norvivo.glitchee.Library.environment.GLEnvironment;

public class GLRelativeLayout extends RelativeLayout {
    private SurfaceCanvas glSurfaceCanvas;
    private int renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY;

    public GLRelativeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.glSurfaceCanvas = new SurfaceCanvas();
        installPreDrawListener();
    }

    private void installPreDrawListener() {
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer != null) {
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Only dirty mode reacts to pre-draw, and returning true keeps the current
                    // pass going.
                    if (isDirty() && renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
                        invalidate();
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Canvas surfaceCanvas = glSurfaceCanvas.beginDraw(canvas);
        if (surfaceCanvas == null) {
            super.draw(canvas);
        } else {
            super.draw(surfaceCanvas);
            glSurfaceCanvas.endDraw(surfaceCanvas);
            if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
                // Re-invalidating after each posted frame keeps continuous mode drawing.
                invalidate();
            }
        }
    }

    public void setGLEnvironment(GLEnvironment e) {
        this.glSurfaceCanvas.setEnvironment(e);
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public void setSurface(Surface surface) {
        this.glSurfaceCanvas.setSurface(surface);
    }
}
