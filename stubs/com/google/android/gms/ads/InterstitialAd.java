/*
 * Stand-in for the Google Mobile Ads SDK (no ad network is reached here): a full-screen ad that fetches nothing. A
 * load makes it ready at once; show() shows nothing and closes at once through the listener.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // No ad network is asked, so the unit id is not used.
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** An interstitial shows once; a new one has to be loaded after it closes. */
    public void show() {
        if (!loaded)
            return;
        loaded = false;
        if (adListener != null)
            adListener.onAdClosed();
    }
}
