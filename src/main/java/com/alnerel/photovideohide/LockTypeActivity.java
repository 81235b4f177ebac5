/*
 * Offers two choices, PIN and pattern. Tapping one starts that lock screen for a result under
 * request code 108, with its mode extra set to false. When the lock screen answers RESULT_OK, this
 * screen logs the change, returns RESULT_OK to its own caller and closes. Any other result leaves
 * it open, so the user can pick again.
 */
package com.alnerel.photovideohide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.alnerel.photovideohide1.z.Logger;
import com.hidegallery.R;

/**
 * Lets the user switch between the PIN and the pattern lock. The chosen lock screen is opened in
 * change mode; once it stores the new lock, RESULT_OK is passed back to Settings.
 */
public class LockTypeActivity extends AdBaseActivity {
    private String tag = "LockTypeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_type);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.title_lock_type));
        }

        findViewById(R.id.txt_lock_pin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen class and the extra key go together: each lock screen gets its own
                // key, so the pair must stay matched.
                openLockScreen(SetPinActivity.class, "is_set_pin");
            }
        });
        findViewById(R.id.txt_lock_pattern).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLockScreen(SetPatternActivity.class, "is_set_pattern");
            }
        });
    }

    // The extra set to false opens the lock screen in change mode: a new lock entered twice.
    private void openLockScreen(Class<?> screen, String modeExtra) {
        try {
            Intent intent = new Intent(getHostActivity(), screen);
            intent.putExtra(modeExtra, false);
            // 108 is the code onActivityResult checks; changing it here means changing it there
            // too.
            startActivityForResult(intent, 108);
        } catch (Exception e) {
            // If the lock screen cannot be started, the failure is only logged and the user stays
            // on this list.
            Logger.logException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks must pass. Backing out of the lock screen without a stored result gives
        // RESULT_CANCELED, so this screen stays open.
        if (requestCode == 108 && resultCode == RESULT_OK) {
            Logger.log(tag, "lock type changed");
            // setResult has to come before finish for RESULT_OK to reach the caller.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed so it gets the same exit animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed so this pair replaces the default closing animation.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        finish();
    }
}
