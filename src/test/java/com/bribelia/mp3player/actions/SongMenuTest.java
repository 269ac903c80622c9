/*
 * Exercises the items of a song row's popup menu on the launched app: playing and queueing, filing
 * into playlists and favorites, removing from a playlist, renaming, deleting, sharing, showing
 * properties, and cutting and setting a ringtone. It also checks where a popup lands for a row
 * near the bottom of the screen. placedPopup recomputes the window position from its gravity and
 * offsets, and assertPopupAbove compares that with the anchor; MediaItemActionsTest reuses both.
 * When the app starts an activity, the test reads it from Robolectric's shadows, and where the
 * test goes on inside that activity it builds it from the captured intent.
 */
package com.bribelia.mp3player.actions;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.media.RingtoneManager;
import android.os.Process;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.data.models.Playlist;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.data.models.sorts.SongSort;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.ui.LibraryTabs;
import com.bribelia.mp3player.ui.editor.RingtoneEditActivity;
import com.bribelia.mp3player.ui.playlist.addsong.song.SongToPlaylistActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SongMenuTest extends LibraryScreenTest {

    private static String title(List<Song> songs, int index) {
        return songs.get(index).title;
    }

    private static String text(MaterialDialog dialog, int view) {
        return ((TextView) dialog.findViewById(view)).getText().toString();
    }

    @Test
    public void playQueueAndFileSongsIntoPlaylistsFromTheirRows() throws Exception {
        // Playing Beta makes it the current song and starts playback; the queue holds the three
        // listed songs.
        tap(SONGS, "Beta Tone", SONG_MORE, R.id.pw_song_play);
        assertEquals("Beta Tone", PlaybackController.getCurrentSong().title);
        assertTrue(PlaybackController.isPlaying());
        // Asking to play the current song next is refused with a toast and leaves the queue at
        // three.
        tap(SONGS, "Beta Tone", SONG_MORE, R.id.pw_song_play_next);
        assertEquals(string(R.string.msg_cannot_playnext_playing_song), ShadowToast.getTextOfLatestToast());
        assertEquals(3, PlaybackController.getPlayingQueue().size());
        // Play next inserts the song right after the current position, so the queue grows to four.
        tap(SONGS, "Gamma Tone", SONG_MORE, R.id.pw_song_play_next);
        assertEquals("Gamma Tone", title(PlaybackController.getPlayingQueue(), PlaybackController.getPosition() + 1));
        // Add to queue appends at the end, so Alpha becomes the fifth entry, at index 4.
        tap(SONGS, "Alpha Tone", SONG_MORE, R.id.pw_add_song_to_queue);
        assertEquals(5, PlaybackController.getPlayingQueue().size());
        assertEquals("Alpha Tone", title(PlaybackController.getPlayingQueue(), 4));

        Playlist mix = savePlaylist("Mix");
        tap(SONGS, "Alpha Tone", SONG_MORE, R.id.pw_song_add_playlist);
        // The add-to-playlist item starts SongToPlaylistActivity, which is built from that intent
        // so its rows can be tapped.
        Activity chooser = Robolectric.buildActivity(SongToPlaylistActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        row(chooser, R.id.rv_playlist, "Mix").performClick();
        // Mix held no songs before, so Alpha is its first and only song in name order.
        assertEquals("Alpha Tone", title(db().getSongListOfPlaylist(mix.getId(), SongSort.NAME, false), 0));
        tap(SONGS, "Beta Tone", SONG_MORE, R.id.pw_song_add_favorite);
        assertEquals("Beta Tone", title(db().getSongListOfPlaylist(db().getFavoritesPlaylist().getId(), SongSort.NAME, false), 0));

        tab(1);
        row(R.id.rv_playlist, "Mix").performClick();
        // Inside a playlist, the same menu entry reads as removing from the playlist. The click
        // goes to the entry's parent view, the menu item as a whole.
        TextView item = menu(R.id.rv_pl_detail, "Alpha Tone", SONG_MORE).findViewById(R.id.tv_song_add_playlist);
        assertEquals(string(R.string.mi_remove_from_playlist), item.getText().toString());
        ((View) item.getParent()).performClick();
        HostMedia.run(1000);
        assertEquals(Collections.emptyList(), texts(R.id.rv_pl_detail, R.id.tv_item_song_title));
        assertTrue(db().getSongListOfPlaylist(mix.getId(), SongSort.NAME, false).isEmpty());
    }

    /** Where the window manager puts the latest popup (Robolectric leaves its window at x, y whatever the gravity). */
    static Rect placedPopup() {
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        DisplayMetrics screen = window.getResources().getDisplayMetrics();
        Rect placed = new Rect();
        // Gravity.apply places a window of this size inside the full screen rectangle, offset by
        // params.x and params.y, which gives where the window manager would show it.
        Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, screen.widthPixels, screen.heightPixels),
                params.x, params.y, placed);
        return placed;
    }

    /** The menu's arrow points at the anchor's top from just above it. */
    static void assertPopupAbove(View anchor) {
        int[] at = new int[2];
        anchor.getLocationOnScreen(at);
        // Worked example: an anchor whose top is at y=900 with a 12 px arrow dimension must give a
        // popup bottom of 912, so the window ends one arrow size below the anchor's top.
        assertEquals(at[1] + (int) anchor.getResources().getDimension(R.dimen.dp_popup_arrow), placedPopup().bottom);
    }

    @Test
    public void menuOfARowLowOnTheScreenOpensAboveIt() throws Exception {
        // Two more copies of the three MP3s lengthen the list. The pull refresh makes the app pick
        // them up, and row returns the last match, the lowest Gamma Tone row.
        HostMedia.copyTestAudio(new File(lib, "More"));
        HostMedia.copyTestAudio(new File(lib, "Most"));
        LibraryTabs.pull(main.getWindow().getDecorView(), R.id.swipe_refresh_songs);
        View more = row(SONGS, "Gamma Tone").findViewById(SONG_MORE);
        more.performClick();
        assertPopupAbove(more);
    }

    @Test
    public void renameSongButNotWhilePlayingNorToAnEmptyName() throws Exception {
        // Alpha is now playing, so renaming it is refused with a toast.
        tap(SONGS, "Alpha Tone", SONG_MORE, R.id.pw_song_play);
        tap(SONGS, "Alpha Tone", SONG_MORE, R.id.pw_song_rename);
        assertEquals(string(R.string.msg_song_playing_song_rename), ShadowToast.getTextOfLatestToast());

        MaterialDialog dialog = tap(SONGS, "Beta Tone", SONG_MORE, R.id.pw_song_rename);
        // An empty name disables the OK button, so an empty rename cannot be confirmed.
        dialog.getInputEditText().setText("");
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        answer(dialog, "Beta Renamed");
        // The rename keeps the folder and the .mp3 extension, changes only Beta's file, and
        // updates the stored title.
        File renamed = new File(beta.getParentFile(), "Beta Renamed.mp3");
        assertTrue(renamed.exists() && !beta.exists() && alpha.exists());
        assertEquals("Beta Renamed", db().getSongByPath(renamed.getPath()).title);
        row(SONGS, "Beta Renamed");
    }

    @Test
    public void deleteSongAfterConfirmation() throws Exception {
        MaterialDialog confirmation = tap(SONGS, "Gamma Tone", SONG_MORE, R.id.pw_song_delete);
        // The file stays on disk until the confirmation dialog is answered.
        assertTrue(gamma.exists());
        answer(confirmation, null);
        assertFalse(gamma.exists());
        assertNull(db().getSongByPath(gamma.getPath()));
        assertEquals(Arrays.asList("Alpha Tone", "Beta Tone"), texts(SONGS, R.id.tv_item_song_title));
    }

    @Test
    public void shareSongsAndShowASongsProperties() throws Exception {
        tap(SONGS, "Beta Tone", SONG_MORE, R.id.pw_share_song);
        // Sharing starts a chooser that wraps the SEND intent in EXTRA_INTENT; the stream is the
        // song's MediaStore URI.
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(mediaUri(beta), send.getParcelableExtra(Intent.EXTRA_STREAM));

        MaterialDialog properties = tap(SONGS, "Beta Tone", SONG_MORE, R.id.pw_song_properties);
        assertEquals(beta.getPath(), text(properties, R.id.tv_location));
        assertEquals("1.8 KB", text(properties, R.id.tv_file_size));
        assertEquals("MP3", text(properties, R.id.tv_file_type));
        // The expected date uses the device's medium date format, the same way the dialog builds
        // it, instead of a fixed string.
        assertEquals(android.text.format.DateFormat.getMediumDateFormat(main).format(new Date(beta.lastModified())),
                text(properties, R.id.tv_file_modified));
        properties.dismiss();

        tab(2); // an album's songs, from its row
        // Sharing an album sends all of its songs at once, in alpha, beta order.
        tap(R.id.rv_albums, "Test Album", R.id.ib_item_album_more_list, R.id.pw_share);
        send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Arrays.asList(mediaUri(alpha), mediaUri(beta)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void cutRingtoneThenSetItAfterTheWriteSettingsGrant() throws Exception {
        tap(SONGS, "Gamma Tone", SONG_MORE, R.id.pw_make_ringtone);
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        // The cutter activity is built from the intent the app started for a result, so that
        // result can be handed back later.
        RingtoneEditActivity cutter = Robolectric.buildActivity(RingtoneEditActivity.class, edit.intent).setup().get();
        ((SeekBar) cutter.findViewById(R.id.sb_ringtone_start)).setProgress(500);
        ((SeekBar) cutter.findViewById(R.id.sb_ringtone_end)).setProgress(1500);
        TextView play = cutter.findViewById(R.id.btn_ringtone_play);
        play.performClick();
        // Preview plays the one-second selection; 1.1 s later it has stopped and the button reads
        // Play again.
        assertEquals(string(R.string.lbl_stop), play.getText().toString());
        HostMedia.run(1100);
        assertEquals(string(R.string.lbl_play), play.getText().toString());
        cutter.findViewById(R.id.btn_ringtone_save).performClick();
        // Saving goes on until the cutter finishes itself with RESULT_OK.
        HostMedia.runUntil(cutter::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cutter).getResultCode());
        File cut = new File(gamma.getParentFile(), "gamma_tone_cut.mp3");
        assertEquals(1008, HostMedia.durationMs(cut)); // the 14 frames of 72 ms that start in 0.5-1.5 s
        // Returns the cut result to the main screen, after which a gamma_tone_cut row is expected
        // in the Songs list.
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, null);

        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // Write-settings access starts out denied, so setting a ringtone must first send the user
        // to the system settings screen.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // On the first pass the user comes back still denied, so the denial toast shows and no
        // ringtone is set. On the second pass access is granted on return, so the cut file becomes
        // the default ringtone.
        for (int grant : new int[]{AppOpsManager.MODE_ERRORED, AppOpsManager.MODE_ALLOWED}) {
            tap(SONGS, "gamma_tone_cut", SONG_MORE, R.id.pw_set_as_ringtone);
            Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
            // No ringtone is set before the return from settings, on either pass.
            assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
            shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), grant);
            shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null); // what the settings screen returns
            HostMedia.run(300);
        }
        assertTrue(ShadowToast.showedToast(string(R.string.lbl_alert_write_settings_has_been_denied)));
        assertEquals(mediaUri(cut), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
