/*
 * Shows the lock settings screen with a toolbar back arrow, a switch for the keypad click sound
 * and a row that opens the lock type chooser. The switch is read from and written to the
 * "param_valid_sound" integer preference, where 0 means on and 1 means off, and SetPinActivity
 * checks the same value before each click sound. Opening and closing play slide transitions.
 */
package com.alnerel.photovideohide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.alnerel.photovideohide1.z.AppUtils;
import com.hidegallery.R;

/**
 * A activity-view which provide to change setting of lock
 */
public class SettingActivity extends AdBaseActivity {
    private RelativeLayout soundLayout;

    RelativeLayout changePasswordTypeLayout;
    private SwitchCompat soundSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Plays the left slide as this screen opens; onBackPressed plays the reverse.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.title__settings));
        }


        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            loadBanner();

            processPendingAd();
        }
        // The views must be found before listeners are attached and before the switch is set
        // below.
        initViews();
        setListeners();
        // a stored value of 0 means the click sound is on
        if (AppUtils.getInt(getHostActivity(), "param_valid_sound", 0) == 0) {
            soundSwitch.setChecked(true);
        } else {
            soundSwitch.setChecked(false);
        }
    }

    public void initViews() {
        soundLayout = findViewById(R.id.lout_sound);
        changePasswordTypeLayout = findViewById(R.id.changePasswordType);
        soundSwitch = findViewById(R.id.tgOnOff);


    }

    /**
     * This attaches the row listeners. It needs initViews to have run first.
     */
    public void setListeners() {
        // Tapping the row flips the switch and stores the matching value: turning it off stores 1,
        // turning it on stores 0.
        soundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (soundSwitch.isChecked()) {
                    soundLayout.setSelected(false);
                    soundSwitch.setChecked(false);
                    AppUtils.putInt(getHostActivity(), "param_valid_sound", 1);
                } else {
                    soundLayout.setSelected(true);
                    soundSwitch.setChecked(true);
                    AppUtils.putInt(getHostActivity(), "param_valid_sound", 0);
                }
            }
        });
        changePasswordTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the lock type chooser through the ad-aware helper with request code 108.
                Intent intent = new Intent(SettingActivity.this, LockTypeActivity.class);

                startActivityWithAd(getHostActivity(), intent, 108);

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up arrow behaves like Back, which already finishes with the reverse slide.
            onBackPressed();
            finish();
        }


        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse slide runs as this screen closes.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        finish();
    }
}
