// Stand-in for Matisse's image engine class: the system picker draws its own thumbnails, so the
// engine has nothing to do.
package com.zhihu.matisse.a.a;

public class b {

    public b() {
    }
}
