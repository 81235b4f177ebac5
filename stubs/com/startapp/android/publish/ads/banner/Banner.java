// Stand-in for StartApp's Banner view: it requests an ad each time it is attached to a window
// and, with no network here, answers "no fill" (onFailedToReceiveAd) on the main looper; the
// view stays empty.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {

    private BannerListener listener;

    public Banner(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onFailedToReceiveAd(this);
            }
        });
    }
}
