/*
 * Turns a menu action on an album, artist, playlist or folder into work. DELETE and RENAME go to a
 * confirmation or input dialog for any item type. ADD_TO_PLAY_LIST opens SongToPlaylistActivity
 * with the item's key as an extra, and the other actions load the item's songs and pass them to
 * handleSongAction. Album and artist song lookups, renames, deletes and favorites run on the
 * RxJava io scheduler and report back on the Android main thread, while playlist and folder song
 * lookups run on the calling thread. When FileOperations says storage access is needed, the rename
 * or delete is stored on a BaseActivity as a pending SongOperation and access is requested instead
 * of running it; renameItem and deleteItem are public and do the work directly.
 */
package com.bribelia.mp3player.actions;

import io.reactivex.Observable;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.InputType;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Album;
import com.bribelia.mp3player.data.models.Artist;
import com.bribelia.mp3player.data.models.Folder;
import com.bribelia.mp3player.data.models.JoinSongWithPlayList;
import com.bribelia.mp3player.data.models.Playlist;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.data.models.sorts.SongSort;
import com.bribelia.mp3player.events.BusEvent;
import com.bribelia.mp3player.events.EventType;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.pservices.loaders.HistoryProvider;
import com.bribelia.mp3player.pservices.loaders.LocalSongHelper;
import com.bribelia.mp3player.ui.base.BaseActivity;
import com.bribelia.mp3player.ui.playlist.addsong.song.SongToPlaylistActivity;
import com.bribelia.mp3player.utils.AppUtils;
import com.bribelia.mp3player.utils.files.FileOperationResult;
import com.bribelia.mp3player.utils.files.FileOperations;
import com.bribelia.mp3player.utils.files.MediaStoreNotifier;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaItemActions {
    private final Context context;
    /**
     * Rename-only progress dialog, built by showProgress and nulled by hideProgress; deleteItem
     * uses the BaseActivity's own progress dialog instead.
     */
    MaterialDialog progressDialog;

    private final WriteSettingsHandler ringtoneSetter;

    public MediaItemActions(Context context) {
        this.context = context;
        ringtoneSetter = new WriteSettingsHandler(context);
    }

    /**
     * DELETE and RENAME are handled for every item type before any type check, so they return
     * early. SMARTSHARE falls through to the per-type dispatch like any other action. An object of
     * any type other than the four model classes is ignored.
     */
    public void performAction(Object object, SongMenuAction action) {
        if (action == SongMenuAction.DELETE) {
            showDeleteDialog(object);
            return;
        } else if (action == SongMenuAction.RENAME) {
            showRenameDialog(object);
            return;
        } else if (action == SongMenuAction.SMARTSHARE) {
        }
        if (object instanceof Album) {
            performAlbumAction((Album) object, action);
        } else if (object instanceof Artist) {
            performArtistAction((Artist) object, action);
        } else if (object instanceof Playlist) {
            performPlaylistAction((Playlist) object, action);
        } else if (object instanceof Folder) {
            performFolderAction((Folder) object, action);
        }
    }

    /**
     * ADD_TO_PLAY_LIST hands the album name to SongToPlaylistActivity under ALBUM_NAME; every
     * other action loads the album's songs in the user's saved sort order and direction.
     */
    private void performAlbumAction(Album album, final SongMenuAction action) {

        if (action == SongMenuAction.ADD_TO_PLAY_LIST) {
            Intent intent = new Intent(context, SongToPlaylistActivity.class);
            intent.putExtra("ALBUM_NAME", album.getAlbumName());
            context.startActivity(intent);
        } else {

            // A null result from the database is replaced by an empty list, so handleSongAction is
            // never given null from this path.
            Observable.<List<Song>>create(emitter -> {
                try {
                    List<Song> songs = DataManager.getInstance().getDbHelper().getSongListInAlbum(album.getAlbumName(),
                            AppPrefs.getSongSort(context), AppPrefs.isSongSortDesc(context));
                    if (songs == null) {
                        songs = new ArrayList<>();
                    }
                    emitter.onNext(songs);
                } catch (Exception e) {
                    emitter.onError(e);
                }
                emitter.onComplete();
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(songs -> {
                if (songs != null) {
                    handleSongAction(songs, action, "");
                }
            }, throwable -> {
                // A failed lookup is only logged, so the user sees no message.
                DebugLog.loge(throwable.getMessage());
            });
        }

    }


    /**
     * Same flow as performAlbumAction, keyed by the artist name under ARTIST_NAME and loading the
     * artist's songs.
     */
    private void performArtistAction(Artist artist, final SongMenuAction action) {
        if (action == SongMenuAction.ADD_TO_PLAY_LIST) {
            Intent intent = new Intent(context, SongToPlaylistActivity.class);
            intent.putExtra("ARTIST_NAME", artist.getArtistName());
            context.startActivity(intent);
        } else {

            Observable.<List<Song>>create(emitter -> {
                try {
                    List<Song> songs = DataManager.getInstance().getDbHelper().getSongListOfArtist(artist.getArtistName(),
                            AppPrefs.getSongSort(context), AppPrefs.isSongSortDesc(context));
                    if (songs == null) {
                        songs = new ArrayList<>();
                    }
                    emitter.onNext(songs);
                } catch (Exception e) {
                    emitter.onError(e);
                }
                emitter.onComplete();
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(songs -> {
                if (songs != null) {
                    handleSongAction(songs, action, "");
                }
            }, throwable -> {
                DebugLog.loge(throwable.getMessage());
            });
        }

    }

    /**
     * Unlike the album and artist paths, the song lookups here run synchronously on the calling
     * thread.
     */
    private void performPlaylistAction(Playlist playlist, SongMenuAction action) {
        if (action == SongMenuAction.ADD_TO_PLAY_LIST) {
            Intent intent = new Intent(context, SongToPlaylistActivity.class);
            intent.putExtra("PLAYLIST_ID", playlist.getId());
            context.startActivity(intent);
        } else {
            playlist.resetSongList();
            List<Song> songs = null;
            // Negative ids pick the built-in lists: -1 reads the history table in the saved sort
            // order, -2 asks HistoryProvider for most played songs, -3 asks LocalSongHelper for
            // recently added songs.
            if (playlist.getId() == -1) {
                songs = DataManager.getInstance().getDbHelper().getSongListInHistory(AppPrefs.getSongSort(context), AppPrefs.isSongSortDesc(context));
            } else if (playlist.getId() == -2) {
                songs = HistoryProvider.getMostPlayedSongs(context);
            } else if (playlist.getId() == -3) {
                songs = LocalSongHelper.getRecentlyAddedSongs(context);
            } else {
                // For an ordinary playlist, songs are read from the database only when getSongList
                // is non-null after resetSongList; otherwise songs stays null when passed on.
                if (playlist.getSongList() != null) {
                    songs = DataManager.getInstance().getDbHelper().getSongListOfPlaylist(playlist.getId(), AppPrefs.getSongSort(context),
                            AppPrefs.isSongSortDesc(context));
                }
            }
            handleSongAction(songs, action, playlist.getShowedPlaylistName());
        }
    }

    /**
     * ADD_TO_PLAY_LIST passes the folder id under FOLDER_ID. Other actions reload the folder's
     * songs from the database by id, and do nothing when the folder's own song list is null.
     */
    private void performFolderAction(Folder folder, final SongMenuAction action) {
        if (action == SongMenuAction.ADD_TO_PLAY_LIST) {
            Intent intent = new Intent(context, SongToPlaylistActivity.class);
            intent.putExtra("FOLDER_ID", folder.getId());
            context.startActivity(intent);
        } else {
            if (folder.getSongList() != null) {
                List<Song> songs = DataManager
                        .getInstance()
                        .getDbHelper()
                        .getSongListInFolder(folder.getId(), AppPrefs.getSongSort(context),
                                AppPrefs.isSongSortDesc(context));
                handleSongAction(songs, action, "");
            }
        }
    }

    /**
     * The title and the text pre-filled in the input come from the item type. Any other type gets
     * an empty title and empty input.
     */
    private void showRenameDialog(final Object item) {
        String title = "";
        String content = "";
        if (item instanceof Album) {
            title = context.getString(R.string.lbl_rename_album);
            content = ((Album) item).getAlbumName();
        } else if (item instanceof Artist) {
            title = context.getString(R.string.lbl_rename_artist);
            content = ((Artist) item).getArtistName();
        } else if (item instanceof Playlist) {
            title = context.getString(R.string.rename_playlist);
            content = ((Playlist) item).getShowedPlaylistName();
        } else if (item instanceof Folder) {
            title = context.getString(R.string.lbl_rename_folder);
            content = ((Folder) item).getName();
        }
        // Kept so the positive button can tell whether the name was actually changed.
        final String originName = content;
        // Not cancelable and autoDismiss(false), so only the two button callbacks close the
        // dialog. The input callback is empty because the text is read from the EditText in
        // onPositive.
        new MaterialDialog.Builder(context).title(title).cancelable(false).inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.lbl_name), content, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {

                    }
                }).negativeText(R.string.msg_cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                UtilsLib.hideKeyboard(context, dialog.getInputEditText());
                dialog.dismiss();
            }
        }).autoDismiss(false).positiveText(R.string.lbl_change).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Surrounding spaces are dropped, so an input of "  Rock " is compared and saved
                // as "Rock".
                String newName = dialog.getInputEditText().getText().toString().trim();
                // An empty name shows a toast and, because autoDismiss is off, leaves the dialog
                // open for another try; the same playlist message is used for every item type.
                if (newName.isEmpty()) {
                    AppUtils.showToast(context, R.string.msg_playlist_name_empty);
                } else {
                    // An unchanged name just closes the dialog with no rename and no toast.
                    if (!newName.equals(originName)) {

                        // When storage access is needed, the rename waits as a pending operation
                        // on the BaseActivity. With any other context nothing is queued, but the
                        // dialog still closes.
                        if (FileOperations.needsStorageAccess(context, item)) {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).setPendingAction(new SongOperation(SongOperation.OperationType.RENAME, item, newName));
                                FileOperations.requestStorageAccess(context);
                            }
                        } else {
                            renameItem(item, newName);
                        }
                        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                    }
                }

            }
        }).build().show();
    }

    /**
     * The duplicate-name check runs only for playlists and on the calling thread, before the
     * progress dialog appears. A taken name shows a toast and stops the rename.
     */
    public void renameItem(final Object item, final String newName) {
        if (item instanceof Playlist) {
            if (DataManager
                    .getInstance()
                    .getDbHelper()
                    .getPlaylistByName(newName) != null) {
                AppUtils.showToast(context, R.string.msg_playlist_name_exist);
                return;
            }
        }
        showProgress();
        // success starts true, so an item of none of the four types is reported as a success, but
        // no toast matches it.
        Observable.<Boolean>create(emitter -> {
            boolean success = true;
            if (item instanceof Album) {

                success = renameAlbum((Album) item, newName);
            } else if (item instanceof Artist) {

                success = renameArtist((Artist) item, newName);
            } else if (item instanceof Playlist) {

                Playlist playlist = ((Playlist) item);
                // The name is set on the in-memory playlist before the database update, so the
                // object keeps the new name even if updatePlayList returns false.
                playlist.setPlaylistName(newName);
                success = DataManager.getInstance().getDbHelper().updatePlayList(playlist);
            } else if (item instanceof Folder) {
                success = renameFolder((Folder) item, newName);
            }
            emitter.onNext(success);
            emitter.onComplete();
        }).onErrorReturnItem(false).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(success -> {
            hideProgress();
            if (success) {
                if (item instanceof Album) {
                    AppUtils.showToast(context, R.string.msg_rename_album_ok);
                } else if (item instanceof Artist) {
                    AppUtils.showToast(context, R.string.msg_rename_artist_ok);
                } else if (item instanceof Playlist) {
                    AppUtils.showToast(context, R.string.msg_rename_playlist_success);
                } else if (item instanceof Folder) {
                    AppUtils.showToast(context, R.string.msg_rename_folder_success);
                }
            } else {
                if (item instanceof Album) {
                    AppUtils.showToast(context, R.string.msg_rename_album_failure);
                } else if (item instanceof Artist) {
                    AppUtils.showToast(context, R.string.msg_rename_artist_failure);
                } else if (item instanceof Playlist) {
                    AppUtils.showToast(context, R.string.msg_rename_playlist_failure);
                } else if (item instanceof Folder) {
                    AppUtils.showToast(context, R.string.msg_rename_folder_failure);
                }
            }
        });

    }

    /**
     * Sets the new album name on each song; only songs whose MediaStore update succeeds are saved
     * in the database. Returns false when the album has songs and every update fails.
     */
    private boolean renameAlbum(Album album, String newName) {
        if (album != null) {
            // Only the album's song set matters here, so the fixed NAME sort is just for the
            // query.
            List<Song> songs = DataManager.getInstance().getDbHelper().getSongListInAlbum(album.getAlbumName(), SongSort.NAME,
                    true);
            if (songs != null && !songs.isEmpty()) {
                List<Song> updateSongs = new ArrayList<>();
                for (Song song : songs) {
                    // The new name is set on every song object, but only songs whose MediaStore
                    // update returns true are written to the database.
                    song.setAlbumName(newName);
                    if (MediaStoreNotifier.update(context, song)) {
                        updateSongs.add(song);
                    }
                }
                DataManager.getInstance().getDbHelper().updateSongs(updateSongs);
                return !updateSongs.isEmpty();
            }
        }
        // A null album, or an album with no songs, counts as a successful rename.
        return true;
    }

    /**
     * Same as renameAlbum but for the artist name.
     */
    private boolean renameArtist(Artist artist, String newName) {
        if (artist != null) {
            List<Song> songs = DataManager
                    .getInstance()
                    .getDbHelper()
                    .getSongListOfArtist(artist.getArtistName(), SongSort.NAME, true);
            if (songs != null && !songs.isEmpty()) {
                List<Song> updateSongs = new ArrayList<>();
                for (Song song : songs) {
                    song.setArtistName(newName);
                    if (MediaStoreNotifier.update(context, song)) {
                        updateSongs.add(song);
                    }
                }
                DataManager.getInstance().getDbHelper().updateSongs(updateSongs);
                return !updateSongs.isEmpty();
            }
        }
        // A null artist, or an artist with no songs, counts as success.
        return true;
    }

    private boolean renameFolder(Folder folder, String newName) {
        if (folder != null) {
            // Replaces the last path segment: "/sdcard/Music/Old" renamed to "New" gives
            // "/sdcard/Music/New". A path with no "/" gives lastIndexOf -1, so newPath is just
            // newName.
            String newPath = folder.getPath().substring(0, folder.getPath().lastIndexOf("/") + 1) + newName;

            FileOperationResult result = FileOperations.renameFolder(context, newName, folder.getPath());
            // Folder record, song paths and queue are changed only after the file-system rename
            // succeeds.
            if (result.isSuccess()) {
                folder.setName(newName);
                folder.setPath(newPath);
                DataManager
                        .getInstance()
                        .getDbHelper()
                        .updateFolder(folder);
                List<Song> songs = folder.getSongList();
                if (songs != null && !songs.isEmpty()) {
                    for (Song song : songs) {
                        // Each song path becomes newPath, a separator and its file name, e.g.
                        // "/sdcard/Music/New/a.mp3". Unlike renameAlbum, the MediaStore result is
                        // ignored and every song is saved.
                        song.setData(newPath + File.separator + song.getNameFile());
                        MediaStoreNotifier.update(context, song);
                    }
                    DataManager
                            .getInstance()
                            .getDbHelper()
                            .updateSongs(songs);
                    PlaybackController.refreshQueueSongs(songs);
                }
            }
            return result.isSuccess();
        }
        // Unlike renameAlbum and renameArtist, a null folder reports failure.
        return false;
    }

    /**
     * The confirmation text depends on the item type. This dialog uses the library's default
     * dismissal, so both buttons close it.
     */
    private void showDeleteDialog(final Object item) {
        String confirm = "";
        if (item instanceof Album) {
            confirm = context.getString(R.string.confirm_delete_album);
        } else if (item instanceof Artist) {
            confirm = context.getString(R.string.confirm_delete_artist);
        } else if (item instanceof Playlist) {
            confirm = context.getString(R.string.confirm_delete_playlist);
        } else if (item instanceof Folder) {
            confirm = context.getString(R.string.confirm_delete_folder);
        }
        new MaterialDialog.Builder(context).content(confirm).negativeText(R.string.msg_cancel).positiveText(R.string.mi_delete)
                .onPositive((materialDialog, dialogAction) -> {


                    // Same pending storage-access path as rename: the delete is queued only when
                    // the context is a BaseActivity.
                    if (FileOperations.needsStorageAccess(context, item)) {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).setPendingAction(new SongOperation(SongOperation.OperationType.DELETE, item));
                            FileOperations.requestStorageAccess(context);
                        }
                    } else {
                        deleteItem(item);
                    }
                }).build().show();
    }

    /**
     * The progress dialog and its hiding go through BaseActivity, so with any other context no
     * progress is shown.
     */
    public void deleteItem(Object item) {
        if (context != null && context instanceof BaseActivity) {
            ((BaseActivity) context).showProgressDialog(context.getString(R.string.lbl_please_wait));
        }
        Observable.<Boolean>create(emitter -> {
            boolean result = true;
            // Album, artist and playlist deletes only touch the database. A folder is first
            // deleted on disk, and its database record is removed only when that succeeds.
            if (item instanceof Album) {
                Album album = (Album) item;
                result = DataManager
                        .getInstance()
                        .getDbHelper()
                        .deleteAlbum(album.getAlbumName());
            } else if (item instanceof Artist) {
                Artist artist = (Artist) item;
                result = DataManager
                        .getInstance()
                        .getDbHelper()
                        .deleteArtist(artist.getArtistName());
            } else if (item instanceof Playlist) {
                Playlist playlist = (Playlist) item;
                result = DataManager
                        .getInstance()
                        .getDbHelper()
                        .deletePlayList(playlist);
            } else if (item instanceof Folder) {
                Folder folder = (Folder) item;
                File folderFile = new File(folder.getPath());
                FileOperationResult deleteResult = new FileOperations().delete(context, folderFile);
                if (deleteResult.isSuccess()) {
                    DataManager
                            .getInstance()
                            .getDbHelper()
                            .deleteFolder(folder);
                }
                result = deleteResult.isSuccess();
            }
            emitter.onNext(result);
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(success -> {
            // Progress is hidden before the result toast is chosen by item type.
            if (context != null && context instanceof BaseActivity) {
                ((BaseActivity) context).hideProgress();
            }
            if (success) {
                if (item instanceof Album) {
                    AppUtils.showToast(context, R.string.msg_delete_album_ok);
                } else if (item instanceof Artist) {
                    AppUtils.showToast(context, R.string.msg_delete_artist_ok);
                } else if (item instanceof Playlist) {
                    AppUtils.showToast(context, R.string.msg_delete_playlist_ok);
                } else if (item instanceof Folder) {
                    AppUtils.showToast(context, R.string.msg_delete_folder_success);
                }
            } else {
                if (item instanceof Album) {
                    AppUtils.showToast(context, R.string.msg_delete_album_failed);
                } else if (item instanceof Artist) {
                    AppUtils.showToast(context, R.string.msg_delete_artist_failed);
                } else if (item instanceof Playlist) {
                    AppUtils.showToast(context, R.string.msg_delete_playlist_failed);
                } else if (item instanceof Folder) {
                    AppUtils.showToast(context, R.string.msg_delete_folder_failed);
                }
            }
        });

    }

    /**
     * songs must not be null, since isEmpty is called on it first. Only PLAY checks for an
     * empty list; the other actions receive it as it is.
     */
    private void handleSongAction(List<Song> songs, SongMenuAction action, String playlistName) {
        Song firstSong;
        if (!songs.isEmpty())
            firstSong = songs.get(0);
        // PLAY opens a new queue starting at the first song, index 0. The later actions hand the
        // list straight to the playback controller, the favorites playlist, the exclude flag in
        // the database or the share helper.
        if (action == SongMenuAction.PLAY) {

            if (songs.isEmpty()) {
                AppUtils.showToast(context, R.string.s_no_song_to_play);
            } else {
                PlaybackController.openQueue(songs, 0, true);
            }
        } else if (action == SongMenuAction.PLAY_NEXT) {
            PlaybackController.playNext(songs);
        } else if (action == SongMenuAction.ADD_TO_QUEUE) {

            PlaybackController.enqueue(songs);
        } else if (action == SongMenuAction.SHUFFLE_ALL) {

            PlaybackController.openAndShuffleQueue(songs, true);
        } else if (action == SongMenuAction.ADD_TO_FAVORITES) {
            addToFavorites(songs);
        } else if (action == SongMenuAction.EXCLUDE) {
            DataManager
                    .getInstance()
                    .getDbHelper()
                    .excludeSongs(songs, true);
        } else if (action == SongMenuAction.SHARE) {
            AppUtils.shareSongs(context, songs);
        }
    }


    /**
     * The list is raw, so each element is cast to Song. A non-Song element throws
     * ClassCastException, which the catch turns into a logged error.
     */
    private void addToFavorites(List songs) {
        Observable.<Boolean>create(emitter -> {
            try {
                Playlist playlist = DataManager
                        .getInstance()
                        .getDbHelper()
                        .getFavoritesPlaylist();
                // On first use the favorites playlist is created and then read back to get its id.
                if (playlist == null) {
                    DataManager
                            .getInstance()
                            .getDbHelper()
                            .saveFavoritesPlaylist();
                    playlist = DataManager
                            .getInstance()
                            .getDbHelper()
                            .getFavoritesPlaylist();
                }
                if (songs != null && !songs.isEmpty()) {
                    for (Object object : songs) {
                        Song song = (Song) object;

                        // Songs already in favorites are skipped, so repeated adds make no
                        // duplicate join rows.
                        if (!DataManager
                                .getInstance()
                                .getDbHelper()
                                .isExistSongInPlayList(song.getId(), playlist.getId())) {
                            JoinSongWithPlayList join = new JoinSongWithPlayList();
                            join.setPlaylistId(playlist.getId());
                            join.setSongId(song.getId());
                            DataManager
                                    .getInstance()
                                    .getDbHelper()
                                    .saveJoin(join);
                        }
                    }
                    // The PLAYLIST_CHANGED event carries the favorites playlist id. It is posted
                    // whenever the list is non-empty, even if every song was already present.
                    BusEvent event = new BusEvent(EventType.PLAYLIST_CHANGED);
                    event.setId(playlist.getId());
                    EventBus.getDefault().post(event);
                }
                // true is emitted for a null or empty list too, so the success toast shows even
                // when nothing was added.
                emitter.onNext(true);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(success -> {
            AppUtils.showToast(context, R.string.msg_add_song_to_playlist_ok);
        }, throwable -> {
            DebugLog.loge(throwable.getMessage());
        });
    }

    /**
     * Returns early if a dialog is already showing, so overlapping renames share one spinner.
     * progress(true, 100) makes it an indeterminate spinner.
     */
    private void showProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new MaterialDialog.Builder(context).content(R.string.lbl_please_wait)
                .widgetColor(ContextCompat.getColor(context, R.color.green_common)).progress(true, 100)
                .build();
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Nulled so the next showProgress builds a fresh dialog.
            progressDialog = null;
        }
    }
}
