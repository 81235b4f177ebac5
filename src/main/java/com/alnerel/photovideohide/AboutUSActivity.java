/*
 * Sets up the toolbar with an up arrow and a screen title, then fills the version label from the
 * installed package's version name. The up arrow and the back key both leave through
 * onBackPressed, which plays the exit animation pair.
 */
package com.alnerel.photovideohide;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.alnerel.photovideohide1.z.Logger;
import com.hidegallery.R;

/**
 * Shows the app name and its version.
 */
public class AboutUSActivity extends AdBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Set right after the layout so this pair replaces the default opening animation;
        // onBackPressed sets the matching pair for leaving.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.title_about_us));
        }

        // If the package lookup or the label lookup throws, the error is only logged and the
        // screen still opens with the label unchanged.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.txt_version)).setText(getString(R.string.lbl_version, versionName));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reports android.R.id.home; routing it through onBackPressed gives both ways
        // out the same exit animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed, the call that closes the screen, so this pair replaces
        // the default closing animation.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        finish();
    }
}
