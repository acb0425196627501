// Stand-in for the Crashlytics kit: there is no crash service, so starting it only notes in the
// log that crash reports stay local.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    @Override
    protected void onStart(Context context) {
        Log.i("Crashlytics", "Stand-in started for " + context.getPackageName()
                + "; crashes are not reported anywhere.");
    }
}
