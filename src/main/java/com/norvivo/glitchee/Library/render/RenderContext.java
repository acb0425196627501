package com.norvivo.glitchee.Library.render;

/**
 * What a render stage draws from: the size of the image it is handed.
 */
public interface RenderContext {

    /**
     * Width and height in pixels of the image handed to the stage.
     */
    int getWidth();

    int getHeight();
}
