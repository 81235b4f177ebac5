/*
 * Records a four-digit PIN from an on-screen keypad. Digit keys append to enteredPin up to four
 * digits, and updateDots redraws the four dot images; on the fourth digit the first entry is held
 * in firstPassword and the field cleared, and a second identical entry is saved as
 * "valid_password" with lock type 0 before the activity finishes with RESULT_OK. A mismatch clears
 * the field, shakes the layout and may vibrate. Backspace on an empty field can move the held
 * first entry back into the field. In set mode a stored password is preloaded as firstPassword, so
 * one matching entry finishes.
 */
package com.alnerel.photovideohide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnerel.photovideohide1.z.Logger;
import com.alnerel.photovideohide1.z.AppUtils;
import com.hidegallery.R;

/**
 * A activity-view which provide setting up the password for the lock
 */
public class SetPinActivity extends AdBaseActivity {

    /**
     * The ten digit keys, backspace and clear, each wired in setKeyListeners.
     */
    private RelativeLayout num1Layout;
    private RelativeLayout num2Layout;
    private RelativeLayout num3Layout;
    private RelativeLayout num4Layout;
    private RelativeLayout num5Layout;
    private RelativeLayout num6Layout;
    private RelativeLayout num7Layout;
    private RelativeLayout num8Layout;
    private RelativeLayout num9Layout;
    private RelativeLayout num0Layout;
    private RelativeLayout clearLayout;
    private RelativeLayout backLayout;
    /**
     * The four dot images that show how many digits are typed.
     */
    private ImageView dot1;
    private ImageView dot2;
    private ImageView dot3;
    private ImageView dot4;
    private TextView passwordText;
    private LinearLayout mainPassCodeLayout;
    private String tag = "SetPinActivity";
    /**
     * Filled and empty dot bitmaps, loaded once in initViews and reused for every redraw.
     */
    private Bitmap filledDotBitmap, openDotBitmap;
    /**
     * The player for the most recent key click, replaced on each press and released in onDestroy.
     */
    private MediaPlayer clickPlayer;

    /**
     * The first completed entry awaiting confirmation, or the stored password preloaded in set
     * mode; empty means no first entry yet.
     */
    private String firstPassword = "";
    /**
     * The digits typed so far, from zero to four characters; digit keys stop appending at four.
     */
    private String enteredPin = "";
    /**
     * True in set mode and false in change mode, read from the intent in onCreate.
     */
    private boolean isSetPin = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pin);
        // The flag is true when the intent has no "is_set_pin" extra, and otherwise takes that
        // extra's value.
        isSetPin = !(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("is_set_pin")) || getIntent()
                .getExtras().getBoolean("is_set_pin", false);
        // initViews needs isSetPin already set, since it picks the prompt text and preloads
        // firstPassword from it.
        initViews();
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            loadBanner();

            processPendingAd();
        }
    }

    public void initViews() {

        num1Layout = findViewById(R.id.lout_num1);
        num2Layout = findViewById(R.id.lout_num2);
        num3Layout = findViewById(R.id.lout_num3);
        num4Layout = findViewById(R.id.lout_num4);
        num5Layout = findViewById(R.id.lout_num5);
        num6Layout = findViewById(R.id.lout_num6);
        num7Layout = findViewById(R.id.lout_num7);
        num8Layout = findViewById(R.id.lout_num8);
        num9Layout = findViewById(R.id.lout_num9);
        num0Layout = findViewById(R.id.lout_num0);
        backLayout = findViewById(R.id.lout_numback);
        clearLayout = findViewById(R.id.lout_clear);


        dot1 = findViewById(R.id.img_dot1);
        dot2 = findViewById(R.id.img_dot2);
        dot3 = findViewById(R.id.img_dot3);
        dot4 = findViewById(R.id.img_dot4);
        passwordText = findViewById(R.id.txt_enter_password);
        // In set mode with a stored password, that password becomes firstPassword, so the next
        // four digits are checked against it rather than held as a new first entry.
        if (isSetPin) {
            if (!AppUtils.getString(getHostActivity(), "valid_password", "").equals("")) {
                firstPassword = AppUtils.getString(getHostActivity(), "valid_password", "");
                passwordText.setText(R.string.lbl_enter_password);
            } else {
                passwordText.setText(R.string.lbl_set_password);
            }
        } else {
            passwordText.setText(R.string.lbl_change_password);
        }
        // The casts need both dot drawables to be bitmap drawables; any other drawable type would
        // throw a ClassCastException here.
        filledDotBitmap = ((BitmapDrawable) ContextCompat.getDrawable(getHostActivity(), R.drawable.feel_dot)).getBitmap();
        openDotBitmap = ((BitmapDrawable) ContextCompat.getDrawable(getHostActivity(), R.drawable.open_dot)).getBitmap();
        mainPassCodeLayout = findViewById(R.id.lay_main_pass_code);
        // Both calls use the views found above, so they must come last.
        applyBackgrounds();
        setKeyListeners();
    }

    public void applyBackgrounds() {
        // A nonzero stored "valid_background" is applied as a drawable resource id; zero, the
        // default, falls back to the initial background color.
        if (AppUtils.getInt(getHostActivity(), "valid_background", 0) != 0) {
            mainPassCodeLayout.setBackgroundResource(AppUtils.getInt(getHostActivity(), "valid_background",
                    ContextCompat.getColor(getHostActivity(), R.color.initial_bg_colors)));
        } else {
            mainPassCodeLayout.setBackgroundColor(ContextCompat.getColor(getHostActivity(), R.color.initial_bg_colors));
        }

        // Every digit key gets the same pressed-state drawable.
        num1Layout.setBackgroundResource(R.drawable.number_press);
        num2Layout.setBackgroundResource(R.drawable.number_press);
        num3Layout.setBackgroundResource(R.drawable.number_press);
        num4Layout.setBackgroundResource(R.drawable.number_press);
        num5Layout.setBackgroundResource(R.drawable.number_press);
        num6Layout.setBackgroundResource(R.drawable.number_press);
        num7Layout.setBackgroundResource(R.drawable.number_press);
        num8Layout.setBackgroundResource(R.drawable.number_press);
        num9Layout.setBackgroundResource(R.drawable.number_press);
        num0Layout.setBackgroundResource(R.drawable.number_press);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // while a password is already stored, any key also sends the user to the home screen
        if (!(isSetPin && !AppUtils.getString(getHostActivity(), "valid_password", "").equals(""))) {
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

    private void setKeyListeners() {

        // Every digit key follows this shape: the click always plays, but the digit is appended
        // only while fewer than four are typed, so with "1234" typed a fifth press is ignored.
        // Reaching four digits starts the confirm logic inside updateDots.
        num1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                playClickSound();
                if (enteredPin.length() != 4) {
                    enteredPin = enteredPin + "1";
                    updateDots(enteredPin);
                }
            }
        });

        num2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                playClickSound();
                if (enteredPin.length() != 4) {
                    enteredPin = enteredPin + "2";
                    updateDots(enteredPin);
                }
            }
        });

        num3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                playClickSound();
                if (enteredPin.length() != 4) {

                    enteredPin = enteredPin + "3";
                    updateDots(enteredPin);
                }
            }
        });

        num4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                playClickSound();
                if (enteredPin.length() != 4) {
                    enteredPin = enteredPin + "4";
                    updateDots(enteredPin);
                }
            }
        });

        num5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                if (enteredPin.length() != 4) {
                    enteredPin = enteredPin + "5";
                    updateDots(enteredPin);
                }
            }
        });
        num6Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                if (enteredPin.length() != 4) {
                    enteredPin = enteredPin + "6";
                    updateDots(enteredPin);
                }
            }
        });
        num7Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                if (enteredPin.length() != 4) {
                    enteredPin = enteredPin + "7";
                    updateDots(enteredPin);
                }
            }
        });

        num8Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                if (enteredPin.length() != 4) {
                    enteredPin = enteredPin + "8";
                    updateDots(enteredPin);
                }
            }
        });

        num9Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                if (enteredPin.length() != 4) {
                    enteredPin = enteredPin + "9";
                    updateDots(enteredPin);
                }
            }
        });

        num0Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                playClickSound();
                if (enteredPin.length() != 4) {
                    enteredPin = enteredPin + "0";
                    updateDots(enteredPin);
                }
            }
        });

        // Backspace passes the current entry to handleBackspace, which either drops a digit or
        // steps back a stage.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                handleBackspace(enteredPin);
            }
        });

        // Clear wipes the whole field but keeps firstPassword, so the confirmation stage does not
        // change.
        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                playClickSound();
                clearEntry();

            }
        });
    }

    /**
     * The click sound plays only while "param_valid_sound" is 0, which is also the default. Each
     * press releases the previous press's MediaPlayer and creates a new one, and any exception is
     * swallowed so a key press still registers.
     */
    private void playClickSound() {
        try {
            if (AppUtils.getInt(getHostActivity(), "param_valid_sound", 0) == 0) {
                if (clickPlayer != null) {
                    clickPlayer.release();
                }
                clickPlayer = MediaPlayer.create(getHostActivity(), R.raw.click);
                clickPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

        // Each click releases the player before it, so only the most recent one, held in
        // clickPlayer, is left to stop here.
        if (clickPlayer != null) {
            clickPlayer.stop();
            clickPlayer.release();

        }


        super.onDestroy();
    }

    /**
     * With digits typed this drops the last one; with nothing typed it may undo the first-entry
     * stage by moving firstPassword back into enteredPin with all four dots filled.
     */
    private void handleBackspace(String pin) {
        Logger.log(tag, "clear" + pin.length());
        if (pin.length() == 0) {
            Logger.log(tag, "clear" + pin.length());
            // This branch runs when there is no first entry or in change mode. With no first
            // entry, nothing happens; in change mode a held first entry is moved back into
            // enteredPin and firstPassword is emptied. updateDots is not called, so the restored
            // four digits are not submitted, and digit keys ignore them until one is removed.
            if (!(firstPassword.length() != 0 && isSetPin)) {
                if (firstPassword.length() != 0) {
                    enteredPin = firstPassword;
                    firstPassword = "";
                    passwordText.setText(R.string.lbl_change_password);
                    try {
                        dot1.setImageBitmap(filledDotBitmap);
                        dot2.setImageBitmap(filledDotBitmap);
                        dot3.setImageBitmap(filledDotBitmap);
                        dot4.setImageBitmap(filledDotBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        enteredPin = "";

                    }

                }
            } else {
                // In set mode with a stored password, firstPassword is that stored value, so only
                // the prompt is reset; with none stored, the held first entry is moved back into
                // enteredPin the same way as in change mode.
                if (!AppUtils.getString(getHostActivity(), "valid_password", "").equals("")) {
                    passwordText.setText(R.string.lbl_enter_password);
                } else {
                    passwordText.setText(R.string.lbl_set_password);
                    enteredPin = firstPassword;
                    firstPassword = "";
                    try {
                        dot1.setImageBitmap(filledDotBitmap);
                        dot2.setImageBitmap(filledDotBitmap);
                        dot3.setImageBitmap(filledDotBitmap);
                        dot4.setImageBitmap(filledDotBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        enteredPin = "";

                    }
                }
            }

        } else if (pin.length() == 1) {
            // Lengths one to four each drop the last digit, so "123" becomes "12"; the redraw gets
            // at most three digits and therefore never submits.
            enteredPin = pin.substring(0, pin.length() - 1);
            updateDots(enteredPin);
        } else if (pin.length() == 2) {
            enteredPin = pin.substring(0, pin.length() - 1);
            updateDots(enteredPin);
        } else if (pin.length() == 3) {
            enteredPin = pin.substring(0, pin.length() - 1);
            updateDots(enteredPin);
        } else if (pin.length() == 4) {
            enteredPin = pin.substring(0, pin.length() - 1);
            updateDots(enteredPin);
        }
    }

    /**
     * Resets the field and redraws four empty dots; firstPassword is untouched.
     */
    private void clearEntry() {


        enteredPin = "";
        updateDots(enteredPin);
    }


    /**
     * This redraws the four dots to match pin's length, with filled dots for typed digits. At
     * exactly four digits it also handles the entry.
     */
    private void updateDots(String pin) {
        Logger.log(tag, "pass length" + pin.length());
        if (pin.length() == 0) {
            try {
                dot1.setImageBitmap(openDotBitmap);
                dot2.setImageBitmap(openDotBitmap);
                dot3.setImageBitmap(openDotBitmap);
                dot4.setImageBitmap(openDotBitmap);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed redraw resets the field, so typing starts again from zero digits.
                enteredPin = "";

            }
        }
        if (pin.length() == 1) {
            try {
                dot1.setImageBitmap(filledDotBitmap);
                dot2.setImageBitmap(openDotBitmap);
                dot3.setImageBitmap(openDotBitmap);
                dot4.setImageBitmap(openDotBitmap);
            } catch (Exception e) {
                e.printStackTrace();
                enteredPin = "";

            }
        }
        if (pin.length() == 2) {
            try {
                dot1.setImageBitmap(filledDotBitmap);
                dot2.setImageBitmap(filledDotBitmap);
                dot3.setImageBitmap(openDotBitmap);
                dot4.setImageBitmap(openDotBitmap);
            } catch (Exception e) {
                e.printStackTrace();
                enteredPin = "";

            }
        }
        if (pin.length() == 3) {
            try {
                dot1.setImageBitmap(filledDotBitmap);
                dot2.setImageBitmap(filledDotBitmap);
                dot3.setImageBitmap(filledDotBitmap);
                dot4.setImageBitmap(openDotBitmap);
            } catch (Exception e) {
                e.printStackTrace();
                enteredPin = "";

            }
        }
        if (pin.length() == 4) {
            try {
                dot1.setImageBitmap(filledDotBitmap);
                dot2.setImageBitmap(filledDotBitmap);
                dot3.setImageBitmap(filledDotBitmap);
                dot4.setImageBitmap(filledDotBitmap);
            } catch (Exception e) {
                e.printStackTrace();
                enteredPin = "";

            }
            // The first completed entry is held and the field cleared for confirmation; clearEntry
            // calls back into this method with an empty string, which only redraws empty dots.
            if (TextUtils.isEmpty(firstPassword)) {
                firstPassword = pin;
                passwordText.setText(R.string.lbl_confirm_password);
                clearEntry();
            } else {


                // A mismatch with the held or stored entry clears the field but keeps
                // firstPassword, so the next four digits are compared with it again; failures of
                // the shake or vibration are only logged.
                if (!(firstPassword.length() != 0 && firstPassword.equals(pin))) {
                    clearEntry();

                    try {
                        Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
                        findViewById(R.id.shakelayout).startAnimation(shakeAnimation);

                        if (AppUtils.getString(getHostActivity(), "Vibrate", "").equalsIgnoreCase("Yes")) {
                            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            vibrator.vibrate(200);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    // A match saves the PIN and sets lock type 0, the PIN lock; the pattern screen
                    // writes 1 under the same key.
                    AppUtils.putInt(getHostActivity(), "valid_locktype", 0);
                    AppUtils.putString(getHostActivity(), "valid_password", firstPassword);
                    if (isSetPin) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
            }
        }
    }
}
