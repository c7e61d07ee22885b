/*
 * Stand-in for the ad service's SDK, which no served package provides: just the calls this app
 * makes. There is never an ad: every load answers onAdFailedToLoad and a banner shows nothing.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
