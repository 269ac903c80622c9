/*
 * Binds the playback service to the test audio and drives the queue rules through
 * PlaybackController: shuffle, repeat-one and skipping a file that fails. It also checks the fade
 * timer of SongPlayer on its own. The queue holds nine Song entries whose cursorId runs from 1 to
 * 9 while their files cycle through the three test files, so current() names a queue position
 * rather than a file. Failures are registered with ShadowMediaPlayer for a data source before that
 * source is opened.
 */
package com.bribelia.mp3player.pservices;

import android.media.MediaPlayer;

import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Song;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of what plays next: shuffle, repeat and an unplayable file; the player's fade. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final List<Song> songs = new ArrayList<>();

    /** Nine queue entries over the three test files, the service bound as the screens bind it. */
    @Before
    public void bind() throws Exception {
        File music = HostMedia.copyTestAudio(temp.newFolder("music"));
        HostMedia.install(music);
        PlaybackController.bindToService(RuntimeEnvironment.getApplication(), null);
        HostMedia.run(100);
        for (int i = 0; i < 9; i++)
            songs.add(new Song(i + 1, "song" + i, 0, 0, 0, new File(music, HostMedia.TEST_AUDIO[i % 3]).getPath(), 0, 0, "", 0, ""));
    }

    private static int current() {
        return PlaybackController.getCurrentSong().cursorId;
    }

    @Test
    public void shuffleGoesThroughTheWholeQueueOnceFromTheCurrentSong() throws Exception {
        PlaybackController.openQueue(songs, 4, true);
        PlaybackController.toggleShuffleMode();
        // The queue opens at index 4 (id 5), and shuffling puts that playing song at the front.
        assertEquals(5, PlaybackController.getPlayingQueue().get(0).cursorId);
        Set<Integer> heard = new HashSet<>();
        heard.add(current());
        for (int i = 1; i < songs.size(); i++) {
            PlaybackController.playNextSong();
            // Set.add returns false on a repeat, so the eight skips after the first song must all
            // reach new ids.
            assertTrue("played twice: " + current(), heard.add(current()));
        }
        assertEquals(songs.size(), heard.size());

        PlaybackController.toggleShuffleMode(); // back to the list's order at the song that plays
        int now = current();
        PlaybackController.playNextSong();
        // With shuffle off, next follows the list order and wraps at the end: id 9 gives 1, and id
        // 4 gives 5.
        assertEquals(now % 9 + 1, current());

        PlaybackController.openAndShuffleQueue(songs, true); // "shuffle all"
        heard.clear();
        for (Song song : PlaybackController.getPlayingQueue())
            heard.add(song.cursorId);
        assertEquals(songs.size(), heard.size());
        // Shuffle all keeps all nine entries once and puts the song that plays at the head of the
        // queue.
        assertEquals(current(), PlaybackController.getPlayingQueue().get(0).cursorId);
    }

    @Test
    public void repeatOneReplaysTheSongUntilTheUserSkips() throws Exception {
        PlaybackController.openQueue(songs, 0, true);
        PlaybackController.cycleRepeatMode();
        PlaybackController.cycleRepeatMode();
        assertEquals(MusicService.REPEAT_MODE_THIS, PlaybackController.getRepeatMode());
        HostMedia.run(1300); // song 1 lasts 1152 ms
        assertEquals(1, current());
        assertTrue(PlaybackController.isPlaying());
        // Song 1 ends at 1152 ms and restarts, so at 1300 ms it is 148 ms in, which is under 300.
        assertTrue(PlaybackController.getSongProgressMillis() < 300);
        // A user skip moves on despite repeat-one.
        PlaybackController.playNextSong();
        assertEquals(2, current());
        PlaybackController.playPreviousSong();
        PlaybackController.playPreviousSong(); // at the first song, previous stays there unless repeat is all
        assertEquals(1, current());
    }

    @Test
    public void anUnplayableFileIsToldAndPlaybackGoesOn() throws Exception {
        // The open fails for queue index 1 (id 2), the song the queue starts at.
        ShadowMediaPlayer.addException(DataSource.toDataSource(songs.get(1).data), new IOException("broken"));
        PlaybackController.openQueue(songs, 1, true);
        HostMedia.run(100);
        assertEquals("This file cannot be played", ShadowToast.getTextOfLatestToast());
        assertEquals(false, PlaybackController.isPlaying());
        PlaybackController.playNextSong();
        // After the failed open, next goes to id 3.
        assertEquals(3, current());
        assertTrue(PlaybackController.isPlaying());

        // A file that fails while it plays: the error is told and the next song plays.
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(2160, 0);
        failing.scheduleErrorAtOffset(300, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // Index 5 (id 6) gets a 2160 ms file whose player reports an error at 300 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songs.get(5).data), failing);
        // The reset means the next check can only see a toast raised by the failure during
        // playback.
        ShadowToast.reset();
        PlaybackController.playSongAt(5);
        HostMedia.run(400);
        assertEquals("This file cannot be played", ShadowToast.getTextOfLatestToast());
        // 400 ms after the start, the error has been told and playback has moved on to id 7.
        assertEquals(7, current());
        assertTrue(PlaybackController.isPlaying());
    }

    /**
     * java.util.Timer names its threads "Timer-" followed by a number by default, which is how
     * fade timers are picked out from other threads.
     */
    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("Timer-"))
                timers.add(thread);
        return timers;
    }

    /** With fading on, a long song fades in; the player released meanwhile (the service ends) ends its fade. */
    @Test
    public void releasingThePlayerEndsItsFadeIn() throws Exception {
        AppPrefs.setFadeEnabled(RuntimeEnvironment.getApplication(), true);
        // A 20-second song keeps the fade-in still running when release is called.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songs.get(0).data), new ShadowMediaPlayer.MediaInfo(20000, 0));
        SongPlayer player = new SongPlayer(RuntimeEnvironment.getApplication());
        assertTrue(player.setDataSource(songs.get(0).data));
        Set<Thread> before = timerThreads();
        player.play();
        Set<Thread> fade = timerThreads();
        fade.removeAll(before);
        // Play starts exactly one new timer thread, which is the fade.
        assertEquals(1, fade.size());
        player.release();
        Thread thread = fade.iterator().next();
        // The wait for the fade thread is capped at one second, and the next line requires the
        // thread to be gone after release.
        thread.join(1000);
        assertFalse(thread.isAlive());
    }
}
