/*
 * Drives playlists, favourites and play history through PlaylistPresenter, PlayerPresenter,
 * MediaItemActions and PlaybackController, then reads the results back from the same
 * GreenDAOHelper. Each test installs the test audio in a fresh folder and launches the activity
 * first. songs is the helper's song list taken once in setUp, so songs.get(0) to get(2) stay fixed
 * for the whole test. Refusals are checked through the text of the latest toast, and changes that
 * land later are awaited with HostMedia.runUntil.
 */
package com.bribelia.mp3player.data.local.dao;

import android.app.Activity;

import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.actions.MediaItemActions;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.models.Playlist;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.data.models.sorts.PlaylistSort;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.ui.player.PlayerPresenter;
import com.bribelia.mp3player.ui.playlist.list.PlaylistPresenter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;

/** Playlists, favourites and play history in the app's database, through the screens' own code. */
@RunWith(RobolectricTestRunner.class)
public class GreenDAOHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Activity activity;
    private GreenDAOHelper db;
    private List<Song> songs;

    @Before
    public void setUp() throws Exception {
        HostMedia.install(HostMedia.copyTestAudio(tmp.newFolder("music")));
        activity = HostMedia.launch();
        // The helper is fetched after launch, once the activity has started with the installed
        // audio.
        db = DataManager.getInstance().getDbHelper();
        songs = db.getSongList();
    }

    private static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void playlistIsCreatedFilledRenamedAndDeleted() throws Exception {
        PlaylistPresenter playlists = new PlaylistPresenter(activity);
        playlists.createPlaylist("Road");
        playlists.createPlaylist("Trip");
        playlists.detachView();
        assertTrue(playlists.isPlaylistNameTaken("Road"));
        Playlist road = db.getPlaylistByName("Road");

        PlayerPresenter player = new PlayerPresenter(activity);
        player.addSongToPlaylist(songs.get(2), "Road");
        player.addSongToPlaylist(songs.get(0), "Road");
        // Adding a song that is already in the playlist is refused with a toast.
        player.addSongToPlaylist(songs.get(0), "Road");
        assertEquals(activity.getString(R.string.msg_song_already_in_playlist), latestToast());
        // Road starts with songs.get(2), the first song added, so it keeps insertion order.
        assertEquals(songs.subList(2, 3), songsOf(road.getId()).subList(0, 1));
        PlaybackController.removeFromPlaylist(songs.get(2), road.getId());
        // After songs.get(2) is removed, only songs.get(0) is left. This also shows the repeated
        // add made no second row.
        assertEquals(songs.subList(0, 1), songsOf(road.getId()));

        MediaItemActions actions = new MediaItemActions(activity);
        // Renaming to a name another playlist holds is refused with a toast.
        actions.renameItem(road, "Trip");
        assertEquals(activity.getString(R.string.msg_playlist_name_exist), latestToast());
        actions.renameItem(road, "Way");
        // The rename lands later, so the test waits until the new name can be found.
        HostMedia.runUntil(() -> db.getPlaylistByName("Way") != null);
        // The same id shows the playlist was renamed in place, not recreated.
        assertEquals(road.getId(), db.getPlaylistByName("Way").getId());
        actions.deleteItem(road);
        HostMedia.runUntil(() -> db.getPlaylist(road.getId()) == null);
        assertNull(db.getPlaylist(road.getId()));
        assertFalse(db.isExistSongInPlayList(songs.get(0).getId(), road.getId()));
        // Deleting the playlist removes its membership rows, but all three songs stay in the
        // library.
        assertEquals(3, db.getSongList().size());
    }

    private List<Song> songsOf(long playlistId) {
        return db.getSongListOfPlaylist(playlistId, null, false);
    }

    @Test
    public void favouritesAndRecentlyPlayedKeepTheirSongs() throws Exception {
        PlaybackController.addToFavorites(songs.get(1));
        // A second add leaves exactly one entry, as the next assertions show.
        PlaybackController.addToFavorites(songs.get(1));
        // The test relies on favourites being the first playlist in this listing.
        Playlist favorites = db.getPlaylistList(false, PlaylistSort.NAME, true).get(0);
        assertTrue(favorites.getFavorite());
        assertEquals(songs.subList(1, 2), favorites.getSongList());
        assertTrue(db.isExistSongInFavorites(songs.get(1).getId()));

        PlaybackController.openQueue(songs.subList(2, 3), 0, true);
        // History is written after playback starts, so the test waits until it is no longer empty.
        HostMedia.runUntil(() -> !db.getSongListInHistory(null, false).isEmpty());
        assertEquals(songs.subList(2, 3), db.getSongListInHistory(null, false));
        // With -1 as the playlist id, the helper returns the song just played from history.
        assertEquals(songs.get(2), db.getFirstSongOfPlaylist(-1));
    }
}
