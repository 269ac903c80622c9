/*
 * One Robolectric test starts the app on an empty music folder, opens four library tabs in turn
 * and checks that each shows its no-data message.
 */
package com.bribelia.mp3player.ui;

import android.app.Activity;
import android.view.View;

import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.album.list.AlbumFragment;
import com.bribelia.mp3player.ui.artist.list.ArtistFragment;
import com.bribelia.mp3player.ui.base.BaseFragment;
import com.bribelia.mp3player.ui.folder.list.FolderFragment;
import com.bribelia.mp3player.ui.songs.SongsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EmptyLibraryTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void eachTabShowsItsEmptyState() throws Exception {
        // The folder stays empty, so the start waits for the Songs list to hold zero rows.
        Activity activity = LibraryTabs.start(temp.newFolder("music"), 0, SongsFragment.class, R.id.rv_songs, 0).getActivity();
        // Each entry holds a tab position, the fragment found there, and the message it shows;
        // position 1 is not checked.
        Object[][] tabs = {{0, SongsFragment.class, "No songs"}, {2, AlbumFragment.class, "No albums"},
                {3, ArtistFragment.class, "No artists"}, {4, FolderFragment.class, "No folders"}};
        for (Object[] tab : tabs) {
            // The unchecked cast holds because every class in the table extends BaseFragment.
            View view = LibraryTabs.open(activity, (Integer) tab[0], (Class<? extends BaseFragment>) tab[1]).getView();
            assertEquals(tab[2], LibraryTabs.text(view, R.id.tv_no_data));
            assertEquals(View.VISIBLE, view.findViewById(R.id.tv_no_data).getVisibility());
        }
    }
}
