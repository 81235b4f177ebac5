/*
 * Records a drawn unlock pattern. The first drawing of four or more dots is held in firstPattern,
 * and a second identical drawing is saved to preferences as "valid_pattern" with lock type 1,
 * after which the activity finishes with RESULT_OK. A mode flag from the intent picks the prompt
 * text and decides whether a key press also sends the user to the home screen. In set mode a
 * stored pattern is preloaded as firstPattern, so the first drawing must already match it.
 */
package com.alnerel.photovideohide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.patternview.PatternView;
import com.alnerel.photovideohide1.z.Logger;
import com.alnerel.photovideohide1.z.AppUtils;
import com.hidegallery.R;

/**
 * A activity-view which provide setting up the pattern for the lock
 */
public class SetPatternActivity extends AdBaseActivity {

    private PatternView patternView;
    private TextView enterPatternText;
    private String tag = "SetPatternActivity";
    private String firstPattern = "";
    private boolean isSetPattern = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pattern);

        // The flag is true when the intent carries no "is_set_pattern" extra, and otherwise takes
        // that extra's value, so a present extra set to false selects change mode.
        isSetPattern = !(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("is_set_pattern")) || getIntent()
                .getExtras().getBoolean("is_set_pattern", false);

        enterPatternText = findViewById(R.id.txt_enter_pattern);
        patternView = findViewById(R.id.patternView);
        patternView.setOnPatternDetectedListener(new PatternView.OnPatternDetectedListener() {
            @Override
            public void onPatternDetected() {

                // Patterns of three dots or fewer are rejected and wiped, so four dots is the
                // shortest accepted; firstPattern is left as it was.
                if (patternView.getPattern().size() <= 3) {
                    permissionHelper.showMessage(getHostActivity(), getString(R.string.error_please_choose_at_least_4_dots));
                    patternView.clearPattern();
                } else {
                    String pattern = patternView.getPatternString();

                    Logger.log(tag, "pattern detected");

                    // An empty firstPattern means this is the first drawing; in set mode with a
                    // stored pattern it was preloaded below, so even the first drawing goes to the
                    // comparison branch.
                    if (TextUtils.isEmpty(firstPattern)) {
                        firstPattern = pattern;
                        patternView.clearPattern();
                        enterPatternText.setText(getString(R.string.lbl_confirm_pattern));
                    } else {
                        if (pattern.equals(firstPattern)) {
                            // Lock type 1 marks the pattern lock; the PIN screen writes 0 under
                            // the same key.
                            AppUtils.putInt(getHostActivity(), "valid_locktype", 1);
                            AppUtils.putString(getHostActivity(), "valid_pattern", firstPattern);

                            if (isSetPattern) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        } else {
                            // On a mismatch firstPattern is kept, so the next drawing is checked
                            // against it again.
                            permissionHelper.showMessage(getHostActivity(), getString(R.string.error_pattern_not_matched));
                            patternView.clearPattern();

                            // added vibreator
                            try {
                                // The vibration runs only when the "Vibrate" preference equals
                                // "Yes" in any letter case; any exception here is only logged.
                                if (AppUtils.getString(getHostActivity(), "Vibrate", "").equalsIgnoreCase("Yes")) {
                                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                    vibrator.vibrate(200);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }


            }


        });


        // This runs after the listener is attached but before any drawing can arrive, so the
        // preload of firstPattern is in place for the first detection.
        if (isSetPattern) {
            if (!AppUtils.getString(getHostActivity(), "valid_pattern", "").equals("")) {
                firstPattern = AppUtils.getString(getHostActivity(), "valid_pattern", "");
                enterPatternText.setText(R.string.lbl_enter_pattern);
            } else {
                enterPatternText.setText(R.string.lbl_set_pattern);
            }
        } else {
            enterPatternText.setText(R.string.lbl_change_pattern);
        }
        // Banner and pending ads are requested only when a network is available.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            loadBanner();

            processPendingAd();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // while a pattern is already stored, any key also sends the user to the home screen
        if (!(isSetPattern && !AppUtils.getString(getHostActivity(), "valid_pattern", "").equals(""))) {
            return super.onKeyDown(keyCode, event);
        } else {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
        }

        // The key event still reaches the superclass after the home screen is launched.
        return super.onKeyDown(keyCode, event);
    }

}
