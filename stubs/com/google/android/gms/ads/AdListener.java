// Stand-in for Google Mobile Ads' AdListener, keeping the method names the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad has loaded. */
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad has opened and covers the screen. */
    public void b() {
    }

    /** The ad has closed. */
    public void c() {
    }

    /** The user has left the application from the ad. */
    public void d() {
    }
}
