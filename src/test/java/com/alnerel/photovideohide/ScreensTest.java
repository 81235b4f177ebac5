/*
 * Opens each activity the package manager lists for the app through Robolectric's create, start
 * and resume steps, with a media provider registered, AsyncTasks run inline and storage granted,
 * so any screen whose start throws fails the test.
 */
package com.alnerel.photovideohide;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.android.providers.media.MediaProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/** Every activity of the manifest opens with its layout, views and resources. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        // Registers a media provider under the "media" authority so MediaStore queries made while
        // a screen starts reach a provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        TestSupport.runTasksInline();
        TestSupport.grantStorage();
    }

    @After
    public void tearDown() {
        // Clears the executor override set in setUp so inline task running does not carry over
        // into other test classes.
        TestSupport.resetTasks();
    }

    @Test
    public void everyManifestActivityOpens() throws Exception {
        ActivityInfo[] activities = TestSupport.app().getPackageManager()
                .getPackageInfo(TestSupport.app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        assertTrue(activities.length >= 13);
        for (ActivityInfo info : activities) {
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            // Every screen gets the same two extras, a one-item "MediaObjects" list and a "name",
            // so a screen that reads either at start finds a value; the listed path need not
            // exist.
            Intent intent = new Intent(TestSupport.app(), type)
                    .putExtra("MediaObjects", new ArrayList<>(Collections.singletonList("/none/a.jpg"))).putExtra("name", "none");
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs main-looper work posted during setup, including AsyncTask results, before the
            // window is checked.
            TestSupport.idle();
            assertNotNull(info.name, activity.getWindow().getDecorView());
        }
    }
}
