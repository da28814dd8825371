/*
 * Stand-in for the Google Mobile Ads SDK (no ad network is reached here): a request for an ad, which the stand-in
 * ad views answer without any network.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
