/*
 * Checks the sort popups against a launched app that holds the three test audio files, and checks
 * the preferences and bus events that each choice leaves behind. The first test uses the songs
 * tab's own sort button and reads the titles back from the visible rows after each pick. The
 * second calls SortHelper directly for albums, artists and playlists, with the test itself
 * registered on the default EventBus to record each posted event type. The helpers find menu items
 * by their localised titles, so they work on whichever popup was shown most recently.
 */
package com.bribelia.mp3player.actions;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.sorts.AlbumSort;
import com.bribelia.mp3player.data.models.sorts.ArtistSort;
import com.bribelia.mp3player.data.models.sorts.PlaylistSort;
import com.bribelia.mp3player.data.models.sorts.SongSort;
import com.bribelia.mp3player.events.BusEvent;
import com.bribelia.mp3player.events.EventType;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.songs.SongsFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SortHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads the titles of the RecyclerView's attached children in screen order, so it counts only
     * rows that are laid out, which the assertions expect to be all three.
     */
    private static List<String> titles(View songs) {
        RecyclerView list = songs.findViewById(R.id.rv_songs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_song_title)).getText().toString());
        return titles;
    }

    /** Opens the songs tab's sort popup and picks the item with the given title. */
    private static Menu choose(View songs, int title) throws Exception {
        songs.findViewById(R.id.btn_sort_list).performClick();
        Menu menu = pick(songs.getContext(), title);
        // The wait lets work started by the pick finish before the caller reads the rows again.
        HostMedia.run(500);
        return menu;
    }

    private static Menu pick(Context context, int title) {
        // Robolectric keeps the last popup shown, so this must follow the click or the
        // showSortMenu call that opened the wanted menu.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Every item whose title matches fires the listener. If none matches, nothing fires
            // and the menu is still returned, so a wrong title shows up only in later assertions.
            if (item.getTitle().toString().equals(context.getString(title)))
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        }
        return menu;
    }

    private static boolean checked(Menu menu, int title, View songs) {
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals(songs.getContext().getString(title)))
                return menu.getItem(i).isChecked();
        // A missing item fails here instead of reading as unchecked.
        throw new AssertionError("No item " + songs.getContext().getString(title));
    }

    @Test
    public void theSortPopupReordersTheListAndKeepsTheChoice() throws Exception {
        HostMedia.install(HostMedia.copyTestAudio(tmp.newFolder("music")));
        Activity main = HostMedia.launch();
        View songs = null;
        // If no SongsFragment is attached, songs stays null and titles throws a
        // NullPointerException.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments())
            if (f instanceof SongsFragment) songs = f.getView();
        // Before any choice the rows are in title order.
        assertEquals(Arrays.asList("Alpha Tone", "Beta Tone", "Gamma Tone"), titles(songs));

        choose(songs, R.string.sort_by_artist);
        // Sorting by artist moves Gamma first, so its artist sorts ahead of the other two in
        // ascending order.
        assertEquals(Arrays.asList("Gamma Tone", "Alpha Tone", "Beta Tone"), titles(songs));
        Menu menu = choose(songs, R.string.sort_descending);
        assertEquals(7, menu.size()); // five fields, no "hide by duration", then the two orders
        // Field and order are separate choices: picking descending leaves the artist field
        // checked.
        assertTrue(checked(menu, R.string.sort_by_artist, songs));
        // Reversing the artist order moves Gamma from first to last.
        assertEquals("Gamma Tone", titles(songs).get(2)); // "Other Artist" comes last
        menu = choose(songs, R.string.sort_by_name);
        // This popup was opened after the descending pick, so it shows descending still checked
        // while the field changes to name.
        assertTrue(checked(menu, R.string.sort_descending, songs));
        // Name, descending: the first list reversed.
        assertEquals(Arrays.asList("Gamma Tone", "Beta Tone", "Alpha Tone"), titles(songs));
        assertEquals(SongSort.NAME, AppPrefs.getSongSort(main));
        assertTrue(AppPrefs.isSongSortDesc(main));
    }

    /**
     * Filled by onEvent only while the test is registered on the bus.
     */
    public final List<EventType> posted = new ArrayList<>();

    @Subscribe
    public void onEvent(BusEvent event) {
        posted.add(event.getType());
    }

    @Test
    public void eachListKeepsItsOwnFieldAndOrderAndPostsItsOwnEvent() {
        Context app = RuntimeEnvironment.getApplication();
        View anchor = new View(app);
        // The two arrays run in parallel: entry i pairs a list tag with a field that its menu
        // offers.
        String[] tags = {"ALBUM", "ARTIST", "PLAYLIST"};
        int[] fields = {R.string.sort_by_no_of_tracks, R.string.sort_by_no_of_albums, R.string.sort_by_date_added};
        // Unregistering in finally keeps a failed pick from leaving this instance subscribed to
        // the shared default bus.
        EventBus.getDefault().register(this);
        try {
            for (int i = 0; i < tags.length; i++) {
                // Each list gets two picks, first the field and then descending, and each pick
                // comes from a fresh helper and a fresh popup.
                new SortHelper(app).showSortMenu(anchor, tags[i]);
                pick(app, fields[i]);
                new SortHelper(app).showSortMenu(anchor, tags[i]);
                pick(app, R.string.sort_descending);
            }
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Each pick posts one event of its list's type, in loop order, so there are two per tag.
        assertEquals(Arrays.asList(EventType.ALBUM_SORT, EventType.ALBUM_SORT, EventType.ARTIST_SORT, EventType.ARTIST_SORT,
                EventType.PLAYLIST_SORT, EventType.PLAYLIST_SORT), posted);
        assertEquals(AlbumSort.NO_OF_TRACKS, AppPrefs.getAlbumSort(app));
        assertTrue(AppPrefs.isAlbumSortDesc(app));
        assertEquals(ArtistSort.NO_OF_ALBUMS, AppPrefs.getArtistSort(app));
        // The artist order is read through isAscending, so descending shows as false.
        assertFalse(AppPrefs.isAscending(app));
        assertEquals(PlaylistSort.DATE_ADDED, AppPrefs.getPlaylistSortCase(app));
        assertTrue(AppPrefs.isPlaylistSortDesc(app));
    }
}
