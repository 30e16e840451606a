/*
 * Checks text-to-speech settings and voice-pack downloads as the page's script drives them. The
 * engine side is read from Robolectric's TextToSpeech shadow and the packs from the app's files
 * folder.
 */
package com.welrenia.txwgen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import com.welrenia.txwgen2.tools.AnZhanUtil;

import java.io.File;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/** Speech and the voice pack, called as the page's script calls them. */
public class SpeechTest extends GameScreenCase {

    @Test
    public void speakingUsesTheStoredSettingsAndStopStops() {
        Voice voice = new Voice("xiaoyan", Locale.CHINA, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, Collections.emptySet());
        ShadowTextToSpeech.addVoice(voice);
        page.android_TTSSetSpeed(100);
        page.android_TTSSetPitch(25);
        page.android_TTSSetVolume(40);
        page.android_StartSpeaking("0", "Hello", "xiaoyan", 12);

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Hello", shadowOf(tts).getLastSpokenText());
        assertEquals(voice, shadowOf(tts).getCurrentVoice());
        // Rate and pitch are read by reflection from the engine's private mParams bundle. The
        // stored speed 100 arrives as 200 and pitch 25 as 50, while volume 40 reaches the speak
        // call as 0.4.
        Bundle engineParams = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(200, engineParams.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(50, engineParams.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(0.4f, ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0.001f);

        page.android_TTSStop();
        assertTrue(shadowOf(tts).isStopped());
    }

    @Test
    public void theSettingsAnswerTheirDefaultsWhenNothingIsStored() {
        assertEquals(80, page.android_TTSGetSpeed());
        assertEquals(50, page.android_TTSGetPitch());
        assertEquals(100, page.android_TTSGetVolume());
    }

    @Test
    public void aDownloadedVoicePackFillsItsFolder() throws Exception {
        // A voice's folder answers "0" before its pack is downloaded and "1" once the pack is
        // there.
        assertEquals("0", AnZhanUtil.isPathDirectoryEmpty("xiaoyan"));
        AnZhanUtil.downloadFileLanguage("xiaoyan");
        AnZhanUtil.isPathDirectoryEmpty("xiaofeng"); // asked while xiaoyan downloads
        File pack = new File(game.getFilesDir(), "xzhd/aikit/xiaoyan/voice.dat");
        // The download runs in the background, so the test waits for voice.dat to appear rather
        // than checking at once.
        Device.waitUntil(pack::exists);
        assertEquals("1", AnZhanUtil.isPathDirectoryEmpty("xiaoyan"));
    }

    @Test
    public void aPackThatTheServerLacksLeavesTheFolderEmpty() throws Exception {
        AnZhanUtil.downloadFileLanguage("nosuchvoice");
        // No file ever appears for a missing pack, so the test waits a fixed two seconds for the
        // download attempt to end before checking.
        Thread.sleep(2000);
        assertEquals("0", AnZhanUtil.isPathDirectoryEmpty("nosuchvoice"));
    }
}
