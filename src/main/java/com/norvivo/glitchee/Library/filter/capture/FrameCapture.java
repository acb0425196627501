/*
 * Reads a framebuffer's pixels into an ARGB_8888 bitmap on the GL thread. It binds the
 * framebuffer, reads RGBA bytes, binds framebuffer 0 again, reverses the row order and copies the
 * bytes into the bitmap. ARGB_8888 stores bytes in RGBA order, so no channel swap is needed.
 */
package com.norvivo.glitchee.Library.filter.capture;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads rendered frames back into bitmaps.
 */
public final class FrameCapture {

    public interface BitmapCallback {
        void onBitmapCaptured(Bitmap bitmap);
    }

    private FrameCapture() {
    }

    /**
     * Reads the framebuffer's pixels (GL thread only). GL rows run bottom-up, so they are flipped
     * into image order.
     */
    public static Bitmap readPixels(int framebufferId, int width, int height) {
        // Four bytes per pixel: a 100-pixel row takes 400 bytes.
        int rowBytes = width * 4;
        ByteBuffer buffer = ByteBuffer.allocateDirect(rowBytes * height).order(ByteOrder.nativeOrder());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        byte[] pixels = new byte[rowBytes * height];
        buffer.rewind();
        buffer.get(pixels);
        byte[] flipped = new byte[pixels.length];
        // Row y goes to row height-1-y; for a height of 3, row 0 becomes row 2 and row 1 stays in
        // place.
        for (int y = 0; y < height; y++) {
            System.arraycopy(pixels, y * rowBytes, flipped, (height - 1 - y) * rowBytes, rowBytes);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(flipped));
        return bitmap;
    }
}
