/*
 * Places a banner or native ad into the R.id.adLayout view and shows full-screen ads, choosing
 * among AdMob, Facebook Audience Network and StartApp from the add_data setting and the configured
 * unit ids. Banner work starts at loadBanner or loadNativeAd. The Facebook and AdMob banner
 * listeners retry once, then switch network, and finally fall back to StartApp; the container's
 * tag records which network filled it. Full-screen requests pass from processPendingAd,
 * processFullScreenAd or startActivityWithAd through AdHelper's counters into loadInterstitialAd,
 * whose listeners show the ad as soon as it loads and fall back the same way. Lifecycle overrides
 * forward pause, resume and saved state to the ad objects and release them in onDestroy, and
 * storage-permission helpers sit alongside.
 */
package com.alnerel.photovideohide;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.alnerel.photovideohide1.v.PermissionDialogHelper;
import com.alnerel.photovideohide1.y.AnalyticsTracker;
import com.alnerel.photovideohide1.z.AdCallback;
import com.alnerel.photovideohide1.z.AdConfig;
import com.alnerel.photovideohide1.z.AdHelper;
import com.alnerel.photovideohide1.z.AppUtils;
import com.alnerel.photovideohide1.z.Logger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.hidegallery.R;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.Date;

public class AdBaseActivity extends AppCompatActivity{

    /**
     * Created on the first showProgressDialog(true, ...) call. It is set back to null only after a
     * showing dialog is dismissed, so a dialog that was built but never shown is kept and reused.
     */
    private ProgressDialog progressDialog;
    /**
     * Current AdMob banner view. Each loadAdMobBanner call makes a new one, and it is destroyed
     * and nulled on load failure and in onDestroy. onResume and onPause forward to it only while
     * it is non-null.
     */
    private com.google.android.gms.ads.AdView adMobBanner;
    /**
     * Reused and shown at once by loadAdMobInterstitial when it is already loaded; otherwise that
     * method replaces it with a new instance and starts a load.
     */
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    /**
     * Current Facebook banner view, built by loadFacebookBanner and destroyed and nulled by
     * facebookBannerListener.onError and by onDestroy.
     */
    private  com.facebook.ads.AdView facebookBanner;
    /**
     * The native ad's listener callbacks work on this field, not on the ad passed to them, so they
     * act on whichever instance the field holds at that moment.
     */
    private NativeAd facebookNativeAd;
    /**
     * Nulled after a load error, a click or a dismissal, so the next loadFacebookInterstitial call
     * builds and loads a fresh instance instead of reusing this one.
     */
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * Holds whichever banner or native view is current. Its tag is "Facebook", "Admob" or "Start
     * App" once a network has filled it, and null while a load is pending or after a failure.
     */
    private  LinearLayout adContainer;
    /**
     * Runs bannerToggleTask; onDestroy removes any pending post of that task before the views are
     * released.
     */
    public Handler handler = new Handler();
    /**
     * Used by requestStoragePermissions once the system dialog can no longer be shown directly.
     */
    public PermissionDialogHelper permissionHelper = new PermissionDialogHelper();
    private String logTag = "LocalBaseActivity";
    /**
     * Set false at the start of every banner load and on failure, and true in each banner
     * network's success callback.
     */
    private boolean adLoaded = false;
    /**
     * Copied from rotate_data by loadBanner. bannerToggleTask reads it to decide whether to hide
     * the banner for a while before showing it.
     */
    private boolean adPaused=false;
    /**
     * Flipped by bannerToggleTask so that, while paused, one run hides the banner and the next run
     * shows it again.
     */
    private boolean bannerVisible=true;
    /**
     * Once true, a later banner failure moves to another network or to StartApp instead of
     * retrying the same one. Nothing in this class resets it, so it holds for the rest of this
     * activity instance.
     */
    private boolean bannerRetried= false;


    /**
     * Every SDK constructor, analytics call and settings lookup in this class goes through this
     * method, so all of them use the activity itself as the context.
     */
    public FragmentActivity getHostActivity(){

        return this;
    }
    //FACEBOOK
    private AdListener facebookBannerListener= new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError)
        {
            // The first failure retries Facebook once. After that, add_data 2 or 3 with a
            // non-empty AdMob id moves to AdMob, and anything else goes to StartApp. Example:
            // add_data 2 with both ids set gives Facebook fails, Facebook retried and fails, AdMob
            // loaded; if AdMob then fails, adMobListener sees bannerRetried true and add_data not
            // 1 or 4, so it ends at StartApp.
            try {
                Logger.log(logTag, "adFacebookListener:onError" + adError.getErrorMessage());
                adLoaded=false;
                AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Facebook", "Banner Failed To ReceiveAd");
                // The failed view is destroyed and dropped before any replacement is created, so
                // the container never holds a dead Facebook view next to the new one.
                if(facebookBanner!=null)
                {
                    facebookBanner.destroy();
                    facebookBanner=null;
                }
                // The container is emptied, untagged and hidden; whichever loader runs next adds
                // its own view and makes the container visible again.
                if (adContainer != null) {
                    adContainer.removeAllViews();
                    adContainer.setTag(null);
                    if (adContainer.getVisibility() == View.VISIBLE) {
                        adContainer.setVisibility(View.GONE);
                    }
                }
                if(!bannerRetried)
                {
                    AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Facebook", "Banner Add Retry");
                    bannerRetried= true;
                    loadFacebookBanner(true);
                }
                else {
                    if (AppUtils.getInt(getHostActivity(), "add_data", 4) == 2 ||
                            AppUtils.getInt(getHostActivity(), "add_data", 4) == 3) {
                        // An empty AdMob id means AdMob is skipped and the chain goes straight to
                        // StartApp.
                        if (AppUtils.getString(getHostActivity(), "google_banner_id", "YOUR_ADMOB_BANNER_ID").length() != 0) {
                            bannerRetried=true;
                            loadAdMobBanner(true);
                        } else {
                            loadStartAppBanner();
                        }
                    } else {
                        loadStartAppBanner();
                    }
                }
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }

        @Override
        public void onAdLoaded(Ad ad)
        {
            try {
                Logger.log(logTag, "adFacebookListener:onAdLoaded");
                // Writing false makes the next loadBanner pick AdMob when
                // check_previous_load_add_data is on; adMobListener writes true, so successful
                // loads alternate Facebook, AdMob, Facebook.
                AppUtils.putBoolean(getHostActivity(), "previous_load_banner_add_data", false);
                adLoaded = true;
                if (adContainer != null) {
                    // The tag is set only after the load succeeds; loadFacebookBanner clears it
                    // while the request is pending.
                    adContainer.setTag("Facebook");
                }
                AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Facebook", "Banner Add Displayed");
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }

        }

        @Override
        public void onAdClicked(Ad ad)
        {
            try {
                Logger.log(logTag, "adFacebookListener:onAdClicked");
                AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Facebook", "Banner Add Clicked");
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad)
        {
            Logger.log(logTag, "adFacebookListener:onLoggingImpression");
        }
    };

    //GOOGLE ADMOB
    private com.google.android.gms.ads.AdListener adMobListener = new com.google.android.gms.ads.AdListener() {
        @Override
        public void onAdLoaded()
        {
            super.onAdLoaded();

            try {
                Logger.log(logTag, "adGoogleListener:onAdLoaded");
                // The counterpart of the Facebook listener's false: after an AdMob success, the
                // next loadBanner with alternation on picks Facebook.
                AppUtils.putBoolean(getHostActivity(), "previous_load_banner_add_data", true);
                adLoaded = true;
                if (adContainer != null) {
                    adContainer.setTag("Admob");
                }
                AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Admob", "Banner Add Displayed");
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }

        }

        @Override
        public void onAdFailedToLoad(int errorCode)
        {
            super.onAdFailedToLoad(errorCode);
            try {
                Logger.log(logTag, "adGoogleListener:onAdFailedToLoad" + errorCode);
                AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Admob", "Banner Failed To ReceiveAd");
                // The same cleanup as the Facebook banner failure: the failed view is destroyed
                // and the container is emptied, untagged and hidden before the next attempt.
                adLoaded = false;
                if (adMobBanner != null) {
                    adMobBanner.destroy();
                    adMobBanner = null;
                }
                if (adContainer != null) {
                    adContainer.removeAllViews();
                    adContainer.setTag(null);
                    if (adContainer.getVisibility() == View.VISIBLE) {
                        adContainer.setVisibility(View.GONE);
                    }
                }
                // The first failure retries AdMob once. loadAdMobBanner(true) requests the fixed
                // BANNER size instead of SMART_BANNER.
                if (!bannerRetried) {
                    AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Admob", "Banner Add Retry");
                    bannerRetried = true;
                    loadAdMobBanner(true);
                } else {
                    // After the retry, add_data 1 or 4 with a non-empty Facebook id moves to
                    // Facebook, and anything else goes to StartApp. Example: add_data 1 gives
                    // AdMob, AdMob retried, Facebook; if Facebook then fails, its listener finds
                    // add_data not 2 or 3 and loads StartApp.
                    if (AppUtils.getInt(getHostActivity(), "add_data", 4) == 1 ||
                            AppUtils.getInt(getHostActivity(), "add_data", 4) == 4) {

                        if (AppUtils.getString(getHostActivity(), "facebook_banner_id", "YOUR_FACEBOOK_BANNER_ID").length() != 0) {
                            bannerRetried = true;
                            loadFacebookBanner(true);
                        } else {
                            loadStartAppBanner();
                        }
                    } else {
                        loadStartAppBanner();
                    }
                }
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }

        @Override
        public void onAdOpened()
        {
            super.onAdOpened();
            try {

                Logger.log(logTag, "adGoogleListener:onAdOpened");
                // Opening the banner's landing content is what gets reported as a click for AdMob
                // banners.
                AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Admob", "Banner Add Clicked");
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }


        @Override
        public void onAdLeftApplication()
        {
            super.onAdLeftApplication();
            Logger.log(logTag, "adGoogleListener:onAdLeftApplication");
        }


        @Override
        public void onAdImpression() {
            super.onAdImpression();
            Logger.log(logTag, "adGoogleListener:onAdImpression");
        }


        @Override
        public void onAdClosed()
        {
            super.onAdClosed();
            Logger.log(logTag, "adGoogleListener:onAdClosed");
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            Logger.log(logTag, "adGoogleListener:onAdClicked");

        }

    };

    //STARTAPP
    private StartAppAd startAppAd = new StartAppAd(this);

    //METHODS
    public void loadBanner()
    {
        // Does nothing while AdHelper.isAdEnabled is false. add_data picks the first network: 1
        // prefers AdMob, 2 prefers Facebook, 3 allows only Facebook, 4 allows only AdMob, and any
        // other value uses StartApp. In modes 3 and 4 an empty id goes straight to StartApp. Only
        // one loader runs per call; the listeners handle any fallback.
        try {
            if (AdHelper.isAdEnabled(getHostActivity(), logTag)) {
                // The rotate_data value is stored in adPaused here, once per loadBanner call, for
                // bannerToggleTask to read later.
                setAdPaused(AppUtils.getBoolean(getHostActivity(), "rotate_data", false));
                Logger.log(logTag, "isRotateDataStop:" + AppUtils.getBoolean(getHostActivity(), "rotate_data", false));
                Logger.log(logTag, "ADD_DATA:" + AppUtils.getInt(getHostActivity(), "add_data", 4));

                if (AppUtils.getInt(getHostActivity(), "add_data", 4) == 1) {

                    if (AppUtils.getString(getHostActivity(), "google_banner_id", "YOUR_ADMOB_BANNER_ID").length() != 0 &&
                            AppUtils.getString(getHostActivity(), "facebook_banner_id", "YOUR_FACEBOOK_BANNER_ID").length() != 0) {

                        // With both ids set and check_previous_load_add_data true, the last
                        // successful network decides the next one. previous_load_banner_add_data
                        // defaults to true, so the very first load under alternation is Facebook.
                        if (AppUtils.getBoolean(getHostActivity(), "check_previous_load_add_data", false)) {

                            if (AppUtils.getBoolean(getHostActivity(), "previous_load_banner_add_data", true)) {
                                loadFacebookBanner(false);
                            } else {
                                loadAdMobBanner(false);
                            }
                        } else {
                            // Without alternation, mode 1 always starts with AdMob.
                            loadAdMobBanner(false);
                        }

                    } else if (AppUtils.getString(getHostActivity(), "google_banner_id", "YOUR_ADMOB_BANNER_ID").length() != 0) {
                        loadAdMobBanner(false);
                    } else if (AppUtils.getString(getHostActivity(), "facebook_banner_id", "YOUR_FACEBOOK_BANNER_ID").length() != 0) {
                        loadFacebookBanner(false);
                    } else {
                        loadStartAppBanner();
                    }

                } else if (AppUtils.getInt(getHostActivity(), "add_data", 4) == 2) {
                    if (AppUtils.getString(getHostActivity(), "google_banner_id", "YOUR_ADMOB_BANNER_ID").length() != 0 &&
                            AppUtils.getString(getHostActivity(), "facebook_banner_id", "YOUR_FACEBOOK_BANNER_ID").length() != 0) {

                        if (AppUtils.getBoolean(getHostActivity(), "check_previous_load_add_data", false)) {

                            if (AppUtils.getBoolean(getHostActivity(), "previous_load_banner_add_data", true)) {
                                loadFacebookBanner(false);
                            } else {
                                loadAdMobBanner(false);
                            }
                        } else {
                            // Without alternation, mode 2 always starts with Facebook.
                            loadFacebookBanner(false);
                        }
                    } else if (AppUtils.getString(getHostActivity(), "facebook_banner_id", "YOUR_FACEBOOK_BANNER_ID").length() != 0) {
                        loadFacebookBanner(false);
                    } else if (AppUtils.getString(getHostActivity(), "google_banner_id", "YOUR_ADMOB_BANNER_ID").length() != 0) {
                        loadAdMobBanner(false);
                    } else {
                        loadStartAppBanner();
                    }

                } else if (AppUtils.getInt(getHostActivity(), "add_data", 4) == 3) {
                    // Mode 3 never tries AdMob from here, although the Facebook failure listener
                    // may still reach AdMob after its retry.
                    if (AppUtils.getString(getHostActivity(), "facebook_banner_id", "YOUR_FACEBOOK_BANNER_ID").length() != 0) {
                        loadFacebookBanner(false);
                    } else {
                        loadStartAppBanner();
                    }
                } else if (AppUtils.getInt(getHostActivity(), "add_data", 4) == 4) {
                    // Mode 4 never tries Facebook from here, although the AdMob failure listener
                    // may still reach Facebook after its retry.
                    if (AppUtils.getString(getHostActivity(), "google_banner_id", "YOUR_ADMOB_BANNER_ID").length() != 0) {
                        loadAdMobBanner(false);
                    } else {
                        loadStartAppBanner();
                    }
                } else {
                    loadStartAppBanner();
                }
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }


    private void loadFacebookBanner(boolean retry)
    {
        // The container is looked up only on the first call and cached in adContainer for later
        // calls. If the layout has no adLayout, findViewById returns null and setLayerType throws;
        // the catch logs it, and the null checks below skip all container work while the ad still
        // loads.
        adLoaded=false;

        if(adContainer==null) {
            adContainer = findViewById(R.id.adLayout);
            try {
                // Software rendering on API 21 and Nexus devices
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.MODEL.toLowerCase().contains("nexus")) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                }
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }
        if (adContainer != null) {
            // The tag is cleared while the request is pending; facebookBannerListener.onAdLoaded
            // sets it to "Facebook" on success.
            adContainer.setTag(null);
        }

        // The is_tablet resource chooses the taller 90 banner height on tablets and the 50 height
        // elsewhere.
        boolean isTablet=getResources().getBoolean(R.bool.is_tablet);

        if(retry)
        {
            facebookBanner = new com.facebook.ads.AdView(getHostActivity(),
                    AppUtils.getString(getHostActivity(), "facebook_banner_id", "YOUR_FACEBOOK_BANNER_ID"),
                    isTablet?AdSize.BANNER_HEIGHT_90:AdSize.BANNER_HEIGHT_50);
        }else {
            facebookBanner = new com.facebook.ads.AdView(getHostActivity(),
                    AppUtils.getString(getHostActivity(), "facebook_banner_id", "YOUR_FACEBOOK_BANNER_ID"),
                    isTablet?AdSize.BANNER_HEIGHT_90:AdSize.BANNER_HEIGHT_50);
        }
        // The listener is attached before loadAd, so the result callback always reaches
        // facebookBannerListener.
        facebookBanner.setAdListener(facebookBannerListener);
        facebookBanner.loadAd();
        // The view is added and the container made visible right away, before the load completes;
        // on failure the listener empties and hides the container again.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(facebookBanner);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }

    }




    private void loadAdMobBanner(boolean retry)
    {

        // Lazy lookup of the container, identical to loadFacebookBanner: the first loader to run
        // caches it in adContainer.
        adLoaded=false;

        if(adContainer==null) {
            adContainer = findViewById(R.id.adLayout);
            try {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.MODEL.toLowerCase().contains("nexus")) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }

        }
        if (adContainer != null) {
            adContainer.setTag(null);
        }
        // A new view is built for every attempt because the listener destroys and drops the failed
        // one.
        adMobBanner = new com.google.android.gms.ads.AdView(getHostActivity());
        adMobBanner.setAdUnitId(AppUtils.getString(getHostActivity(), "google_banner_id", "YOUR_ADMOB_BANNER_ID"));

        // The first attempt uses SMART_BANNER, which sizes itself to the screen width; the retry
        // uses the fixed standard BANNER size.
        if(retry) {
            adMobBanner.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        }
        else
        {
            adMobBanner.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        }
        adMobBanner.setAdListener(adMobListener);
        com.google.android.gms.ads.AdRequest.Builder request = new com.google.android.gms.ads.AdRequest.Builder();
        // Devices listed in AdConfig get test ads from AdMob instead of live ones.
        request.addTestDevice(AdConfig.TEST_DEVICE_ID_1);
        request.addTestDevice(AdConfig.TEST_DEVICE_ID_2);
        request.addTestDevice(AdConfig.TEST_DEVICE_ID_3);
        request.addTestDevice(AdConfig.TEST_DEVICE_ID_4);


        adMobBanner.loadAd(request.build());
        // The view is attached and the container shown before the result arrives; adMobListener
        // hides the container again if the load fails.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(adMobBanner);

            if(adContainer.getVisibility()== View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadStartAppBanner()
    {
        // Unlike the other two banner loaders, this one fetches the container again on every call
        // instead of relying on the cached field.
        adLoaded=false;

        adContainer = findViewById(R.id.adLayout);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || Build.MODEL.toLowerCase().contains("nexus")) {
                adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }

        if (adContainer != null) {
            adContainer.setTag(null);
        }
        // StartApp is the last step of every banner fallback chain. Its listener only updates
        // adLoaded and analytics, and on failure empties, untags and hides the container without
        // trying anything else.
        Banner banner = new Banner(getHostActivity());
        banner.setBannerListener(new BannerListener() {
            @Override
            public void onReceiveAd(View view)
            {
                try {
                    Logger.log(logTag, "loadStartAppBanner:onReceiveAd");
                    adLoaded = true;
                    AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Start App", "Banner Add Displayed");
                }
                catch (Exception e)
                {
                    Logger.logException(e);
                }
            }

            @Override
            public void onFailedToReceiveAd(View view)
            {
                try {
                    Logger.log(logTag, "loadStartAppBanner:onFailedToReceiveAd");
                    AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Start App", "Banner Failed To ReceiveAd");
                    adLoaded = false;
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setTag(null);
                        if (adContainer.getVisibility() == View.VISIBLE) {
                            adContainer.setVisibility(View.GONE);
                        }
                    }
                }
                catch (Exception e)
                {
                    Logger.logException(e);
                }
            }

            @Override
            public void onClick(View view)
            {
                try {
                    Logger.log(logTag, "loadStartAppBanner:onClick");
                    AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Start App", "Banner Add Clicked");
                }
                catch (Exception e)
                {
                    Logger.logException(e);
                }
            }

        });

        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(banner);
            // The tag is set as soon as the view is attached, not when an ad arrives. The failure
            // callback clears it again.
            adContainer.setTag("Start App");
            if(adContainer.getVisibility()== View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    public void loadNativeAd()
    {

        // Native ads share the banner's on/off switch.
        if(!AdHelper.isAdEnabled(getHostActivity(),logTag)){
            return;
        }
        Logger.log(logTag, "ADD_DATA:" + AppUtils.getInt(getHostActivity(), "add_data", 4));

        // For every add_data value from 1 to 4 the Facebook native ad is tried when
        // facebook_native_id is non-empty, and the normal banner chain is used otherwise. Any
        // other add_data value goes straight to loadBanner.
        if (AppUtils.getInt(getHostActivity(), "add_data", 4) == 2
                || AppUtils.getInt(getHostActivity(), "add_data", 4) == 3) {
            if (AppUtils.getString(getHostActivity(), "facebook_native_id", "YOUR_FACEBOOK_NATIVE_ID").length() != 0) {
                loadFacebookNativeAd();
            } else {
                loadBanner();
            }

        } else if (AppUtils.getInt(getHostActivity(), "add_data", 4) == 1
                || AppUtils.getInt(getHostActivity(), "add_data", 4) == 4) {
            if (AppUtils.getString(getHostActivity(), "facebook_native_id", "YOUR_FACEBOOK_NATIVE_ID").length() != 0) {
                loadFacebookNativeAd();
            } else {
                loadBanner();
            }

        } else {
            loadBanner();
        }
    }


    //FACEBOOK NATIVE ADD
    private void loadFacebookNativeAd()
    {
        // The container is looked up and cached on first use, in the same way as the banner
        // loaders.
        Logger.log(logTag, "LoadFacebookNativeAd : ");

        if(adContainer==null) {
            adContainer = findViewById(R.id.adLayout);
            try {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.MODEL.toLowerCase().contains("nexus")) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }
        // A new native ad object is created for each call and stored in facebookNativeAd.
        facebookNativeAd = new NativeAd(this, AppUtils.getString(getHostActivity(), "facebook_native_id", "YOUR_FACEBOOK_NATIVE_ID"));
        facebookNativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // On error the ad is unregistered, destroyed and dropped, and the container is
                // emptied and hidden. loadBanner then runs, so a native failure continues into the
                // banner chain with the current bannerRetried state.
                try {
                    Logger.log(logTag, "LoadFacebookNativeAd : onAdError" + adError.getErrorMessage());
                    Logger.log(logTag, "LoadFacebookNativeAd : onAdError" + adError.getErrorCode());
                    AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Facebook", "Native Failed To ReceiveAd");
                    if (facebookNativeAd != null) {
                        facebookNativeAd.unregisterView();
                        facebookNativeAd.destroy();
                        facebookNativeAd = null;
                    }
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                    }
                    loadBanner();
                }
                catch (Exception e)
                {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {

                Logger.log(logTag, "LoadFacebookNativeAd : onAdsLoaded");
                try {
                    AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Facebook", "Native Install Add Displayed");
                    // Unregistering before rendering detaches the ad from any view it was bound to
                    // earlier, so the new rendered view is the only one it is tied to.
                    if (facebookNativeAd != null) {
                        facebookNativeAd.unregisterView();
                    }

                    // The SDK builds the view from its 100-height template, so no custom layout is
                    // needed here.
                    View adView = com.facebook.ads.NativeAdView.render(getHostActivity(),
                            facebookNativeAd, com.facebook.ads.NativeAdView.Type.HEIGHT_100);

                    // Needs adContainer to be non-null at this point; if it is null, the exception
                    // is caught and logged and no ad is shown.
                    adContainer.addView(adView);
                    adContainer.setVisibility(View.VISIBLE);
                }
                catch (Exception e)
                {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                try {
                    Logger.log(logTag, "LoadFacebookNativeAd:onAdClicked");
                    AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Facebook", "Native Add Clicked");
                }
                catch (Exception e)
                {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // With MediaCacheFlag.ALL the SDK caches the ad's media before onAdLoaded is called.
        facebookNativeAd.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
    }


    //LIFECYCLES
    @Override
    protected void onResume() {
        // Each SDK call has its own try block, so an exception from the AdMob banner does not stop
        // StartApp from being resumed.
        super.onResume();
        try {
            if (adMobBanner != null) {
                adMobBanner.resume();
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }

        try {
            if (startAppAd != null) {
                startAppAd.onResume();
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    @Override
    protected void onPause() {
        // The AdMob banner is paused before super.onPause and StartApp after it; each call has its
        // own try block so one failure does not skip the other.
        try {
            if (adMobBanner != null) {
                adMobBanner.pause();
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        super.onPause();
        try {
            if (startAppAd != null) {
                startAppAd.onPause();
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }



    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // StartApp state is saved after the platform state and restored before it in
        // onRestoreInstanceState.
        super.onSaveInstanceState(bundle);
        try {
            if (startAppAd != null) {
                startAppAd.onSaveInstanceState(bundle);
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            if (startAppAd != null) {
                startAppAd.onRestoreInstanceState(savedInstanceState);
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Any pending bannerToggleTask is removed first, so it cannot touch the container after
        // the views are released. Each held ad is then destroyed where it offers destroy and
        // dropped, so their listeners no longer reach this activity's fields.
        try {
            handler.removeCallbacks(bannerToggleTask);
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer = null;
            }
            if (facebookBanner != null) {
                facebookBanner.destroy();
                facebookBanner = null;
            }
            if (adMobBanner != null) {
                adMobBanner.destroy();
                adMobBanner = null;
            }
            if (facebookNativeAd != null) {
                facebookNativeAd.destroy();
                facebookNativeAd = null;
            }
            if (facebookInterstitial != null) {
                facebookInterstitial.destroy();
                facebookInterstitial = null;
            }
            if (adMobInterstitial != null) {
                adMobInterstitial = null;
            }
            // A dialog still showing when the activity is destroyed would leak its window, so it
            // is dismissed here.
            showProgressDialog(false,false);
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        // The platform teardown runs only after all ad cleanup has finished.
        super.onDestroy();

        try {
            // This only asks for a collection; the runtime may ignore it.
            Runtime.getRuntime().gc();
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    // Shows the banner, or while rotation is paused hides it for 3 seconds first
    protected Runnable bannerToggleTask =new Runnable()
    {
        @Override
        public void run() {
            // Within this class only the task itself posts bannerToggleTask. When not paused it
            // shows the container. When paused, a run with bannerVisible false hides the container
            // and reposts itself 3000 ms later; that next run finds bannerVisible true, shows the
            // container again and stops, so each outside post produces one hide-then-show cycle.
            if(!adPaused)
            {
                bannerVisible=false;
                if(adContainer!=null)
                {
                    if(adContainer.getVisibility()== View.GONE) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
            else if(!bannerVisible)
            {
                bannerVisible=true;
                if(adContainer!=null)
                {
                    if(adContainer.getVisibility()== View.VISIBLE) {
                        adContainer.setVisibility(View.GONE);
                    }
                }
                handler.postDelayed(bannerToggleTask,3000);
            }
            else
            {
                bannerVisible=false;
                if(adContainer!=null)
                {
                    if(adContainer.getVisibility()== View.GONE) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Called only from loadBanner, with the value of rotate_data.
     */
    private void setAdPaused(boolean isRotate){
        adPaused=isRotate;
    }



    public void processFullScreenAd()
    {
        // Does nothing when ads are off or the network is unavailable. incrementAdCounter runs
        // before canShowAd, so every online call counts toward the next full-screen ad even when
        // none is shown this time. isInterstitialAllowed is the last gate before the non-direct
        // load.
        if(!AdHelper.isAdEnabled(getHostActivity(),logTag)){
            return;
        }
        Logger.log(logTag, "processAd");
        if (AppUtils.isNetworkAvailable(getHostActivity()))
        {
            AdHelper.incrementAdCounter(getHostActivity());
            if (AdHelper.canShowAd(getHostActivity()))
            {
                Logger.log(logTag, "canShowAd");
                if (AdHelper.isInterstitialAllowed(getHostActivity(),logTag)) {
                    loadInterstitialAd(false);
                }
            }
        }

    }

    private void processDirectAd()
    {
        // Unlike processFullScreenAd, the direct counter is incremented before the network check,
        // so offline calls still count. The load is started with isDirect true, which records a
        // direct show and uses the direct progress setting.
        if(!AdHelper.isAdEnabled(getHostActivity(),logTag)){
            return;
        }
        Logger.log(logTag, "processDirectAd");

        //Increment counter direct
        AdHelper.incrementDirectAdCounter(getHostActivity());
        if (AppUtils.isNetworkAvailable(getHostActivity()))
        {
            if(AdHelper.canShowDirectAd(getHostActivity()))
            {
                Logger.log(logTag, "canShowDirectAd");
                if (AdHelper.isInterstitialAllowed(getHostActivity(),logTag)) {
                    loadInterstitialAd(true);
                }
            }
        }
    }

    public void processPendingAd() {
        // With direct_add false, direct_position 0 takes the full-screen path and any other
        // position takes the direct path. With direct_add true, only position 0 does anything
        // here; other positions are handled inside startActivityWithAd. direct_position defaults
        // to 2 and direct_add to false.
        if(!AdHelper.isAdEnabled(getHostActivity(),AdHelper.TAG)){
            return;
        }
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            if (!AppUtils.getBoolean(getHostActivity(), "direct_add", false)) {
                if (AppUtils.getInt(getHostActivity(), "direct_position", 2) == 0) {
                    processFullScreenAd();
                } else {
                    processDirectAd();
                }
            } else {
                if (AppUtils.getInt(getHostActivity(), "direct_position", 2) == 0) {
                    processFullScreenAd();
                }
            }
        }
    }

    public void startActivityWithAd(final Activity activity, final Intent intent,final int requestCode)
    {
        // Starts the intent for a result, with an ad shown first when settings allow. When ads are
        // off, the device is offline or direct_add is false, the intent starts at once. If intent
        // or activity is null, a pending or full-screen ad is processed instead on the non-direct
        // branches. Only the direct branch can delay the launch until after the ad.
        try {
            if (!AdHelper.isAdEnabled(getHostActivity(), logTag)) {
                if (intent != null && activity != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
                return;
            }
            if (AppUtils.isNetworkAvailable(getHostActivity())) {
                // With direct_add false the ad side is left to processPendingAd, which runs only
                // when there is nothing to launch.
                if (!AppUtils.getBoolean(getHostActivity(), "direct_add", false)) {
                    if (intent != null && activity != null) {
                        activity.startActivityForResult(intent, requestCode);

                    } else {
                        processPendingAd();
                    }

                    return;
                } else if (AppUtils.getInt(getHostActivity(), "direct_position", 2) != 0) {

                    //Increment counter direct
                    Logger.log(logTag, "processDirectAd: increment counter");
                    // The counter grows on every launch through this branch, whether or not an ad
                    // follows.
                    AdHelper.incrementDirectAdCounter(getHostActivity());
                    if (AdHelper.canShowDirectAd(getHostActivity())) {

                        if (AdHelper.isInterstitialAllowed(getHostActivity(), logTag)) {
                            ((MyApplication) getHostActivity().getApplicationContext()).showDirectAd(new AdCallback() {
                                @Override
                                public void onComplete(boolean isDisplayed) {
                                    if (intent != null && activity != null) {
                                        activity.startActivityForResult(intent, requestCode);
                                    }
                                }
                            });
                        } else {
                            if (intent != null && activity != null) {
                                activity.startActivityForResult(intent, requestCode);
                            }
                        }
                    } else {
                        ((MyApplication) getHostActivity().getApplicationContext()).preloadDirectAd();
                        if (intent != null && activity != null) {
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }
                } else {
                    // direct_position 0 with direct_add true: the launch is not tied to an ad, and
                    // a full-screen ad is processed only when there is no intent to start.
                    if (intent != null && activity != null) {
                        activity.startActivityForResult(intent, requestCode);
                    } else {
                        processFullScreenAd();
                    }
                    return;
                }
            } else {
                if (intent != null && activity != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }

    }

    public void incrementDirectAdCounter()
    {
        // Runs only under the same conditions as startActivityWithAd's direct branch (direct_add
        // true, position not 0) and only when online, and delegates the count to MyApplication.
        try {
            if (AppUtils.getBoolean(getHostActivity(), "direct_add", false) && AppUtils.getInt(getHostActivity(), "direct_position", 2) != 0) {
                if (AppUtils.isNetworkAvailable(getHostActivity())) {
                    ((MyApplication) getHostActivity().getApplicationContext()).updateDirectAdCounter();
                }
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }

    }


    private void loadInterstitialAd(final boolean isDirect)
    {

        // Uses the same mode table as loadBanner, but with the interstitial ids and
        // previous_load_add_data instead of the banner key. When no usable id exists, an AdHelper
        // error counter is bumped before StartApp: the generic direct error in modes 1 and 2, the
        // Facebook one in mode 3 and the Google one in mode 4. Other add_data values go to
        // StartApp without recording an error.
        try {
            Logger.log(logTag, "loadInterstitialAd");

            if (AppUtils.getInt(getHostActivity(), "add_data", 4) == 1) {

                if (AppUtils.getString(getHostActivity(), "google_interstitial_id", "YOUR_ADMOB_INTERSTITIAL_ID").length() != 0 &&
                        AppUtils.getString(getHostActivity(), "facebook_interstitial_id", "YOUR_FACEBOOK_INTERSTITIAL_ID").length() != 0) {

                    // Alternation works as for banners. Facebook writes false and AdMob writes
                    // true, on both success and failure, so consecutive requests switch networks;
                    // the default true makes the first one Facebook.
                    if (AppUtils.getBoolean(getHostActivity(), "check_previous_load_add_data", false)) {

                        if (AppUtils.getBoolean(getHostActivity(), "previous_load_add_data", true)) {
                            loadFacebookInterstitial(isDirect,false);
                        } else {
                            loadAdMobInterstitial(isDirect,false);
                        }
                    } else {
                        loadAdMobInterstitial(isDirect,false);
                    }

                } else if (AppUtils.getString(getHostActivity(), "google_interstitial_id", "YOUR_ADMOB_INTERSTITIAL_ID").length() != 0) {
                    loadAdMobInterstitial(isDirect,false);
                } else if (AppUtils.getString(getHostActivity(), "facebook_interstitial_id", "YOUR_FACEBOOK_INTERSTITIAL_ID").length() != 0) {
                    loadFacebookInterstitial(isDirect,false);
                } else {
                    AdHelper.incrementDirectAdError(getHostActivity());
                    loadStartAppFullScreenAd();
                }

            } else if (AppUtils.getInt(getHostActivity(), "add_data", 4) == 2) {

                if (AppUtils.getString(getHostActivity(), "google_interstitial_id", "YOUR_ADMOB_INTERSTITIAL_ID").length() != 0 &&
                        AppUtils.getString(getHostActivity(), "facebook_interstitial_id", "YOUR_FACEBOOK_INTERSTITIAL_ID").length() != 0) {

                    if (AppUtils.getBoolean(getHostActivity(), "check_previous_load_add_data", false)) {

                        if (AppUtils.getBoolean(getHostActivity(), "previous_load_add_data", true)) {
                            loadFacebookInterstitial(isDirect,false);
                        } else {
                            loadAdMobInterstitial(isDirect,false);
                        }
                    } else {
                        loadFacebookInterstitial(isDirect,false);
                    }
                } else if (AppUtils.getString(getHostActivity(), "facebook_interstitial_id", "YOUR_FACEBOOK_INTERSTITIAL_ID").length() != 0) {
                    loadFacebookInterstitial(isDirect,false);
                } else if (AppUtils.getString(getHostActivity(), "google_interstitial_id", "YOUR_ADMOB_INTERSTITIAL_ID").length() != 0) {
                    loadAdMobInterstitial(isDirect,false);
                } else {
                    AdHelper.incrementDirectAdError(getHostActivity());
                    loadStartAppFullScreenAd();
                }

            } else if (AppUtils.getInt(getHostActivity(), "add_data", 4) == 3) {

                if (AppUtils.getString(getHostActivity(), "facebook_interstitial_id", "YOUR_FACEBOOK_INTERSTITIAL_ID").length() != 0) {
                    loadFacebookInterstitial(isDirect,false);
                } else {
                    AdHelper.incrementFacebookDirectAdError(getHostActivity());
                    loadStartAppFullScreenAd();
                }
            } else if (AppUtils.getInt(getHostActivity(), "add_data", 4) == 4) {
                if (AppUtils.getString(getHostActivity(), "google_interstitial_id", "YOUR_ADMOB_INTERSTITIAL_ID").length() != 0) {
                    loadAdMobInterstitial(isDirect,false);
                } else {
                    AdHelper.incrementGoogleDirectAdError(getHostActivity());
                    loadStartAppFullScreenAd();

                }
            } else {
                loadStartAppFullScreenAd();
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }

    }


    // FullScreen AdD

    private void showProgressDialog(boolean isShow,boolean isDirect) {
        // When showing, the dialog is built once and displayed only if direct_add_progress (for
        // direct ads) or show_progress (otherwise) is true, both defaulting to true. Whether the
        // user can cancel comes from set_cancelable, defaulting to true.
        if (isShow) {
            try
            {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(AppUtils.getDialogContext(getHostActivity()));
                    progressDialog.setMessage(getString(R.string.please_wait));
                    progressDialog.setTitle("");
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(AppUtils.getBoolean(getHostActivity(), "set_cancelable", true));
                }
                if (isDirect) {
                    if (AppUtils.getBoolean(getHostActivity(), "direct_add_progress", true)) {
                        progressDialog.show();
                    }
                } else {
                    if (AppUtils.getBoolean(getHostActivity(), "show_progress", true)) {
                        progressDialog.show();
                    }
                }
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        } else {
            try {

                // Only a dialog that is currently showing is dismissed and dropped, so calling
                // this with nothing shown is a no-op.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }

        }
    }

    private void loadFacebookInterstitial(final boolean isDirect,final boolean retry)
    {

        // An already loaded instance is shown immediately. Otherwise a progress dialog is shown, a
        // new instance is loaded, and it is shown from onAdLoaded. retry only affects how the
        // error path counts failures and which fallback it picks.
        Logger.log(logTag, "loadFacebookInterstitialAd isRetry:" + retry);

        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
            try {

                Logger.log(logTag, "loadFacebookInterstitialAd:interstitialAd already loaded");
                AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Facebook", "Interstitial Add Displayed");
            } catch (Exception e) {
                Logger.logException(e);
            }
            // The bookkeeping for a show: previous_load_add_data goes to false so alternation
            // picks AdMob next, a direct show is reported to AdHelper, and the display time is
            // stored under previous_load_add_timemills.
            AppUtils.putBoolean(getHostActivity(), "previous_load_add_data", false);
            if (isDirect) {
                AdHelper.onDirectAdShown(getHostActivity());
            }
            AppUtils.putLong(getHostActivity(), "previous_load_add_timemills", System.currentTimeMillis());

            facebookInterstitial.show();

        } else {

            Logger.log(logTag, "loadFacebookInterstitialAd:interstitialAd new loaded");
            // The dialog covers the wait for the network; every callback below dismisses it first.
            showProgressDialog(true,isDirect);

            facebookInterstitial =  new com.facebook.ads.InterstitialAd(this, AppUtils.getString(getHostActivity(), "facebook_interstitial_id", "YOUR_FACEBOOK_INTERSTITIAL_ID"));
            facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // A first attempt (retry false) counts a Facebook error at once. Mode 1 always
                    // moves to AdMob, modes 2 and 4 move to AdMob only on a first attempt, and the
                    // rest goes to StartApp, counting another Facebook error if this was a retry.
                    // Example: mode 2 with both ids gives Facebook, AdMob(retry), Facebook(retry),
                    // StartApp, because the AdMob listener sends any mode-2 failure back to
                    // Facebook.
                    try {

                        Logger.log(logTag, "loadFacebookInterstitialAd:onError" + adError.getErrorMessage());
                        showProgressDialog(false,isDirect);

                        if (facebookInterstitial != null) {
                            facebookInterstitial.destroy();
                            facebookInterstitial = null;
                        }
                        AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Facebook", "Interstitial Failed To ReceiveAd");
                        AppUtils.putBoolean(getHostActivity(), "previous_load_add_data", false);

                        if (!retry) {

                            Logger.log(AdHelper.TAG, "!!!!! incrementFacebookDirectAdError !!!!!!!!!!");
                            AdHelper.incrementFacebookDirectAdError(getHostActivity());
                        }
                        if (AppUtils.getInt(getHostActivity(), "add_data", 4) == 1 ||
                                (AppUtils.getInt(getHostActivity(), "add_data", 4) == 4 && !retry)) {

                            // An empty AdMob id counts a Google error and goes directly to
                            // StartApp.
                            if (AppUtils.getString(getHostActivity(), "google_interstitial_id", "YOUR_ADMOB_INTERSTITIAL_ID").length() != 0) {
                                loadAdMobInterstitial(isDirect,true);
                            } else {
                                AdHelper.incrementGoogleDirectAdError(getHostActivity());
                                loadStartAppFullScreenAd();
                            }
                        } else if (AppUtils.getInt(getHostActivity(), "add_data", 4) == 2 && !retry) {


                            if (AppUtils.getString(getHostActivity(), "google_interstitial_id", "YOUR_ADMOB_INTERSTITIAL_ID").length() != 0) {
                                loadAdMobInterstitial(isDirect,true);

                            } else {
                                AdHelper.incrementGoogleDirectAdError(getHostActivity());
                                loadStartAppFullScreenAd();
                            }
                        } else {

                            if (retry) {
                                Logger.log(AdHelper.TAG, "!!!!! incrementFacebookDirectAdError !!!!!!!!!!");
                                AdHelper.incrementFacebookDirectAdError(getHostActivity());
                            }
                            loadStartAppFullScreenAd();

                        }
                    }
                    catch (Exception e)
                    {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    try {

                        Logger.log(logTag, "loadFacebookInterstitialAd:onAdLoaded");
                        // The ad is shown as soon as it loads, with the same bookkeeping as the
                        // already-loaded path above.
                        showProgressDialog(false,isDirect);

                        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                            try {

                                AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Facebook", "Interstitial Add Displayed");
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                            Logger.log(logTag, "interstitialAd loaded");
                            AppUtils.putBoolean(getHostActivity(), "previous_load_add_data", false);
                            if (isDirect) {
                                AdHelper.onDirectAdShown(getHostActivity());
                            }
                            AppUtils.putLong(getHostActivity(), "previous_load_add_timemills", System.currentTimeMillis());
                            facebookInterstitial.show();
                        }
                    }
                    catch (Exception e)
                    {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    try {

                        Logger.log(logTag, "loadFacebookInterstitialAd:onAdClicked");
                        // After a click the instance is destroyed and dropped, so the next request
                        // loads a new one.
                        showProgressDialog(false,isDirect);
                        AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Facebook", "Interstitial Add Clicked");
                        if (facebookInterstitial != null) {
                            facebookInterstitial.destroy();
                            facebookInterstitial = null;
                        }
                    }
                    catch (Exception e)
                    {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Logger.log(logTag, "loadFacebookInterstitialAd:onLoggingImpression");
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Logger.log(logTag, "loadFacebookInterstitialAd:onInterstitialDisplayed");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Logger.log(logTag, "loadFacebookInterstitialAd:onInterstitialDismissed");
                    // After dismissal the instance is destroyed and dropped, and the dialog is
                    // dismissed in case it is still up.
                    showProgressDialog(false,isDirect);
                    if (facebookInterstitial != null) {
                        facebookInterstitial.destroy();
                        facebookInterstitial = null;
                    }
                }
            });
            facebookInterstitial.loadAd();
        }
    }


    private void loadAdMobInterstitial(final boolean isDirect,final boolean retry)
    {

        // Mirrors loadFacebookInterstitial: an already loaded instance is shown at once; otherwise
        // a new one is requested under a progress dialog and shown from onAdLoaded.
        Logger.log(logTag, "loadGoogleInterstitialAd isRetry:" + retry);

        if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
            Logger.log(logTag, "loadGoogleInterstitialAd:Ad Already Loaded");
            try {
                AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Admob", "Interstitial Add Displayed");

            } catch (Exception e) {
                Logger.logException(e);
            }

            // true here is the counterpart of Facebook's false, so alternation picks Facebook on
            // the next request.
            AppUtils.putBoolean(getHostActivity(), "previous_load_add_data", true);
            if (isDirect) {
                AdHelper.onDirectAdShown(getHostActivity());
            }
            AppUtils.putLong(getHostActivity(), "previous_load_add_timemills", System.currentTimeMillis());
            adMobInterstitial.show();

        } else {

            Logger.log(logTag, "loadGoogleInterstitialAd:Start Ad Loading");
            showProgressDialog(true,isDirect);
            adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
            adMobInterstitial.setAdUnitId(AppUtils.getString(getHostActivity(), "google_interstitial_id", "YOUR_ADMOB_INTERSTITIAL_ID"));
            com.google.android.gms.ads.AdRequest.Builder request = new com.google.android.gms.ads.AdRequest.Builder();
            // Devices listed in AdConfig get test interstitials from AdMob instead of live ones.
            request.addTestDevice(AdConfig.TEST_DEVICE_ID_1);
            request.addTestDevice(AdConfig.TEST_DEVICE_ID_2);
            request.addTestDevice(AdConfig.TEST_DEVICE_ID_3);
            request.addTestDevice(AdConfig.TEST_DEVICE_ID_4);
            adMobInterstitial.loadAd(request.build());
            adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    try {
                        Logger.log(logTag, "loadGoogleInterstitialAd:onAdLoaded");
                        showProgressDialog(false,isDirect);
                        // isLoaded is checked again before showing, and the same show bookkeeping
                        // as the cached path is done.
                        if (adMobInterstitial.isLoaded()) {
                            try {

                                AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Admob", "Interstitial Add Displayed");

                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                            AppUtils.putBoolean(getHostActivity(), "previous_load_add_data", true);
                            if (isDirect) {
                                AdHelper.onDirectAdShown(getHostActivity());
                            }
                            Logger.log(logTag, "loadGoogleInterstitialAd:onAdLoaded show");
                            AppUtils.putLong(getHostActivity(), "previous_load_add_timemills", System.currentTimeMillis());
                            adMobInterstitial.show();

                        }
                    }
                    catch (Exception e)
                    {
                        Logger.logException(e);
                    }
                }


                @Override
                public void onAdOpened()
                {
                    super.onAdOpened();

                    try {
                        Logger.log(logTag, "loadGoogleInterstitialAd:onAdOpened");
                        // Opening the interstitial dismisses any dialog left over and is counted
                        // under the "Interstitial Add Clicked" label.
                        showProgressDialog(false,isDirect);

                        AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Admob", "Interstitial Add Clicked");
                    }
                    catch (Exception e)
                    {
                        Logger.logException(e);
                    }

                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();

                    Logger.log(logTag, "loadGoogleInterstitialAd:onAdClicked");

                }


                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    Logger.log(logTag, "loadGoogleInterstitialAd:onAdClosed");
                }


                @Override
                public void onAdImpression()
                {
                    super.onAdImpression();

                    Logger.log(logTag, "loadGoogleInterstitialAd:onAdImpression");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();

                    Logger.log(logTag, "loadGoogleInterstitialAd:onAdLeftApplication");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    // A first attempt counts a Google error. Mode 2 always moves to Facebook,
                    // modes 3 and 1 only on a first attempt, and the rest goes to StartApp,
                    // counting another Google error on a retry. Example: mode 1 with both ids
                    // gives AdMob, Facebook(retry), AdMob(retry), StartApp, because the Facebook
                    // listener sends any mode-1 failure back to AdMob.
                    try {
                        Logger.log(logTag, "loadGoogleInterstitialAd:onAdFailedToLoad >>" + errorCode);
                        showProgressDialog(false,isDirect);
                        AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Admob", "Interstitial Failed To ReceiveAd");
                        AppUtils.putBoolean(getHostActivity(), "previous_load_add_data", true);
                        if (!retry) {
                            Logger.log(AdHelper.TAG, "!!!!! incrementGoogleDirectAdError !!!!!!!!!!");
                            AdHelper.incrementGoogleDirectAdError(getHostActivity());
                        }
                        if (AppUtils.getInt(getHostActivity(), "add_data", 4) == 2 ||
                                (AppUtils.getInt(getHostActivity(), "add_data", 4) == 3 && !retry)) {

                            // An empty Facebook id counts a Facebook error and goes directly to
                            // StartApp.
                            if (AppUtils.getString(getHostActivity(), "facebook_interstitial_id", "YOUR_FACEBOOK_INTERSTITIAL_ID").length() != 0) {
                                loadFacebookInterstitial(isDirect,true);
                            } else {
                                AdHelper.incrementFacebookDirectAdError(getHostActivity());
                                loadStartAppFullScreenAd();
                            }
                        } else if (AppUtils.getInt(getHostActivity(), "add_data", 4) == 1 && !retry) {
                            if (AppUtils.getString(getHostActivity(), "facebook_interstitial_id", "YOUR_FACEBOOK_INTERSTITIAL_ID").length() != 0) {
                                loadFacebookInterstitial(isDirect,true);
                            } else {
                                AdHelper.incrementFacebookDirectAdError(getHostActivity());
                                loadStartAppFullScreenAd();
                            }
                        } else {
                            if (retry) {
                                Logger.log(AdHelper.TAG, "!!!!! incrementGoogleDirectAdError !!!!!!!!!!");
                                AdHelper.incrementGoogleDirectAdError(getHostActivity());
                            }
                            loadStartAppFullScreenAd();
                        }
                    }
                    catch (Exception e)
                    {
                        Logger.logException(e);
                    }
                }
            });

        }

    }

    //StartApp FullScreen
    private void loadStartAppFullScreenAd()
    {
        // Both dates are converted from dd-MM-yyyy to yyyy-MM-dd before AppUtils.getDayDifference
        // compares them. last_user_update_data is written only when a rewarded video is received,
        // and the result is used only when add_data is outside 1 to 4.
        String lastUpdate = AppUtils.getString(getHostActivity(), "last_user_update_data", AdConfig.DEFAULT_LAST_UPDATE_DATE);
        String currentUpdate = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        int dayDifference = AppUtils.getDayDifference(AppUtils.convertDateFormat(lastUpdate, "dd-MM-yyyy", "yyyy-MM-dd")
                , AppUtils.convertDateFormat(currentUpdate, "dd-MM-yyyy", "yyyy-MM-dd"));

        Logger.log(logTag, "last_update:" + lastUpdate);
        Logger.log(logTag, "current_update:" + currentUpdate);
        Logger.log(logTag, "day_different:" + dayDifference);

        // For add_data 1 to 4 the choice depends only on AdConfig.isStartAppFullScreenEnabled:
        // enabled loads a full-screen ad, disabled uses StartApp's onBackPressed entry point
        // instead.
        if( AppUtils.getInt(getHostActivity(), "add_data", 4) == 2||
                AppUtils.getInt(getHostActivity(), "add_data", 4) == 3||
                AppUtils.getInt(getHostActivity(), "add_data", 4) == 1||
                AppUtils.getInt(getHostActivity(), "add_data", 4) == 4){

            if(AdConfig.isStartAppFullScreenEnabled(getHostActivity()))
            {
                loadStartAppAdFullScreen();

            }
            else {
                if(startAppAd!=null)
                startAppAd.onBackPressed();

            }
        }
        else
        {
            // For any other add_data value, a gap of at least one day with full-screen disabled
            // plays a rewarded video, and the enabled case uses onBackPressed. Within the same day
            // the rule matches add_data 1 to 4. Example: add_data 5, last date yesterday,
            // full-screen disabled: a rewarded video loads and stores today's date, so a second
            // call that day takes the same-day branch.
            if (dayDifference >= 1)
            {
                if(AdConfig.isStartAppFullScreenEnabled(getHostActivity()))
                {
                    if(startAppAd!=null)
                    startAppAd.onBackPressed();

                }
                else {
                    loadStartAppRewardedAd();

                }

            } else {

                if(AdConfig.isStartAppFullScreenEnabled(getHostActivity()))
                {
                    loadStartAppAdFullScreen();

                }
                else {
                    if(startAppAd!=null)
                    startAppAd.onBackPressed();
                }
            }

        }



    }

    private void loadStartAppAdFullScreen()
    {

        // AUTOMATIC lets StartApp pick the ad format. The ad is shown as soon as it is received
        // and ready. A failure is only logged, since this is the end of every full-screen fallback
        // chain.
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener()
        {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                if (startAppAd.isReady()) {


                    try {

                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                                Logger.log(logTag, "loadStartAppFullScreenAd: adHidden");

                            }


                            @Override
                            public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                                Logger.log(logTag, "loadStartAppFullScreenAd: adDisplayed");
                                AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Start App", "Interstitial Add Displayed");
                            }


                            @Override
                            public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {
                                try {

                                    Logger.log(logTag, "loadStartAppFullScreenAd: adClicked");
                                    AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Start App", "Interstitial Add Clicked");
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }


                            @Override
                            public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                                try {

                                    Logger.log(logTag, "loadStartAppFullScreenAd: adNotDisplayed");
                                    AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Start App", "Interstitial Failed To ReceiveAd");
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        Logger.logException(e);
                    }
                }
            }


            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                try {

                    Logger.log(logTag, "loadStartAppFullScreenAd: onFailedToReceiveAd");
                    AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Start App", "Interstitial Failed To ReceiveAd");
                }
                catch (Exception e)
                {
                    Logger.logException(e);
                }
            }
        });
    }

    private void loadStartAppRewardedAd()
    {

        // Uses its own StartAppAd instead of the startAppAd field, so the lifecycle overrides do
        // not reach this instance.
        final StartAppAd rewardedVideo = new StartAppAd(this);
        rewardedVideo.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                try {
                    // Completing the video is what gets logged here, under the "Rewarded Add
                    // Clicked" label.
                    AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Start App", "Rewarded Add Clicked");
                }
                catch (Exception e)
                {
                    Logger.logException(e);
                }
            }
        });
        rewardedVideo.loadAd(StartAppAd.AdMode.REWARDED_VIDEO,
                new AdEventListener() {
                    @Override
                    public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                        try {
                            AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Start App", "Rewarded Add Displayed");
                            // Today's date is stored when the ad is received, before showAd, so
                            // the one-day gap in loadStartAppFullScreenAd restarts even if the
                            // video is not watched to the end.
                            String currentUpdate = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
                            AppUtils.putString(getHostActivity(), "last_user_update_data", currentUpdate);
                            rewardedVideo.showAd();
                        }
                        catch (Exception e)
                        {
                            Logger.logException(e);
                        }

                    }

                    @Override
                    public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad)
                    {
                        try {

                            AnalyticsTracker.logEvent(getHostActivity(), "Google Play Store", "Admob", "Rewarded Failed To ReceiveAd");
                            // A rewarded failure falls back to the regular StartApp full-screen
                            // ad.
                            loadStartAppAdFullScreen();
                        }
                        catch (Exception e)
                        {
                            Logger.logException(e);
                        }
                    }
                });
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermissions(int requestCode)
    {

        // shouldShowRequestPermissionRationale is false both before the first request and after a
        // denial with "don't ask again". The firstTimePermission flag tells those cases apart: the
        // first call asks for both permissions, and later calls with no rationale show
        // permissionHelper's dialog. A pending rationale asks for that single permission only,
        // write checked before read.
        boolean isFirstTimePermission= AppUtils.getBoolean(getHostActivity(), "firstTimePermission", true);

        if (ActivityCompat.shouldShowRequestPermissionRationale(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            ActivityCompat.requestPermissions(getHostActivity(), new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE},requestCode);

        }else if (ActivityCompat.shouldShowRequestPermissionRationale(getHostActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {

            ActivityCompat.requestPermissions(getHostActivity(), new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE},requestCode);

        }
        else if(isFirstTimePermission) {


            // The flag is cleared before the request, so even if this request is dismissed, later
            // calls with no rationale go to the helper dialog.
            AppUtils.putBoolean(getHostActivity(), "firstTimePermission", false);
            ActivityCompat.requestPermissions(getHostActivity(), new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE},requestCode);

        }
        else {
            permissionHelper.showPermissionDialog(getHostActivity());

        }


    }

    public boolean hasStoragePermissions(){
        // Below API 23 storage permissions are granted at install, so true is returned. From API
        // 23 on, both write and read must be granted; if either is missing, false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return false;

            }
            if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return false;

            }

        }
        return true;
    }

}
