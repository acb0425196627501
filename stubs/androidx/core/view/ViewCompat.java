// Stand-in for androidx.core's ViewCompat: only isLaidOut, which TapTargetView calls.
package androidx.core.view;

import android.view.View;

public final class ViewCompat {

    private ViewCompat() {
    }

    public static boolean isLaidOut(View view) {
        return view.isLaidOut();
    }
}
