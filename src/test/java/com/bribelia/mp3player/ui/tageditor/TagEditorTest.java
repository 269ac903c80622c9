/*
 * Robolectric test that edits tags through the app's screens and then checks the audio files and
 * the app's database. It first opens the song tag dialog from a song's menu. A blank title must
 * raise a toast and leave the dialog open, and a new title and year must reach the file's tags and
 * the song's database row. Next, album and genre are edited from the album screen, which must
 * change both files of that album and leave the other album alone. Last, the activity is recreated
 * while a song's dialog is open.
 */
package com.bribelia.mp3player.ui.tageditor;

import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.actions.LibraryScreenTest;
import com.bribelia.mp3player.music.R;

import org.jaudiotagger.tag.FieldKey;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TagEditorTest extends LibraryScreenTest {

    private static void type(MaterialDialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    /** The tags are written in the background; the dialog closes when they are. */
    private static void save(MaterialDialog dialog) throws Exception {
        dialog.findViewById(R.id.btn_ok).performClick();
        // The wait ends once the dialog is gone; the assertion after it fails the test if the wait
        // ended with the dialog still showing.
        HostMedia.runUntil(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void editSongTagsFromItsMenuAndAlbumTagsFromTheAlbumScreen() throws Exception {
        tap(SONGS, "Beta Tone", SONG_MORE, R.id.pw_edit_tag);
        MaterialDialog dialog = dialog();
        // A single space, not an empty string, so the empty-title check must treat whitespace as
        // empty.
        type(dialog, R.id.title1, " ");
        // Clicks the button directly instead of calling save(), because this attempt must leave
        // the dialog open.
        dialog.findViewById(R.id.btn_ok).performClick();
        HostMedia.run(100);
        assertEquals(string(R.string.msg_song_title_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        type(dialog, R.id.title1, "Beta Edited");
        type(dialog, R.id.year, "1999");
        save(dialog);
        assertEquals("Beta Edited", tags(beta).getFirst(FieldKey.TITLE));
        assertEquals("1999", tags(beta).getFirst(FieldKey.YEAR));
        // The artist was never typed, so saving must keep the file's existing value.
        assertEquals("Test Artist", tags(beta).getFirst(FieldKey.ARTIST));
        // The edit must also reach the database row, with the year stored as the number 1999.
        assertEquals(1999, db().getSongByPath(beta.getPath()).getYear());
        row(SONGS, "Beta Edited");

        tab(2);
        row(R.id.rv_albums, "Test Album").performClick();
        row(R.id.rv_details, "Beta Edited");
        main.findViewById(R.id.btn_edit_tags).performClick();
        HostMedia.run(300);
        dialog = dialog();
        // The album dialog uses a different title field from the song dialog and must open
        // prefilled with the album's name.
        assertEquals("Test Album", ((EditText) dialog.findViewById(com.utility.R.id.title)).getText().toString());
        type(dialog, com.utility.R.id.title, "Edited Album");
        type(dialog, R.id.genre, "Ambient");
        save(dialog);
        for (File file : new File[]{alpha, beta}) {
            assertEquals("Edited Album", tags(file).getFirst(FieldKey.ALBUM));
            assertEquals("Ambient", tags(file).getFirst(FieldKey.GENRE));
            assertEquals("Test Artist", tags(file).getFirst(FieldKey.ARTIST));
        }
        // Gamma is in another album, so the album-wide edit must not touch it.
        assertEquals("Other Album", tags(gamma).getFirst(FieldKey.ALBUM));
        main.onBackPressed();
        row(R.id.rv_albums, "Edited Album");

        // A rotation while a song's dialog is open brings it back with the song.
        tab(0);
        tap(SONGS, "Gamma Tone", SONG_MORE, R.id.pw_edit_tag);
        ShadowChoreographer.setPaused(false); // the new activity's window is laid out at once
        main.recreate();
        HostMedia.run(300);
        assertEquals("Gamma Tone", ((EditText) dialog().findViewById(R.id.title1)).getText().toString());
    }
}
