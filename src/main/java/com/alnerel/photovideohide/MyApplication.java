/*
 * Keeps one Google Mobile Ads interstitial for the process. preloadDirectAd starts loading it, and
 * showDirectAd displays it once it is loaded, reporting through AdCallback either when the ad
 * closes or at once when none is ready. After each show or miss, a new load starts, so a later
 * call can find an ad ready. Showing resets the direct ad counter and stores the show time under
 * previous_load_add_timemills, the value AdHelper.isInterstitialAllowed reads.
 */
package com.alnerel.photovideohide;

import android.app.Application;

import com.alnerel.photovideohide1.z.AdCallback;
import com.alnerel.photovideohide1.z.AdConfig;
import com.alnerel.photovideohide1.z.AdHelper;
import com.alnerel.photovideohide1.z.AppUtils;
import com.alnerel.photovideohide1.z.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the "direct" interstitial that is shown between screens, preloaded ahead of time.
 */
public class MyApplication extends Application {

    private static final String TAG = "MyApplication";
    /**
     * Null before the first load and after each close. A non-null ad may still be loading, or its
     * load may have failed.
     */
    private InterstitialAd directAd;

    /** Starts loading a direct ad unless one is already loaded. */
    public void preloadDirectAd() {
        // Only a loaded ad is kept. An ad still loading, or one whose load failed, is replaced by
        // a fresh request.
        if (directAd != null && directAd.isLoaded()) {
            return;
        }
        try {
            directAd = new InterstitialAd(this);
            // The ad unit id comes from preferences under google_interstitial_id, with the second
            // argument used when none is stored.
            directAd.setAdUnitId(AppUtils.getString(this, "google_interstitial_id", "YOUR_ADMOB_INTERSTITIAL_ID"));
            directAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Logger.log(TAG, "preloadDirectAd failed:" + errorCode);
                }
            });
            // Requests from the four listed test device ids are served test ads.
            directAd.loadAd(new AdRequest.Builder()
                    .addTestDevice(AdConfig.TEST_DEVICE_ID_1)
                    .addTestDevice(AdConfig.TEST_DEVICE_ID_2)
                    .addTestDevice(AdConfig.TEST_DEVICE_ID_3)
                    .addTestDevice(AdConfig.TEST_DEVICE_ID_4)
                    .build());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /** Shows the preloaded direct ad; onComplete(true) when it closes, onComplete(false) at once if none. */
    public void showDirectAd(final AdCallback callback) {
        if (directAd != null && directAd.isLoaded()) {
            Logger.log(TAG, "showDirectAd");
            // Replaces the load-failure listener. onAdClosed clears the field before calling back,
            // so preloadDirectAd sees no ad and starts a new load.
            directAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    directAd = null;
                    callback.onComplete(true);
                    preloadDirectAd();
                }
            });
            // The counter reset and the time stamp are written before show(), so they are stored
            // even if the ad never closes.
            AdHelper.onDirectAdShown(this);
            AppUtils.putLong(this, "previous_load_add_timemills", System.currentTimeMillis());
            directAd.show();
        } else {
            Logger.log(TAG, "showDirectAd: none loaded");
            // Here the callback runs before this method returns; for a shown ad it runs later,
            // when the ad closes.
            callback.onComplete(false);
            preloadDirectAd();
        }
    }

    public void updateDirectAdCounter() {
        AdHelper.incrementDirectAdCounter(this);
    }
}
