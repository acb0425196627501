package com.norvivo.glitchee.Library.environment;

/**
 * Something that owns a GL thread and can be asked to draw a new frame.
 */
public interface GLEnvironment {

    /**
     * Asks the GL thread for one more frame; it does not draw by itself.
     */
    void requestRender();
}
