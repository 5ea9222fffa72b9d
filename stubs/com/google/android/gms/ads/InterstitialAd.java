// Stand-in for Google's interstitial ad (an ad service, not reached here): no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public boolean isLoaded() {
        // Always false here, unlike the Ads SDK, where it turns true once an ad has loaded.
        return false;
    }

    public void show() {
    }
}
