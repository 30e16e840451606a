// Stand-in for the sign-in SDK, which can't be had: the callback that a sign-in reaches.
package com.xzhd.center.android.pass_account_sdk_web_java;

import android.content.Context;

import com.xzhd.center.android.pass_account_sdk_web_java.model.LoginInfo;

public interface PassAccountCallback {
    void onSuccess(LoginInfo loginInfo, Context context);
}
