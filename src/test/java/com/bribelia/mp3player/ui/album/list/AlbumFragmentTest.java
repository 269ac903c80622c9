/*
 * Robolectric tests of the albums tab on the copied test audio, driven through LibraryTabs: grid
 * and list layouts, sort, search, opening an album's details and playing from them. The second
 * test checks that a search survives the tab's view being destroyed and the activity's state being
 * saved.
 */
package com.bribelia.mp3player.ui.album.list;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.ui.LibraryTabs;
import com.bribelia.mp3player.ui.album.details.AlbumDetailsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AlbumFragmentTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void gridOrListSearchSortAndOpenAnAlbum() throws Exception {
        // Opens tab 2 and waits for its two album rows.
        AlbumFragment albums = LibraryTabs.start(HostMedia.copyTestAudio(temp.newFolder("music")), 2, AlbumFragment.class, R.id.rv_albums, 2);
        View view = albums.getView();
        RecyclerView list = view.findViewById(R.id.rv_albums);
        assertEquals("Albums (2)", LibraryTabs.text(view, R.id.txt_search_title));
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        // In the grid, the song counts read 1 and 2.
        assertEquals(Arrays.asList("1", "2"), LibraryTabs.texts(view, R.id.rv_albums, R.id.tv_song_count));

        Activity activity = albums.getActivity();
        // Tab 5 is opened only to reach the album-type toggle; the albums tab is then opened
        // again.
        LibraryTabs.open(activity, 5, Fragment.class);
        activity.findViewById(R.id.tg_album_type).performClick();
        LibraryTabs.open(activity, 2, AlbumFragment.class);
        // The same list now uses a non-grid layout manager.
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(Arrays.asList("Other Album", "Test Album"), LibraryTabs.texts(view, R.id.rv_albums, R.id.tv_item_album_name));

        LibraryTabs.sort(view, "Number of songs");
        LibraryTabs.sort(view, "Descending");
        // Sorted by number of songs and descending, Test Album (2 songs) comes before Other Album
        // (1 song).
        assertEquals(Arrays.asList("Test Album", "Other Album"), LibraryTabs.texts(view, R.id.rv_albums, R.id.tv_item_album_name));
        LibraryTabs.search(view, "OTHER");
        // The search ignores case: "OTHER" matches "Other Album".
        assertEquals(Arrays.asList("Other Album"), LibraryTabs.texts(view, R.id.rv_albums, R.id.tv_item_album_name));
        // Clearing the search brings both albums back before the tap.
        LibraryTabs.search(view, "");

        // Under the current sort, row 0 is Test Album.
        LibraryTabs.tapRow(view, R.id.rv_albums, 0);
        View details = LibraryTabs.find(albums.getChildFragmentManager().getFragments(), AlbumDetailsFragment.class).getView();
        assertEquals("Test Album", LibraryTabs.text(details, R.id.tv_detail_title));
        assertEquals(Arrays.asList("Alpha Tone", "Beta Tone"), LibraryTabs.texts(details, R.id.rv_details, R.id.tv_item_song_title));
        // Row 1 of the details is Beta Tone, which starts playing.
        LibraryTabs.tapRow(details, R.id.rv_details, 1);
        assertEquals("Beta Tone", PlaybackController.getCurrentSong().getTitle());
        assertTrue(PlaybackController.isPlaying());

        details.findViewById(R.id.ib_detail_back).performClick();
        HostMedia.run(1000);
        // Back removes the details fragment from the tab's children.
        assertNull(LibraryTabs.find(albums.getChildFragmentManager().getFragments(), AlbumDetailsFragment.class));
    }

    @Test
    public void aTabWhoseViewGoesKeepsItsSearchThroughASaveOfState() throws Exception {
        AlbumFragment albums = LibraryTabs.start(HostMedia.copyTestAudio(temp.newFolder("music")), 2, AlbumFragment.class, R.id.rv_albums, 2);
        LibraryTabs.search(albums.getView(), "OTHER");
        // The tab's view is destroyed, the activity's state saved, and the view rebuilt.
        LibraryTabs.letGoAndBack(albums);
        // After the rebuild, the list still shows only the search's match.
        assertEquals(Arrays.asList("Other Album"), LibraryTabs.texts(albums.getView(), R.id.rv_albums, R.id.tv_item_album_name));
    }
}
