/*
 * Draws an effect that samples extra images besides its input texture. The constructor sizes
 * per-image arrays from the resource ids. draw lazily turns each id into a bitmap, using the
 * shared cache when one is set, and then into a GL texture. findUniformLocations and
 * uploadUniforms bind those textures to the shader on every frame. A texture id of zero marks a
 * slot still to be loaded, so after releaseTextures the next draw rebuilds every texture.
 */
package com.norvivo.glitchee.Library.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.norvivo.glitchee.Library.filter.EffectRender;
import com.norvivo.glitchee.Library.render.RenderContext;
import com.norvivo.glitchee.Library.render.image.ImageScheme;
import com.norvivo.glitchee.Library.render.image.TextureLoader;

public class MultiTextureRender extends EffectRender {

    protected Bitmap[] bitmaps;
    /**
     * One GL texture per extra image; zero means not yet uploaded.
     */
    protected int[] textureIds;
    protected int[] uniformLocations;
    protected int textureCount;
    protected Context context;
    protected  String[] imageNames;
    protected int[] resourceIds;

    public MultiTextureRender(Context context, int[] resourceIds) {
        this.context = context;
        if (resourceIds != null) {
            // The count includes the input texture, so two resource ids give textureCount 3,
            // arrays of length 2, and shader samplers inputImageTexture2 and inputImageTexture3.
            textureCount = resourceIds.length + 1;
            uniformLocations = new int[resourceIds.length];
            textureIds = new int[resourceIds.length];
            bitmaps = new Bitmap[resourceIds.length];
            this.resourceIds = resourceIds;
        } else {
            // With no ids the arrays stay null, and every loop over extra textures runs zero
            // times.
            textureCount = 1;
        }
    }


    private void releaseTextures() {
        if (textureIds != null) {
            for (int i = 0; i < textureIds.length; i++) {
                if (textureIds[i] != 0) {
                    int[] textures = new int[1];
                    textures[0] = textureIds[i];
                    GLES20.glDeleteTextures(1, textures, 0);
                    // Resetting the id lets a later draw reload this slot after release.
                    textureIds[i] = 0;
                }
            }
        }
    }



    @Override
    public void draw(int id, RenderContext render) {
        inputTextureId = id;
        if (textureCount > 1) {
            for (int i = 0; i < textureIds.length; i++) {
                if (textureIds[i] == 0) {
                    // Resource ids take precedence over imageNames, and the chosen name also
                    // serves as the cache key.
                    String imageName = "";
                    if (resourceIds != null) {
                        final int resId = resourceIds[i];
                        imageName = ImageScheme.DRAWABLE.wrap("" + resId);
                    } else if (imageNames != null) {
                        imageName = imageNames[i];
                    }
                    // A bitmap is reloaded only when it is missing or recycled; a recycled cached
                    // bitmap is replaced in the cache too.
                    if (bitmaps[i] == null || bitmaps[i].isRecycled()) {
                        if (bitmapCache != null) {
                            Bitmap bitmap = bitmapCache.get(imageName);
                            if (bitmap == null || bitmap.isRecycled()) {
                                bitmaps[i] = TextureLoader.loadBitmap(context, imageName);
                                bitmapCache.put(imageName, bitmaps[i]);
                            } else {
                                bitmaps[i] = bitmap;
                            }
                        } else {
                            bitmaps[i] = TextureLoader.loadBitmap(context, imageName);
                        }
                    }

                    textureIds[i] = TextureLoader.loadTexture(bitmaps[i]);
                }
            }
        }
        // Output size follows the render context on each call and is set before renderFrame.
        setWidth(render.getWidth());
        setHeight(render.getHeight());
        renderFrame();

    }

    @Override
    protected void findUniformLocations() {
        super.findUniformLocations();
        for (int i = 0; i < textureCount - 1; i++) {
            uniformLocations[i] = GLES20.glGetUniformLocation(programId, "inputImageTexture" + (i + 2));
        }
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        // extra textures are bound from texture unit 1 onwards
        for (int i = 0; i < textureCount - 1; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
            GLES20.glUniform1i(uniformLocations[i], i + 1);
        }
    }


    @Override
    public void release() {
        super.release();
        releaseTextures();
    }

}
