/*
 * Drives the rename and delete items of the Albums, Playlists, Artists and Folders menus against
 * the copied library. It checks the outcome in the file tags, on disk, in the database and in the
 * refreshed lists. The tab positions used are 1 for playlists, 2 for albums, 3 for artists and 4
 * for folders. One test installs a shadow that reports a second storage root inside the media
 * folder, so the library sits on what looks like an SD card and a folder rename has to obtain tree
 * access first.
 */
package com.bribelia.mp3player.actions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.music.R;

import org.jaudiotagger.tag.FieldKey;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import host.FolderMediaProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaItemActionsTest extends LibraryScreenTest {
    /**
     * List ids of the tabs used here, alongside SONGS from the base class.
     */
    private static final int ALBUMS = R.id.rv_albums, ARTISTS = R.id.rv_artists, PLAYLISTS = R.id.rv_playlist,
            FOLDERS = R.id.rv_folders;

    /** The device's SD card holds the whole library (the media folder). */
    @Implements(className = "android.app.ContextImpl")
    public static class SdCardContext extends ShadowContextImpl {
        /**
         * Replaces ContextImpl.getExternalFilesDirs while the shadow is active. It returns the
         * usual app directory plus a second one under FolderMediaProvider.folder, the way a device
         * with an SD card lists two roots.
         */
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            return new File[]{getExternalFilesDir(type), new File(FolderMediaProvider.folder, "Android/data/files")};
        }
    }

    @Test
    public void renameAlbumArtistPlaylistAndFolderFromTheirTabs() throws Exception {
        tab(2);
        MaterialDialog dialog = tap(ALBUMS, "Other Album", R.id.ib_item_album_more_list, R.id.pw_rename);
        // A blank name is refused with the empty-name toast, and the dialog stays open for another
        // try.
        answer(dialog, " ");
        assertEquals(string(R.string.msg_playlist_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        answer(dialog, "Renamed Album");
        // Renaming an album writes the new name into the tag of its only file, gamma.
        assertEquals("Renamed Album", tags(gamma).getFirst(FieldKey.ALBUM));
        row(ALBUMS, "Renamed Album");

        tab(3);
        // Renaming an artist rewrites the artist tag of each of its files, alpha and beta.
        answer(tap(ARTISTS, "Test Artist", R.id.ib_item_artist_more, R.id.pw_rename), "Renamed Artist");
        assertEquals("Renamed Artist", tags(alpha).getFirst(FieldKey.ARTIST));
        assertEquals("Renamed Artist", tags(beta).getFirst(FieldKey.ARTIST));
        row(ARTISTS, "Renamed Artist");

        // The playlist is created in the database before switching tabs, so the Playlists tab
        // lists it when it loads.
        savePlaylist("Mix");
        tab(1);
        answer(tap(PLAYLISTS, "Mix", R.id.ib_item_playlist_more, R.id.pw_rename), "Party");
        assertNotNull(db().getPlaylistByName("Party"));
        row(PLAYLISTS, "Party");

        tab(4);
        answer(tap(FOLDERS, "Other", R.id.ib_item_folder_more, R.id.pw_rename), "Renamed Folder");
        assertEquals(string(R.string.msg_rename_folder_success), ShadowToast.getTextOfLatestToast());
        // Renaming a folder moves its files on disk, and the stored song path is expected to
        // follow the move.
        File moved = new File(lib, "Renamed Folder/gamma_tone.mp3");
        assertTrue(moved.exists() && !gamma.exists());
        assertNotNull(db().getSongByPath(moved.getPath()));
        row(FOLDERS, "Renamed Folder");
    }

    @Test
    public void renameAFolderLeftEmptyByDeletingItsSong() throws Exception {
        // Deletes the only song in Other. The folder record is still expected to be renamable
        // afterwards, with the new path stored in the database.
        answer(tap(SONGS, "Gamma Tone", SONG_MORE, R.id.pw_song_delete), null);
        tab(4);
        answer(tap(FOLDERS, "Other", R.id.ib_item_folder_more, R.id.pw_rename), "Empty");
        assertNotNull(db().getFolderByPath(new File(lib, "Empty").getPath()));
        row(FOLDERS, "Empty");
    }

    @Test
    public void menuOfARowLowOnTheScreenOpensAboveIt() throws Exception {
        // Enough playlists to push the Mix 6 row low on the screen, where its menu has to open
        // upward.
        for (int i = 1; i <= 6; i++) savePlaylist("Mix " + i);
        tab(1);
        View more = row(PLAYLISTS, "Mix 6").findViewById(R.id.ib_item_playlist_more);
        more.performClick();
        SongMenuTest.assertPopupAbove(more);
    }

    @Test
    public void deleteAlbumArtistFolderAndPlaylistAfterConfirmation() throws Exception {
        tab(2);
        // Deleting an album removes its songs from the database, here alpha and beta, leaving one
        // album row.
        answer(tap(ALBUMS, "Test Album", R.id.ib_item_album_more_list, R.id.pw_delete), null);
        assertNull(db().getSongByPath(alpha.getPath()));
        assertEquals(Collections.singletonList("Other Album"), texts(ALBUMS, R.id.tv_item_album_name));

        tab(3);
        answer(tap(ARTISTS, "Other Artist", R.id.ib_item_artist_more, R.id.pw_delete), null);
        assertNull(db().getSongByPath(gamma.getPath()));
        // Test Artist's songs went with Test Album, so deleting Other Artist leaves the Artists
        // tab empty.
        assertEquals(Collections.emptyList(), texts(ARTISTS, R.id.tv_item_artist_name));

        tab(4);
        answer(tap(FOLDERS, "Other", R.id.ib_item_folder_more, R.id.pw_delete), null);
        // Deleting a folder removes the directory itself from disk, not only its song.
        assertFalse(gamma.getParentFile().exists());
        assertEquals(Collections.singletonList("Songs"), texts(FOLDERS, R.id.tv_item_folder_name));

        savePlaylist("Mix");
        tab(1);
        answer(tap(PLAYLISTS, "Mix", R.id.ib_item_playlist_more, R.id.pw_delete), null);
        assertNull(db().getPlaylistByName("Mix"));
        assertFalse(texts(PLAYLISTS, R.id.tv_playlist_name).contains("Mix"));
    }

    @Test
    @Config(shadows = SdCardContext.class)
    public void renameOnTheSdCardWaitsForTheAccessGrant() throws Exception {
        tab(4);
        answer(tap(FOLDERS, "Other", R.id.ib_item_folder_more, R.id.pw_rename), "Tunes");
        // Instead of renaming at once, the app asks for a document tree through
        // ACTION_OPEN_DOCUMENT_TREE and leaves the file in place until the result arrives.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        assertTrue(gamma.exists());
        // Returns a tree URI as the system picker would. After that the pending rename runs, and
        // the folder moves and shows its new name.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/1A2B-3C4D%3A")));
        HostMedia.run(1500);
        assertTrue(new File(lib, "Tunes/gamma_tone.mp3").exists());
        row(FOLDERS, "Tunes");
    }
}
