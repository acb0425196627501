// Stand-in for the support library's MultiDex: the JVM loads classes from one classpath, so
// there are no secondary dex files to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
        // Nothing to install on the JVM.
    }
}
