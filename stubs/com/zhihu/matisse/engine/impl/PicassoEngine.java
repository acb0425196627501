// Stand-in for Matisse's Picasso image engine: the system picker draws its own thumbnails, so the
// engine has nothing to do.
package com.zhihu.matisse.engine.impl;

public class PicassoEngine {

    public PicassoEngine() {
    }
}
