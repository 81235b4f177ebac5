/*
 * Typed reads and writes on one private SharedPreferences file, plus static helpers for network
 * state, dialog theming, media-store rows, installed apps, file naming and dates. No helper keeps
 * state of its own, and each preference call reopens the file by name through prefs, so a value
 * written by one call is read back by the next. convertDateFormat and getDayDifference log a
 * failure through Logger and return a fallback value instead of throwing.
 */
package com.alnerel.photovideohide1.z;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * App-wide helpers: preferences (one SharedPreferences file), network state, media store, dates.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";
    private static final String PREFS_NAME = "hidegallery_prefs";

    /**
     * Every get and put goes through this one file name, so a key written with a putX call is read
     * back by the matching getX from any Context of the app. Reading a key as a different type
     * than it was written throws ClassCastException.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply() updates the in-memory copy at once and writes to disk later, so a get right
        // after a put already sees the new value.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, and the result is false without isConnected
        // being called.
        return info != null && info.isConnected();
    }

    public static Context getDialogContext(Context context) {
        return new ContextThemeWrapper(context, android.R.style.Theme_Material_Light_Dialog);
    }

    /** Removes the file's row from the phone's photo and video lists. */
    public static void deleteFromMediaStore(Context context, File file) {
        ContentResolver resolver = context.getContentResolver();
        // Rows are matched by exact absolute path in the DATA column. Both tables are tried
        // because the file may be an image or a video, and a path with no row deletes nothing.
        String[] args = new String[]{file.getAbsolutePath()};
        resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", args);
        resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", args);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A new timestamped .jpg path in the pictures folder; the camera app creates the file. */
    public static File createImageFile() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The stamp stops at seconds, so two calls within the same second give the same name.
        return new File(dir, "IMG_" + formatDate(new Date().getTime(), "yyyyMMdd_HHmmss") + ".jpg");
    }

    /** The file of that name in the folder, or "n_name" for the first n that no file there has. */
    public static File uniqueFile(String folder, String name) {
        File file = new File(folder, name);
        // Example: with a.jpg and 1_a.jpg present, the loop tries 2_a.jpg and returns it if
        // absent. The prefix goes before the whole name, extension included, and nothing is
        // created on disk.
        for (int n = 1; file.exists(); n++) {
            file = new File(folder, n + "_" + name);
        }
        return file;
    }

    public static String formatDate(long millis, String pattern) {
        // Locale.US keeps digits and names in ASCII English on any device, and the time is
        // rendered in the default time zone.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        try {
            return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
        } catch (Exception e) {
            Logger.logException(e);
            // On a parse failure the input comes back unchanged, so a caller cannot tell a failure
            // from a string that was already in the target form.
            return date;
        }
    }

    /** Whole days from date1 to date2 (both yyyy-MM-dd), counted in UTC so DST does not matter. */
    public static int getDayDifference(String date1, String date2) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Two strings one calendar day apart differ by exactly 86,400,000 ms in UTC, which
            // gives 1. The cast truncates, and a date2 earlier than date1 gives a negative count.
            return (int) ((format.parse(date2).getTime() - format.parse(date1).getTime()) / DateUtils.DAY_IN_MILLIS);
        } catch (Exception e) {
            Logger.logException(e);
            // Unparseable input yields 0, the same result as two equal dates.
            return 0;
        }
    }
}
