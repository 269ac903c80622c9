/*
 * Robolectric tests that play the copied test audio by tapping the app's own views, its foreground
 * notification and its sleep-timer alarm, then check what PlaybackController and MusicService
 * report. Before each test the audio is installed and the main activity launched; the tests then
 * advance app time with HostMedia.run and expect playback progress to move by exactly that many
 * milliseconds. openPlayer stores the player screen's controller in a field, and the after-test
 * hook ends that screen only when it was opened.
 */
package com.bribelia.mp3player.pservices;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.data.models.sorts.SongSort;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.loaders.HistoryProvider;
import com.bribelia.mp3player.ui.player.PlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playback as the user runs it: the song list, the mini player, the player screen, the notification and the sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * A fresh folder per test, so each test scans only its own copy of the test audio.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * The launched main activity; every test and tapSong look up the song list and mini player in
     * it.
     */
    private Activity main;
    /**
     * Stays null unless openPlayer ran in this test, which is why leavePlayer checks it.
     */
    private ActivityController<PlayerActivity> playerScreen;

    @Before
    public void startApp() throws Exception {
        // The audio is installed before launch, so the app starts with the copied songs in its
        // library.
        HostMedia.install(HostMedia.copyTestAudio(temp.newFolder("music")));
        main = HostMedia.launch();
    }

    /** The player screen is left, so its turning cover stops (a later test's clock would run on with it). */
    @After
    public void leavePlayer() {
        // The lifecycle is walked back in order (pause, stop, destroy), as Android would end a
        // visible screen.
        if (playerScreen != null)
            playerScreen.pause().stop().destroy();
    }

    /** Taps the row of the Songs tab that shows the title, once the list shows it. */
    private void tapSong(String title) throws Exception {
        RecyclerView list = main.findViewById(R.id.rv_songs);
        // Up to 100 passes with 100 ms of app time between them, so the list gets about 10 s to
        // show the row; only rows that currently have views are searched.
        for (int tries = 0; tries < 100; tries++, HostMedia.run(100)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                // Each row is expected to hold a title view; a row without one would end the
                // search with a NullPointerException.
                TextView name = list.getChildAt(i).findViewById(R.id.tv_item_song_title);
                if (name.getText().toString().equals(title)) {
                    list.getChildAt(i).performClick();
                    // Gives the click time to start playback before the caller checks it.
                    HostMedia.run(100);
                    return;
                }
            }
        }
        // Reached only when no pass found a row with that title.
        throw new AssertionError("No row " + title);
    }

    private Activity openPlayer() throws Exception {
        // setup() runs create, start and resume; the controller is kept so leavePlayer can end the
        // screen.
        playerScreen = Robolectric.buildActivity(PlayerActivity.class, new Intent(main, PlayerActivity.class)).setup();
        // Lets the player screen bind to the song already playing.
        HostMedia.run(500);
        return playerScreen.get();
    }

    private static String playing() {
        // One string for title and state, so a failed assertion shows both; it needs a current
        // song, or reading its title fails.
        return PlaybackController.getCurrentSong().title + (PlaybackController.isPlaying() ? " playing" : " paused");
    }

    @Test
    public void playFromChosenSongPauseResumeNextPreviousSeek() throws Exception {
        tapSong("Beta Tone");
        assertEquals("Beta Tone playing", playing());
        assertEquals("Beta Tone", ((TextView) main.findViewById(R.id.tv_mini_player_title)).getText().toString());

        main.findViewById(R.id.btn_mini_player_play).performClick();
        // Progress is read right after pausing; the next checks expect it unchanged over 500 ms
        // while paused.
        int at = PlaybackController.getSongProgressMillis();
        HostMedia.run(500);
        assertEquals("Beta Tone paused", playing());
        assertEquals(at, PlaybackController.getSongProgressMillis());
        main.findViewById(R.id.btn_mini_player_play).performClick();
        HostMedia.run(200);
        assertEquals("Beta Tone playing", playing());
        // After resuming and 200 ms of play, progress must be exactly 200 ms further, e.g. 150
        // becomes 350.
        assertEquals(at + 200, PlaybackController.getSongProgressMillis());

        main.findViewById(R.id.btn_mini_player_next).performClick();
        // Checked without running the clock, so the test expects next to change songs during the
        // click itself.
        assertEquals("Gamma Tone playing", playing());

        Activity player = openPlayer();
        assertEquals("Gamma Tone", ((TextView) player.findViewById(R.id.tv_player_title)).getText().toString());
        // Gamma has just started, so previous is expected to go back to Beta rather than restart
        // Gamma.
        player.findViewById(R.id.btn_player_prev).performClick();
        HostMedia.run(100);
        assertEquals("Beta Tone playing", playing());
        assertEquals("Beta Tone", ((TextView) player.findViewById(R.id.tv_player_title)).getText().toString());

        SeekBar bar = player.findViewById(R.id.sb_player_progress);
        // The listener is called around setProgress as a touch drag would, so the screen treats
        // the change as a user seek.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(1200);
        drag.onStopTrackingTouch(bar);
        HostMedia.run(100);
        // The seek lands at 1200 ms, and 100 ms of play gives 1300.
        assertEquals(1300, PlaybackController.getSongProgressMillis());
        HostMedia.run(400);
        // 400 ms more takes Beta past its end, so the test expects Beta to last under 1700 ms and
        // Gamma to follow.
        assertEquals("Gamma Tone playing", playing());
    }

    @Test
    public void shuffleAndRepeatChangeWhatComesNext() throws Exception {
        tapSong("Alpha Tone");
        Activity player = openPlayer();
        TextView repeat = player.findViewById(R.id.btn_player_repeat);
        player.findViewById(R.id.btn_player_shuffle).performClick();
        HostMedia.run(100);
        assertTrue(player.findViewById(R.id.btn_player_shuffle).isActivated());
        List<Song> queue = PlaybackController.getPlayingQueue();
        // The song that was playing stays first in the shuffled queue; the queue is expected to
        // hold at least three songs.
        assertEquals("Alpha Tone", queue.get(0).title);
        // The last song is recorded before the run, since the shuffled order is not fixed.
        String last = queue.get(2).title;

        HostMedia.run(6000); // repeat off: the queue plays once and stops on its last song
        assertEquals(last + " paused", playing());

        repeat.performClick(); // repeat all: after the last song the first one
        HostMedia.run(100);
        assertTrue(repeat.isActivated());
        // Playback stopped at the end of the queue, so play is pressed to start it again.
        player.findViewById(R.id.btn_player_play).performClick();
        // 2200 ms lets the last song finish, and with repeat all the queue wraps to Alpha.
        HostMedia.run(2200);
        assertEquals("Alpha Tone playing", playing());

        repeat.performClick();
        // A second click moves the mode from all to this song; the mode is read at once, without
        // running the clock.
        assertEquals(MusicService.REPEAT_MODE_THIS, PlaybackController.getRepeatMode());
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsDriveTheService() throws Exception {
        tapSong("Alpha Tone");
        MusicService service = HostMedia.service(MusicService.class);
        // The service's foreground notification carries the current song in its title and the
        // artist in its text.
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Alpha Tone", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Test Artist", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The channel the notification names must be registered with the notification manager.
        assertNotNull(((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(shown.getChannelId()));

        // The buttons are found by position: previous, play/pause, next. The intents of this first
        // notification keep working after it is replaced.
        shown.actions[1].actionIntent.send(); // play/pause
        HostMedia.run(100);
        assertEquals("Alpha Tone paused", playing());
        // Once paused, the play/pause button's label switches to the play action.
        assertEquals(main.getString(R.string.action_play), shadowOf(service).getLastForegroundNotification().actions[1].title.toString());
        shown.actions[2].actionIntent.send(); // next
        HostMedia.run(100);
        assertEquals("Beta Tone playing", playing());
        assertEquals("Beta Tone", String.valueOf(shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TITLE)));
        shown.actions[0].actionIntent.send(); // previous
        HostMedia.run(100);
        assertEquals("Alpha Tone playing", playing());
        // Close, as Android draws the expanded notification, tapped there
        View drawn = Notification.Builder.recoverBuilder(main, shadowOf(service).getLastForegroundNotification())
                .createBigContentView().apply(main, new FrameLayout(main));
        // The notification is rebuilt and its expanded layout inflated into a real parent, so the
        // close button is an actual clickable view.
        ArrayList<View> close = new ArrayList<>();
        drawn.findViewsWithText(close, main.getString(R.string.action_quit), View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Matched by text or content description, exactly one view must be the close button.
        assertEquals(1, close.size());
        close.get(0).performClick();
        HostMedia.run(100);
        // Closing pauses playback, takes the service out of the foreground and makes it stop
        // itself.
        assertEquals("Alpha Tone paused", playing());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void recentlyPlayedAndMostPlayedFillAsSongsPlay() throws Exception {
        tapSong("Beta Tone");
        HostMedia.run(4000); // Beta, then Gamma, to the end of the list
        // Beta is played a second time, so it ends with two plays against Gamma's one.
        tapSong("Beta Tone");
        HostMedia.run(500);
        List<String> recent = new ArrayList<>();
        for (Song song : DataManager.getInstance().getDbHelper().getSongListInHistory(SongSort.NAME, false))
            recent.add(song.title);
        // Sorted by name, the history holds Beta and Gamma once each; Alpha never played and is
        // absent.
        assertEquals("[Beta Tone, Gamma Tone]", recent.toString());
        List<Song> most = HistoryProvider.getMostPlayedSongs(main);
        assertEquals(2, most.size());
        // With two plays, Beta ranks ahead of Gamma among the two songs in the most-played list.
        assertEquals("Beta Tone", most.get(0).title);
    }

    @Test
    public void sleepTimerQuitStopsPlayback() throws Exception {
        tapSong("Gamma Tone");
        FragmentActivity player = (FragmentActivity) openPlayer();
        // The timer button opens a dialog fragment that the test looks up by its tag.
        player.findViewById(R.id.ib_player_timer).performClick();
        HostMedia.run(100);
        DialogFragment timer = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("Timer Dialog");
        ((CompoundButton) timer.getDialog().findViewById(R.id.sw_duration)).setChecked(true);
        SeekBar minutes = timer.getDialog().findViewById(R.id.sb_timer);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(minutes).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(minutes);
        // The listener is called around setProgress so the dialog treats the value 1 as the user's
        // choice.
        minutes.setProgress(1);
        drag.onStopTrackingTouch(minutes);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) player.getSystemService(Context.ALARM_SERVICE));
        // The timer's alarm is the next one scheduled with the alarm manager.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Setting the timer also stores a positive end time in the app's preferences.
        assertTrue(AppPrefs.getSleepTimerEndTime(player) > 0);
        // Sending the alarm's pending intent fires it at once, without waiting out the delay.
        alarm.operation.send();
        HostMedia.run(100);
        assertEquals("Gamma Tone paused", playing());
        // When the timer fires, playback pauses and the service stops itself.
        assertTrue(shadowOf(HostMedia.service(MusicService.class)).isStoppedBySelf());
    }
}
