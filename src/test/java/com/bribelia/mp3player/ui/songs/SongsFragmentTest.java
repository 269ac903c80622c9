package com.bribelia.mp3player.ui.songs;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SongsFragmentTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private View start(File dir) throws Exception {
        HostMedia.install(dir);
        Activity activity = HostMedia.launch();
        View view = LibraryTabs.open(activity, 0, SongsFragment.class).getView();
        LibraryTabs.until(() -> ((RecyclerView) view.findViewById(R.id.rv_songs)).getAdapter().getItemCount() == 3);
        return view;
    }

    private static List<String> titles(View view) throws Exception {
        return LibraryTabs.texts(view, R.id.rv_songs, R.id.tv_item_song_title);
    }

    @Test
    public void listSortsByEachFieldAndOrder() throws Exception {
        File dir = HostMedia.copyTestAudio(temp.newFolder("music"));
        new File(dir, "beta_tone.mp3").setLastModified(1000000000000L);
        View view = start(dir);
        assertEquals("Songs (3)", ((TextView) view.findViewById(R.id.txt_search_title)).getText().toString());
        assertEquals(Arrays.asList("Alpha Tone", "Beta Tone", "Gamma Tone"), titles(view));

        Map<String, Song> songs = new HashMap<>();
        for (Song song : DataManager.getInstance().getDbHelper().getSongList())
            songs.put(song.getTitle(), song);
        Map<String, Function<Song, Comparable>> fields = new HashMap<>();
        fields.put("Name", Song::getTitle);
        fields.put("Album", song -> song.albumName);
        fields.put("Artist", Song::getArtistName);
        fields.put("Duration", Song::getDuration);
        fields.put("Date modified", song -> song.dateModified);
        for (String field : fields.keySet()) {
            for (String order : new String[]{"Ascending", "Descending"}) {
                LibraryTabs.sort(view, field);
                LibraryTabs.sort(view, order);
                List<String> shown = titles(view);
                assertEquals(3, shown.size());
                for (int i = 1; i < shown.size(); i++) {
                    int compared = fields.get(field).apply(songs.get(shown.get(i - 1))).compareTo(fields.get(field).apply(songs.get(shown.get(i))));
                    assertTrue(field + " " + order + " " + shown, order.equals("Ascending") ? compared <= 0 : compared >= 0);
                }
            }
        }
    }

    @Test
    public void searchIgnoresAccentsAndSurvivesDeletion() throws Exception {
        File dir = HostMedia.copyTestAudio(temp.newFolder("music"));
        AudioFile alpha = AudioFileIO.read(new File(dir, "alpha_tone.mp3"));
        alpha.getTag().setField(FieldKey.TITLE, "Alphà Tone");
        alpha.commit();
        View view = start(dir);
        LibraryTabs.search(view, "ALPHA");
        assertEquals(Arrays.asList("Alphà Tone"), titles(view));

        PlaybackController.deleteSong(view.getContext(), DataManager.getInstance().getDbHelper().getSongByPath(new File(dir, "beta_tone.mp3").getPath()));
        HostMedia.run(2000);
        assertEquals(Arrays.asList("Alphà Tone"), titles(view));
        view.findViewById(R.id.btn_clear_search_text).performClick();
        LibraryTabs.settle();
        assertEquals(Arrays.asList("Alphà Tone", "Gamma Tone"), titles(view));
    }

    @Test
    public void tapShuffleRefreshAndChanges() throws Exception {
        File dir = HostMedia.copyTestAudio(temp.newFolder("music"));
        View view = start(dir);
        LibraryTabs.tapRow(view, R.id.rv_songs, 1);
        assertEquals("Beta Tone", PlaybackController.getCurrentSong().getTitle());
        assertTrue(PlaybackController.isPlaying());

        view.findViewById(R.id.btn_shuft_list).performClick();
        HostMedia.run(500);
        assertEquals(MusicService.SHUFFLE_MODE_SHUFFLE, PlaybackController.getShuffleMode());
        assertEquals(3, PlaybackController.getPlayingQueue().size());

        Files.copy(new File(dir, "gamma_tone.mp3").toPath(), new File(dir, "delta.mp3").toPath());
        AudioFile delta = AudioFileIO.read(new File(dir, "delta.mp3"));
        delta.getTag().setField(FieldKey.TITLE, "Delta Tone");
        delta.commit();
        LibraryTabs.pull(view, R.id.swipe_refresh_songs);
        assertEquals(Arrays.asList("Alpha Tone", "Beta Tone", "Delta Tone", "Gamma Tone"), titles(view));

        Song gamma = DataManager.getInstance().getDbHelper().getSongByPath(new File(dir, "gamma_tone.mp3").getPath());
        PlaybackController.renameSong(view.getContext(), gamma, "Epsilon Tone", new File(dir, "epsilon.mp3").getPath());
        HostMedia.run(2000);
        assertEquals(Arrays.asList("Alpha Tone", "Beta Tone", "Delta Tone", "Epsilon Tone"), titles(view));
    }
}
