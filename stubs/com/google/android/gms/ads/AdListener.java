/*
 * Stand-in for the Google Mobile Ads SDK (no ad network is reached here): told when a shown interstitial closes.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
