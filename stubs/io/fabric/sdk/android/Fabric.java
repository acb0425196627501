// Stand-in for Fabric's entry point: starts each given kit with the application context.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        for (Kit kit : kits) {
            kit.onStart(appContext);
        }
    }
}
