// Stand-in for the sign-in SDK, which can't be had: it keeps the config and the callback that
// its sign-in screen, ui.HtmlActivity, hands the account to.
package com.xzhd.center.android.pass_account_sdk_web_java;

import android.app.Activity;

import com.xzhd.center.android.pass_account_sdk_web_java.model.Config;

public class PassAccountSDK {
    private static final PassAccountSDK instance = new PassAccountSDK();
    public Config config;
    public PassAccountCallback callback;

    public static PassAccountSDK getInstance() {
        return instance;
    }

    public void showHomeActivity(Activity activity, Config config, PassAccountCallback callback) {
        this.config = config;
        this.callback = callback;
    }
}
