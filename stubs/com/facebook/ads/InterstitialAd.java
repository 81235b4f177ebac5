// Stand-in for Facebook Audience Network's InterstitialAd: every load answers "no fill"
// (onError) on the main looper after the call returns, so nothing is ever loaded or shown.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;
    private boolean destroyed;

    /**
     * Both arguments are ignored in this stub.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null && !destroyed) {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    // nothing is ever loaded, so there is nothing to show
    public boolean show() {
        return false;
    }

    public void destroy() {
        destroyed = true;
    }
}
