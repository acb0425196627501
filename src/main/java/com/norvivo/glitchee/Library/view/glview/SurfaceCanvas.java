/*
 * Lends a locked canvas of the current Surface to a view's draw, then posts it and requests a GL
 * render. With no surface, beginDraw returns null so the caller draws normally.
 */
package com.norvivo.glitchee.Library.view.glview;

import android.graphics.Canvas;
import android.view.Surface;

import com.norvivo.glitchee.Library.environment.GLEnvironment;

public class SurfaceCanvas {
    private Surface surface;
    private GLEnvironment environment;

    public Canvas beginDraw(Canvas canvas) {
        if (this.surface != null) {
            // A null dirty rectangle locks the whole surface.
            return this.surface.lockCanvas(null);
        }
        return null;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setEnvironment(GLEnvironment e) {
        this.environment = e;
    }

    public void endDraw(Canvas canvas) {
        if (this.surface != null && canvas != null) {
            this.surface.unlockCanvasAndPost(canvas);
            if (environment != null) {
                this.environment.requestRender();
            }
        }
    }
}
