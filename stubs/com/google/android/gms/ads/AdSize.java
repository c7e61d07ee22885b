/*
 * Stand-in for the ad service's SDK, which no served package provides: just the calls this app
 * makes. There is never an ad: every load answers onAdFailedToLoad and a banner shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    final int width;

    AdSize(int width) {
        this.width = width;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }
}
