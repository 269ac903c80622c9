package com.bribelia.mp3player.actions;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.local.dao.GreenDAOHelper;
import com.bribelia.mp3player.data.models.Playlist;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.data.models.sorts.SongSort;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.ui.playlist.addsong.song.SongToPlaylistActivity;

import org.jaudiotagger.tag.FieldKey;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.DateFormat;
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

    private static GreenDAOHelper db() {
        return DataManager.getInstance().getDbHelper();
    }

    private static String title(List<Song> songs, int index) {
        return songs.get(index).title;
    }

    @Test
    public void playPlayNextAndAddToQueue() throws Exception {
        tap(SONGS, "Beta Tone", SONG_MORE, R.id.pw_song_play);
        assertEquals("Beta Tone", PlaybackController.getCurrentSong().title);
        assertTrue(PlaybackController.isPlaying());

        tap(SONGS, "Beta Tone", SONG_MORE, R.id.pw_song_play_next);
        assertEquals(string(R.string.msg_cannot_playnext_playing_song), ShadowToast.getTextOfLatestToast());
        assertEquals(3, PlaybackController.getPlayingQueue().size());

        tap(SONGS, "Gamma Tone", SONG_MORE, R.id.pw_song_play_next);
        List<Song> queue = PlaybackController.getPlayingQueue();
        assertEquals("Gamma Tone", title(queue, PlaybackController.getPosition() + 1));

        tap(SONGS, "Alpha Tone", SONG_MORE, R.id.pw_add_song_to_queue);
        queue = PlaybackController.getPlayingQueue();
        assertEquals(5, queue.size());
        assertEquals("Alpha Tone", title(queue, 4));
    }

    @Test
    public void addToPlaylistAndFavouritesThenRemoveInsideThePlaylist() throws Exception {
        Playlist mix = new Playlist();
        mix.setPlaylistName("Mix");
        db().savePlayList(mix);

        tap(SONGS, "Alpha Tone", SONG_MORE, R.id.pw_song_add_playlist);
        Activity chooser = Robolectric.buildActivity(SongToPlaylistActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        row(chooser, R.id.rv_playlist, "Mix").performClick();
        HostMedia.run(300);
        assertEquals("Alpha Tone", title(db().getSongListOfPlaylist(mix.getId(), SongSort.NAME, false), 0));

        tap(SONGS, "Beta Tone", SONG_MORE, R.id.pw_song_add_favorite);
        long favourites = db().getFavoritesPlaylist().getId();
        assertEquals("Beta Tone", title(db().getSongListOfPlaylist(favourites, SongSort.NAME, false), 0));

        tab(1);
        row(R.id.rv_playlist, "Mix").performClick();
        row(R.id.rv_pl_detail, "Alpha Tone");
        TextView label = menu(R.id.rv_pl_detail, "Alpha Tone", SONG_MORE).findViewById(R.id.tv_song_add_playlist);
        assertEquals(string(R.string.mi_remove_from_playlist), label.getText().toString());
        ((android.view.View) label.getParent()).performClick();
        HostMedia.run(1000);
        assertEquals(Collections.emptyList(), texts(R.id.rv_pl_detail, R.id.tv_item_song_title));
        assertTrue(db().getSongListOfPlaylist(mix.getId(), SongSort.NAME, false).isEmpty());
    }

    @Test
    public void renameSongButNotWhilePlayingNorToAnEmptyName() throws Exception {
        tap(SONGS, "Alpha Tone", SONG_MORE, R.id.pw_song_play);
        tap(SONGS, "Alpha Tone", SONG_MORE, R.id.pw_song_rename);
        assertEquals(string(R.string.msg_song_playing_song_rename), ShadowToast.getTextOfLatestToast());
        assertTrue(alpha.exists());

        tap(SONGS, "Beta Tone", SONG_MORE, R.id.pw_song_rename);
        MaterialDialog dialog = dialog();
        dialog.getInputEditText().setText("");
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        answer(dialog, "Beta Renamed");

        File renamed = new File(beta.getParentFile(), "Beta Renamed.mp3");
        assertTrue(renamed.exists() && !beta.exists());
        assertEquals("Beta Renamed", db().getSongByPath(renamed.getPath()).title);
        row(SONGS, "Beta Renamed");
    }

    @Test
    public void deleteSongAfterConfirmation() throws Exception {
        tap(SONGS, "Gamma Tone", SONG_MORE, R.id.pw_song_delete);
        assertTrue(gamma.exists());
        answer(dialog(), null);
        assertFalse(gamma.exists());
        assertNull(db().getSongByPath(gamma.getPath()));
        assertEquals(Arrays.asList("Alpha Tone", "Beta Tone"), texts(SONGS, R.id.tv_item_song_title));
    }

    @Test
    public void shareSongAndShowItsProperties() throws Exception {
        Song song = db().getSongByPath(beta.getPath());
        tap(SONGS, "Beta Tone", SONG_MORE, R.id.pw_share_song);
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.cursorId),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        tap(SONGS, "Beta Tone", SONG_MORE, R.id.pw_song_properties);
        MaterialDialog properties = dialog();
        assertEquals(beta.getPath(), ((TextView) properties.findViewById(R.id.tv_location)).getText().toString());
        assertEquals("1.8 KB", ((TextView) properties.findViewById(R.id.tv_file_size)).getText().toString());
        assertEquals("MP3", ((TextView) properties.findViewById(R.id.tv_file_type)).getText().toString());
        DateFormat format = android.text.format.DateFormat.getMediumDateFormat(main);
        assertEquals(format.format(new Date(beta.lastModified())),
                ((TextView) properties.findViewById(R.id.tv_file_modified)).getText().toString());
    }

    @Test
    public void setAsRingtoneAsksForWriteSettingsFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        tap(SONGS, "Beta Tone", SONG_MORE, R.id.pw_set_as_ringtone);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.getAction());

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        HostMedia.run(300);
        assertEquals(string(R.string.lbl_alert_write_settings_has_been_denied), ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        tap(SONGS, "Beta Tone", SONG_MORE, R.id.pw_set_as_ringtone);
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        HostMedia.run(300);
        Uri song = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, db().getSongByPath(beta.getPath()).cursorId);
        assertEquals(song, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
