// Stand-in for Google Mobile Ads' AdListener: the callbacks the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad has loaded. */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad has opened and covers the screen. */
    public void onAdOpened() {
    }

    /** The ad has closed. */
    public void onAdClosed() {
    }

    /** The user has left the application from the ad. */
    public void onAdLeftApplication() {
    }
}
