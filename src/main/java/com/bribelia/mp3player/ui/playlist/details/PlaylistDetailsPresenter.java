/*
 * Loads a playlist for the attached view and copies its songs into a new playlist. loadPlaylist
 * remembers the id, builds an in-memory playlist for -1, -2 or -3 or reads a stored one otherwise,
 * and passes it to the view synchronously. createPlaylist saves a new playlist, then inserts song
 * links on an io thread and reports back on the main thread. The presenter registers with the
 * event bus in its constructor and unregisters in detachView; while registered, change events
 * reload the remembered id.
 */
package com.bribelia.mp3player.ui.playlist.details;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.content.Context;

import com.utility.DebugLog;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.local.dao.GreenDAOHelper;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.JoinSongWithPlayList;
import com.bribelia.mp3player.data.models.Playlist;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.events.BusEvent;
import com.bribelia.mp3player.events.EventType;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.loaders.HistoryProvider;
import com.bribelia.mp3player.pservices.loaders.LocalSongHelper;
import com.bribelia.mp3player.ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaylistDetailsPresenter extends BasePresenter<PlaylistDetailsView> {
    private Context context;
    private GreenDAOHelper dbManager;
    /**
     * The last loaded playlist; the copy reads from it, so save-as copies whatever was loaded most
     * recently.
     */
    private Playlist playlist;
    /**
     * The last requested id, reused when a bus event triggers a reload.
     */
    private long playlistId;

    public PlaylistDetailsPresenter(Context context) {
        this.context = context;
        this.dbManager = DataManager.getInstance().getDbHelper();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    public void loadPlaylist(long id) {
        this.playlistId = id;
        // With no view attached nothing is loaded, but playlistId has already been updated for
        // later events.
        if (getView() != null) {
            if (id == -1 || id == -2 || id == -3) {
                // Ids -1 to -3 get an unsaved playlist with a fixed name and zero timestamps; the
                // fragment fetches their songs itself.
                if (id == -3)
                    this.playlist = new Playlist(-3L, context.getString(R.string.s_recently_added), false, 0l, 0l);

                if (id == -2)
                    this.playlist = new Playlist(-2L, context.getString(R.string.s_most_played), false, 0l, 0l);

                if (id == -1)
                    this.playlist = new Playlist(-1L, context.getString(R.string.s_recently_played), false, 0l, 0l);
                getView().showPlaylist(this.playlist);
            } else {
                this.playlist = dbManager.getPlaylist(id);
                if (this.playlist != null) this.playlist.resetSongList();
                // An id with no stored playlist passes null, and the view then only updates its
                // empty state.
                getView().showPlaylist(this.playlist);
            }
        }
    }

    public void createPlaylist(String plName) {
        Playlist playlist = new Playlist();
        playlist.setPlaylistName(plName);
        playlist.setCreated(System.currentTimeMillis());
        playlist.setModified(System.currentTimeMillis());
        // Saved before savePlaylistSongs so that createdPlaylist.getId() is set when the join rows
        // are built.
        this.dbManager.savePlayList(playlist);
        savePlaylistSongs(playlist);
    }

    private void savePlaylistSongs(Playlist createdPlaylist) {
        // The lookup and inserts run on the io scheduler, and the result is observed on the main
        // thread so onPlaylistSaved can touch the view. Errors are only logged, and the view is
        // not told about them.
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> this.insertSongJoins(createdPlaylist, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onPlaylistSaved, PlaylistDetailsPresenter::logError);
    }

    private void insertSongJoins(Playlist createdPlaylist, ObservableEmitter<Boolean> emitter) {
        // With no loaded playlist nothing is copied, yet true is still emitted and the view still
        // reports success.
        if (this.playlist != null) {
            List<Song> songListInPlayList = null;

            if (playlist.getId() == -1) {
                songListInPlayList = DataManager.getInstance().getDbHelper().getSongListInHistory(AppPrefs.getSongSort(context),
                        AppPrefs.isSongSortDesc(context));
            } else if (playlist.getId() == -2) {
                songListInPlayList = HistoryProvider.getMostPlayedSongs(context);
            } else if (playlist.getId() == -3) {
                songListInPlayList = LocalSongHelper.getRecentlyAddedSongs(context);
            } else {
                songListInPlayList = this.playlist.getSongList();
            }
            // An empty or null song list saves nothing.
            if (songListInPlayList != null && !songListInPlayList.isEmpty()) {
                long playlistId = createdPlaylist.getId();
                List<JoinSongWithPlayList> joins = new ArrayList<>();
                for (Song song : songListInPlayList) {
                    // Checks the stored joins only; the new rows are gathered in joins and written
                    // together after the loop.
                    boolean songExists = DataManager.getInstance().getDbHelper().isExistSongInPlayList(song.getId(), playlistId);
                    if (!songExists) {
                        JoinSongWithPlayList joinSongWithPlayList = new JoinSongWithPlayList();
                        joinSongWithPlayList.setPlaylistId(playlistId);
                        joinSongWithPlayList.setSongId(song.getId());
                        joins.add(joinSongWithPlayList);
                    }
                }
                this.dbManager.saveJoins(joins);
            }
        }
        emitter.onNext(true);
        emitter.onComplete();
    }

    private void onPlaylistSaved(Boolean saved) {
        if (getView() != null) {
            getView().onPlaylistCopied();
        }
    }

    private static void logError(Throwable error) {
        DebugLog.loge(error.getMessage());
    }

    /**
     * Looks up the exact name through the database helper; the fragment calls this before creating
     * a playlist.
     */
    public boolean playlistExists(String plName) {
        return dbManager.getPlaylistByName(plName) != null;
    }

    //=== BUS EVENT ===
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent event) {
        // A playlist-list change reloads only the negative built-in ids. Song list, deletion and
        // sort events reload any id. A single playlist change reloads only when the event id
        // equals playlistId or 101.
        if (event.getType() == EventType.PLAYLIST_LIST_CHANGED && playlistId < 0) {
            loadPlaylist(playlistId);
        } else if (event.getType() == EventType.SONG_LIST_CHANGED || event.getType() == EventType.SONG_DELETED
                || event.getType() == EventType.SONG_SORT) {
            loadPlaylist(playlistId);
        } else if (event.getType() == EventType.PLAYLIST_CHANGED
                && (event.getId() == playlistId || event.getId() == 101)) {
            loadPlaylist(playlistId);
        }
    }


}
