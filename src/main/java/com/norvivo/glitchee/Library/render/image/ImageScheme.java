package com.norvivo.glitchee.Library.render.image;

/**
 * Prefixes that turn a resource into an image name, e.g. "drawable://2131165300".
 */
public enum ImageScheme {
    DRAWABLE("drawable://");

    private final String prefix;

    ImageScheme(String prefix) {
        this.prefix = prefix;
    }

    public String wrap(String path) {
        return prefix + path;
    }

    public boolean matches(String imageName) {
        return imageName != null && imageName.startsWith(prefix);
    }

    /**
     * Precondition: matches(imageName) is true. No check is made here.
     */
    public String unwrap(String imageName) {
        return imageName.substring(prefix.length());
    }
}
