/*
 * Checks SongToPlaylistActivity, the picker that adds one song, an album, an artist or a folder to
 * a playlist. Each source starts the picker through the app, and picker builds the screen from the
 * intent recorded last. Tapping a listed playlist adds the songs and finishes the screen; the
 * new-playlist row opens a dialog that refuses empty and used names. titles reads the outcome
 * straight from the database, so the checks do not depend on any list view.
 */
package com.bribelia.mp3player.ui.playlist.addsong.song;

import android.content.Intent;

import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.actions.MediaItemActions;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.models.Album;
import com.bribelia.mp3player.data.models.Artist;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.actions.SongMenuAction;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.bribelia.mp3player.ui.playlist.list.PlaylistFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SongToPlaylistActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        HostMedia.install(HostMedia.copyTestAudio(folder.newFolder()));
    }

    /** Opens the screen with the intent the app started last. */
    static SongToPlaylistActivity picker() throws Exception {
        // getNextStartedActivity takes the recorded intent off Robolectric's list, so each call
        // opens the next screen the app started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SongToPlaylistActivity activity = Robolectric.buildActivity(SongToPlaylistActivity.class, intent).setup().get();
        HostMedia.run(200);
        return activity;
    }

    static List<String> titles(String playlist) {
        List<String> titles = new ArrayList<>();
        // Looks the playlist up by name; a name with no playlist makes getPlaylistByName's result
        // null and the call throws.
        for (Song song : DataManager.getInstance().getDbHelper().getSongListOfPlaylist(
                DataManager.getInstance().getDbHelper().getPlaylistByName(playlist).getId(), null, false))
            titles.add(song.title);
        return titles;
    }

    @Test
    public void addASongAlbumArtistOrFolderToAChosenOrNewPlaylist() throws Exception {
        // Starts on the Songs tab, where the song's own menu is.
        MainActivity main = (MainActivity) HostMedia.launch();
        // "Rock" starts empty, so the picker shows it as "Rock|0 song".
        savePlaylist("Rock");
        HostMedia.run(500);

        // A song, from its menu on the Songs tab, to a chosen playlist.
        HostMedia.runUntil(() -> rows(main, R.id.rv_songs, R.id.tv_item_song_title, 0).size() == 3);
        // Waits for all three song rows before looking up Beta Tone's.
        row(main, R.id.rv_songs, R.id.tv_item_song_title, "Beta Tone").findViewById(R.id.ib_item_song_more).performClick();
        popupItem(R.id.pw_song_add_playlist).performClick();
        SongToPlaylistActivity activity = picker();
        // Only the user playlist is offered; the built-in lists do not appear in the picker.
        assertEquals(Arrays.asList("Rock|0 song"), rows(activity, R.id.rv_playlist, R.id.tv_playlist_name, R.id.tv_playlist_info));
        row(activity, R.id.rv_playlist, R.id.tv_playlist_name, "Rock").performClick();
        // A single tap on a playlist adds the song and closes the picker.
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.msg_add_song_to_playlist_ok), toast());
        assertEquals(Arrays.asList("Beta Tone"), titles("Rock"));

        // An album to a new playlist: an empty or a used name is refused.
        MediaItemActions actions = new MediaItemActions(main);
        // The album's songs turn out to be Alpha and Beta Tone, as the new playlist's contents
        // show below.
        actions.performAction(new Album(1, "Test Album", "Test Artist", 2, null), SongMenuAction.ADD_TO_PLAY_LIST);
        activity = picker();
        activity.findViewById(R.id.ll_new_playlist).performClick();
        // A name of one space is refused as empty.
        confirm(" ");
        assertEquals(activity.getString(R.string.msg_playlist_name_empty), toast());
        confirm("Rock");
        assertEquals(activity.getString(R.string.msg_playlist_name_exist), toast());
        // A free name creates the playlist, adds the album's songs and closes the picker.
        confirm("Tests");
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("Alpha Tone", "Beta Tone"), titles("Tests"));

        // An artist's and a folder's songs, each to a chosen playlist; songs it holds are not added twice.
        actions.performAction(new Artist("Other Artist", 1, 1, null), SongMenuAction.ADD_TO_PLAY_LIST);
        // "Rock" held Beta Tone, so of this artist's songs only Gamma Tone is new.
        row(picker(), R.id.rv_playlist, R.id.tv_playlist_name, "Rock").performClick();
        assertEquals(Arrays.asList("Beta Tone", "Gamma Tone"), titles("Rock"));
        // The first included folder holds all three songs; "Tests" had Alpha and Beta, so only
        // Gamma Tone is added.
        actions.performAction(DataManager.getInstance().getDbHelper().getIncludeFolder().get(0), SongMenuAction.ADD_TO_PLAY_LIST);
        row(picker(), R.id.rv_playlist, R.id.tv_playlist_name, "Tests").performClick();
        assertEquals(Arrays.asList("Alpha Tone", "Beta Tone", "Gamma Tone"), titles("Tests"));
    }
}
