/*
 * Static helpers that read and write ad switches and counters through AppUtils preferences.
 * Nothing is cached, so each call sees the stored value. Each increment is a read followed by a
 * write. The direct counter pairs incrementDirectAdCounter and canShowDirectAd with the reset in
 * onDirectAdShown.
 */
package com.alnerel.photovideohide1.z;

import android.content.Context;

/** Ad switches and counters, all kept in preferences. */
public class AdHelper {

    public static final String TAG = "AdHelper";

    /**
     * The ad switch defaults to true; tag is used only for the log line.
     */
    public static boolean isAdEnabled(Context context, String tag) {
        boolean enabled = AppUtils.getBoolean(context, "ads_enabled", true);
        Logger.log(tag, "isAdEnabled:" + enabled);
        return enabled;
    }

    public static void incrementAdCounter(Context context) {
        AppUtils.putInt(context, "ad_counter", AppUtils.getInt(context, "ad_counter", 0) + 1);
    }

    /** True on every Nth counted call, N being "ad_frequency". */
    public static boolean canShowAd(Context context) {
        // For example, with a frequency of 3, counter values 0, 3 and 6 give true and 1, 2, 4 and
        // 5 give false, so it is already true before the first increment.
        return AppUtils.getInt(context, "ad_counter", 0) % AppUtils.getInt(context, "ad_frequency", 3) == 0;
    }

    public static void incrementDirectAdCounter(Context context) {
        AppUtils.putInt(context, "direct_counter", AppUtils.getInt(context, "direct_counter", 0) + 1);
    }

    public static boolean canShowDirectAd(Context context) {
        // For example, with position 2: false after 0 or 1 counted calls, then true from the
        // second call until onDirectAdShown resets the counter to 0.
        return AppUtils.getInt(context, "direct_counter", 0) >= AppUtils.getInt(context, "direct_position", 2);
    }

    public static void onDirectAdShown(Context context) {
        AppUtils.putInt(context, "direct_counter", 0);
    }

    public static void incrementDirectAdError(Context context) {
        AppUtils.putInt(context, "direct_ad_error", AppUtils.getInt(context, "direct_ad_error", 0) + 1);
    }

    public static void incrementFacebookDirectAdError(Context context) {
        AppUtils.putInt(context, "facebook_direct_ad_error", AppUtils.getInt(context, "facebook_direct_ad_error", 0) + 1);
    }

    public static void incrementGoogleDirectAdError(Context context) {
        AppUtils.putInt(context, "google_direct_ad_error", AppUtils.getInt(context, "google_direct_ad_error", 0) + 1);
    }

    /** True when no interstitial was shown yet or "add_interval_timemills" has passed since the last one. */
    public static boolean isInterstitialAllowed(Context context, String tag) {
        long last = AppUtils.getLong(context, "previous_load_add_timemills", 0);
        // A stored 0 means no show yet. With the default 30000 ms interval and a last show at t,
        // the check is false at t+29999 and true from t+30000.
        boolean allowed = last == 0 || System.currentTimeMillis() - last >= AppUtils.getLong(context, "add_interval_timemills", 30000L);
        Logger.log(tag, "isInterstitialAllowed:" + allowed);
        return allowed;
    }
}
