/*
 * Shows a start layout for one second, then opens SplashActivity and finishes itself. The delayed
 * step is posted on the inherited handler and removed on Back and on destroy, so it does not fire
 * after the user leaves.
 */
package com.alnerel.photovideohide;

import android.content.Intent;
import android.os.Bundle;

import com.hidegallery.R;

/**
 * A activity-view which will show splash screen for certain time,
 */
public class StartActivity extends AdBaseActivity {
    public String tag = "SetPinActivity";

    Runnable splashRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(splashRunnable);
            Intent intent = new Intent(getHostActivity(), SplashActivity.class);
            // These flags reuse an existing SplashActivity in the task and clear the activities
            // above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivityForResult(intent, 9824);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);


        // Removing any earlier post first keeps at most one pending run of the runnable.
        handler.removeCallbacks(splashRunnable);
        handler.postDelayed(splashRunnable, 1000);

    }

    @Override
    public void onBackPressed() {
        handler.removeCallbacks(splashRunnable);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(splashRunnable);
        super.onDestroy();
    }
}
