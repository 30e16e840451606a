/*
 * Launch screen that takes one of two paths, chosen by whether a spoken-feedback accessibility
 * service is enabled that requests touch exploration or enhanced web accessibility and has a
 * settings activity. On that path it shows a landscape guide layout, loops a bundled sound, moves
 * screen-reader focus to the guide button and asks for phone-state permission; if granted, a
 * dialog leads to the notification-listener settings, and the confirm button stops the sound and
 * opens MainActivity2. Otherwise it downloads a JSON config into HttpTool's static fields and
 * opens the login flow, whose success stores account and ticket and starts MainActivity. The
 * static activity field, set in onCreate, is used by showToast and setOrientation, so they must
 * run after onCreate. Both paths finish at once when this instance is not the task root.
 */
package com.welrenia.txwgen2;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welrenia.txwgen2.iflyTtsAikit.AsynHttp;
import com.welrenia.txwgen2.tools.HttpTool;
import com.xzhd.center.android.pass_account_sdk_web_java.PassAccountCallback;
import com.xzhd.center.android.pass_account_sdk_web_java.PassAccountSDK;
import com.xzhd.center.android.pass_account_sdk_web_java.model.Config;
import com.xzhd.center.android.pass_account_sdk_web_java.model.LoginInfo;
import com.xzhd.center.android.pass_account_sdk_web_java.ui.HtmlActivity;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity1 extends AppCompatActivity {
    /**
     * Holds the newest instance; showToast and setOrientation act through it rather than through
     * this.
     */
    public static MainActivity1 activity = null;
    /**
     * Shared by every instance; downloadJson sends its config request through it.
     */
    static AsynHttp<String> asynHttp = new AsynHttp<String>();
    private static long lastClickTime;
    /**
     * Created only on the screen-reader path, so it stays null on the other path and on early
     * finish.
     */
    private MediaPlayer mediaPlayer;
    private Button guideButton;
    private boolean isDoubleClicked;
    private int clickNum = 0;
    private PassAccountCallback authCallback;
    private static final long CLICK_INTERVAL_TIME = 300L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreen();
        activity = this;


        // Picks the whole flow: true gives the guide screen, false the config download and login.
        boolean screenReaderOn = isScreenReaderOn(this);
        System.out.print("--------MainActivity1-----istouch1：" + screenReaderOn + "\n");
        if (screenReaderOn) {
            setContentView(R.layout.activity_main1);
            setOrientation("H");


            // A duplicate launch into an existing task closes here before any sound or permission
            // prompt starts.
            if (!isTaskRoot()) {
                finish();
                return;
            }

            // The answer arrives in onRequestPermissionsResult under request code 101.
            requestCallPermission();

            mediaPlayer = new MediaPlayer();
            // Must follow the line above, since playSoundAsset uses the mediaPlayer field.
            playSoundAsset();
            guideButton = findViewById(R.id.button4);
            guideButton.setText(R.string.guidename1);
            // Makes the button reachable by the screen reader; the posted runnable then gives it
            // focus.
            guideButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            //设置tts拿到焦点
            guideButton.post(new Runnable() {
                public void run() {
                    // Runs from the UI queue after onCreate returns, once the view is attached to
                    // the window.
                    guideButton.requestFocus();
                }
            });

            Button confirmButton = findViewById(R.id.button3);
            confirmButton.setText(R.string.confirm);
            // Confirm stops the sound and moves on to MainActivity2.
            confirmButton.setOnClickListener(new ConfirmOnClickListener());

        } else {
            if (!isTaskRoot()) {
                finish();
                return;
            }
            setContentView(R.layout.activity_main11);

            // On this path nothing else runs; login starts only from the download callback.
            downloadJson();
        }
    }

    public void downloadJson() {
        // The current time in milliseconds as t makes each request URL distinct, so a cached
        // response to an earlier URL is not reused.
        String url = "https://cdn2.app.example/aksl/pck/pck.json?t=" + System.currentTimeMillis();
        asynHttp.getAsynHttp(url, new AsynHttp.AnsyCallback<String>() {
            @Override
            public void AnsyLoader(String body, String urlpath) {
                // JSONObject.get throws when a key is missing, so all nine keys must be present.
                // Otherwise nothing is assigned after the missing one and openLogin never
                // runs.
                try {
                    // A body that is not a JSON object throws here and is only logged, leaving
                    // activity_main11 on screen with no login.
                    JSONObject configJson = new JSONObject(body);
                    HttpTool.http_LoginURL = configJson.get("logingurl").toString();
                    HttpTool.http_GameURL = configJson.get("gameurl").toString();
                    HttpTool.http_updateurl = configJson.get("httpupdateurl").toString();
                    HttpTool.http_sdkId = configJson.get("sdkId").toString();
                    HttpTool.http_ai = configJson.get("ai").toString();
                    HttpTool.http_fct = configJson.get("fct").toString();
                    HttpTool.http_channel = configJson.get("channel").toString();
                    HttpTool.http_clearWeb = configJson.get("clearWeb").toString();
                    HttpTool.http_versionCode = configJson.get("versionCode").toString();
                    // Runs only after all nine fields are stored, since openLogin reads
                    // http_LoginURL and http_ai.
                    openLogin();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void openLogin() {
        // Kept in a field; on success it copies account and ticket into HttpTool, opens
        // MainActivity and finishes whichever activity this is.
        authCallback = new PassAccountCallback() {
            @Override
            public void onSuccess(LoginInfo loginInfo, Context context) {
                System.out.print("loginInfo.getAccount():" + loginInfo.getAccount() + "\n");
                HttpTool.account = loginInfo.getAccount();
                HttpTool.ticket = loginInfo.getTicket();
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        };
        // The environment comes from a substring match on the login URL, for example a URL
        // containing the test host gives "test"; if no host matches, no SDK screen is shown.
        if (HttpTool.http_LoginURL.contains("http://test.account.example:18000")) {
            Config config = new Config.Builder(HttpTool.http_ai)
                    .setEnv("test")
                    .build();
            PassAccountSDK.getInstance().showHomeActivity(this, config, authCallback);
        } else if (HttpTool.http_LoginURL.contains("https://cn.account.example:18000")) {
            Config config = new Config.Builder(HttpTool.http_ai)
                    .setEnv("prod_cn")
                    .build();
            PassAccountSDK.getInstance().showHomeActivity(this, config, authCallback);
        } else if (HttpTool.http_LoginURL.contains("https://account.example:18000")) {
            Config config = new Config.Builder(HttpTool.http_ai)
                    .setEnv("prod")
                    .build();
            PassAccountSDK.getInstance().showHomeActivity(this, config, authCallback);
        }

        // Starts regardless of which branch matched, or whether any did, and this activity then
        // finishes.
        Intent intent = new Intent(this, HtmlActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Returns true at the first spoken-feedback service that requests touch exploration or
     * enhanced web accessibility and names a settings activity; a null manager or no such service
     * gives false.
     */
    protected boolean isScreenReaderOn(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(ACCESSIBILITY_SERVICE);
        if (am == null) {
            return false;
        }

        List<AccessibilityServiceInfo> serviceInfos = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);


        for (AccessibilityServiceInfo info : serviceInfos) {
            if ((info.flags & AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE) != 0 ||
                    (info.flags & AccessibilityServiceInfo.FLAG_REQUEST_ENHANCED_WEB_ACCESSIBILITY) != 0) {
                String settingsActivityName = info.getSettingsActivityName();
                // Written for every flag-matching service, so on a false result it holds the last
                // examined, empty name, and it is untouched when none match.
                HttpTool.http_curdp = settingsActivityName;

                // A service with no settings activity does not count; the loop moves on to the
                // next.
                if (TextUtils.isEmpty(settingsActivityName)) {

                } else {
                    System.out.println("--------------MainActivity---------------getSettingsActivityName=" + settingsActivityName + "\n");
                    return true;
                }

            }
        }
        return false;
    }

    private void fullScreen() {
        // KitKat and later hide both bars with sticky immersive mode, where a swipe shows them
        // briefly; older versions only set the window fullscreen flag, which hides the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void playSoundAsset() {
        AssetManager am = getAssets();
        try {
            // A missing or unreadable bg1.wav throws IOException, which is only logged, so the
            // screen stays silent.
            AssetFileDescriptor afd = am.openFd("bg1.wav");
            mediaPlayer.reset();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // Synchronous prepare, so start may follow at once.
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Rewinds and restarts on every completion, looping until stopSoundAsset or onDestroy.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.setVolume(1, 1);
                    mediaPlayer.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopSoundAsset() {
        // Acts only while playing; reset returns the player to idle so it can be configured again.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null guard covers the non-screen-reader path and the early non-task-root finish.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    private class ConfirmOnClickListener implements View.OnClickListener {

        /**
         * Called when a view has been clicked.
         *
         * @param v The view that was clicked.
         */
        @Override
        public void onClick(View v) {
            stopSoundAsset();

            Intent intent = new Intent(MainActivity1.this, MainActivity2.class);
            // Clears activities above MainActivity2 if it is already in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    private void requestCallPermission() {
        // Asks only when not yet granted, so with the permission already held no callback comes
        // and the notification dialog is not shown.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 101);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 检查是否是从设置页面返回并处理权限请求结果
        if (requestCode == REQUEST_CODE_NOTIFICATION_ACCESS) {
            if (isNotificationServiceEnabled()) {
                showToast(getString(R.string.havePermission));
            } else {
                showToast(getString(R.string.noPermission));
            }
        }
    }

    private void showToast(final String message) {
        // Posted to the UI thread of the static activity, so the toast appears on the newest
        // instance.
        activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
    }


    private boolean isNotificationServiceEnabled() {
        // The setting is a colon-separated list of listener components; matching the package name
        // counts any listener of this package as enabled.
        String enabledListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        return enabledListeners != null && enabledListeners.contains(getPackageName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            // An empty grantResults, as when the request is cancelled, is treated like a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showConfirmationDialog();
            } else {
                showToast(getString(R.string.noPhonePermission));
            }
        }
    }

    private void showConfirmationDialog() {
        // OK goes on to requestNotificationPermission; Close only dismisses, with no further
        // prompt.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.applyPermission)
                .setPositiveButton(R.string.ok, (dialog, which) -> requestNotificationPermission())
                .setNegativeButton(R.string.close, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    private void requestNotificationPermission() {
        // 检查是否已经获得权限
        if (!isNotificationServiceEnabled()) {
            // 引导用户到设置页面授予权限
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            // The result comes back through onActivityResult under
            // REQUEST_CODE_NOTIFICATION_ACCESS.
            startActivityForResult(intent, REQUEST_CODE_NOTIFICATION_ACCESS);
        } else {
            showToast(getString(R.string.havePermission));
        }
    }

    /**
     * Links the settings launch in requestNotificationPermission to the check in onActivityResult.
     */
    private static final int REQUEST_CODE_NOTIFICATION_ACCESS = 100;


    private static final int PERMISSION_REQ_ID = 22;
    private static final int REQUEST_CODE_BLUETOOTH_PERMISSIONS = 1001;
    private static final int REQUEST_CODE_ENABLE_BLUETOOTH = 1002;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after the dialog or settings screen, reapplies the
        // immersive flags.
        if (hasFocus) {
            setFullScreen();
        }
    }

    private void setFullScreen() {
        // Unlike fullScreen, there is no fallback below KitKat, so older versions keep what
        // onCreate set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the immersive flags each time the activity returns to the foreground.
        setFullScreen();
    }

    /**
     * "V" gives portrait; any other string, including "H", gives landscape with the status bar
     * hidden. orientation must not be null.
     */
    public void setOrientation(String orientation) {
        // A null orientation throws NullPointerException here.
        if (orientation.equals("V")) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // The landscape path posts to the UI thread, while portrait is applied directly on the
            // calling thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隐藏顶部信息栏
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only logs; a redelivered intent changes no state.
        System.out.print("*********************onNewIntent11***************\n");
    }
}
