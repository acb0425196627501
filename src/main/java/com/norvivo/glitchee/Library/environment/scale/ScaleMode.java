package com.norvivo.glitchee.Library.environment.scale;

/**
 * How the content is placed in the view: whole and letterboxed, or filling it and cropped.
 */
public enum ScaleMode {
    /**
     * The view shrinks to the content's aspect ratio, so the whole image is shown.
     */
    FIT_CENTER,
    /**
     * The content is scaled to cover the view, and the overflow is cut off equally on both sides.
     */
    CENTER_CROP
}
