/*
 * Drives the Artists library tab end to end under Robolectric, over a temporary folder of copied
 * test audio. The first test checks the counts in the title and rows, sorting, a search that
 * ignores case, opening an artist's details and playing from them, then going back. The second
 * checks that a typed search survives the tab's view being released and rebuilt through a saved
 * state. Both start the tab and read or tap its rows through LibraryTabs, and let queued work run
 * with HostMedia.run between steps.
 */
package com.bribelia.mp3player.ui.artist.list;

import android.view.View;

import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.ui.LibraryTabs;
import com.bribelia.mp3player.ui.artist.details.ArtistDetailsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ArtistFragmentTest {
    /**
     * Each test gets a fresh folder that is deleted afterwards, so copied audio never carries over
     * from one test to the next.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void countsSearchSortAndOpenAnArtist() throws Exception {
        // The library holds two artists: "Test Artist" with two songs and "Other Artist" with one.
        // Before any sort they are listed in name order.
        ArtistFragment artists = LibraryTabs.start(HostMedia.copyTestAudio(temp.newFolder("music")), 3, ArtistFragment.class, R.id.rv_artists, 2);
        View view = artists.getView();
        assertEquals("Artists (2)", LibraryTabs.text(view, R.id.txt_search_title));
        assertEquals(Arrays.asList("Other Artist", "Test Artist"), LibraryTabs.texts(view, R.id.rv_artists, R.id.tv_item_artist_name));
        assertEquals(Arrays.asList("1 album, 1 song", "1 album, 2 songs"), LibraryTabs.texts(view, R.id.rv_artists, R.id.tv_item_artist_info));

        // Choosing "Number of songs" and then "Descending" puts the two-song artist first (2 > 1),
        // which reverses the alphabetical order checked above.
        LibraryTabs.sort(view, "Number of songs");
        LibraryTabs.sort(view, "Descending");
        assertEquals(Arrays.asList("Test Artist", "Other Artist"), LibraryTabs.texts(view, R.id.rv_artists, R.id.tv_item_artist_name));
        // The mixed-case query "tEsT" still matches "Test Artist", so the filter ignores case and
        // keeps the current sort.
        LibraryTabs.search(view, "tEsT");
        assertEquals(Arrays.asList("Test Artist"), LibraryTabs.texts(view, R.id.rv_artists, R.id.tv_item_artist_name));

        // After the search, row 0 is the only row, so this opens Test Artist. The details screen
        // is found among the tab's child fragments.
        LibraryTabs.tapRow(view, R.id.rv_artists, 0);
        View details = LibraryTabs.find(artists.getChildFragmentManager().getFragments(), ArtistDetailsFragment.class).getView();
        assertEquals("Test Artist", LibraryTabs.text(details, R.id.tv_detail_title));
        assertEquals(Arrays.asList("Alpha Tone", "Beta Tone"), LibraryTabs.texts(details, R.id.rv_details, R.id.tv_item_song_title));
        // Alpha Tone is row 0 of the details list, so tapping it makes that song current and
        // starts playback.
        LibraryTabs.tapRow(details, R.id.rv_details, 0);
        assertEquals("Alpha Tone", PlaybackController.getCurrentSong().getTitle());
        assertTrue(PlaybackController.isPlaying());

        // Back pops the child details fragment, and the 1000 ms run lets the pop complete before
        // the check.
        artists.getActivity().onBackPressed();
        HostMedia.run(1000);
        assertNull(LibraryTabs.find(artists.getChildFragmentManager().getFragments(), ArtistDetailsFragment.class));
    }

    @Test
    public void aTabWhoseViewGoesKeepsItsSearchThroughASaveOfState() throws Exception {
        ArtistFragment artists = LibraryTabs.start(HostMedia.copyTestAudio(temp.newFolder("music")), 3, ArtistFragment.class, R.id.rv_artists, 2);
        // "OTHER" matches only Other Artist, because case is ignored.
        LibraryTabs.search(artists.getView(), "OTHER");
        // The rebuilt list still shows only the filtered artist, so the query is kept in the saved
        // state rather than only in the released view.
        LibraryTabs.letGoAndBack(artists);
        assertEquals(Arrays.asList("Other Artist"), LibraryTabs.texts(artists.getView(), R.id.rv_artists, R.id.tv_item_artist_name));
    }
}
