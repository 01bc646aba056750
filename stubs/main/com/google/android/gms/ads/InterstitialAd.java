package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: no ad network is
 * reachable, so an ad never loads and show() does nothing.
 */
public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    /**
     * The SDK keeps this context; the stub drops it.
     */
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // No network, so the ad stays unloaded and no callback follows.
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // Nothing is loaded, so there is nothing to show.
    }
}
