/*
 * Follows the app from the launcher through config loading and sign-in to the game screen, and
 * through the guide screen that appears when spoken feedback is on. Config comes from pck.json
 * under the stubs/www folder that StandInServers serves. One test points the static
 * StandInServers.www at a temporary folder and restores it in finally, so later tests get the
 * usual config.
 */
package com.welrenia.txwgen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.widget.Button;

import com.welrenia.txwgen2.tools.HttpTool;
import com.xzhd.center.android.pass_account_sdk_web_java.PassAccountSDK;
import com.xzhd.center.android.pass_account_sdk_web_java.ui.HtmlActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standins.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @Test
    public void launcherLoadsTheConfigAndSignsIn() throws Exception {
        MainActivity1 launcher = Device.launch();
        // With no screen reader the guide's layout is not shown.
        assertNull(launcher.findViewById(R.id.button4));

        // Once the config is loaded, the launcher opens the account SDK's sign-in screen and
        // finishes itself.
        HtmlActivity signIn = (HtmlActivity) Device.nextScreen();
        assertEquals("https://cdn2.app.example/game/index.html", HttpTool.http_GameURL);
        assertEquals("10", HttpTool.http_versionCode);
        assertEquals("test", PassAccountSDK.getInstance().config.env);
        assertTrue(launcher.isFinishing());

        signIn.accountField.setText("alice");
        signIn.signInButton.performClick();
        MainActivity game = (MainActivity) Device.nextScreen();
        assertEquals("alice", HttpTool.account);
        // The ticket is whatever the sign-in produced, so the expected URL reads it back from
        // HttpTool.
        assertEquals("https://cdn2.app.example/game/index.html?account=alice&ticket=" + HttpTool.ticket, Device.page(game));
    }

    @Test
    public void aConfigThatLacksAKeyStaysOnTheLoadingScreen() throws Exception {
        Path www = Files.createTempDirectory("www");
        Files.createDirectories(www.resolve("aksl/pck"));
        // clearWeb gets a marker value and the versionCode line is dropped, so the test can wait
        // for the config to be read and then check what a missing key does.
        String lacksVersionCode = new String(Files.readAllBytes(Paths.get("stubs/www/aksl/pck/pck.json")))
                .replace("\"clearWeb\": \"0\",", "\"clearWeb\": \"lacks a key\"").replaceAll("\"versionCode\".*", "");
        Files.write(www.resolve("aksl/pck/pck.json"), lacksVersionCode.getBytes());
        StandInServers.www = www;
        try {
            MainActivity1 launcher = Device.launch();
            // Seeing the marker shows the config was read, so no started activity afterwards means
            // the launcher stopped, not that it was slow.
            Device.waitUntil(() -> "lacks a key".equals(HttpTool.http_clearWeb));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertFalse(launcher.isFinishing());
        } finally {
            StandInServers.www = Paths.get("stubs/www");
        }
    }

    @Test
    public void anEmptyAccountSignsNobodyIn() throws Exception {
        Device.launch();
        HtmlActivity signIn = (HtmlActivity) Device.nextScreen();
        // Clears any account an earlier test left in the static field.
        HttpTool.account = "";
        signIn.signInButton.performClick();
        assertEquals("", HttpTool.account);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void aScreenReaderGetsTheGuideAndConfirmGoesOnToSignIn() throws Exception {
        Device.turnOnSpokenFeedback();
        MainActivity1 guide = Device.launch();
        Button text = guide.findViewById(R.id.button4);
        Button confirm = guide.findViewById(R.id.button3);
        assertEquals(guide.getString(R.string.guidename1), text.getText().toString());
        // Focus starts on the text button.
        assertTrue(text.isFocused());
        assertEquals(guide.getString(R.string.confirm), confirm.getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, guide.getRequestedOrientation());
        // The field is private, so it is read by reflection; renaming mediaPlayer breaks this
        // test.
        MediaPlayer sound = ReflectionHelpers.getField(guide, "mediaPlayer");
        assertTrue(sound.isPlaying());
        shadowOf(sound).invokeCompletionListener();
        // Firing the completion listener must leave the sound playing, because it loops.
        assertTrue("bg1.wav loops", sound.isPlaying());

        confirm.performClick();
        assertFalse(sound.isPlaying());
        // Confirm stops the sound and starts MainActivity2, which goes on to sign-in without
        // showing the guide again.
        assertTrue(Device.nextScreen() instanceof MainActivity2);
        assertTrue(Device.nextScreen() instanceof HtmlActivity);
    }

    @Test
    public void theGuideAsksForThePhoneThenForNotificationAccess() throws Exception {
        Device.turnOnSpokenFeedback();
        MainActivity1 guide = Device.launch();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(guide).getLastRequestedPermission().requestedPermissions[0]);
        // Takes the system permission dialog's intent off the queue, so the later wait finds the
        // settings intent.
        shadowOf(guide).getNextStartedActivityForResult(); // the system's permission dialog

        // Called directly with request code 101 and a denial; the toast appears through the
        // looper, so the test waits for it.
        guide.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        Device.waitUntil(() -> guide.getString(R.string.noPhonePermission).equals(ShadowToast.getTextOfLatestToast()));

        // A grant leads to the dialog asking for notification access.
        guide.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(guide.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        assertEquals(guide.getString(R.string.applyPermission), shadowOf(dialog).getMessage().toString());
        assertEquals(guide.getString(R.string.close), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.waitUntil(() -> shadowOf(guide).peekNextStartedActivityForResult() != null);
        Intent settings = shadowOf(guide).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());

        // Settings gives RESULT_CANCELED both times. The guide tells grant from refusal by reading
        // enabled_notification_listeners, so the same result first gives noPermission and, once
        // the package is listed, havePermission.
        shadowOf(guide).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Device.waitUntil(() -> guide.getString(R.string.noPermission).equals(ShadowToast.getTextOfLatestToast()));
        Settings.Secure.putString(guide.getContentResolver(), "enabled_notification_listeners", guide.getPackageName() + "/.Listener");
        shadowOf(guide).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Device.waitUntil(() -> guide.getString(R.string.havePermission).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aLauncherThatIsNotItsTasksRootFinishes() {
        ActivityController<MainActivity1> controller = Robolectric.buildActivity(MainActivity1.class);
        // A launcher that is not its task's root finishes during create alone.
        shadowOf(controller.get()).setIsTaskRoot(false);
        assertTrue(controller.create().get().isFinishing());
    }
}
