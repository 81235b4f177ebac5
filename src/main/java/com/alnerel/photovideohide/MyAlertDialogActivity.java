/*
 * Opens a link passed in the intent and then closes itself. It records whether it was opened with
 * the "notify_open" extra. The "title", "message" and "icon_url" extras are only logged. A Play
 * Store link with an id query parameter launches that app when it is installed and otherwise opens
 * its store page. Any other link, or a store link without an id, is opened with a view intent.
 * With no "app_url" the activity finishes at once.
 */
package com.alnerel.photovideohide;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alnerel.photovideohide1.z.AdConfig;
import com.alnerel.photovideohide1.z.AppUtils;
import com.alnerel.photovideohide1.z.Logger;
import com.hidegallery.R;

public class MyAlertDialogActivity extends AdBaseActivity {

    /**
     * Records a 1 or 0 "notification_open" preference, depending on whether the intent has the
     * "notify_open" extra.
     */
    private void recordNotificationOpen() {
        // An intent without extras leaves the stored preference unchanged.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra("notify_open")) {
                AppUtils.putInt(getHostActivity(), "notification_open", 1);
            } else {
                AppUtils.putInt(getHostActivity(), "notification_open", 0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_alert_dialog);

        // Clears the window background so that nothing of this activity covers the screen behind
        // it.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        recordNotificationOpen();

        String title = "";
        String message = "";
        String appUrl = "";
        String iconUrl = "";

        if (getIntent() != null && getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
            Logger.debug("MyAlertDialogActivity", "title: " + title);
        }

        if (getIntent() != null && getIntent().hasExtra("message")) {
            message = getIntent().getStringExtra("message");
            Logger.debug("MyAlertDialogActivity", "message: " + message);
        }

        if (getIntent() != null && getIntent().hasExtra("app_url")) {
            appUrl = getIntent().getStringExtra("app_url");
            Logger.debug("MyAlertDialogActivity", "app_url: " + appUrl);
        }

        if (getIntent() != null && getIntent().hasExtra("icon_url")) {
            iconUrl = getIntent().getStringExtra("icon_url");
            Logger.debug("MyAlertDialogActivity", "icon_url: " + iconUrl);
        }

        // getStringExtra can return null, so both null and empty count as having no link.
        if (appUrl == null || appUrl.length() == 0) {
            finish();
        } else {
            openAppLink(appUrl);
        }
    }

    public void openAppLink(String url) {
        try {
            if (url.contains("play.google.com")) {
                Uri uri = Uri.parse(url);
                // A link whose query holds id=x yields x, which is then used as the package name.
                String appId = uri.getQueryParameter("id");

                try {
                    if (appId != null && appId.length() != 0) {
                        if (!AppUtils.isAppInstalled(getHostActivity(), appId)) {
                            AdConfig.openPlayStore(getHostActivity(), appId);
                        } else {
                            AdConfig.openApp(getHostActivity(), appId);
                        }
                    } else {
                        // A store link without an id is opened as an ordinary link with request
                        // code 108.
                        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 108);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                try {
                    startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 108);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            // Each launch has its own catch, so a failed launch is logged and the activity still
            // finishes.
            finish();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
