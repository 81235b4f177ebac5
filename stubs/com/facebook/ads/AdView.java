// Stand-in for Facebook Audience Network's banner AdView: no network here, so every load
// answers "no fill" (onError) on the main looper after the call returns; the view stays empty.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    private AdListener listener;
    private boolean destroyed;

    /**
     * placementId and adSize are ignored in this stub.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null && !destroyed) {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
