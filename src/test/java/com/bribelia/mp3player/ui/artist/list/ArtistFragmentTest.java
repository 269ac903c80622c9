package com.bribelia.mp3player.ui.artist.list;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ArtistFragmentTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void countsSearchSortAndOpenAnArtist() throws Exception {
        HostMedia.install(HostMedia.copyTestAudio(temp.newFolder("music")));
        Activity activity = HostMedia.launch();
        ArtistFragment artists = LibraryTabs.open(activity, 3, ArtistFragment.class);
        View view = artists.getView();
        LibraryTabs.until(() -> ((RecyclerView) view.findViewById(R.id.rv_artists)).getAdapter().getItemCount() == 2);
        assertEquals("Artists (2)", ((TextView) view.findViewById(R.id.txt_search_title)).getText().toString());
        assertEquals(Arrays.asList("Other Artist", "Test Artist"), LibraryTabs.texts(view, R.id.rv_artists, R.id.tv_item_artist_name));
        assertEquals(Arrays.asList("1 album, 1 song", "1 album, 2 songs"), LibraryTabs.texts(view, R.id.rv_artists, R.id.tv_item_artist_info));

        LibraryTabs.sort(view, "Number of songs");
        LibraryTabs.sort(view, "Descending");
        assertEquals(Arrays.asList("Test Artist", "Other Artist"), LibraryTabs.texts(view, R.id.rv_artists, R.id.tv_item_artist_name));
        LibraryTabs.search(view, "tEsT");
        assertEquals(Arrays.asList("Test Artist"), LibraryTabs.texts(view, R.id.rv_artists, R.id.tv_item_artist_name));

        LibraryTabs.tapRow(view, R.id.rv_artists, 0);
        View details = LibraryTabs.find(artists.getChildFragmentManager().getFragments(), ArtistDetailsFragment.class).getView();
        assertEquals("Test Artist", ((TextView) details.findViewById(R.id.tv_detail_title)).getText().toString());
        assertEquals(Arrays.asList("Alpha Tone", "Beta Tone"), LibraryTabs.texts(details, R.id.rv_details, R.id.tv_item_song_title));
        LibraryTabs.tapRow(details, R.id.rv_details, 0);
        assertEquals("Alpha Tone", PlaybackController.getCurrentSong().getTitle());
        assertTrue(PlaybackController.isPlaying());

        activity.onBackPressed();
        HostMedia.run(1000);
        assertNull(LibraryTabs.find(artists.getChildFragmentManager().getFragments(), ArtistDetailsFragment.class));
    }
}
