package com.norvivo.glitchee.Library.render.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Decodes images and uploads them as GL textures. Texture calls must run on the GL thread.
 */
public final class TextureLoader {

    private TextureLoader() {
    }

    /**
     * A name wrapped with ImageScheme.DRAWABLE is decoded from resources at its original size;
     * anything else is read as a file path. Returns null when the image cannot be decoded.
     */
    public static Bitmap loadBitmap(Context context, String imageName) {
        if (ImageScheme.DRAWABLE.matches(imageName)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Keeps resources at their file size instead of scaling them for screen density.
            options.inScaled = false;
            // Throws NumberFormatException when the text after the prefix is not an integer.
            int resId = Integer.parseInt(ImageScheme.DRAWABLE.unwrap(imageName));
            return BitmapFactory.decodeResource(context.getResources(), resId, options);
        }
        return BitmapFactory.decodeFile(imageName);
    }

    /**
     * Uploads the bitmap as a 2D texture and returns its id. A null bitmap gives an empty texture.
     */
    public static int loadTexture(Bitmap bitmap) {
        // The texture is made and bound first, so the id is valid even when there is no bitmap to
        // upload.
        int textureId = createTexture(GLES20.GL_TEXTURE_2D);
        if (bitmap != null && !bitmap.isRecycled()) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
        return textureId;
    }

    /**
     * Makes a texture for the target (2D or external OES) with linear filtering and clamped edges,
     * and leaves it bound.
     */
    public static int createTexture(int target) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(target, ids[0]);
        // GLES 2.0 samples non-power-of-two textures only without mipmaps and with clamped wrap,
        // which these settings give.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return ids[0];
    }
}
