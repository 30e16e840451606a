/*
 * Base for the game-screen tests. Before each test it readies the device and sets the HttpTool
 * statics the sign-in would leave. Then it builds and resumes MainActivity and takes the
 * JSInterface the WebView holds, so tests call the bridge as the page would.
 */
package com.welrenia.txwgen2;

import static org.robolectric.Shadows.shadowOf;

import com.welrenia.txwgen2.tools.HttpTool;
import com.welrenia.txwgen2.webv.JSInterface;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game screen as the sign-in starts it, and the bridge that its page calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameScreenCase {
    protected MainActivity game;
    protected JSInterface page;

    @Before
    public void startGameScreen() throws Exception {
        Device.setUp();
        // Set before the activity is built, because onCreate reads these to form the first URL.
        HttpTool.http_GameURL = "https://cdn2.app.example/game/index.html";
        HttpTool.account = "alice";
        HttpTool.ticket = "ticket1";
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = (JSInterface) shadowOf(game.getWebView()).getJavascriptInterface("JSInterface");
    }
}
