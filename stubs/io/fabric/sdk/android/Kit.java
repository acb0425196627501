// Stand-in for Fabric's kit base type: something Fabric.with can start.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    /** Called once by Fabric.with with the application context. */
    protected abstract void onStart(Context context);
}
