// Stand-in for Google Mobile Ads' RewardedVideoAd, served by an ad network with no fill:
// requests are recorded but never load unless a test calls fill().
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;

public final class RewardedVideoAd {

    /** Ad unit ids of every rewarded video request made in this process, oldest first. */
    public static final List<String> requestedAdUnitIds = new ArrayList<>();

    private RewardedVideoAdListener listener;
    private boolean requested;
    private boolean loaded;

    /** Use MobileAds.getRewardedVideoAdInstance, which keeps one per process. */
    public RewardedVideoAd() {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Records the request; with no fill, nothing loads and no listener is called. */
    public void loadAd(String adUnitId, AdRequest request) {
        requestedAdUnitIds.add(adUnitId);
        requested = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Plays a loaded ad to the end: opened, started, completed, rewarded, closed. An unloaded
     * ad shows nothing.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        RewardedVideoAdListener l = listener;
        if (l != null) {
            // All five callbacks run at once here; the SDK calls them as the user watches and
            // closes the video.
            l.onRewardedVideoAdOpened();
            l.onRewardedVideoStarted();
            l.onRewardedVideoCompleted();
            l.onRewarded(new RewardItem("reward", 1));
            l.onRewardedVideoAdClosed();
        }
    }

    public void pause(Context context) {
        // Nothing plays in the background, so there is nothing to pause.
    }

    public void resume(Context context) {
        // Nothing was paused.
    }

    /**
     * Drops the listener and any pending or loaded ad when the listener is this context (the
     * activity that set itself as listener); another context's ad is left alone.
     */
    public void destroy(Context context) {
        if (listener != context) {
            return;
        }
        listener = null;
        requested = false;
        loaded = false;
    }

    /**
     * For tests only: fills the pending request, marking the ad loaded and calling
     * onRewardedVideoAdLoaded. Returns false (and does nothing) when no request is pending.
     */
    public boolean fill() {
        if (!requested) {
            return false;
        }
        requested = false;
        loaded = true;
        if (listener != null) {
            listener.onRewardedVideoAdLoaded();
        }
        return true;
    }
}
