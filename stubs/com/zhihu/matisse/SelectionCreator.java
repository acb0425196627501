// Stand-in for Matisse's selection builder: stores the picker options and starts the system's
// content picker for the chosen media kinds.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.engine.impl.PicassoEngine;

import java.util.Set;

public final class SelectionCreator {

    private final Activity activity;
    private final Set<MimeType> mimeTypes;
    private final boolean mediaTypeExclusive;
    private boolean countable;
    private int maxSelectable = 1;
    private boolean capture;
    private int gridExpectedSize;
    private int restrictOrientation = -1;
    private float thumbnailScale = 0.5f;
    private int themeId;
    private Object imageEngine;

    SelectionCreator(Activity activity, Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        this.activity = activity;
        this.mimeTypes = mimeTypes;
        this.mediaTypeExclusive = mediaTypeExclusive;
    }

    /** Whether picked items show a count. */
    public SelectionCreator countable(boolean countable) {
        this.countable = countable;
        return this;
    }

    /** The most items that may be picked. */
    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    /** Whether the picker offers to take a photo. */
    public SelectionCreator capture(boolean capture) {
        this.capture = capture;
        return this;
    }

    /** The expected size of a grid cell, in pixels. */
    public SelectionCreator gridExpectedSize(int gridExpectedSize) {
        this.gridExpectedSize = gridExpectedSize;
        return this;
    }

    /** The screen orientation the picker keeps (-1: unspecified). */
    public SelectionCreator restrictOrientation(int orientation) {
        this.restrictOrientation = orientation;
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        this.thumbnailScale = scale;
        return this;
    }

    public SelectionCreator theme(int themeId) {
        this.themeId = themeId;
        return this;
    }

    public SelectionCreator imageEngine(PicassoEngine engine) {
        this.imageEngine = engine;
        return this;
    }

    /** Starts the system picker for the chosen media kinds; the result comes to requestCode. */
    public void forResult(int requestCode) {
        // Only the media kinds are used here; countable, maxSelectable, capture and the other
        // options are stored but ignored, unlike Matisse, whose picker applies them.
        String[] patterns = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType type : mimeTypes) {
            patterns[i++] = type.pattern();
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, patterns);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, requestCode);
    }
}
