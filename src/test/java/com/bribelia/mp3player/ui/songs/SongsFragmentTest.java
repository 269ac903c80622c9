/*
 * Checks the Songs tab against the copied three-file test library: sorting by each field and
 * order, accent-insensitive search that holds after a delete, tap to play, shuffle, pull to
 * refresh, rename, and a search that survives a state save. Each test copies the test audio into a
 * temporary folder and starts the tab through LibraryTabs.start, expecting 3 rows. titles() reads
 * the title text of every row, retitle() rewrites a file's title tag in place with jaudiotagger,
 * and song() finds a database row by file path.
 */
package com.bribelia.mp3player.ui.songs;

import android.view.View;

import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.MusicService;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.ui.LibraryTabs;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SongsFragmentTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static List<String> titles(View view) {
        return LibraryTabs.texts(view, R.id.rv_songs, R.id.tv_item_song_title);
    }

    private static void retitle(File file, String title) throws Exception {
        AudioFile audio = AudioFileIO.read(file);
        audio.getTag().setField(FieldKey.TITLE, title);
        // commit() writes the tag into the file itself, so the change must come before the library
        // scans that file.
        audio.commit();
    }

    private static Song song(File file) {
        return DataManager.getInstance().getDbHelper().getSongByPath(file.getPath());
    }

    @Test
    public void listSortsByEachFieldAndOrder() throws Exception {
        File dir = HostMedia.copyTestAudio(temp.newFolder("music"));
        // Makes beta older than the fresh copies, so the date field has values that differ.
        new File(dir, "beta_tone.mp3").setLastModified(1000000000000L);
        View view = LibraryTabs.start(dir, 0, SongsFragment.class, R.id.rv_songs, 3).getView();
        assertEquals("Songs (3)", LibraryTabs.text(view, R.id.txt_search_title));
        assertEquals(Arrays.asList("Alpha Tone", "Beta Tone", "Gamma Tone"), titles(view));

        // Rows show only titles, so songs are looked up by title; the three test titles are
        // distinct.
        Map<String, Song> byTitle = new HashMap<>();
        for (Song song : DataManager.getInstance().getDbHelper().getSongList())
            byTitle.put(song.title, song);
        String[] fields = {"Name", "Album", "Artist", "Duration", "Date modified"};
        for (int field = 0; field < fields.length; field++) {
            for (String order : new String[]{"Ascending", "Descending"}) {
                // Each pass picks the field first, then the order, through the sort menu.
                LibraryTabs.sort(view, fields[field]);
                LibraryTabs.sort(view, order);
                List<String> shown = titles(view);
                for (int i = 1; i < shown.size(); i++) {
                    // Compares neighbouring rows by the chosen field: ascending needs every pair
                    // to give 0 or less and descending 0 or more, so ties pass either way.
                    int compared = key(byTitle.get(shown.get(i - 1)), field).compareTo(key(byTitle.get(shown.get(i)), field));
                    assertTrue(fields[field] + " " + order + " " + shown, order.equals("Ascending") ? compared <= 0 : compared >= 0);
                }
            }
        }
    }

    /**
     * The array order matches fields[], so field 3 is duration and field 4 is dateModified.
     */
    private static Comparable key(Song song, int field) {
        return new Comparable[]{song.title, song.albumName, song.artistName, song.duration, song.dateModified}[field];
    }

    @Test
    public void searchIgnoresAccentsAndSurvivesDeletion() throws Exception {
        File dir = HostMedia.copyTestAudio(temp.newFolder("music"));
        retitle(new File(dir, "alpha_tone.mp3"), "Alphà Tone");
        View view = LibraryTabs.start(dir, 0, SongsFragment.class, R.id.rv_songs, 3).getView();
        // "ALPHA" matching "Alphà Tone" shows that the search ignores both case and accents.
        LibraryTabs.search(view, "ALPHA");
        assertEquals(Arrays.asList("Alphà Tone"), titles(view));

        PlaybackController.deleteSong(view.getContext(), song(new File(dir, "beta_tone.mp3")));
        HostMedia.run(2000);
        // The filter stays in place through the reload the delete causes, and the deleted row
        // never matched it.
        assertEquals(Arrays.asList("Alphà Tone"), titles(view));
        view.findViewById(R.id.btn_clear_search_text).performClick();
        LibraryTabs.settle();
        // Clearing the search shows both remaining songs, and the deleted one stays gone.
        assertEquals(Arrays.asList("Alphà Tone", "Gamma Tone"), titles(view));
    }

    @Test
    public void tapShuffleRefreshAndChanges() throws Exception {
        File dir = HostMedia.copyTestAudio(temp.newFolder("music"));
        View view = LibraryTabs.start(dir, 0, SongsFragment.class, R.id.rv_songs, 3).getView();
        // Row 1 is Beta Tone in the default order.
        LibraryTabs.tapRow(view, R.id.rv_songs, 1);
        assertEquals("Beta Tone", PlaybackController.getCurrentSong().getTitle());
        assertTrue(PlaybackController.isPlaying());

        view.findViewById(R.id.btn_shuft_list).performClick();
        HostMedia.run(500);
        assertEquals(MusicService.SHUFFLE_MODE_SHUFFLE, PlaybackController.getShuffleMode());
        // Shuffle reorders the queue but keeps all three songs in it.
        assertEquals(3, PlaybackController.getPlayingQueue().size());

        // The copy is retitled so the new file lists as Delta Tone and sorts between Beta Tone and
        // Gamma Tone.
        Files.copy(new File(dir, "gamma_tone.mp3").toPath(), new File(dir, "delta.mp3").toPath());
        retitle(new File(dir, "delta.mp3"), "Delta Tone");
        LibraryTabs.pull(view, R.id.swipe_refresh_songs);
        assertEquals(Arrays.asList("Alpha Tone", "Beta Tone", "Delta Tone", "Gamma Tone"), titles(view));

        // Renaming gamma replaces its row with Epsilon Tone, which sorts last.
        PlaybackController.renameSong(view.getContext(), song(new File(dir, "gamma_tone.mp3")), "Epsilon Tone", new File(dir, "epsilon.mp3").getPath());
        HostMedia.run(2000);
        assertEquals(Arrays.asList("Alpha Tone", "Beta Tone", "Delta Tone", "Epsilon Tone"), titles(view));
    }

    @Test
    public void aTabWhoseViewGoesKeepsItsSearchThroughASaveOfState() throws Exception {
        SongsFragment songs = LibraryTabs.start(HostMedia.copyTestAudio(temp.newFolder("music")), 0, SongsFragment.class, R.id.rv_songs, 3);
        LibraryTabs.search(songs.getView(), "GAMMA");
        // Per the test name, the tab loses its view through a state save and comes back; the GAMMA
        // filter must still apply.
        LibraryTabs.letGoAndBack(songs);
        assertEquals(Arrays.asList("Gamma Tone"), titles(songs.getView()));
    }
}
