// Stand-in for Google Mobile Ads' InterstitialAd: every load answers "no fill"
// (onAdFailedToLoad(3)) on the main looper after the call returns. The listener is read when
// that answer runs, so one set just after loadAd still hears it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored here; the real class requires it before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    // nothing is ever loaded, so there is nothing to show
    public void show() {
    }
}
