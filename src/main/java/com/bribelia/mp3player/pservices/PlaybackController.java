/*
 * A static front end that screens use for playback, favourites and song-file changes, all sharing
 * one MusicService reference. The reference is set by ServiceBinder when the service connects, and
 * cleared on disconnect or when the last registered connection is unbound. Until it is set, each
 * playback call is skipped and each getter returns a fallback: -1, 0, an empty list, NO_SONG or a
 * NONE mode. Playlist and file changes go to DataManager's database helper and then post a
 * BusEvent on the default EventBus so other screens can refresh. A rename or delete that needs
 * storage access is stored on the BaseActivity as a SongOperation before access is requested.
 */
package com.bribelia.mp3player.pservices;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bribelia.mp3player.actions.SongOperation;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.local.dao.GreenDAOHelper;
import com.bribelia.mp3player.data.models.JoinSongWithPlayList;
import com.bribelia.mp3player.data.models.Playlist;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.events.BusEvent;
import com.bribelia.mp3player.events.EventType;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.base.BaseActivity;
import com.bribelia.mp3player.utils.AppUtils;
import com.bribelia.mp3player.utils.files.FileOperationResult;
import com.bribelia.mp3player.utils.files.FileOperations;
import com.bribelia.mp3player.utils.files.MediaStoreNotifier;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the screens call to play music and to change songs. It binds to MusicService and hands
 * each call to the bound service; with no service bound, the calls do nothing and the getters give
 * "nothing playing".
 */
public class PlaybackController {
    /**
     * The current song when there is none.
     */
    public static final Song NO_SONG = new Song(-1, "", 0, 0, 0, "", 0, 0, "", 0, "");

    /**
     * Written only by ServiceBinder and unbindFromService; while it is null, every forwarding
     * method below returns its fallback.
     */
    private static MusicService musicService;
    /**
     * Holds the application context from the latest bindToService; addToFavorites shows its toast
     * with it, so it is still null if no bind has happened yet.
     */
    private static Context appContext;
    /**
     * Keyed by the caller's callback so unbindFromService can find the wrapper that was given to
     * bindService. Binding twice with the same callback replaces the earlier wrapper in the map.
     */
    private static final Map<ServiceConnection, ServiceBinder> connections = new HashMap<>();

    /**
     * Starts and binds MusicService; the callback hears of the connection after the controller
     * has taken the service.
     */
    public static boolean bindToService(Context context, ServiceConnection callback) {
        // Stores the application context, not the passed one, so the static field keeps no
        // activity alive.
        appContext = context.getApplicationContext();
        // The service is also started, not only bound, so under Android's rules it can keep
        // running after every client unbinds.
        context.startService(new Intent(context, MusicService.class));
        ServiceBinder binder = new ServiceBinder(callback);
        // Only a successful bind is recorded; on failure false is returned and a later unbind with
        // this callback finds nothing to release.
        if (context.bindService(new Intent(context, MusicService.class), binder, Context.BIND_AUTO_CREATE)) {
            connections.put(callback, binder);
            return true;
        }
        return false;
    }

    /**
     * Releases the wrapper registered for this callback. An unknown callback skips unbindService
     * but can still clear the service reference.
     */
    public static void unbindFromService(Context context, ServiceConnection callback) {
        ServiceBinder binder = connections.remove(callback);
        if (binder != null) {
            context.unbindService(binder);
        }
        // The shared reference is dropped only once no caller is bound, so one screen unbinding
        // does not cut off the others.
        if (connections.isEmpty()) {
            musicService = null;
        }
    }

    /**
     * Wraps the caller's callback so the shared service reference is updated around each
     * connection change.
     */
    private static class ServiceBinder implements ServiceConnection {
        private final ServiceConnection callback;

        ServiceBinder(ServiceConnection callback) {
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Set before the callback runs, so the callback can already use the controller. The
            // cast expects the binder to be a MusicService.MusicBinder.
            musicService = ((MusicService.MusicBinder) service).getService();
            if (callback != null) {
                callback.onServiceConnected(name, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (callback != null) {
                callback.onServiceDisconnected(name);
            }
            // Cleared after the callback, so inside onServiceDisconnected the callback still sees
            // the old service.
            musicService = null;
        }
    }

    // ---- queue

    public static void openQueue(List<Song> queue, int startPosition, boolean startPlaying) {
        if (musicService != null) {
            musicService.openQueue(queue, startPosition, startPlaying);
        }
    }

    /**
     * Plays the list from a random song with shuffle on.
     */
    public static void openAndShuffleQueue(List<Song> queue, boolean startPlaying) {
        if (musicService != null) {
            musicService.openAndShuffleQueue(queue, startPlaying);
        }
    }

    public static void playNext(Song song) {
        playNext(Collections.singletonList(song));
    }

    public static void playNext(List<Song> songs) {
        // Null and empty lists stop here, so the service only receives lists with at least one
        // song.
        if (musicService != null && songs != null && !songs.isEmpty()) {
            musicService.playNext(songs);
        }
    }

    public static void enqueue(Song song) {
        enqueue(Collections.singletonList(song));
    }

    public static void enqueue(List<Song> songs) {
        if (musicService != null && songs != null && !songs.isEmpty()) {
            musicService.enqueue(songs);
        }
    }

    public static void refreshQueueSongs(List<Song> songs) {
        if (musicService != null) {
            musicService.refreshQueueSongs(songs);
        }
    }

    public static List<Song> getPlayingQueue() {
        // With no service, a new empty list is returned each time, and adding to it changes no
        // queue.
        return musicService != null ? musicService.getPlayingQueue() : new ArrayList<Song>();
    }

    public static int getPosition() {
        // -1 stands for no position when nothing is bound.
        return musicService != null ? musicService.getPosition() : -1;
    }

    public static void playSongAt(int position) {
        if (musicService != null) {
            musicService.playSongAt(position);
        }
    }

    /**
     * Never null: with nothing to play it is NO_SONG, whose cursorId is -1.
     */
    public static Song getCurrentSong() {
        return musicService != null ? musicService.getCurrentSong() : NO_SONG;
    }

    /**
     * Plays an audio file opened from another app: the library's song for its path if there is
     * one, else the file itself.
     */
    public static void playFromUri(Uri uri) {
        // With no bound service the uri is ignored and nothing plays.
        if (musicService == null) {
            return;
        }
        String path = null;
        // A file: uri carries the path itself. Any other scheme is resolved through the content
        // resolver, using the DATA column of the first row.
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            Cursor cursor = musicService.getContentResolver().query(uri,
                    new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                // Closed whenever the query returned a cursor, including when it had no row.
                cursor.close();
            }
        }
        // A song from the library keeps its stored id and tags; only a path that is not in the
        // library falls through.
        Song song = path == null ? null : DataManager.getInstance().getDbHelper().getSongByPath(path);
        if (song == null) {
            String data = path != null ? path : uri.toString();
            song = new Song(0, uri.getLastPathSegment(), 0, 0, 0, data, 0, 0, "", 0, "");
        }
        // Replaces the queue with this single song and starts it.
        musicService.openQueue(Collections.singletonList(song), 0, true);
    }

    // ---- playing

    public static void playOrPause() {
        if (musicService != null) {
            musicService.playOrPause();
        }
    }

    public static boolean isPlaying() {
        return musicService != null && musicService.isPlaying();
    }

    public static void playNextSong() {
        if (musicService != null) {
            musicService.playNextSong(true);
        }
    }

    public static void playPreviousSong() {
        if (musicService != null) {
            musicService.playPreviousSong();
        }
    }

    /**
     * Returns -1 when no service is bound.
     */
    public static int seekTo(int millis) {
        return musicService != null ? musicService.seekTo(millis) : -1;
    }

    public static int getSongProgressMillis() {
        return musicService != null ? musicService.getSongProgressMillis() : -1;
    }

    public static int getSongDurationMillis() {
        return musicService != null ? musicService.getSongDurationMillis() : -1;
    }

    public static int getAudioSessionId() {
        return musicService != null ? musicService.getAudioSessionId() : 0;
    }

    public static int getRepeatMode() {
        return musicService != null ? musicService.getRepeatMode() : MusicService.REPEAT_MODE_NONE;
    }

    public static void cycleRepeatMode() {
        if (musicService != null) {
            musicService.cycleRepeatMode();
        }
    }

    public static int getShuffleMode() {
        return musicService != null ? musicService.getShuffleMode() : MusicService.SHUFFLE_MODE_NONE;
    }

    public static void toggleShuffleMode() {
        if (musicService != null) {
            musicService.toggleShuffleMode();
        }
    }

    public static void setShakeEnabled(boolean enabled) {
        if (musicService != null) {
            musicService.setShakeEnabled(enabled);
        }
    }

    // ---- playlists

    /**
     * Adds the song to the favourites playlist, which is made on first use; a song already there
     * is not added twice.
     */
    public static void addToFavorites(Song song) {
        GreenDAOHelper helper = DataManager.getInstance().getDbHelper();
        Playlist favorites = helper.getFavoritesPlaylist();
        // The favourites playlist is null until it is first saved, so it is created and read back
        // to get its id.
        if (favorites == null) {
            helper.saveFavoritesPlaylist();
            favorites = helper.getFavoritesPlaylist();
        }
        // This check keeps a song from being joined twice. The event and the toast below are still
        // sent when the song was already there.
        if (!helper.isExistSongInPlayList(song.getId(), favorites.getId())) {
            JoinSongWithPlayList join = new JoinSongWithPlayList();
            join.setPlaylistId(favorites.getId());
            join.setSongId(song.getId());
            helper.saveJoin(join);
        }
        BusEvent event = new BusEvent(EventType.PLAYLIST_CHANGED);
        event.setId(favorites.getId());
        EventBus.getDefault().post(event);
        AppUtils.showToast(appContext, R.string.msg_add_song_to_playlist_ok);
    }

    public static void removeFromPlaylist(Song song, long playlistId) {
        // The event carries the playlist id so listeners can tell which list changed.
        DataManager.getInstance().getDbHelper().removeSongFromPlaylist(song.getId(), playlistId);
        BusEvent event = new BusEvent(EventType.PLAYLIST_CHANGED);
        event.setId(playlistId);
        EventBus.getDefault().post(event);
    }

    // ---- song files

    /**
     * Asks for the song's new name. Where the file needs the storage access grant, the rename
     * waits in the activity until the grant comes.
     */
    public static void renameSong(final Context context, final Song song) {
        new MaterialDialog.Builder(context)
                .title(R.string.lbl_rename_song)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.lbl_name), song.title, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        String newName = input.toString().trim();
                        // A blank name or the unchanged title closes the dialog with no rename.
                        if (newName.isEmpty() || newName.equals(song.title)) {
                            return;
                        }
                        // The extension is kept only if the last '.' comes after the last '/'. For
                        // "/m/a.b/song.mp3" it is ".mp3", so the name "New" gives
                        // "/m/a.b/New.mp3". For "/m/a.b/song" the extension is empty.
                        String extension = song.data.lastIndexOf('.') > song.data.lastIndexOf('/')
                                ? song.data.substring(song.data.lastIndexOf('.')) : "";
                        String newPath = new File(song.data).getParent() + File.separator + newName + extension;
                        // The operation is stored before access is requested so the activity can
                        // replay it. If the context is not a BaseActivity, nothing happens.
                        if (FileOperations.needsStorageAccess(context, song)) {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).setPendingAction(
                                        new SongOperation(SongOperation.OperationType.RENAME, song, newName, newPath));
                                FileOperations.requestStorageAccess(context);
                            }
                        } else {
                            renameSong(context, song, newName, newPath);
                        }
                    }
                })
                .negativeText(R.string.msg_cancel)
                .positiveText(R.string.lbl_change)
                .show();
    }

    /**
     * Renames the song's file to newPath and gives the song the title newName, in the media
     * database, the library and the queue.
     */
    public static void renameSong(Context context, Song song, String newName, String newPath) {
        // Only the new file name and the old path are passed; the parent folder stays the same.
        FileOperationResult result = FileOperations.renameFolder(context, new File(newPath).getName(), song.data);
        if (!result.isSuccess()) {
            AppUtils.showToast(context, R.string.msg_rename_song_failed);
            return;
        }
        // The song is changed only after the file rename succeeds, so on failure it keeps its old
        // title and path.
        song.title = newName;
        song.setData(newPath);
        // The media database, the library and the queue are updated with the new path, and only
        // then is the list event posted, so listeners read fresh data.
        MediaStoreNotifier.update(context, song);
        DataManager.getInstance().getDbHelper().updateSongs(Collections.singletonList(song));
        refreshQueueSongs(Collections.singletonList(song));
        EventBus.getDefault().post(new BusEvent(EventType.SONG_LIST_CHANGED));
        AppUtils.showToast(context, R.string.msg_rename_song_success);
    }

    /**
     * Deletes the song's file, if it is still there, and takes the song out of the library, the
     * queue and the lists.
     */
    public static void deleteSong(Context context, Song song) {
        // On failure it returns before the queue, the events or the media scan are touched.
        if (!FileOperations.deleteSong(context, song)) {
            AppUtils.showToast(context, R.string.msg_delete_song_failed);
            return;
        }
        // The song is taken out of the queue only while a service is bound; the event below is
        // posted either way.
        if (musicService != null) {
            musicService.removeSong(song);
        }
        BusEvent event = new BusEvent(EventType.SONG_DELETED);
        // The label carries the deleted song's path so listeners can tell which song to drop.
        event.setLabel(song.data);
        EventBus.getDefault().post(event);
        FileOperations.notifyMediaChanged(context);
    }

    /**
     * After a delete that failed: where the storage access grant is missing it is asked for and
     * the delete waits for it in the activity; otherwise the failure is shown.
     */
    public static void requestDeleteSong(Context context, Song song) {
        // Both conditions must hold. A context that is not a BaseActivity gets the failure toast
        // even when access is missing.
        if (FileOperations.needsStorageAccess(context, song) && context instanceof BaseActivity) {
            ((BaseActivity) context).setPendingAction(new SongOperation(SongOperation.OperationType.DELETE, song));
            FileOperations.requestStorageAccess(context);
        } else {
            AppUtils.showToast(context, R.string.msg_delete_song_failed);
        }
    }
}
