// Stand-in for the Matisse media picker: picking is handed to the system's content picker, and
// the chosen Uri is turned back into a file path.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {

    private static final String DATA_COLUMN = "_data";

    /** Application context used to resolve content: Uris in obtainPathResult. */
    private static Context appContext;

    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        appContext = activity.getApplicationContext();
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(activity, mimeTypes, mediaTypeExclusive);
    }

    /** The file paths of the picked media; empty when nothing was picked or found. */
    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        // Only the single Uri from getData is read; the real Matisse returns the path list it
        // stores in an extra, so several picked items come back as one.
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return paths;
        }
        String path = null;
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            path = uri.getPath();
        } else if ("content".equals(scheme)) {
            path = queryDataColumn(uri);
        }
        if (path != null && !path.isEmpty()) {
            paths.add(path);
        }
        return paths;
    }

    private static String queryDataColumn(Uri uri) {
        if (appContext == null) {
            return null;
        }
        try (Cursor cursor = appContext.getContentResolver()
                .query(uri, new String[] {DATA_COLUMN}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(DATA_COLUMN);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        }
        return null;
    }
}
