/*
 * Walks the PIN and pattern lock flows from StartActivity and SplashActivity through the set-lock
 * screens, the dashboard, settings and the lock-type picker, driving each screen by clicks, key
 * events and touch strokes. The stored lock lives in valid_password, valid_pattern and
 * valid_locktype (0 after a PIN is set, 1 for a pattern), and tests seed these before opening a
 * screen to choose its mode. next reads the intent a screen started, open builds the target screen
 * from it, and handBack delivers the finished screen's result to its caller so the caller's next
 * step can be checked. The later tests fix the edge rules the flows rely on: back keys, backspace
 * at an empty entry, and the mode extras.
 */
package com.alnerel.photovideohide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.support.design.widget.NavigationView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.alnerel.photovideohide1.z.AppUtils;
import com.android.patternview.PatternView;
import com.android.providers.media.MediaProvider;
import com.hidegallery.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The lock jobs, from first run to changing the lock, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class LockJobsTest {

    /**
     * Indexed by digit, so KEYS[d] is the key for d; type relies on this order.
     */
    private static final int[] KEYS = {R.id.lout_num0, R.id.lout_num1, R.id.lout_num2, R.id.lout_num3,
            R.id.lout_num4, R.id.lout_num5, R.id.lout_num6, R.id.lout_num7, R.id.lout_num8, R.id.lout_num9};
    /**
     * One dot for each digit of the four-digit entry the screen checks.
     */
    private static final int[] DOTS = {R.id.img_dot1, R.id.img_dot2, R.id.img_dot3, R.id.img_dot4};

    @Before
    public void setUp() {
        // Registered before each test so screens that query the media store find a provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        TestSupport.runTasksInline();
        TestSupport.grantStorage();
    }

    @After
    public void tearDown() {
        TestSupport.resetTasks();
    }

    // ---- jobs ----

    @Test
    public void firstRunSetsPinTwiceAndOpensDashboard() {
        Activity start = open(StartActivity.class, null);
        // StartActivity's start is delayed: nothing has started after 900 ms, SplashActivity has
        // started once 1000 ms have passed, and StartActivity is finishing.
        TestSupport.idleFor(900);
        assertNull(TestSupport.nextStarted());
        TestSupport.idleFor(100);
        Activity splash = open(SplashActivity.class, next(SplashActivity.class));
        assertTrue(start.isFinishing());
        Intent pinIntent = next(SetPinActivity.class);
        Activity pin = open(SetPinActivity.class, pinIntent);
        assertEquals("Set password", text(pin, R.id.txt_enter_password));

        // The fourth digit submits the entry; there is no enter key. The screen moves to its
        // confirm step with the dots cleared.
        type(pin, "1234");
        assertEquals("Confirm password", text(pin, R.id.txt_enter_password));
        assertDots(pin, 0);
        assertNull(pin.findViewById(R.id.shakelayout).getAnimation());
        // A different confirm shakes the layout, clears the dots and keeps the confirm step.
        // Nothing is stored until both entries match.
        type(pin, "5678");
        assertNotNull(pin.findViewById(R.id.shakelayout).getAnimation());
        assertDots(pin, 0);
        assertEquals("Confirm password", text(pin, R.id.txt_enter_password));
        assertFalse(pin.isFinishing());
        assertEquals("", AppUtils.getString(pin, "valid_password", ""));

        type(pin, "1234");
        assertEquals("1234", AppUtils.getString(pin, "valid_password", ""));
        // A matching confirm stores the PIN, sets lock type 0 and finishes with RESULT_OK.
        assertEquals(0, AppUtils.getInt(pin, "valid_locktype", -1));
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());

        // The splash waits for that result, then opens the dashboard and finishes.
        handBack(splash, pinIntent, pin);
        next(DashBoardActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedPinUnlocksInOneEntryAndAWrongOneShakes() {
        AppUtils.putString(TestSupport.app(), "valid_password", "1357");
        Activity splash = open(SplashActivity.class, null);
        Intent pinIntent = next(SetPinActivity.class);
        Activity pin = open(SetPinActivity.class, pinIntent);
        // A stored PIN puts the screen in its unlock step, where one matching entry finishes it.
        assertEquals("Enter password", text(pin, R.id.txt_enter_password));

        type(pin, "2468");
        assertNotNull(pin.findViewById(R.id.shakelayout).getAnimation());
        assertDots(pin, 0);
        assertFalse(pin.isFinishing());
        assertEquals("1357", AppUtils.getString(pin, "valid_password", ""));

        type(pin, "1357");
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        handBack(splash, pinIntent, pin);
        next(DashBoardActivity.class);
    }

    @Test
    public void backspaceDropsTheLastDigitAndClearEmpties() {
        AppUtils.putString(TestSupport.app(), "valid_password", "1245");
        Activity pin = open(SetPinActivity.class, null);
        type(pin, "9");
        // Clear empties the entry. Backspace drops only the last digit, so 123, less the 3, plus
        // 45 makes 1245 and unlocks.
        pin.findViewById(R.id.lout_clear).performClick();
        assertDots(pin, 0);
        type(pin, "123");
        assertDots(pin, 3);
        pin.findViewById(R.id.lout_numback).performClick();
        assertDots(pin, 2);
        type(pin, "45");
        assertTrue(pin.isFinishing());
    }

    @Test
    public void clickSoundOnlyWhileOnAndHomeKeyOnlyWhilePinStored() {
        int[] asked = {0};
        // The provider is asked once per new player source, so asked counts the click sounds
        // started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            asked[0]++;
            return new ShadowMediaPlayer.MediaInfo();
        });
        Activity pin = open(SetPinActivity.class, null);
        // With no stored PIN the back key starts nothing.
        pin.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(TestSupport.nextStarted());
        type(pin, "1");
        // With param_valid_sound unset the sound is on, so the first press plays.
        assertEquals(1, asked[0]);
        MediaPlayer first = ReflectionHelpers.getField(pin, "clickPlayer");
        // 1 turns the sound off. The setting is read on each press, so the change takes effect on
        // this open screen.
        AppUtils.putInt(pin, "param_valid_sound", 1);
        type(pin, "2");
        pin.findViewById(R.id.lout_numback).performClick();
        pin.findViewById(R.id.lout_clear).performClick();
        assertEquals(1, asked[0]);
        AppUtils.putInt(pin, "param_valid_sound", 0);
        pin.findViewById(R.id.lout_clear).performClick();
        // Back at 0, the next press plays again and makes a second player.
        assertEquals(2, asked[0]);
        // each press's player is released once the next press makes its own
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        AppUtils.putString(pin, "valid_password", "1111");
        // Once a PIN is stored, the back key sends the device home instead of leaving the lock.
        pin.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void patternIsSetOnFirstRunWithAtLeastFourDots() {
        AppUtils.putInt(TestSupport.app(), "valid_locktype", 1);
        // With lock type 1 the splash opens the pattern screen instead of the PIN screen.
        open(SplashActivity.class, null);
        Activity pattern = open(SetPatternActivity.class, next(SetPatternActivity.class));
        assertEquals("Set pattern", text(pattern, R.id.txt_enter_pattern));

        // Cells are numbered 0 to 8 row by row. Three dots are refused with a toast, and the
        // drawing is cleared while the set step stays.
        draw(pattern, 0, 1, 2);
        assertEquals("Please choose at least 4 dots", ShadowToast.getTextOfLatestToast());
        assertTrue(((PatternView) pattern.findViewById(R.id.patternView)).getPattern().isEmpty());
        assertEquals("Set pattern", text(pattern, R.id.txt_enter_pattern));

        draw(pattern, 0, 1, 2, 5);
        // Four dots move to the confirm step and clear the grid for the second drawing.
        assertEquals("Confirm pattern", text(pattern, R.id.txt_enter_pattern));
        assertTrue(((PatternView) pattern.findViewById(R.id.patternView)).getPattern().isEmpty());
        draw(pattern, 0, 1, 2, 4);
        assertEquals("Pattern not matched", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppUtils.getString(pattern, "valid_pattern", ""));
        draw(pattern, 0, 1, 2, 5);
        // The stored value is the drawn cell numbers joined in order, so 0, 1, 2, 5 becomes
        // "0125".
        assertEquals("0125", AppUtils.getString(pattern, "valid_pattern", ""));
        assertEquals(1, AppUtils.getInt(pattern, "valid_locktype", -1));
        assertTrue(pattern.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pattern).getResultCode());
    }

    @Test
    public void storedPatternUnlocksAndAnotherIsNotMatched() {
        AppUtils.putInt(TestSupport.app(), "valid_locktype", 1);
        AppUtils.putString(TestSupport.app(), "valid_pattern", "0125");
        Activity splash = open(SplashActivity.class, null);
        Intent patternIntent = next(SetPatternActivity.class);
        Activity pattern = open(SetPatternActivity.class, patternIntent);
        assertEquals("Enter pattern", text(pattern, R.id.txt_enter_pattern));

        draw(pattern, 0, 3, 6, 7);
        assertEquals("Pattern not matched", ShadowToast.getTextOfLatestToast());
        assertFalse(pattern.isFinishing());
        // While locked, the back key sends the device home, and the screen stays ready for another
        // try.
        pattern.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(TestSupport.nextStarted().hasCategory(Intent.CATEGORY_HOME));

        draw(pattern, 0, 1, 2, 5);
        assertTrue(pattern.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pattern).getResultCode());
        handBack(splash, patternIntent, pattern);
        next(DashBoardActivity.class);
    }

    @Test
    public void drawerChangesTheStoredLockAndRetitlesAfterSettings() {
        AppUtils.putString(TestSupport.app(), "valid_password", "1111");
        Activity dash = open(DashBoardActivity.class, null);
        NavigationView nav = dash.findViewById(R.id.nav_view);
        // Item 1's title follows the stored lock type.
        assertEquals("Change password", nav.getMenu().getItem(1).getTitle());

        nav.getChildAt(1).performClick();
        Intent pinIntent = next(SetPinActivity.class);
        assertFalse(pinIntent.getBooleanExtra("is_set_pin", true));
        Activity pin = open(SetPinActivity.class, pinIntent);
        assertEquals("Change password", text(pin, R.id.txt_enter_password));
        type(pin, "2222");
        // In change mode the first entry is the new PIN, not a check of the old one. The stored
        // value changes only on a matching confirm.
        assertEquals("1111", AppUtils.getString(pin, "valid_password", ""));
        type(pin, "2222");
        assertEquals("2222", AppUtils.getString(pin, "valid_password", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        handBack(dash, pinIntent, pin);

        // The lock type is changed behind the open dashboard. The title is refreshed only when
        // settings hands back a result, even a cancelled one.
        AppUtils.putInt(dash, "valid_locktype", 1);
        nav.getChildAt(2).performClick();
        Intent settings = next(SettingActivity.class);
        assertEquals("Change password", nav.getMenu().getItem(1).getTitle());
        TestSupport.returnResult(dash, settings, Activity.RESULT_CANCELED, null);
        assertEquals("Change pattern", nav.getMenu().getItem(1).getTitle());

        nav.getChildAt(1).performClick();
        // After the refresh, the same item opens the pattern screen in change mode.
        assertFalse(next(SetPatternActivity.class).getBooleanExtra("is_set_pattern", true));
    }

    @Test
    public void settingsFlipSoundAndChangeLockTypeToPattern() {
        Activity settings = open(SettingActivity.class, null);
        Switch sound = settings.findViewById(R.id.tgOnOff);
        // Checked means sound on. Each row click flips the switch and writes 1 for off and 0 for
        // on.
        assertTrue(sound.isChecked());
        settings.findViewById(R.id.lout_sound).performClick();
        assertFalse(sound.isChecked());
        assertEquals(1, AppUtils.getInt(settings, "param_valid_sound", -1));
        settings.findViewById(R.id.lout_sound).performClick();
        assertTrue(sound.isChecked());
        assertEquals(0, AppUtils.getInt(settings, "param_valid_sound", -1));

        settings.findViewById(R.id.changePasswordType).performClick();
        Activity lockType = open(LockTypeActivity.class, next(LockTypeActivity.class));
        // Each lock choice opens its own screen in change mode.
        lockType.findViewById(R.id.txt_lock_pin).performClick();
        assertFalse(next(SetPinActivity.class).getBooleanExtra("is_set_pin", true));
        lockType.findViewById(R.id.txt_lock_pattern).performClick();
        Intent patternIntent = next(SetPatternActivity.class);
        assertFalse(patternIntent.getBooleanExtra("is_set_pattern", true));

        Activity pattern = open(SetPatternActivity.class, patternIntent);
        assertEquals("Change pattern", text(pattern, R.id.txt_enter_pattern));
        // Two matching drawings store the pattern and set lock type 1.
        draw(pattern, 6, 7, 8, 5);
        draw(pattern, 6, 7, 8, 5);
        assertEquals("6785", AppUtils.getString(pattern, "valid_pattern", ""));
        assertEquals(1, AppUtils.getInt(pattern, "valid_locktype", -1));
        handBack(lockType, patternIntent, pattern);
        // LockTypeActivity finishes with RESULT_OK once the pattern screen reports success.
        assertTrue(lockType.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lockType).getResultCode());
    }

    @Test
    public void settingsUpArrowGoesBack() {
        Activity settings = open(SettingActivity.class, null);
        ViewGroup toolbar = settings.findViewById(R.id.toolbar);
        View up = null;
        // The up arrow has no id, so the toolbar's last ImageButton child is taken.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                up = toolbar.getChildAt(i);
            }
        }
        assertNotNull(up);
        up.performClick();
        assertTrue(settings.isFinishing());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void lockScreenLeftWithoutUnlockKeepsDashboardShutAndBackStopsSplash() {
        Activity splash = open(SplashActivity.class, null);
        Intent pinIntent = next(SetPinActivity.class);
        // A cancelled lock screen makes the splash finish without opening the dashboard.
        TestSupport.returnResult(splash, pinIntent, Activity.RESULT_CANCELED, null);
        assertNull(TestSupport.nextStarted());
        assertTrue(splash.isFinishing());

        Activity start = open(StartActivity.class, null);
        start.onBackPressed();
        // Back during StartActivity's delay drops the pending start, so nothing starts even after
        // 2000 ms.
        TestSupport.idleFor(2000);
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void backspaceAtEmptyEntryStepsBackFromConfirmButNotPastAStoredPin() {
        Activity pin = open(SetPinActivity.class, null);
        type(pin, "1234");
        // Backspace on the empty confirm entry returns to the set step with the four first digits
        // restored, and a further backspace edits them.
        pin.findViewById(R.id.lout_numback).performClick();
        assertEquals("Set password", text(pin, R.id.txt_enter_password));
        assertDots(pin, 4);
        pin.findViewById(R.id.lout_numback).performClick();
        assertDots(pin, 3);
        // Completing the edited entry moves to confirm again; 1239 then matches and is stored.
        type(pin, "9");
        assertEquals("Confirm password", text(pin, R.id.txt_enter_password));
        type(pin, "1239");
        assertEquals("1239", AppUtils.getString(pin, "valid_password", ""));

        Activity change = open(SetPinActivity.class, new Intent().putExtra("is_set_pin", false));
        type(change, "5555");
        // Change mode steps back the same way.
        change.findViewById(R.id.lout_numback).performClick();
        assertEquals("Change password", text(change, R.id.txt_enter_password));
        assertDots(change, 4);
        change.findViewById(R.id.lout_numback).performClick();
        assertDots(change, 3);

        Activity unlock = open(SetPinActivity.class, null);
        // The unlock step has no earlier step, so backspace at an empty entry changes nothing.
        unlock.findViewById(R.id.lout_numback).performClick();
        assertEquals("Enter password", text(unlock, R.id.txt_enter_password));
        assertDots(unlock, 0);
        type(unlock, "1239");
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void modeExtrasChooseSetOrChangeMode() {
        AppUtils.putString(TestSupport.app(), "valid_password", "1111");
        AppUtils.putString(TestSupport.app(), "valid_pattern", "0125");
        // Only an is_set_pin or is_set_pattern extra of false selects change mode. A missing,
        // unrelated or true extra leaves the screen unlocking against the stored lock.
        assertEquals("Enter password", text(open(SetPinActivity.class, new Intent().putExtra("x", 1)), R.id.txt_enter_password));
        assertEquals("Enter password", text(open(SetPinActivity.class, new Intent().putExtra("is_set_pin", true)), R.id.txt_enter_password));
        assertEquals("Enter pattern", text(open(SetPatternActivity.class, new Intent().putExtra("x", 1)), R.id.txt_enter_pattern));
        assertEquals("Enter pattern", text(open(SetPatternActivity.class, new Intent().putExtra("is_set_pattern", true)), R.id.txt_enter_pattern));

        // in change mode the stored lock is not the first entry: one entry of it does not unlock
        Activity pin = open(SetPinActivity.class, new Intent().putExtra("is_set_pin", false));
        type(pin, "1111");
        assertFalse(pin.isFinishing());
        assertEquals("Confirm password", text(pin, R.id.txt_enter_password));
        // In change mode the back key starts nothing, for both screens; the null check below
        // covers both key presses.
        pin.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Activity pattern = open(SetPatternActivity.class, new Intent().putExtra("is_set_pattern", false));
        draw(pattern, 0, 1, 2, 5);
        assertFalse(pattern.isFinishing());
        assertEquals("Confirm pattern", text(pattern, R.id.txt_enter_pattern));
        pattern.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(TestSupport.nextStarted());
    }

    // ---- steps ----

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The intent is copied before its class is set, so the caller's intent is left unchanged.
        Intent launch = intent == null ? new Intent() : new Intent(intent);
        launch.setClass(TestSupport.app(), type);
        T activity = Robolectric.buildActivity(type, launch).setup().get();
        // Idling runs what the screen posted during setup before the test inspects it.
        TestSupport.idle();
        return activity;
    }

    private static Intent next(Class<? extends Activity> type) {
        Intent started = TestSupport.nextStarted();
        // Fails with the screen name when nothing was started.
        assertNotNull(type.getSimpleName() + " not started", started);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return started;
    }

    private static void handBack(Activity caller, Intent started, Activity finished) {
        // Delivers the finished screen's result code and data to the caller as a returned result,
        // then runs what the caller posted in response.
        TestSupport.returnResult(caller, started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        TestSupport.idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity pin, String digits) {
        for (char digit : digits.toCharArray()) {
            // Digits map to keys by digit - '0'; any other character falls outside KEYS.
            pin.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    // the first `filled` dots show feel_dot's bitmap, the rest open_dot's
    private static void assertDots(Activity pin, int filled) {
        for (int i = 0; i < 4; i++) {
            Bitmap shown = ((BitmapDrawable) ((ImageView) pin.findViewById(DOTS[i])).getDrawable()).getBitmap();
            assertEquals("dot " + (i + 1), i < filled ? R.drawable.feel_dot : R.drawable.open_dot,
                    shadowOf(shown).getCreatedFromResId());
        }
    }

    // draws through the cells' centres on the 300x300 grid: DOWN, MOVEs, UP
    private static void draw(Activity activity, int... cells) {
        PatternView view = activity.findViewById(R.id.patternView);
        int size = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        // Measuring and laying out at 300x300 fixes each cell at 100 px, whatever the activity's
        // own layout gave the view.
        view.measure(size, size);
        view.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= cells.length; i++) {
            // The loop runs cells.length + 1 times, and the extra pass repeats the last cell for
            // UP. Cell 5 is column 2, row 1, touched at (250, 150).
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50 + cell % 3 * 100, 50 + cell / 3 * 100, 0));
        }
        // Idling lets the screen act on the finished stroke before the caller checks toasts or
        // stored values.
        TestSupport.idle();
    }
}
