/*
 * Hosts the game page in a WebView and gives it the native side it needs: the page calls
 * JSInterface, and JSInterface calls back here for reloads, the barrier view, full screen,
 * restart, sound events, speech and the local log. onCreate sets things up in order. It installs
 * the client that hides the barrier when a page finishes and the receiver that forwards battery
 * and signal changes, then builds the speech engine. Only then does it load the game URL built
 * from HttpTool's game URL, account and ticket, so those statics must be set before the activity
 * starts. Results go back to the page as "javascript:" URLs loaded into the WebView. Static fields
 * hold the latest instance and the speech engine so the static bridge methods can reach them once
 * onCreate has run.
 */
package com.welrenia.txwgen2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.welrenia.txwgen2.iflyTtsAikit.AsynHttp;
import com.welrenia.txwgen2.tools.AnZhanUtil;
import com.welrenia.txwgen2.tools.HapticFeedbackUtils;
import com.welrenia.txwgen2.tools.HttpTool;
import com.welrenia.txwgen2.webv.JSInterface;
import com.welrenia.txwgen2.webv.PlatformAndroid;
import com.welrenia.txwgen2.webv.UploadLogTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import soundengine.SoundEngine;

/**
 * The game screen: the game page in a WebView, which calls native code through JSInterface.
 */
public class MainActivity extends AppCompatActivity {
    // The log FTP server and its user; a test machine's hosts file points the host name at itself.
    private static final String LOG_FTP_HOST = "log.app.example";
    private static final String LOG_FTP_USERNAME = "txwlog";
    private static final String LOG_FTP_PASSWORD = "txwlog";
    /**
     * Name of the append-only log inside the app's private files folder; JsToJavaWriteLocalLog
     * writes it and UploadFile sends it.
     */
    private static final String LOG_FILE = "txwgen2.log";

    /**
     * The most recent instance, set in onCreate; the static methods exitGame, reStartApk, Vibrator
     * and the log helpers read it, so they need onCreate to have run first.
     */
    private static MainActivity activity;
    /**
     * Shared by the static StartSpeaking and TTSStop; onCreate creates it.
     */
    private static TextToSpeech textToSpeech;
    private WebView webView;
    /**
     * OpenBarrier shows this view and CloseBarrier hides it; the tests show it covering the page
     * while the browser or the input dialog is open.
     */
    private View barrier;
    private PlatformAndroid platform;
    private JSInterface jsInterface;
    /**
     * Set true by the page's gameInited bridge call and false again by reload; the tests show
     * closeBrowser, JavaCopy and exitGame doing nothing while it is false.
     */
    private boolean gameInited;

    /**
     * Feeds battery and Wi-Fi changes to the page through JSInterface.
     */
    private final BroadcastReceiver deviceStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Turns level into a percentage whatever the scale: level 160 of scale 200 gives
                // 160*100/200 = 80. Multiplying before dividing keeps integer division from
                // truncating to 0. A missing level reads as 0, and a missing scale as 100, so
                // level is then used as is.
                jsInterface.setBattery(level * 100 / scale);
            } else {
                // Every other broadcast here is RSSI_CHANGED_ACTION, the only other action in the
                // filter from onCreate; the level comes from JSInterface, not from the intent's
                // extras.
                jsInterface.setWifi(jsInterface.getStrengthLevels(context));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        AnZhanUtil.activity = this;
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webView);
        barrier = findViewById(R.id.barrier);
        // Script must run both for the bridge and for the javascript: URLs this activity loads to
        // call page functions.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished load, reloads included, so the barrier comes down once
                // any new page has loaded.
                CloseBarrier();
            }
        });
        platform = new PlatformAndroid(this);
        jsInterface = new JSInterface(this);
        // The page reaches jsInterface under the global name JSInterface, and the tests fetch it
        // by the same name, so a rename must change both.
        webView.addJavascriptInterface(jsInterface, "JSInterface");

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        // ACTION_BATTERY_CHANGED is sticky, so the last battery state reaches the receiver soon
        // after registering; jsInterface must already exist by then, which is why it is created
        // above.
        registerReceiver(deviceStateReceiver, filter);
        // No init listener is given; StartSpeaking and TTSStop use the engine through the static
        // field.
        textToSpeech = new TextToSpeech(this, null);

        // appendQueryParameter encodes the values, so the first URL is the game URL with account
        // and ticket added as query parameters, as GAME_URL in GameScreenTest expects.
        webView.loadUrl(Uri.parse(HttpTool.http_GameURL).buildUpon()
                .appendQueryParameter("account", HttpTool.account)
                .appendQueryParameter("ticket", HttpTool.ticket)
                .build().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the barrier when the user comes back, for example from the browser that
        // openBrowser started with the barrier up.
        CloseBarrier();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(deviceStateReceiver);
        super.onDestroy();
    }

    public boolean getGameInited() {
        return gameInited;
    }

    public void setGameInited(boolean gameInited) {
        this.gameInited = gameInited;
    }

    public WebView getWebView() {
        return webView;
    }

    public PlatformAndroid getPlatform() {
        return platform;
    }

    /**
     * GETs the url that json names; the answer reaches the page's sendHttpBack, escaped for a
     * js string literal.
     */
    public void sendHttp(String json) {
        try {
            // Only the url key of json is read; bad JSON or a missing key throws JSONException,
            // which is printed, and no request is made. AsynHttp calls back on the main thread and
            // only on HTTP 200, so any other answer leaves the page without a sendHttpBack.
            MainActivity1.asynHttp.getAsynHttp(new JSONObject(json).getString("url"), new AsynHttp.AnsyCallback<String>() {
                @Override
                public void AnsyLoader(String body, String urlpath) {
                    // escapeForJs keeps quotes and newlines in body from ending the single-quoted
                    // literal: a body with an apostrophe and line breaks arrives as It\'s ... \n,
                    // as the test expects.
                    webView.loadUrl("javascript:sendHttpBack('" + JSInterface.escapeForJs(body) + "')");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reload(final String url) {
        // gameInited is cleared at once on the calling thread while the load is posted to the UI
        // thread, so the bridge calls that check it stop reaching the page until the new page
        // calls gameInited again.
        gameInited = false;
        runOnUiThread(() -> webView.loadUrl(url));
    }

    public void OpenBarrier() {
        // runOnUiThread lets bridge calls made off the UI thread change the view; on the UI thread
        // it runs at once.
        runOnUiThread(() -> barrier.setVisibility(View.VISIBLE));
    }

    public void CloseBarrier() {
        runOnUiThread(() -> barrier.setVisibility(View.GONE));
    }

    public void setFullScreen() {
        // Not posted to the UI thread, so callers must already be on it. IMMERSIVE_STICKY with the
        // hide flags keeps status and navigation bars hidden, and they return only briefly after a
        // swipe.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    public static void exitGame() {
        // Finishes only the latest instance held in activity.
        activity.finish();
    }

    /**
     * Starts the app again from the launcher screen, in a new task.
     */
    public static void reStartApk() {
        Intent intent = new Intent(activity, MainActivity1.class);
        // NEW_TASK with CLEAR_TASK removes the task's current activities, this one included,
        // before MainActivity1 starts, so the launcher runs its config-and-sign-in path afresh.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    //////////////////声音引擎///////////////////////////////////

    public void initMapMonsterMusicPck() {
        SoundEngine.loadBank("MapMonsterMusic.bnk");
    }

    public static void registerGameObject(int gameObjectId, String name) {
        SoundEngine.registerGameObject(gameObjectId, name);
    }

    public static void unregisterGameObject(int gameObjectId) {
        SoundEngine.unregisterGameObject(gameObjectId);
    }

    public static int postEvent(String eventName, int gameObjectId) {
        // Null passes no end callback, unlike postEventFun.
        return SoundEngine.postEvent(eventName, gameObjectId, null);
    }

    /**
     * Like postEvent; when the event ends, the page's wwiseEndCallback(endcb) is called.
     */
    public static int postEventFun(String eventName, int gameObjectId, final int endcb, final MainActivity activity) {
        // The end callback is posted through activity's runOnUiThread so the WebView is touched on
        // its own thread whatever thread SoundEngine calls back on; endcb goes back to the page
        // unchanged, so the page uses it to match the ending sound.
        return SoundEngine.postEvent(eventName, gameObjectId, () -> activity.runOnUiThread(
                () -> activity.getWebView().loadUrl("javascript:wwiseEndCallback(" + endcb + ")")));
    }

    public static void stopEvent(int playingId, int transitionTime) {
        SoundEngine.stopEvent(playingId, transitionTime);
    }

    public static void stopGameObject(int gameObjectId) {
        SoundEngine.stopGameObject(gameObjectId);
    }

    public static void setGameObjectPosition(int gameObjectId, float x, float y, float z) {
        SoundEngine.setGameObjectPosition(gameObjectId, x, y, z);
    }

    public static void setSwitch(String switchGroupName, String switchName, int gameObjectId) {
        SoundEngine.setSwitch(switchGroupName, switchName, gameObjectId);
    }

    public static void setState(String stateGroup, String stateName) {
        SoundEngine.setState(stateGroup, stateName);
    }

    public static void setListenerPosition(float x, float y, float z) {
        SoundEngine.setListenerPosition(x, y, z);
    }

    public static void wwisePostTrigger(String name, int gameObjectId) {
        SoundEngine.postTrigger(name, gameObjectId);
    }

    public static void setGameObjectVolume(int gameObjectId, int volume, int transitionTime) {
        SoundEngine.setGameObjectVolume(gameObjectId, volume, transitionTime);
    }

    public static void update() {
        SoundEngine.update();
    }

    public static void setRTPCValue(String rtpcName, int value, int gameObjectId) {
        SoundEngine.setRTPCValue(rtpcName, value, gameObjectId);
    }

    //////////////////震动和TTS///////////////////////////////////

    public static void Vibrator() {
        HapticFeedbackUtils.performLightVibration(activity);
    }

    /**
     * Speaks msg at the stored speed, pitch and volume, with the voice named vcn where the engine
     * has one; ttsid is the utterance id.
     */
    public static void StartSpeaking(String type, String msg, String vcn, int ttsid) {
        // A stored value of 50 gives rate 1.0, 100 gives 2.0 and 25 gives 0.5; pitch is scaled the
        // same way.
        textToSpeech.setSpeechRate(AnZhanUtil.getSpeed() / 50f);
        textToSpeech.setPitch(AnZhanUtil.getPitch() / 50f);
        // getVoices can return null; then the current voice stays. With no name equal to vcn the
        // previous voice is kept, and with several matches the last one wins.
        if (textToSpeech.getVoices() != null) {
            for (Voice voice : textToSpeech.getVoices()) {
                if (voice.getName().equals(vcn)) {
                    textToSpeech.setVoice(voice);
                }
            }
        }
        Bundle params = new Bundle();
        // Volume is divided by 100, not 50, so a stored 100 is full volume 1.0 and 50 is half.
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, AnZhanUtil.getVolume() / 100f);
        // QUEUE_FLUSH drops whatever is still being spoken, so each call cuts off the last one;
        // ttsid becomes the utterance id as text.
        textToSpeech.speak(msg, TextToSpeech.QUEUE_FLUSH, params, String.valueOf(ttsid));
    }

    public static void TTSStop() {
        textToSpeech.stop();
    }

    //////////////////日志///////////////////////////////////

    private static File logFile() {
        // Needs activity to be set, since the folder is the app's private files folder.
        return new File(activity.getFilesDir(), LOG_FILE);
    }

    /**
     * Synchronized on the class so that calls from several threads each write a whole line. Each
     * line is the time in yyyy-MM-dd HH:mm:ss, then appName and msg, separated by spaces. A new
     * formatter per call avoids sharing SimpleDateFormat across threads. The file opens in append
     * mode and closes every call; a write failure is printed and that line is lost.
     */
    public static synchronized void JsToJavaWriteLocalLog(String appName, String msg) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(logFile(), true)) {
            writer.write(time + " " + appName + " " + msg + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the log file to the log FTP server as packagePath.
     */
    public static void UploadFile(String packagePath) {
        // execute gets the host, user, password, local file path and remote name in this order, so
        // reordering changes what the task receives.
        new UploadLogTask().execute(LOG_FTP_HOST, LOG_FTP_USERNAME, LOG_FTP_PASSWORD, logFile().getPath(), packagePath);
    }
}
