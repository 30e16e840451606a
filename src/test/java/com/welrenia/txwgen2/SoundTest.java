package com.welrenia.txwgen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;

import com.welrenia.txwgen2.webv.JSInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sound engine and vibration, called as the page's script calls them. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    private MainActivity game;
    private JSInterface page;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        game = Device.gameScreen();
        page = (JSInterface) shadowOf(game.getWebView()).getJavascriptInterface("JSInterface");
    }

    @Test
    public void anEventsEndCallbackReachesThePageAfterUpdate() {
        page.android_MapMonsterMusicPck();
        page.wwise_registerGameObject(7, "hero");
        int playingId = page.wwise_postEventFun("Play_Step", 7, 31);
        assertNotEquals(0, playingId);
        page.wwise_update();
        Device.idle();
        assertEquals("javascript:wwiseEndCallback(31)", Device.page(game));
    }

    @Test
    public void postingOnAnObjectThatIsNotRegisteredAnswersZero() {
        page.wwise_registerGameObject(8, "door");
        page.wwise_unregisterGameObject(8);
        assertEquals(0, page.wwise_postEvent("Play_Door", 8));
        assertEquals(0, page.wwise_postEvent("Play_Door", 9));
    }

    @Test
    public void androidVibratorVibratesFor30Milliseconds() {
        page.android_vibrator();
        assertEquals(30, shadowOf(game.getSystemService(Vibrator.class)).getMilliseconds());
    }
}
