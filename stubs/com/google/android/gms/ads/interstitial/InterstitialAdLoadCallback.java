/*
 * Stand-in for the ad service's SDK, which no served package provides: just the calls this app
 * makes. There is never an ad: every load answers onAdFailedToLoad and a banner shows nothing.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
