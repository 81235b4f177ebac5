// Stand-in for Google Mobile Ads' AdListener: callbacks with no-op defaults.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }
}
