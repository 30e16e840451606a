/*
 * Calls the bridge methods as the page's script would, and checks the effects on the activity: the
 * last URL or script given to the WebView, the barrier, the clipboard, orientation and started
 * intents. Most tests call gameInited first, because calls that reach the page depend on it. One
 * test checks that without it only the stored battery level changes.
 */
package com.welrenia.txwgen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.welrenia.txwgen2.webv.DeviceIdUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWifiInfo;

/** The game screen's bridge, called as the page's script calls it. */
public class GameScreenTest extends GameScreenCase {
    /**
     * The game URL from GameScreenCase with its account and ticket added as query parameters, as
     * onCreate builds it.
     */
    private static final String GAME_URL = "https://cdn2.app.example/game/index.html?account=alice&ticket=ticket1";

    private View barrier() {
        return game.findViewById(R.id.barrier);
    }

    @Test
    public void gameInitedTurnsLandscapeAndTellsThePageTheLocale() {
        // Before gameInited the WebView still holds the first URL.
        assertEquals(GAME_URL, Device.page(game));
        page.gameInited("web");
        assertTrue(game.getGameInited());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        Locale locale = Locale.getDefault();
        // Language and country are joined by a bar, e.g. en|US for Locale.US.
        assertEquals("javascript:informPackageName('" + locale.getLanguage() + "|" + locale.getCountry() + "')", Device.page(game));
    }

    @Test
    public void callsThatNeedGameInitedDoNotReachThePageBeforeIt() {
        // The battery level is stored before gameInited, but nothing goes to the page: it still
        // holds the first URL.
        sendBattery(40);
        page.closeBrowser();
        page.JavaCopy("early");
        page.exitGame();
        assertEquals(40, page.getBattery());
        assertEquals(GAME_URL, Device.page(game));
        assertFalse(game.getSystemService(ClipboardManager.class).hasPrimaryClip());
        assertFalse(game.isFinishing());
    }

    @Test
    public void batteryAndWifiChangesReachThePage() {
        page.gameInited("web");
        sendBattery(80);
        assertEquals(80, page.getBattery());
        assertEquals("javascript:setBattery(80)", Device.page(game));

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("00:11:22:33:44:55");
        shadowOf(wifi).setRssi(-60);
        shadowOf(game.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        game.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        Device.idle();
        // The expected level comes from the platform's own five-level calculation for -60 dBm
        // rather than a fixed number.
        assertEquals(WifiManager.calculateSignalLevel(-60, 5), page.getWifi());
        assertEquals("javascript:setWifi(" + page.getWifi() + ")", Device.page(game));
    }

    private void sendBattery(int percent) {
        game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent * 2).putExtra(BatteryManager.EXTRA_SCALE, 200));
        Device.idle();
    }

    @Test
    public void theDeviceInfoIsTheDevicesOwn() {
        ShadowBuild.setModel("Phone 9");
        ShadowBuild.setVersionRelease("15");
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("Phone 9", page.getSystemModel());
        assertEquals("15", page.getSystemVersion());
        // getIMEI answers with an empty string here.
        assertEquals("", page.getIMEI());
        assertEquals("a1b2c3", DeviceIdUtil.getDeviceId(game));
    }

    @Test
    public void platformCallsReachPlatformAndroid() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // PlatformAndroid's calls print to standard output, so output is captured here and
        // restored in finally even if a call throws.
        System.setOut(new PrintStream(printed, true));
        try {
            page.showPlatformSign();
            page.quitGame();
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("显示渠道浮标"));
        assertTrue(printed.toString().contains("用户选择退出游戏"));
    }

    @Test
    public void sendHttpHandsThePageTheAnswerEscaped() throws Exception {
        page.sendHttp("{\"url\": \"https://cdn2.app.example/aksl/notice.txt\"}");
        // The answer arrives from a background thread through the main looper, so one idle is not
        // enough and the test waits for the script.
        Device.waitUntil(() -> Device.page(game).startsWith("javascript:sendHttpBack"));
        // The answer's apostrophe becomes \' and its newlines \n, keeping the single-quoted
        // literal whole.
        assertEquals("javascript:sendHttpBack('It\\'s the notice.\\nSee you in the game.\\n')", Device.page(game));
    }

    @Test
    public void platformLoginSuccessHandsThePageTheDataEscaped() {
        page.gameInited("web");
        page.platformLoginSuccess("{\"nick\":\"it's me\"}");
        assertEquals("javascript:platformLoginSuccess_zsy('{\"nick\":\"it\\'s me\"}')", Device.page(game));
    }

    @Test
    public void theInputViewSendsTextOnlyAndEscaped() throws Exception {
        // The first call comes from another thread, as WebView bridge calls do, and the dialog and
        // barrier must still appear once the looper runs.
        Thread bridge = new Thread(() -> page.OpenCommonInputView("Chat", "Send", "Cancel"));
        bridge.start();
        bridge.join();
        Device.idle();
        assertEquals(View.VISIBLE, barrier().getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing the negative button with the field empty sends nothing, so the page still holds
        // the first URL.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Device.idle();
        assertEquals(GAME_URL, Device.page(game));

        page.OpenCommonInputView("Chat", "Send", "Cancel");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("it's \\ me");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Device.idle();
        assertEquals("javascript:chatcommon('it\\'s \\\\ me')", Device.page(game));
        assertEquals(View.GONE, barrier().getVisibility());

        page.OpenCommonInputView("Chat", "Send", "Cancel");
        // The positive button closes the dialog and hides the barrier without sending anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals(View.GONE, barrier().getVisibility());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void theBrowserOpensBehindTheBarrierAndCloses() {
        page.gameInited("web");
        page.openBrowser("https://news.app.example/");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.app.example/", browser.getDataString());
        assertEquals(View.VISIBLE, barrier().getVisibility());
        // Coming back to the activity hides the barrier through onResume.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);
        assertEquals(View.GONE, barrier().getVisibility());
        page.closeBrowser();
        assertEquals("javascript:closeBrowser()", Device.page(game));
    }

    @Test
    public void switchQuitAccountReloadsAndTheLoadedPageHidesTheBarrier() {
        page.gameInited("web");
        // Runs the WebViewClient callbacks for the first load, so that load's onPageFinished has
        // already hidden the barrier before the switch.
        shadowOf(game.getWebView()).performSuccessfulPageLoadClientCallbacks();
        page.switchQuitAccount("https://cdn2.app.example/game/index.html");
        assertFalse(game.getGameInited());
        assertEquals("https://cdn2.app.example/game/index.html", Device.page(game));
        assertEquals(View.VISIBLE, barrier().getVisibility());
        Device.idle();
        // The barrier is hidden again only after the main looper runs.
        assertEquals(View.GONE, barrier().getVisibility());
    }

    @Test
    public void exitRestartAndFullScreen() {
        page.gameInited("web");
        page.hideStatusBar();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        int flags = game.getWindow().getDecorView().getSystemUiVisibility();
        // Only these two flags are masked out, so other flags set with them do not fail the check.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN, flags & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN));

        page.reStartApk();
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity1.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        page.retry();
        // retry also starts MainActivity1.
        assertEquals(MainActivity1.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        page.exitGame();
        assertTrue(game.isFinishing());
    }

    @Test
    public void javaCopyPutsTheTextOnTheClipboard() {
        page.gameInited("web");
        page.JavaCopy("room 42");
        assertEquals("room 42", game.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }
}
