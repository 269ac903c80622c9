/*
 * Checks adding songs to an existing playlist from its details screen. The details' add button
 * starts PlaylistAddSongActivity, which lists only the library songs the playlist lacks. Ticking
 * one and choosing the add action adds it, finishes the screen with a toast, and the details list
 * still open in MainActivity updates. Setup, rows, dialogs and toasts come from the playlist list
 * and details tests.
 */
package com.bribelia.mp3player.ui.playlist.addsong.playlist;

import android.content.Intent;

import com.bribelia.mp3player.HostMedia;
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

import java.util.Arrays;

import static com.bribelia.mp3player.ui.playlist.details.PlaylistDetailsFragmentTest.openDetails;
import static com.bribelia.mp3player.ui.playlist.details.PlaylistDetailsFragmentTest.songRows;
import static com.bribelia.mp3player.ui.playlist.list.PlaylistFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class PlaylistAddSongActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        HostMedia.install(HostMedia.copyTestAudio(folder.newFolder()));
    }

    @Test
    public void addTickedSongsFromThePlaylistsDetails() throws Exception {
        MainActivity main = openTab();
        // "Mix" starts with Alpha Tone, the first of the three songs.
        savePlaylist("Mix", songs().get(0));
        HostMedia.run(500);
        openDetails(main, "Mix").findViewById(R.id.ib_pl_detail_add).performClick();
        // The tap is only recorded; the intent is taken here and the activity is built from it by
        // hand below.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlaylistAddSongActivity.class.getName(), intent.getComponent().getClassName());

        PlaylistAddSongActivity activity = Robolectric.buildActivity(PlaylistAddSongActivity.class, intent).setup().get();
        HostMedia.run(200);
        // Alpha Tone is missing because "Mix" already holds it.
        assertEquals(Arrays.asList("Beta Tone", "Gamma Tone"), rows(activity, R.id.rv_add_song, R.id.tv_item_song_title, 0));
        // Tapping a row ticks it; nothing is added until the menu action.
        row(activity, R.id.rv_add_song, R.id.tv_item_song_title, "Gamma Tone").performClick();
        shadowOf(activity).clickMenuItem(R.id.action_add_song);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.msg_add_song_to_playlist_ok), toast());
        HostMedia.run(500);
        // The details list opened before shows the added song without being reopened.
        assertEquals(Arrays.asList("Alpha Tone", "Gamma Tone"), songRows(main));
    }
}
