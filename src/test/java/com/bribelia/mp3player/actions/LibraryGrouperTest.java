/*
 * Scans copies of the bundled test MP3s into the database, passes the stored song list through
 * LibraryGrouper's artist and album loaders, and checks the grouped rows the way their presenters
 * show them. The loaders return observables, and blockingFirst takes the first list each one
 * emits, on the test thread.
 */
package com.bribelia.mp3player.actions;

import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.models.Album;
import com.bribelia.mp3player.data.models.Artist;
import com.bribelia.mp3player.data.models.Song;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The Artists and Albums tabs group the scanned songs as their presenters do. */
@RunWith(RobolectricTestRunner.class)
public class LibraryGrouperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void groupsTheScannedSongsIntoArtistsAndAlbumsWithTheirCounts() throws Exception {
        HostMedia.install(HostMedia.copyTestAudio(tmp.newFolder("music")));
        // scan waits until the scan reports its final list, so the database read below sees every
        // scanned song.
        MediaScannerTest.scan(RuntimeEnvironment.getApplication());
        List<Song> songs = DataManager.getInstance().getDbHelper().getSongList();

        List<String> artists = new ArrayList<>();
        for (Artist a : LibraryGrouper.loadArtists(songs).blockingFirst())
            artists.add(a.getArtistName() + " " + a.getNoOfTracks() + "/" + a.getNoOfAlbums());
        // Each entry reads "name tracks/albums": Test Artist owns alpha and beta in one album, and
        // Other Artist owns only gamma. The expected order is the order the loader emits.
        assertEquals("[Test Artist 2/1, Other Artist 1/1]", artists.toString());

        List<String> albums = new ArrayList<>();
        for (Album a : LibraryGrouper.loadAlbums(songs).blockingFirst())
            albums.add(a.getAlbumName() + " " + a.getArtistName() + " " + a.getNoOfTracks());
        // Each album row carries the artist of its songs and its track count: two for Test Album
        // and one for Other Album.
        assertEquals("[Test Album Test Artist 2, Other Album Other Artist 1]", albums.toString());
    }
}
