// Stand-in for the sign-in SDK, which can't be had: a plain sign-in screen. Signing in hands the
// callback given to PassAccountSDK.showHomeActivity the account typed and a new ticket; an empty
// account signs nobody in.
package com.xzhd.center.android.pass_account_sdk_web_java.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.xzhd.center.android.pass_account_sdk_web_java.PassAccountCallback;
import com.xzhd.center.android.pass_account_sdk_web_java.PassAccountSDK;
import com.xzhd.center.android.pass_account_sdk_web_java.model.LoginInfo;

import java.util.UUID;

public class HtmlActivity extends Activity {
    public EditText accountField;
    public Button signInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountField = new EditText(this);
        accountField.setHint("Account");
        signInButton = new Button(this);
        signInButton.setText("Sign in");
        signInButton.setOnClickListener(v -> signIn(accountField.getText().toString()));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(accountField);
        layout.addView(signInButton);
        setContentView(layout);
    }

    private void signIn(String account) {
        PassAccountCallback callback = PassAccountSDK.getInstance().callback;
        if (TextUtils.isEmpty(account) || callback == null) {
            return;
        }
        callback.onSuccess(new LoginInfo(account, UUID.randomUUID().toString()), this);
        finish();
    }
}
