// Stand-in for Matisse's MimeType: the kinds of media the picker may offer.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/**
 * Only two broad kinds, unlike Matisse's per-format types such as JPEG or MP4.
 */
public enum MimeType {
    IMAGE("image/*"),
    VIDEO("video/*");

    private final String pattern;

    MimeType(String pattern) {
        this.pattern = pattern;
    }

    /** The MIME pattern this kind stands for, e.g. "image/*". */
    public String pattern() {
        return pattern;
    }

    /** All kinds. */
    public static Set<MimeType> ofAll() {
        return EnumSet.allOf(MimeType.class);
    }
}
