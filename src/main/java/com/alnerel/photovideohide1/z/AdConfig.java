/*
 * Holds fixed values (the hidden folder paths and the test device ids used in ad requests) and
 * static helpers. The helpers open store pages, launch another installed app, or share this app's
 * store link. Store links try the market: scheme first and fall back to the web address when no
 * app handles it.
 */
package com.alnerel.photovideohide1.z;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.hidegallery.R;

/** Fixed app settings and the store links. */
public class AdConfig {

    // Hidden folders (dot names keep them out of the gallery); callers append file names.
    public static final String HIDDEN_PHOTO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.hidden_photos/";
    /**
     * Both folder paths are computed once, when the class loads, from the external storage root,
     * and both end with a slash.
     */
    public static final String HIDDEN_VIDEO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.hidden_videos/";

    /**
     * MyApplication.preloadDirectAd passes these four to AdRequest.Builder.addTestDevice.
     */
    public static final String TEST_DEVICE_ID_1 = "YOUR_TEST_DEVICE_ID_1";
    public static final String TEST_DEVICE_ID_2 = "YOUR_TEST_DEVICE_ID_2";
    public static final String TEST_DEVICE_ID_3 = "YOUR_TEST_DEVICE_ID_3";
    public static final String TEST_DEVICE_ID_4 = "YOUR_TEST_DEVICE_ID_4";

    public static final String DEFAULT_LAST_UPDATE_DATE = "01-01-2020";

    private static final String DEVELOPER_NAME = "Alnerel";

    /**
     * Reads startapp_fullscreen from preferences; true when nothing is stored.
     */
    public static boolean isStartAppFullScreenEnabled(Context context) {
        return AppUtils.getBoolean(context, "startapp_fullscreen", true);
    }

    /**
     * Only ActivityNotFoundException from the market: intent is caught. A failure to open the web
     * address propagates to the caller.
     */
    private static void openLink(Activity activity, String marketUrl, String webUrl) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }

    public static void openPlayStore(Activity activity, String appId) {
        openLink(activity, "market://details?id=" + appId, "https://play.google.com/store/apps/details?id=" + appId);
    }

    public static void openApp(Activity activity, String appId) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry; in that case nothing happens.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appId);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    public static void openMoreApps(Activity activity) {
        // Searches the store by publisher, with the same market-then-web fallback as
        // openPlayStore.
        openLink(activity, "market://search?q=pub:" + DEVELOPER_NAME, "https://play.google.com/store/search?q=pub:" + DEVELOPER_NAME);
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the share message, a newline and this app's store page. The chooser
        // is titled with the app name.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.msg_share_app)
                + "\nhttps://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }
}
