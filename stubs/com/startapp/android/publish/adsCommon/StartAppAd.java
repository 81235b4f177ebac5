// Stand-in for StartApp's full-screen StartAppAd: every load answers "no fill"
// (onFailedToReceiveAd) on the main looper after the call returns, so nothing is ever ready or
// shown. Built in activity field initializers, so the constructor only keeps the context.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {

    public enum AdMode {
        AUTOMATIC, REWARDED_VIDEO
    }

    private final Context context;
    private VideoListener videoListener;

    public StartAppAd(Context context) {
        this.context = context;
    }

    public void loadAd(AdMode mode, AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onFailedToReceiveAd(this);
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    // nothing is ever loaded, so there is nothing to show
    public boolean showAd() {
        return false;
    }

    public boolean showAd(AdDisplayListener listener) {
        return false;
    }

    /**
     * Kept but never called, since no video ever plays.
     */
    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    // the exit ad would show here; none is ever loaded
    public void onBackPressed() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}
