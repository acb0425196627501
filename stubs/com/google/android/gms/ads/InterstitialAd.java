// Stand-in for Google Mobile Ads' InterstitialAd, served by an ad network with no fill: requests
// are recorded but never load unless a test calls fill().
package com.google.android.gms.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class InterstitialAd {

    /** Ad unit ids of every interstitial request made in this process, oldest first. */
    public static final List<String> requestedAdUnitIds = new ArrayList<>();

    /** The interstitial most recently created in this process (null before the first). */
    public static InterstitialAd last;

    private String adUnitId;
    private AdListener listener;
    private boolean requested;
    private boolean loaded;

    public InterstitialAd(Context context) {
        last = this;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Records the request; with no fill, nothing loads and no listener is called. */
    public void loadAd(AdRequest request) {
        requestedAdUnitIds.add(adUnitId);
        requested = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Plays a loaded ad (opened, then closed); an unloaded ad shows nothing. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            // Both callbacks run at once here; the SDK calls onAdClosed only when the user
            // dismisses the ad.
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }

    /**
     * For tests only: fills this ad's pending request, marking it loaded and calling the
     * listener's onAdLoaded(). Returns false (and does nothing) when no request is pending.
     */
    public boolean fill() {
        if (!requested) {
            return false;
        }
        requested = false;
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded();
        }
        return true;
    }
}
