/*
 * Runs the app from its first screen and reports where it settles. Each round advances the main
 * looper by one second, then builds whichever activity was started in that round from its intent.
 * The loop stops when a round starts nothing, and it prints the class of the last screen built and
 * its password or pattern prompt, if it has one.
 */
package com.alnerel.photovideohide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.hidegallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The README's start command: launches the manifest's launcher activity with the phone's
 * media-database stand-in registered, lets the splash pass, follows each screen the app opens and
 * prints the one it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The provider is registered before any activity is built, so media-store queries made
        // during launch find it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next;
        do {
            // One second covers StartActivity's delayed start, which the lock tests place between
            // 900 and 1000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // The class comes from the started intent's component. asSubclass throws if the
                // named class is not an Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
            }
        } while (next != null);
        // A screen with neither prompt view prints only its class name.
        TextView prompt = screen.findViewById(R.id.txt_enter_password);
        if (prompt == null) {
            prompt = screen.findViewById(R.id.txt_enter_pattern);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName()
                + (prompt != null ? " — \"" + prompt.getText() + "\"" : ""));
    }
}
