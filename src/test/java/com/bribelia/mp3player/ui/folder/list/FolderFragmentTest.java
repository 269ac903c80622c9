/*
 * Covers the Folders tab in its two forms. One is the list of folders that hold songs, whose
 * details screen sorts, plays and shuffles. The other is a tree that browses the external storage
 * directory folder by folder and plays files from it. Test audio is copied into Music under
 * Robolectric's external storage directory, so the tree has a real root to show. start builds the
 * tab over that folder through LibraryTabs.
 */
package com.bribelia.mp3player.ui.folder.list;

import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.MusicService;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.ui.LibraryTabs;
import com.bribelia.mp3player.ui.folder.details.FolderDetailsFragment;
import com.bribelia.mp3player.ui.folder.tree.AudioFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FolderFragmentTest {

    /**
     * The Music folder returned by copyTestAudio is passed straight to LibraryTabs.start. The
     * tests rebuild the same path from the external storage directory when they need it.
     */
    private FolderFragment start() throws Exception {
        File music = HostMedia.copyTestAudio(new File(Environment.getExternalStorageDirectory(), "Music"));
        return LibraryTabs.start(music, 4, FolderFragment.class, R.id.rv_folders, 1);
    }

    @Test
    public void aFolderOpensItsSongs() throws Exception {
        FolderFragment folders = start();
        View view = folders.getView();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // All three test songs sit in one folder, so the list has a single row. Its info line
        // joins the song count with the folder's full path.
        assertEquals(Arrays.asList("Music"), LibraryTabs.texts(view, R.id.rv_folders, R.id.tv_item_folder_name));
        assertEquals(Arrays.asList("3 songs - " + music.getPath()), LibraryTabs.texts(view, R.id.rv_folders, R.id.tv_item_folder_info));

        LibraryTabs.tapRow(view, R.id.rv_folders, 0);
        View details = LibraryTabs.find(folders.getChildFragmentManager().getFragments(), FolderDetailsFragment.class).getView();
        assertEquals(music.getPath(), LibraryTabs.text(details, R.id.tv_folder_detail_title));
        // Sorting descending reverses the titles, so row 1 becomes Beta Tone, which is then
        // played.
        LibraryTabs.sort(details, "Descending");
        assertEquals(Arrays.asList("Gamma Tone", "Beta Tone", "Alpha Tone"), LibraryTabs.texts(details, R.id.rv_folder_detail, R.id.tv_item_song_title));
        LibraryTabs.tapRow(details, R.id.rv_folder_detail, 1);
        assertEquals("Beta Tone", PlaybackController.getCurrentSong().getTitle());
        assertTrue(PlaybackController.isPlaying());
        // The shuffle button sets shuffle mode and queues all 3 songs of the folder.
        details.findViewById(R.id.btn_shuft_list).performClick();
        HostMedia.run(500);
        assertEquals(MusicService.SHUFFLE_MODE_SHUFFLE, PlaybackController.getShuffleMode());
        assertEquals(3, PlaybackController.getPlayingQueue().size());

        // The details screen's own back button closes it. The child fragment is gone after the
        // 1000 ms run.
        details.findViewById(R.id.ib_folder_detail_back).performClick();
        HostMedia.run(1000);
        assertNull(LibraryTabs.find(folders.getChildFragmentManager().getFragments(), FolderDetailsFragment.class));
    }

    @Test
    public void theTreeBrowsesFolderByFolderAndPlaysAFile() throws Exception {
        FolderFragment folders = start();
        // A copy of alpha_tone.mp3 named loose.mp3 is placed at the storage root, so the root
        // shows a file beside the Music folder.
        Files.copy(new File(Environment.getExternalStorageDirectory(), "Music/alpha_tone.mp3").toPath(), new File(Environment.getExternalStorageDirectory(), "loose.mp3").toPath());
        // The tree button gets a raw ACTION_UP touch event dispatched to it, not performClick.
        folders.getView().findViewById(R.id.btn_show_tree).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        HostMedia.run(1000);
        // isFolderListShown is read directly; false means the tree is showing in place of the
        // list.
        assertFalse(folders.isFolderListShown);
        View tree = LibraryTabs.find(folders.getChildFragmentManager().getFragments(), AudioFragment.class).getView();
        // At the root the path label ends with a slash, unlike the Music path checked below.
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/", LibraryTabs.text(tree, R.id.tv_current_path));
        List<String> root = LibraryTabs.texts(tree, R.id.rv_audio, R.id.tv_item_folder_name);
        // Rows are found by name because the test does not fix their order at the root. A tap on
        // loose.mp3 does not start playback.
        LibraryTabs.tapRow(tree, R.id.rv_audio, root.indexOf("loose.mp3"));
        assertFalse(PlaybackController.isPlaying());
        // Opening Music updates the path label and lists its songs by title.
        LibraryTabs.tapRow(tree, R.id.rv_audio, root.indexOf("Music"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Music").getPath(), LibraryTabs.text(tree, R.id.tv_current_path));
        assertEquals(Arrays.asList("Alpha Tone", "Beta Tone", "Gamma Tone"), LibraryTabs.texts(tree, R.id.rv_audio, R.id.tv_item_folder_name));
        // Row 2 in title order is Gamma Tone.
        LibraryTabs.tapRow(tree, R.id.rv_audio, 2);
        assertEquals("Gamma Tone", PlaybackController.getCurrentSong().getTitle());
        assertTrue(PlaybackController.isPlaying());

        // The first back climbs from Music to the root, where Music is listed again. The second
        // back leaves the tree for the folder list.
        folders.getActivity().onBackPressed();
        HostMedia.run(1000);
        assertTrue(LibraryTabs.texts(tree, R.id.rv_audio, R.id.tv_item_folder_name).contains("Music"));
        folders.getActivity().onBackPressed();
        HostMedia.run(1000);
        assertTrue(folders.isFolderListShown);
    }
}
