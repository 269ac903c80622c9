/*
 * Walks through hiding a folder from the library and showing it again, on the exclude screen that
 * Settings opens. Test audio is placed so that Podcasts holds one song and Tunes holds two, and
 * the app scans them. The test then moves between the hidden-folder list and the shown-folder
 * list, checking the toasts and how many songs the main screen shows after each change. waitFor,
 * tap and songsShown come from SettingsFragmentTest by static import.
 */
package com.bribelia.mp3player.ui.exclude;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.bribelia.mp3player.ui.settings.SettingsFragmentTest.*;

/** Hide and show folders, on the screen that the Settings tab opens. */
@RunWith(RobolectricTestRunner.class)
public class ExcludeSongActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity main;

    /**
     * Both folder fragments use the same list id, so the fragment passed in decides which list
     * comes back.
     */
    private static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.rv_ex_in_songs);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so this throws
     * a NullPointerException for an off-screen position or a list not yet drawn.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void hideFoldersSeeTheirSongsAndShowThemAgain() throws Exception {
        File audio = HostMedia.copyTestAudio(tmp.newFolder("audio"));
        File music = tmp.newFolder("music");
        // Each pair is a folder name and a copied test file, so Podcasts ends with one song and
        // Tunes with two: three in all.
        String[][] placed = {{"Podcasts", "alpha_tone.mp3"}, {"Tunes", "beta_tone.mp3"}, {"Tunes", "gamma_tone.mp3"}};
        for (String[] p : placed) {
            new File(music, p[0]).mkdirs();
            Files.copy(new File(audio, p[1]).toPath(), new File(music, p[0] + "/" + p[1]).toPath());
        }
        HostMedia.install(music);
        main = (MainActivity) HostMedia.launch();
        // Waits until the scan shows all three songs before opening the exclude screen, so the
        // later counts start from 3.
        waitFor(() -> songsShown(main) == 3);
        tap(main.findViewById(R.id.ll_settings_exclude_songs));
        ExcludeSongActivity screen = Robolectric.buildActivity(ExcludeSongActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        HostMedia.run(300);
        Fragment hidden = screen.getSupportFragmentManager().findFragmentById(R.id.fr_exclude_folder);
        // A fresh install has no hidden folders.
        assertEquals(0, list(hidden).getAdapter().getItemCount());

        // The add button switches to the list of shown folders and sets the include title.
        tap(hidden.getView().findViewById(R.id.fab_add_exclude_folder));
        Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.fr_normal_folder);
        assertEquals(main.getString(R.string.act_title_include_song), screen.getSupportActionBar().getTitle());
        RecyclerView folders = list(shown);
        // Both folders are listed, with Podcasts at position 0.
        assertEquals(2, folders.getAdapter().getItemCount());
        View podcasts = row(folders, 0);
        assertEquals("Podcasts", ((TextView) podcasts.findViewById(R.id.tv_folder_name)).getText().toString());
        tap(podcasts);
        // A tap on a folder row opens its songs as a dialog fragment tagged "dialog" in the list
        // fragment's child manager. Podcasts holds one song.
        DialogFragment songs = (DialogFragment) shown.getChildFragmentManager().findFragmentByTag("dialog");
        assertEquals(1, ((RecyclerView) songs.getDialog().findViewById(R.id.rv_songs)).getAdapter().getItemCount());
        songs.dismiss();

        // Hiding Podcasts removes it from the shown list and drops its one song from the main
        // screen: 3 - 1 = 2.
        tap(podcasts.findViewById(R.id.ib_folder_hide));
        waitFor(() -> "'Podcasts' is hidden".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> folders.getAdapter().getItemCount() == 1 && songsShown(main) == 2);

        // Back returns to the hidden-folder list. The same fragment instance is used again, and
        // its list now holds the one hidden folder.
        screen.onBackPressed();
        HostMedia.run(300);
        assertEquals(main.getString(R.string.act_title_exclude_song), screen.getSupportActionBar().getTitle());
        RecyclerView hiddenList = list(hidden);
        assertEquals(1, hiddenList.getAdapter().getItemCount());
        // Selecting the row and saving from the menu shows the folder again: the hidden list
        // empties and the main screen is back to 3 songs.
        tap(row(hiddenList, 0).findViewById(R.id.cb_folder_select));
        shadowOf(screen).clickMenuItem(R.id.action_save);
        waitFor(() -> hiddenList.getAdapter().getItemCount() == 0 && songsShown(main) == 3);
        assertEquals("'Podcasts' is shown again", ShadowToast.getTextOfLatestToast());
    }
}
