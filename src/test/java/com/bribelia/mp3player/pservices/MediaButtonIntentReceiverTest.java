package com.bribelia.mp3player.pservices;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.data.models.Song;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Media keys and the headset button, broadcast as Android sends them, drive the playing service. */
@RunWith(RobolectricTestRunner.class)
public class MediaButtonIntentReceiverTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void playAlpha() throws Exception {
        ShadowChoreographer.setPaused(true); // a screen left open by another test must not move the clock
        File music = HostMedia.copyTestAudio(temp.newFolder("music"));
        HostMedia.install(music);
        PlaybackController.bindToService(app, null);
        HostMedia.run(100);
        List<Song> songs = new ArrayList<>();
        for (int i = 0; i < HostMedia.TEST_AUDIO.length; i++)
            songs.add(new Song(i + 1, HostMedia.TEST_AUDIO[i], 0, 0, 0, new File(music, HostMedia.TEST_AUDIO[i]).getPath(), 0, 0, "", 0, ""));
        PlaybackController.openQueue(songs, 0, true);
    }

    private void press(int keyCode) {
        long now = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, down));
    }

    private static String playing() {
        return PlaybackController.getCurrentSong().title + (PlaybackController.isPlaying() ? " playing" : " paused");
    }

    @Test
    public void mediaKeysDriveTheService() throws Exception {
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        HostMedia.run(100);
        assertEquals("alpha_tone.mp3 paused", playing());
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        HostMedia.run(100);
        assertEquals("alpha_tone.mp3 playing", playing());
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        HostMedia.run(100);
        assertEquals("alpha_tone.mp3 paused", playing());
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        HostMedia.run(100);
        assertEquals("beta_tone.mp3 playing", playing());
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        HostMedia.run(100);
        assertEquals("alpha_tone.mp3 playing", playing());
        press(KeyEvent.KEYCODE_MEDIA_STOP);
        HostMedia.run(200);
        assertEquals("alpha_tone.mp3 paused", playing());
        assertEquals(0, PlaybackController.getSongProgressMillis());
    }

    @Test
    public void headsetHookCountsOneTwoOrThreeClicksWithinTheWindow() throws Exception {
        press(KeyEvent.KEYCODE_HEADSETHOOK); // one click: play/pause, once the window has passed
        HostMedia.run(500);
        assertEquals("alpha_tone.mp3 playing", playing());
        HostMedia.run(200);
        assertEquals("alpha_tone.mp3 paused", playing());

        press(KeyEvent.KEYCODE_HEADSETHOOK); // two clicks: next
        HostMedia.run(300);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        HostMedia.run(700);
        assertEquals("beta_tone.mp3 playing", playing());

        press(KeyEvent.KEYCODE_HEADSETHOOK); // three clicks: previous, at once
        HostMedia.run(200);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        HostMedia.run(200);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        HostMedia.run(100);
        assertEquals("alpha_tone.mp3 playing", playing());

        press(KeyEvent.KEYCODE_HEADSETHOOK); // clicks 700 ms apart are single clicks
        HostMedia.run(700);
        assertEquals("alpha_tone.mp3 paused", playing());
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        HostMedia.run(700);
        assertEquals("alpha_tone.mp3 playing", playing());
    }
}
