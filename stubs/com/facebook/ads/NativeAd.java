// Stand-in for Facebook Audience Network's NativeAd: every load answers "no fill" (onError)
// on the main looper after the call returns.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd implements Ad {

    public enum MediaCacheFlag {
        ALL
    }

    private AdListener listener;
    private boolean destroyed;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The placementId argument is ignored, unlike the real NativeAd.
     */
    public void loadAd(MediaCacheFlag flag) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null && !destroyed) {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    // no view is ever registered for an ad that never loads
    public void unregisterView() {
    }

    public void destroy() {
        destroyed = true;
    }
}
