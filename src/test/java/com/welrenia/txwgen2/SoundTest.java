package com.welrenia.txwgen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;

import org.junit.Test;

/** The sound engine and vibration, called as the page's script calls them. */
public class SoundTest extends GameScreenCase {

    @Test
    public void anEventsEndCallbackReachesThePageAfterUpdate() {
        page.android_MapMonsterMusicPck();
        page.wwise_registerGameObject(7, "hero");
        // The last argument, 31, is the id that comes back to the page in wwiseEndCallback.
        int playingId = page.wwise_postEventFun("Play_Step", 7, 31);
        assertNotEquals(0, playingId);
        // End callbacks are held until wwise_update, and Device.idle then lets the resulting page
        // call run before the page is read.
        page.wwise_update();
        Device.idle();
        assertEquals("javascript:wwiseEndCallback(31)", Device.page(game));
    }

    @Test
    public void postingOnAnObjectThatIsNotRegisteredAnswersZero() {
        page.wwise_registerGameObject(8, "door");
        page.wwise_unregisterGameObject(8);
        // Object 8, which was registered and then unregistered, and object 9, which was never
        // registered, both get playing id 0.
        assertEquals(0, page.wwise_postEvent("Play_Door", 8));
        assertEquals(0, page.wwise_postEvent("Play_Door", 9));
    }

    @Test
    public void androidVibratorVibratesFor30Milliseconds() {
        page.android_vibrator();
        assertEquals(30, shadowOf(game.getSystemService(Vibrator.class)).getMilliseconds());
    }
}
