package com.alnerel.photovideohide1.y;

import android.content.Context;

import com.alnerel.photovideohide1.z.Logger;

/** Analytics has no service here: events are written to the log. */
public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";

    public static void logEvent(Context context, String category, String action, String label) {
        // One info line per event, e.g. "gallery | open | photos".
        Logger.info(TAG, category + " | " + action + " | " + label);
    }
}
