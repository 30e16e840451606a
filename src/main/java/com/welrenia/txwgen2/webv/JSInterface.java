/*
 * Bridges a WebView-hosted game and the native Android side in both directions: methods marked
 * @JavascriptInterface are called from page script, while the plain public methods push native
 * events back by loading javascript: URLs into the activity's WebView. Most outbound calls are
 * gated on activity.getGameInited(), which only becomes true once script calls gameInited, so
 * events raised before then are dropped rather than queued. Battery and wifi levels are cached in
 * fields so script can poll them and so unchanged values are not re-sent. Sound, speech, logging,
 * login and payment requests are forwarded to static MainActivity methods or to the activity's
 * platform object.
 */
package com.welrenia.txwgen2.webv;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;

import com.welrenia.txwgen2.MainActivity;
import com.welrenia.txwgen2.tools.AnZhanUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class JSInterface {
	
	private BroadcastReceiver mReceiver;
	/**
	 * Last battery level recorded; -1 means setBattery has not run yet, and getBattery returns -1
	 * until it does.
	 */
	private int curBattery = -1;

	public void setBattery(int n) {
		// Returning on an unchanged value avoids loading a javascript: URL for every repeated
		// reading.
		if(curBattery == n) {
			return;
		}
		// Stored before the init check, so a level reported before the game is ready can still be
		// read through getBattery.
		curBattery = n;
		if (!activity.getGameInited()) {
			return;
		}
		activity.getWebView().loadUrl("javascript:setBattery("+curBattery+")");
	}
	
	@JavascriptInterface
	public int getBattery() {
		return curBattery;
	}
	
	/**
	 * Maps the current Wi-Fi RSSI into five buckets, 0 to 4, through calculateSignalLevel; a null
	 * BSSID means no access point and also yields 0, the same value as the weakest bucket.
	 */
	public int getStrengthLevels(Context context) {
	    WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	    String bssid = wifiInfo.getBSSID();
	    if (bssid != null) {
	        return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
	    } else {
	        return 0;
	    }
	}

	
	/**
	 * Last wifi level, -1 until setWifi first runs; it follows the same caching and pre-init rule
	 * as curBattery.
	 */
	private int curWifi = -1;
	
	public void setWifi(int n) {
		if(curWifi == n) {
			return;
		}
		curWifi = n;
		if (!activity.getGameInited()) {
			return;
		}
		activity.getWebView().loadUrl("javascript:setWifi("+curWifi+")");
	}
	
	@JavascriptInterface
	public int getWifi() {
		System.out.println("---JavascriptInterface---getWifi---");
		return curWifi;
	}
	
	@JavascriptInterface
	public String getIMEI() {
		System.out.println("---JavascriptInterface---getIMEI---");
		return "";
	}
	
	@JavascriptInterface
	public String getSystemModel() {
		System.out.println("---JavascriptInterface---getSystemModel---");
		return SystemUtil.getSystemModel();
	}
	
	@JavascriptInterface
	public String getSystemVersion() {
		System.out.println("---JavascriptInterface---getSystemVersion---");
		return SystemUtil.getSystemVersion();
	}
	
	public void platformLoginSuccess(String json) {
		System.out.println("---JavascriptInterface---platformLoginSuccess1---");
		if (!activity.getGameInited()) {
			return;
		}
		System.out.println("---JavascriptInterface---platformLoginSuccess2---");
		// The JSON is escaped because it is placed inside a single-quoted JS literal, where an
		// unescaped quote or newline would end or break the string.
		activity.getWebView().loadUrl("javascript:platformLoginSuccess_zsy('"+escapeForJs(json)+"')");
	}
	
	public void rechargeSuccess() {
		if (!activity.getGameInited()) {
			return;
		}
		activity.getWebView().loadUrl("javascript:rechargeFinish_nc()");
	}
	
	@JavascriptInterface
	public void switchAccount() {
		if (!activity.getGameInited()) {
			return;
		}
	}
	
	@JavascriptInterface
	public void pay(final String json) {
		if (!activity.getGameInited()) {
			return;
		}
	}
	
	@JavascriptInterface 
	public void paySuccess_cn(String order) {
	    if (!activity.getGameInited()) {
            return;
        }
	    // Expects exactly three comma-separated parts, order id, item and amount; any other count
	    // returns. Because split drops trailing empty strings, "A1,gem," gives two parts and stops
	    // here.
	    String []arr = order.split(",");
	    if (arr.length != 3) {
	        return;
	    }
	    Map<String,String> event = new HashMap<String,String>();

        event.put("userid", DeviceIdUtil.getDeviceId(activity));
        event.put("orderid", arr[0]);
        event.put("item", arr[1]);
        event.put("amount", arr[2]);
	}
	
	public void phoneBindSuccess() {
		if (!activity.getGameInited()) {
			return;
		}
		activity.getWebView().loadUrl("javascript:phoneBindFinish_nc()");
	}
	
	public void phoneBindFail() {
		if (!activity.getGameInited()) {
			return;
		}
		activity.getWebView().loadUrl("javascript:phoneBindFail_nc()");
	}

	@JavascriptInterface
	public void reportOrder(String str) {
		String[] s = str.split(",");
	}
	
	public void paySuccess(String res) {
		if (!activity.getGameInited()) {
			return;
		}
		activity.getWebView().loadUrl("javascript:paySuccess_zsy()");


	}
	
	public void payFail(String res) {
		if (!activity.getGameInited()) {
			return;
		}
		activity.getWebView().loadUrl("javascript:payFail_zsy()");
	}
	@JavascriptInterface
	public void showPlatformSign() {
		
		activity.getPlatform().showPlatformSign();
	}
	@JavascriptInterface
	public void quitGame() {
		activity.getPlatform().quitGame();
	}
	 /**
     * @Event 广告成功回调
     */
    public void onAdSuc() {
    	System.out.println("---JavascriptInterface---onAdSuc111---");
    	// Unlike most outbound callbacks, the three ad callbacks do not check getGameInited and
    	// always load their URL.
    	activity.getWebView().loadUrl("javascript:onAdSuc()");
		System.out.println("---JavascriptInterface---onAdSuc222---");
    }
    
    /**
     * @Event 广告错误回调。
     */
    public void onAdErr(){
    	activity.getWebView().loadUrl("javascript:onAdError()");
	}
    
    /**
     * @Event 广告失败回调
     */
    public void onAdFail() {
    	System.out.println("---JavascriptInterface---onAdFail111---");
    	activity.getWebView().loadUrl("javascript:onAdFail()");
		System.out.println("---JavascriptInterface---onAdFail222---");
    }
    
    @JavascriptInterface
    public void sendHttp(String json) {
    	activity.sendHttp(json);
    }
    
    public void youLoftLoginFail() {
    	if (!activity.getGameInited()) {
			return;
		}
    	activity.getWebView().loadUrl("javascript:loginYouLoftFail_nc()");
    }
    @JavascriptInterface
    public void QQLogin() {
    	activity.getPlatform().QQLogin();
    }
    
    @JavascriptInterface
    public void weChatLogin() {
    	activity.getPlatform().weChatLogin();
    }
    
    @JavascriptInterface
    public void dyLogin() {
    	activity.getPlatform().dyLogin();
    }
    
    @JavascriptInterface
    public void phoneLogin() {
    	activity.getPlatform().phoneLogin();
    }
    
    @JavascriptInterface
    public void loginYouLoft(String json) {
    	// Forwards to the platform's tryLastLogin, not to a method of the same name.
    	activity.getPlatform().tryLastLogin(json);
    }
    
    @JavascriptInterface
    public void trackingSetPayment_cn(String productName, String productId, String currencyAmount, float ep) {
    	activity.getPlatform().trackingSetPayment(productName, productId, currencyAmount, ep);
    }
    
    @JavascriptInterface
    public void loginSuc_cn(String json){
    	activity.getPlatform().loginSuc(json);
    }
    
    public void lastLoginFail() {
    	if (!activity.getGameInited()) {
			return;
		}
    	activity.getWebView().loadUrl("javascript:lastLoginFail_nc()");
    }
    
    public void setLastLoginPlat(String str) {
    	if (!activity.getGameInited()) {
			return;
		}
    	activity.getWebView().loadUrl("javascript:setLastLoginPlat_nc('"+str+"')");
    }
    
    @JavascriptInterface
    public void switchQuitAccount(String str) {
    	System.out.print("-----java---switchQuitAccount\n");
    	activity.reload(str);
		activity.OpenBarrier();
    }
    
    @JavascriptInterface
    public void wwise_registerGameObject(int gameObjectId,String name) {
    	// The wwise_ methods and wwiseSetRTPCValue are pass-throughs to static MainActivity
    	// methods; ids, names and values reach them unchanged, with no checks here.
    	MainActivity.registerGameObject(gameObjectId, name);
    }
    
    @JavascriptInterface
    public void wwise_unregisterGameObject(int gameObjectId) {
    	MainActivity.unregisterGameObject(gameObjectId);
    }
    
    @JavascriptInterface
    public int wwise_postEvent(String eventName,int gameObjectId) {
    	return MainActivity.postEvent(eventName, gameObjectId);
    }
    @JavascriptInterface
    public int wwise_postEventFun(String eventName,int gameObjectId,int endcb) {
    	// Only this call also hands over the activity, alongside the endcb value from script.
    	return MainActivity.postEventFun(eventName, gameObjectId, endcb,activity);
    }
    
    @JavascriptInterface
    public void wwise_stopEvent(int playingId,int transitionTime) {
    	MainActivity.stopEvent(playingId, transitionTime);
	}
    
    @JavascriptInterface
    public void wwise_stopGameObject(int gameObjectId) {
    	MainActivity.stopGameObject(gameObjectId);
    }
    
    @JavascriptInterface
    public void wwise_setGameObjectPosition(int gameObjectId, float x, float y, float z) {
    	MainActivity.setGameObjectPosition(gameObjectId, x, y, z);
    }
    
    @JavascriptInterface
    public void wwise_setSwitch(String switchGroupName,String switchName,int audioGameObjectId) {
    	System.out.print("-----java---wwise_setSwitch groupName:"+switchGroupName+",name:"+switchName+",gameid:"+audioGameObjectId+"\n");
    	MainActivity.setSwitch(switchGroupName, switchName,audioGameObjectId);
    }
    
    @JavascriptInterface
    public void wwise_setState(String stateGroup,String stateName) {
    	MainActivity.setState(stateGroup, stateName);
    }
    
    @JavascriptInterface
    public void wwise_setListenerPosition(float x, float y,float z) {
    	MainActivity.setListenerPosition(x ,y ,z);
    }
    
    @JavascriptInterface
    public void wwise_wwisePostTrigger(String name,int gameObjectId) {
    	MainActivity.wwisePostTrigger(name,gameObjectId);
    }
    
    @JavascriptInterface
    public void wwise_setGameObjectVolume(int gameObjectId,int volume, int transitionTime) {
    	MainActivity.setGameObjectVolume(gameObjectId,volume,transitionTime);
    }
    
    @JavascriptInterface
    public void wwise_update() {
    	MainActivity.update();
    }
    
    @JavascriptInterface
    public void wwiseSetRTPCValue(String rtpcName,int value,int gameObjectId) {
    	MainActivity.setRTPCValue(rtpcName,value,gameObjectId);
    }
    
    /**
     * 打开浏览器
     */
    @JavascriptInterface
	public void openBrowser(String url){
    	System.out.println("---------openBrowser------_url:"+url);
		// Builds an ACTION_VIEW intent for the URL; NEW_TASK lets the viewer start in its own
		// task, and the activity's barrier is opened before leaving for it.
		Uri uri = Uri.parse(url);
		Intent it = new Intent();
		it.setAction(Intent.ACTION_VIEW);
		it.setData(uri);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.OpenBarrier();
		activity.startActivity(it);
	}
    /**
     * 关闭浏览器
     */
    @JavascriptInterface
	public void closeBrowser(){
    	if (!activity.getGameInited()) {
			return;
		}
    	// Although callable from script, this only calls the page's own closeBrowser function
    	// back, and only after init.
    	activity.getWebView().loadUrl("javascript:closeBrowser()");
	}
    
    
    /**
	 * 复制
	 * @param text
	 */
	@JavascriptInterface
	public void JavaCopy(final String text){
		if (!activity.getGameInited()) {
			return;
		}
		// Clipboard work is posted to the UI thread because JavascriptInterface calls arrive on a
		// WebView background thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("kk",text);
				cm.setPrimaryClip(clip);
			}
		});
	}
	
	/**屏幕旋转*/
    public void setOrientation(String text)
    {
        // Only the exact string "V" selects portrait; anything else, including the "H" sent by
        // gameInited, selects landscape. text must not be null, since equals is called on it. The
        // portrait branch runs on the calling thread, while the landscape branch posts to the UI
        // thread and also adds FLAG_FULLSCREEN.
        if (text.equals("V"))
        {
        	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
        	activity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
    			}
    		});
        	
        }
    }
    
    /**
     * Owning activity, set once in the constructor; every bridge method reaches the WebView, the
     * init flag and the platform through it.
     */
    private MainActivity activity;
    
    public JSInterface(MainActivity activity) {
    	this.activity = activity;
    }
    
    @JavascriptInterface
    public void gameInited(String type) {
		System.out.println("----->gameInited 游戏初始化完成,可以开始平台登陆");
    	// The flag is set first because informPackageName, called just after, returns early unless
    	// it is true.
    	activity.setGameInited(true);
    	
    	setOrientation("H");
    	
    	informPackageName(type);
    }
    
    public void informPackageName(final String type) {
    	if (!activity.getGameInited()) {
			return;
		}
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Sends the default locale as language|country, so language zh with country CN
				// becomes "zh|CN"; the type argument is only logged.
				Locale locale = Locale.getDefault();
				String language = locale.getLanguage();
				String country = locale.getCountry();
				
				String localeName = language+"|"+country;
				
				System.out.println("游戏初始化完成,可以开始平台登陆_name1:"+localeName+",type:"+type);
				activity.getWebView().loadUrl("javascript:informPackageName('"+localeName+"')");
			}
		});
    }
    @JavascriptInterface
    public void android_MapMonsterMusicPck() {
    	activity.initMapMonsterMusicPck();
    }
    //////////////////震动和TTS///////////////////////////////////
    
    @JavascriptInterface
    public void android_vibrator() {
    	MainActivity.Vibrator();
    }
    
    @JavascriptInterface
    public void android_StartSpeaking(String type,String msg,String vcn,int ttsid) {
		System.out.println("---------android_StartSpeaking _type="+type+",msg:"+msg+",vcn:"+vcn+",ttsid:"+ttsid+"\n");
    	MainActivity.StartSpeaking(type,msg,vcn,ttsid);
    }
    
    @JavascriptInterface
    public void android_TTSStop() {
    	MainActivity.TTSStop();
    }
    
    @JavascriptInterface
	public void android_TTSSetSpeed(int speed) {
		try {
			System.out.println("---------android_TTSSetSpeed speed="+speed+"\n");
			// The speed, volume, pitch and scale setters each write one int key to the preferences
			// from AnZhanUtil and commit it; any exception is only printed. The getters read back
			// through AnZhanUtil helpers rather than through these keys here.
			SharedPreferences mSharedPreferences = AnZhanUtil.getSharedPreferences(activity);
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putInt("speed", speed);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    @JavascriptInterface
    public int android_TTSGetSpeed() {
    	return AnZhanUtil.getSpeed();
    }
    
    @JavascriptInterface
	public void android_TTSSetVolume(int volume) {
		try {
			SharedPreferences mSharedPreferences = AnZhanUtil.getSharedPreferences(activity);
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putInt("volume", volume);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    @JavascriptInterface
    public int android_TTSGetVolume() {
    	return AnZhanUtil.getVolume();
    }
	
    @JavascriptInterface
	public void android_TTSSetPitch(int pitch) {
		try {
			SharedPreferences mSharedPreferences = AnZhanUtil.getSharedPreferences(activity);
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putInt("pitch", pitch);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    @JavascriptInterface
    public int android_TTSGetPitch() {
    	return AnZhanUtil.getPitch();
    }
    
    @JavascriptInterface
	public void android_TTSSetScale(int scale) {
		try {
			SharedPreferences mSharedPreferences = AnZhanUtil.getSharedPreferences(activity);
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putInt("scale", scale);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @JavascriptInterface
    public void android_writeLog(String appName,String msg) {
    	MainActivity.JsToJavaWriteLocalLog(appName, msg);
    }
    
    @JavascriptInterface
    public void android_uploadLog(String packagePath) {
    	MainActivity.UploadFile(packagePath);
    }
    
    /** Escapes text for a js string literal in single quotes. */
    public static String escapeForJs(String text) {
        // Backslashes are doubled first; doing it after the quote step would double the backslash
        // just added before each quote. For it's, the result is it\'s, and a newline character
        // becomes the two characters backslash and n.
        return text.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @JavascriptInterface
    public void OpenCommonInputView(String title, String ok, String cancel) {
    	// Opens the activity barrier before the dialog appears; the button handlers close it
    	// again.
    	activity.OpenBarrier();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //首先定义一个editText用来接收值  
                final EditText input = new EditText(activity);  
                //创建一个alertDialog  
                AlertDialog.Builder builder=new AlertDialog.Builder(activity);  
                // The ok label goes on the negative button and cancel on the positive one; each
                // handler follows its label, so the button showing ok is the one that submits the
                // text.
                builder.setTitle(title).setIcon(android.R.drawable.ic_dialog_info).setView(input).setNegativeButton(ok, new DialogInterface.OnClickListener() {  

                    @Override  
                    public void onClick(DialogInterface dialog, int which) {  
                        //读取用户输入  
                        final String text = input.getText().toString();
                        // Empty input sends nothing to script.
                        if(TextUtils.isEmpty(text)) 
                        	return;
                
                        activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activity.CloseBarrier();
								// 转义后放入js字符串字面量
								//并且回调js里面，传入获取的editext值  
			                    activity.getWebView().loadUrl("javascript:chatcommon('"+escapeForJs(text)+"')"); 
								// Reapplies landscape and full screen once the text has been
								// passed to script.
								hideStatusBar();
							}
                        });
                    }  
                });  
                builder.setPositiveButton(cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.CloseBarrier();
						hideStatusBar();
					}
				});
                // Not cancelable, so the dialog closes only through one of its two buttons and
                // their handlers.
                builder.setCancelable(false);
                builder.show();  
            }
        });
    }
    @JavascriptInterface
    public void exitGame() {
    	if (!activity.getGameInited()) {
			return;
		}
    	MainActivity.exitGame();
    }
    @JavascriptInterface
    public void reStartApk() {
    	if (!activity.getGameInited()) {
			return;
		}
    	MainActivity.reStartApk();
    }
    
    @JavascriptInterface
	public void hideStatusBar() {
		// Callable from script and from the dialog handlers; the orientation and full-screen
		// changes are posted to the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				activity.setFullScreen();
			}
		});
		
	}
    
    @JavascriptInterface
    public void retry() {
    	System.out.print("  retry11111:\n");
    	// Unlike reStartApk, retry does not wait for game init and restarts from the UI thread.
    	activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				MainActivity.reStartApk();
			}
		});
    }
    
    @JavascriptInterface
    public void showAd(String json) {
    }
    
    @JavascriptInterface
    public void createGameAccount(String json) {
    }
    
    @JavascriptInterface
    public void mobileBind(String phone, String pwd) {
    }
    
    @JavascriptInterface
    public void mobileBindCode(String code) {
    }
    
    @JavascriptInterface
    public void gameLogin(String json) {
    }
    
    @JavascriptInterface
    public boolean isBindPhone() {
    	return false;
    }
    
    @JavascriptInterface
    public void reportData(int eventId, String json) {
    }
    
    @JavascriptInterface
    public void reportUserData(int type, String uid,String json) {
    }
    
    @JavascriptInterface
    public void setAdShow(String json, String sourceName, String adWay) {
    }
    
    @JavascriptInterface
    public void setAdClick(String json, String sourceName) {
    }
}
