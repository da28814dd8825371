/*
 * Stand-in for the Google Mobile Ads SDK (no ad network is reached here): a banner that fetches nothing. A loaded
 * request shows a plain grey bar in place of an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.LTGRAY);
    }
}
