/*
 * Test helpers that prepare the Robolectric device and drive the app from screen to screen. setUp
 * must run first in each test so the app's HTTP calls reach StandInServers. The app does real work
 * on background threads, so waitUntil alternates running the paused main looper with short sleeps
 * until a condition holds. nextScreen builds on it to follow the app's startActivity calls one
 * screen at a time.
 */
package com.welrenia.txwgen2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import standins.StandInServers;

/**
 * The device around the app under Robolectric, with the stand-in servers up: for the tests and
 * the start.
 */
public class Device {

    public static void setUp() throws Exception {
        StandInServers.start();
        // The device plays any sound: Robolectric's media player needs media info for a source.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    /** A spoken-feedback service that explores by touch and names a settings activity. */
    public static void turnOnSpokenFeedback() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        info.flags = AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE;
        // AccessibilityServiceInfo has no public setter for this field, so it is written through
        // ReflectionHelpers.
        ReflectionHelpers.setField(info, "mSettingsActivityName", "com.example.reader.SettingsActivity");
        AccessibilityManager manager = RuntimeEnvironment.getApplication().getSystemService(AccessibilityManager.class);
        shadowOf(manager).setTouchExplorationEnabled(true);
        // Through the shadow AccessibilityManager, the app then sees touch exploration on and one
        // spoken-feedback service enabled.
        shadowOf(manager).setEnabledAccessibilityServiceList(Collections.singletonList(info));
    }

    public static void idle() {
        // Runs every task queued on the main looper, including callbacks that background threads
        // posted there, such as AsynHttp's.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, while background threads work, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // A 20-second deadline; the condition is checked before the deadline, so a condition that
        // has just become true still passes.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Gives background threads time between looper runs.
            Thread.sleep(20);
        }
    }

    /** Starts the launcher as the home screen does. */
    public static MainActivity1 launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity1.class, intent).setup().get();
    }

    /** Waits for the next of the app's own activities that the app starts, and starts it. */
    public static Activity nextScreen() throws Exception {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        do {
            waitUntil(() -> application.peekNextStartedActivity() != null);
            intent = application.getNextStartedActivity();
        } while (intent.getComponent() == null);
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Builds the named class with the same intent, so the screen sees the extras the app put
        // on it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The url or script that the game page was given last. */
    public static String page(MainActivity game) {
        // Script calls are loaded as URLs too, so this also returns the last script, such as
        // javascript:setBattery(80).
        return shadowOf(game.getWebView()).getLastLoadedUrl();
    }
}
