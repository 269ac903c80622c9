/*
 * Runs the Playlists tab of MainActivity: built-in lists above user lists with counts, sorting,
 * search, hiding the built-in lists, creating, renaming and deleting playlists, and play counts
 * that update without a refresh. The static helpers are shared with the details and add-song
 * tests. They write playlists straight to the database, read list rows as "name|info" strings and
 * drive the newest popup or dialog. The helpers let the app run after each tap that starts work.
 */
package com.bribelia.mp3player.ui.playlist.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.models.JoinSongWithPlayList;
import com.bribelia.mp3player.data.models.Playlist;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.ui.LibraryTabs;
import com.bribelia.mp3player.ui.main.MainActivity;
import com.bribelia.mp3player.ui.playlist.details.PlaylistDetailsFragmentTest;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Playlists tab as the user runs it from the main screen; the helpers serve the other playlist tests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class PlaylistFragmentTest {
    /**
     * JUnit deletes this folder after each test, so each test installs its own audio copies.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        HostMedia.install(HostMedia.copyTestAudio(folder.newFolder()));
    }

    public static MainActivity openTab() throws Exception {
        // The app opens on the Songs tab; index 1 of the tab strip is Playlists.
        MainActivity activity = (MainActivity) HostMedia.launch();
        ((SmartTabLayout) activity.findViewById(R.id.pager_tab)).getTabAt(1).performClick();
        HostMedia.run(500);
        return activity;
    }

    /** The tab's own view: the other tabs use the same ids. */
    public static View tab(MainActivity activity) {
        // Throws AssertionError when no PlaylistFragment is attached yet, rather than returning
        // null.
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof PlaylistFragment)
                return fragment.getView();
        throw new AssertionError();
    }

    /** Alpha Tone, Beta Tone, Gamma Tone. */
    public static List<Song> songs() {
        // Read from the database, not from any list view.
        return DataManager.getInstance().getDbHelper().getSongList();
    }

    /**
     * Writes the playlist and its song links straight to the database, skipping every dialog. The
     * id is read only after savePlayList, and with no songs an empty list of links is saved.
     */
    public static Playlist savePlaylist(String name, Song... songs) {
        Playlist playlist = new Playlist(null, name, false, System.currentTimeMillis(), 0);
        DataManager.getInstance().getDbHelper().savePlayList(playlist);
        List<JoinSongWithPlayList> joins = new ArrayList<>();
        for (Song song : songs) {
            JoinSongWithPlayList join = new JoinSongWithPlayList();
            join.setPlaylistId(playlist.getId());
            join.setSongId(song.getId());
            joins.add(join);
        }
        // All the links are saved in one call after the loop.
        DataManager.getInstance().getDbHelper().saveJoins(joins);
        return playlist;
    }

    /** What each row of a list shows: its text, and "|info" when an info view is given. */
    public static List<String> rows(Activity activity, int listId, int textId, int infoId) {
        List<String> rows = new ArrayList<>();
        ViewGroup list = activity.findViewById(listId);
        // Walks only the rows the list has laid out. A row without textId is skipped, such as the
        // "System playlists (4)" header on the Playlists tab.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null)
                rows.add(text.getText() + (infoId == 0 ? "" : "|" + ((TextView) list.getChildAt(i).findViewById(infoId)).getText()));
        }
        return rows;
    }

    public static List<String> playlists(Activity activity) {
        return rows(activity, R.id.rv_playlist, R.id.tv_playlist_name, R.id.tv_playlist_info);
    }

    public static View row(Activity activity, int listId, int textId, String text) {
        ViewGroup list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            // contentEquals compares characters only, so styled text still matches; the first
            // matching row wins.
            if (view != null && text.contentEquals(view.getText()))
                return list.getChildAt(i);
        }
        // The message names the missing text, which shows which row a failing test looked for.
        throw new AssertionError("No row " + text);
    }

    public static View popupItem(int id) {
        // Reads the newest popup window in the whole app, so it must follow the tap that opened
        // that popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Taps the sort button and then "descending" in its menu. */
    public static void sortDescending(View button) throws Exception {
        button.performClick();
        // Fires the menu's listener with item 101 directly instead of tapping the item's view.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(101));
        HostMedia.run(500);
    }

    /** Types the input (if any) into the showing dialog and taps its positive button. */
    public static MaterialDialog confirm(String input) throws Exception {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Pass null for a dialog with no input field, such as the delete confirmation.
        if (input != null)
            dialog.getInputEditText().setText(input);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        HostMedia.run(500);
        return dialog;
    }

    public static String toast() {
        // The text of the most recent toast in the app, whichever screen showed it.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void tabListsSmartAndUserPlaylistsWithSearchSortAndHiding() throws Exception {
        MainActivity activity = openTab();
        // Rock holds two songs and Jazz none, and Gamma Tone becomes a favourite, so Favourites
        // counts one song.
        savePlaylist("Rock", songs().get(0), songs().get(1));
        savePlaylist("Jazz");
        PlaybackController.addToFavorites(songs().get(2));
        HostMedia.run(500);
        // The four built-in lists come first; the user lists follow in ascending name order, Jazz
        // before Rock.
        assertEquals(Arrays.asList("Favourites|1 song", "Recently played|0 song", "Most played|0 song",
                "Recently added|3 songs", "Jazz|0 song", "Rock|2 songs"), playlists(activity));
        assertEquals(Arrays.asList("System playlists (4)", "User playlists (2)"),
                rows(activity, R.id.rv_playlist, com.utility.R.id.title, 0));

        sortDescending(tab(activity).findViewById(R.id.btn_sort_list));
        // Past the four built-in rows, descending order puts Rock before Jazz.
        assertEquals(Arrays.asList("Rock|2 songs", "Jazz|0 song"), playlists(activity).subList(4, 6));

        tab(activity).findViewById(R.id.ib_song_search).performClick();
        ((TextView) tab(activity).findViewById(R.id.actv_song_search_track)).setText("ROC");
        // The search waits 300 ms of real time for more typing.
        HostMedia.runUntil(() -> playlists(activity).size() == 1);
        // "ROC" finds "Rock", so the search ignores case.
        assertEquals(Arrays.asList("Rock|2 songs"), playlists(activity));
        tab(activity).findViewById(R.id.btn_clear_search_text).performClick();
        // Clearing the search brings back all six rows.
        HostMedia.runUntil(() -> playlists(activity).size() == 6);
        assertEquals(6, playlists(activity).size());

        View smartLists = activity.fabCreatePlaylist.findViewById(R.id.fab_smart_playlist);
        // This button hides the built-in lists except Favourites; a second tap below shows them
        // again.
        smartLists.performClick();
        HostMedia.run(500);
        assertEquals(Arrays.asList("Favourites|1 song", "Rock|2 songs", "Jazz|0 song"), playlists(activity));
        smartLists.performClick();
        HostMedia.run(500);
        assertEquals(6, playlists(activity).size());
    }

    @Test
    public void playedSongsShowInRecentlyAndMostPlayedWithNoRefresh() throws Exception {
        MainActivity activity = (MainActivity) HostMedia.launch();
        ViewGroup songList = activity.findViewById(R.id.rv_songs);
        HostMedia.runUntil(() -> songList.getChildCount() == 3);
        // Plays Alpha Tone, then next plays Beta Tone, so two songs have been played.
        songList.getChildAt(0).performClick();
        HostMedia.run(100);
        activity.findViewById(R.id.btn_mini_player_next).performClick();
        HostMedia.run(100);
        activity.findViewById(R.id.btn_mini_player_play).performClick(); // paused: no more plays
        ((SmartTabLayout) activity.findViewById(R.id.pager_tab)).getTabAt(1).performClick();
        List<String> played = Arrays.asList("Recently played|2 songs", "Most played|2 songs");
        HostMedia.runUntil(() -> playlists(activity).containsAll(played));
        assertTrue(playlists(activity).toString(), playlists(activity).containsAll(played));
        // an open built-in list follows too
        PlaylistDetailsFragmentTest.openDetails(activity, "Recently played");
        HostMedia.runUntil(() -> PlaylistDetailsFragmentTest.songRows(activity).size() == 2);
        // With "Recently played" open, one more next plays a third song and the open list grows to
        // 3.
        activity.findViewById(R.id.btn_mini_player_next).performClick();
        HostMedia.runUntil(() -> PlaylistDetailsFragmentTest.songRows(activity).size() == 3);
        assertEquals(3, PlaylistDetailsFragmentTest.songRows(activity).size());
    }

    @Test
    public void createPlaylistFromTheTabButtonRefusesEmptyAndDuplicateNames() throws Exception {
        MainActivity activity = openTab();
        // Saved straight to the database after the tab opened; the duplicate check still finds it.
        savePlaylist("Rock");
        activity.fabCreatePlaylist.findViewById(R.id.fab_add_playlist).performClick();
        // The same dialog is returned here and reused by the next confirm calls.
        MaterialDialog dialog = confirm("   ");
        assertEquals(activity.getString(R.string.msg_playlist_name_empty), toast());
        confirm("Rock");
        assertEquals(activity.getString(R.string.msg_playlist_name_exist), toast());
        assertTrue(dialog.isShowing());
        // The spaces around " Jazz " are dropped, so the list shows "Jazz".
        confirm(" Jazz ");
        assertFalse(dialog.isShowing());
        // Here the user lists start at index 3, Jazz before Rock.
        assertEquals(Arrays.asList("Jazz|0 song", "Rock|0 song"), playlists(activity).subList(3, 5));
    }

    @Test
    public void renameAndDeleteAPlaylistFromItsMenu() throws Exception {
        MainActivity activity = openTab();
        savePlaylist("Rock", songs().get(0));
        savePlaylist("Jazz");
        HostMedia.run(500);
        row(activity, R.id.rv_playlist, R.id.tv_playlist_name, "Rock").findViewById(R.id.ib_item_playlist_more).performClick();
        popupItem(R.id.pw_rename).performClick();
        // Renaming to an existing name is refused like a new one.
        confirm("Jazz");
        assertEquals(activity.getString(R.string.msg_playlist_name_exist), toast());
        confirm("Pop");
        HostMedia.runUntil(() -> activity.getString(R.string.msg_rename_playlist_success).equals(toast()));
        assertEquals(activity.getString(R.string.msg_rename_playlist_success), toast());
        // The renamed list keeps its song, so "Pop|1 song".
        assertEquals(Arrays.asList("Jazz|0 song", "Pop|1 song"), playlists(activity).subList(3, 5));

        row(activity, R.id.rv_playlist, R.id.tv_playlist_name, "Pop").findViewById(R.id.ib_item_playlist_more).performClick();
        popupItem(R.id.pw_delete).performClick();
        confirm(null);
        HostMedia.runUntil(() -> activity.getString(R.string.msg_delete_playlist_ok).equals(toast()));
        assertEquals(activity.getString(R.string.msg_delete_playlist_ok), toast());
        assertEquals(Arrays.asList("Jazz|0 song"), playlists(activity).subList(3, 4));
        // Three built-in rows and Jazz remain.
        assertEquals(4, playlists(activity).size());
    }

    @Test
    public void aTabWhoseViewGoesKeepsItsSearchThroughASaveOfState() throws Exception {
        MainActivity activity = openTab();
        PlaylistFragment fragment = LibraryTabs.find(activity.getSupportFragmentManager().getFragments(), PlaylistFragment.class);
        // "ADDED" matches "Recently added" regardless of case.
        LibraryTabs.search(fragment.getView(), "ADDED");
        LibraryTabs.letGoAndBack(fragment);
        // The filter still applies after the tab's view goes and comes back.
        assertEquals(Arrays.asList("Recently added|3 songs"), playlists(activity));
    }
}
