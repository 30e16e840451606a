/*
 * Holds the login, payment and channel entry points that JSInterface reaches through the
 * activity's getPlatform, keeping the activity for those calls. getPackageName is a static utility
 * that reads the package name back through the PackageManager.
 */
package com.welrenia.txwgen2.webv;

import android.content.Context;

import com.welrenia.txwgen2.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformAndroid {
    private static final int SDK_AUTH_FLAG = 2;
    private static final int SDK_PAY_FLAG = 1;
    private MainActivity activity;
    private String uId;

	public PlatformAndroid(MainActivity activity) {
        this.activity = activity;
    }

	public synchronized static String getPackageName(Context context) {
		
		try {
			// Returns null when the lookup throws, after printing the stack trace, so callers must
			// handle a null name.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void consume(String purchaseToken, String orderId) {

	}

	public Integer price;
	public String orderId;

	public void pay(final String jsonPrice) {
		try {
			// Expects an object whose product value is itself a JSON string and whose transaction
			// string holds a vorderId key; malformed text or a missing key throws JSONException,
			// which is caught and printed.
			JSONObject object = new JSONObject(jsonPrice);
			new JSONObject(object.getString("product"));
			new JSONObject(object.getString("transaction")).getString("vorderId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void aliPay(String payInfo) {

	}

	public void weChatPay(String payInfo) {

	}

	public void trackingSetPayment(String productName, String productId, String currencyAmount, float ep) {

	}

	public void dyLogin() {

	}

	public void weChatLogin() {

	}

	public void phoneLogin() {

	}



	public void startLogin() {


		System.out.println("调用sdk初始化方法");
 	}


	/**
	 *	@switchAccount - 切换账号
	 **/
	public void switchAccount() {
		System.out.println("请求平台切换账号");

	}


	private void loginPlatform()
	{

	}

	public void reportUserData(String uid, final String content, String content2){

	}

    public void showPlatformSign() {
        System.out.println("显示渠道浮标");
    }

    public void quitGame() {
    	System.out.println("用户选择退出游戏");
    }

	public void tryLastLogin(String lastLogin) {

	}

	public void loginSuc(String loginData) {

	}

	public void QQLogin() {

	}




}
