/*
 * Walks the app from launch to MainActivity, printing the name of each screen on the way. On each
 * screen it clicks the guide's confirm button where button3 exists, types the account and signs in
 * on the sign-in screen, and asks Device for the next screen. At the end it prints what the game
 * screen loads.
 */
package com.welrenia.txwgen2;

import android.app.Activity;
import android.widget.Button;

import com.xzhd.center.android.pass_account_sdk_web_java.ui.HtmlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the app under Robolectric, from the launcher to the game screen, signing in with
 * -Daccount; -Dspoken=true turns on a spoken-feedback service first. Surefire's default includes
 * leave this class out: run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Device.setUp();
        if (Boolean.getBoolean("spoken")) {
            Device.turnOnSpokenFeedback();
        }
        Activity screen = Device.launch();
        while (!(screen instanceof MainActivity)) {
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            Button confirm = screen.findViewById(R.id.button3);
            if (confirm != null) {
                // button4 must exist wherever button3 does, or this line throws.
                System.out.println("Guide: " + ((Button) screen.findViewById(R.id.button4)).getText() + " [" + confirm.getText() + "]");
                confirm.performClick();
            }
            if (screen instanceof HtmlActivity) {
                ((HtmlActivity) screen).accountField.setText(System.getProperty("account", "player1"));
                ((HtmlActivity) screen).signInButton.performClick();
            }
            screen = Device.nextScreen();
        }
        System.out.println("Screen: MainActivity, loading " + Device.page((MainActivity) screen));
    }
}
