package com.alnerel.photovideohide;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/** Steps the app's Robolectric tests share. */
final class TestSupport {

    private TestSupport() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Makes AsyncTasks run their background work at once; their results then come with idle(). */
    static void runTasksInline() {
        // Runnable::run does the work on the calling thread. Only the result callbacks wait on the
        // main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void resetTasks() {
        // Called from tearDown, so one test's executor override is not left in place for the next
        // test.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    static void idle() {
        // Runs everything on the main looper that is already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Moves the main looper's clock forward by millis and runs the work that falls due on the
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity the app started, or null. */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void grantStorage() {
        // Both storage permissions are granted together, because the app asks for them as a pair.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static void networkOff() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Hands a started-for-result activity's result back to the activity that started it. */
    static void returnResult(Activity caller, Intent started, int resultCode, Intent data) {
        // The caller's onActivityResult gets the request code that started was launched with, so
        // started must be the very intent the caller started.
        shadowOf(caller).receiveResult(started, resultCode, data);
    }
}
