package com.alnerel.photovideohide;

import android.content.Intent;
import android.os.Bundle;

import com.alnerel.photovideohide1.z.AppUtils;
import com.alnerel.photovideohide1.z.Logger;

/**
 * Opens the lock screen of the stored lock type (no layout of its own). The lock screen's default
 * "set" mode unlocks when a PIN/pattern is stored and sets one on a first run; on RESULT_OK the
 * dashboard opens. This screen then closes either way.
 */
public class SplashActivity extends AdBaseActivity {
    private String tag = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Lock type 1 is the pattern lock; anything else, including none stored, is the PIN.
            Intent intent;
            if (AppUtils.getInt(getHostActivity(), "valid_locktype", 0) == 1) {
                intent = new Intent(getHostActivity(), SetPatternActivity.class);
            } else {
                intent = new Intent(getHostActivity(), SetPinActivity.class);
            }
            // Same request code as the lock screens use elsewhere; any result ends this screen.
            startActivityForResult(intent, 108);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(tag, "lock result:" + resultCode);
        // Only a successful unlock or first lock opens the dashboard; back or failure opens
        // nothing.
        if (resultCode == RESULT_OK) {
            startActivity(new Intent(getHostActivity(), DashBoardActivity.class));
        }
        // Finishing here keeps this screen out of the back stack, so back from the dashboard does
        // not return to it.
        finish();
    }
}
