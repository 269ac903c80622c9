/*
 * Runs a playlist's details screen inside the Playlists tab: it plays from a row, sorts, shuffles
 * all, removes a song, saves a copy under a new name and then opens a built-in list. openDetails
 * and songRows are shared with the add-song test, which reads the same details view. The io
 * scheduler is swapped for a TestScheduler during the save, so the order of the copy's writes and
 * the list refresh can be driven by hand.
 */
package com.bribelia.mp3player.ui.playlist.details;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.MusicService;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.ui.main.MainActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static com.bribelia.mp3player.ui.playlist.list.PlaylistFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A playlist's details, opened from its row on the Playlists tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class PlaylistDetailsFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        HostMedia.install(HostMedia.copyTestAudio(folder.newFolder()));
    }

    /** Taps the playlist's row on the tab and returns the details screen's view. */
    public static View openDetails(MainActivity activity, String name) throws Exception {
        // The details screen is shown inside the Playlists tab's own view, so it is found through
        // tab() rather than the activity.
        row(activity, R.id.rv_playlist, R.id.tv_playlist_name, name).performClick();
        HostMedia.run(500);
        return tab(activity).findViewById(R.id.fr_playlist_details);
    }

    public static List<String> songRows(MainActivity activity) {
        // Passing 0 as the info id returns titles only, without a "|info" part.
        return rows(activity, R.id.rv_pl_detail, R.id.tv_item_song_title, 0);
    }

    @Test
    public void playShuffleSortSaveAsAndRemoveSongs() throws Exception {
        MainActivity activity = openTab();
        // All three songs, in the order songs() returns them.
        savePlaylist("Mix", songs().toArray(new Song[0]));
        HostMedia.run(500);
        View details = openDetails(activity, "Mix");
        assertEquals("Mix", ((TextView) details.findViewById(R.id.tv_pl_detail_title)).getText().toString());
        assertEquals(Arrays.asList("Alpha Tone", "Beta Tone", "Gamma Tone"), songRows(activity));

        // Tapping a row starts that song playing at once.
        row(activity, R.id.rv_pl_detail, R.id.tv_item_song_title, "Beta Tone").performClick();
        HostMedia.run(500);
        assertEquals("Beta Tone", PlaybackController.getCurrentSong().title);
        assertTrue(PlaybackController.isPlaying());

        // Descending by title reverses the list to Gamma, Beta, Alpha.
        sortDescending(details.findViewById(R.id.btn_sort_list));
        assertEquals(Arrays.asList("Gamma Tone", "Beta Tone", "Alpha Tone"), songRows(activity));

        details.findViewById(R.id.ib_pl_detail_more).performClick();
        popupItem(R.id.menu_shuffle_all).performClick();
        HostMedia.run(500);
        assertEquals(MusicService.SHUFFLE_MODE_SHUFFLE, PlaybackController.getShuffleMode());
        // Shuffle all queues every song of the list, all three here.
        assertEquals(3, PlaybackController.getPlayingQueue().size());
        assertTrue(PlaybackController.isPlaying());

        row(activity, R.id.rv_pl_detail, R.id.tv_item_song_title, "Alpha Tone").findViewById(R.id.ib_item_song_more).performClick();
        // Inside a playlist the song menu's add-to-playlist item is relabelled to remove, and the
        // same view id removes the song.
        assertEquals(activity.getString(R.string.mi_remove_from_playlist),
                ((TextView) popupItem(R.id.tv_song_add_playlist)).getText().toString());
        popupItem(R.id.pw_song_add_playlist).performClick();
        HostMedia.run(500);
        // Alpha Tone is gone; the other two keep the descending order.
        assertEquals(Arrays.asList("Gamma Tone", "Beta Tone"), songRows(activity));

        details.findViewById(R.id.ib_pl_detail_more).performClick();
        popupItem(R.id.menu_save_as).performClick();
        HostMedia.run(200);
        // Read before typing, because confirm overwrites the field.
        String prefilled = ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().getText().toString();
        confirm("Mix");
        assertEquals(activity.getString(R.string.msg_playlist_name_exist), toast());
        // The copy's songs are written on the io thread: here they land only after the list has shown the copy.
        TestScheduler ioThread = new TestScheduler();
        // Routes Schedulers.io() work to the TestScheduler until the reset, so the copy's song
        // writes wait in its queue.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> ioThread);
        confirm(prefilled);
        RxJavaPlugins.reset();
        // Runs the queued io work on the test thread, after the list has already shown the new
        // playlist.
        ioThread.triggerActions();
        HostMedia.run(1000);
        assertEquals(activity.getString(R.string.msg_playlist_copy_ok), toast());
        assertEquals("Copy of Mix", prefilled);
        // The copy holds the two songs left after the removal, hence "2 songs"; the full list goes
        // in the failure message.
        assertTrue(playlists(activity).toString(), playlists(activity).contains("Copy of Mix|2 songs"));
        // Saving the copy closes the details, emptying their container, and brings back the
        // create-playlist button.
        assertEquals(0, ((ViewGroup) details).getChildCount());
        assertEquals(View.VISIBLE, activity.fabCreatePlaylist.getVisibility());

        // A smart list is sorted in memory (descending, as chosen above) and takes no added songs.
        details = openDetails(activity, "Recently added");
        assertEquals(Arrays.asList("Gamma Tone", "Beta Tone", "Alpha Tone"), songRows(activity));
        assertEquals(View.GONE, details.findViewById(R.id.ib_pl_detail_add).getVisibility());
    }
}
