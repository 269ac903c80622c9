/*
 * Backs the player screen with database work and background updates. attachView subscribes to the
 * EventBus and shows the stored background at once, and detachView unsubscribes. Background events
 * therefore reach the view only while it is attached. Playlist reads run on an IO thread and
 * deliver on the main thread, while creating, looking up and adding run on the calling thread.
 * Adding a song posts PLAYLIST_CHANGED with the playlist id so that other screens can reload.
 */
package com.bribelia.mp3player.ui.player;

import android.content.Context;

import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.local.dao.GreenDAOHelper;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.JoinSongWithPlayList;
import com.bribelia.mp3player.data.models.Playlist;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.events.BackgroundEvent;
import com.bribelia.mp3player.events.BackgroundEventType;
import com.bribelia.mp3player.events.BusEvent;
import com.bribelia.mp3player.events.EventType;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.base.BasePresenter;
import com.bribelia.mp3player.ui.wallpaper.WallpaperFragment;
import com.bribelia.mp3player.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Player screen logic: the playlists of the "add to playlist" menu, new playlists, and the
 * background that the user chose (kept by WallpaperFragment, changed through BackgroundEvent).
 */
public class PlayerPresenter extends BasePresenter<PlayerView> {
    private final Context context;
    private final GreenDAOHelper dbHelper;

    public PlayerPresenter(Context context) {
        this.context = context;
        dbHelper = DataManager.getInstance().getDbHelper();
    }

    @Override
    public void attachView(PlayerView view) {
        super.attachView(view);
        // Must be paired with the unregister in detachView. EventBus throws if the same subscriber
        // registers twice, so attachView cannot run again without a detach in between.
        EventBus.getDefault().register(this);
        view.loadBackground(WallpaperFragment.getBackground(context));
    }

    @Override
    public void detachView() {
        // Unregistered before the base detach, so no background event arrives while the view is
        // being dropped.
        EventBus.getDefault().unregister(this);
        super.detachView();
    }

    public void loadPlaylists() {
        // The sort settings are read from AppPrefs on each call, so a changed sort shows on the
        // next load. Errors are only printed, and the view keeps its old list.
        Observable.fromCallable(() -> dbHelper.getPlaylistList(AppPrefs.isPlaylistSortDesc(context),
                AppPrefs.getPlaylistSortCase(context), false))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showPlaylists, Throwable::printStackTrace);
    }

    private void showPlaylists(List<Playlist> result) {
        // The IO result can arrive after the view has detached, hence the null check.
        if (getView() != null)
            getView().setPlaylists(result);
    }

    public boolean isPlaylistNameExists(String name) {
        // Existence is decided only by whether getPlaylistByName finds a row for this exact
        // string.
        return dbHelper.getPlaylistByName(name) != null;
    }

    public void createPlaylist(String name) {
        Playlist item = new Playlist();
        item.setPlaylistName(name);
        // Two separate clock reads, so created and modified may differ by a millisecond.
        item.setCreated(System.currentTimeMillis());
        item.setModified(System.currentTimeMillis());
        dbHelper.savePlayList(item);
        // Reloads so the menu lists the new playlist.
        loadPlaylists();
    }

    public void addSongToPlaylist(Song song, String name) {
        Playlist playlist = dbHelper.getPlaylistByName(name);
        // An unknown playlist name or a song with cursorId -1 is ignored silently, without a
        // toast.
        if (playlist == null || song.cursorId == -1)
            return;
        // The duplicate check keeps this path from adding the same song to a playlist twice; a
        // toast tells the user instead.
        if (dbHelper.isExistSongInPlayList(song.getId(), playlist.getId())) {
            AppUtils.showToast(context, R.string.msg_song_already_in_playlist);
            return;
        }
        JoinSongWithPlayList join = new JoinSongWithPlayList();
        join.setPlaylistId(playlist.getId());
        join.setSongId(song.getId());
        dbHelper.saveJoin(join);
        BusEvent event = new BusEvent(EventType.PLAYLIST_CHANGED);
        // The id lets subscribers tell which playlist changed.
        event.setId(playlist.getId());
        EventBus.getDefault().post(event);
        AppUtils.showToast(context, R.string.msg_add_song_to_playlist_ok);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackgroundEvent(BackgroundEvent event) {
        if (event.getType() == BackgroundEventType.BACKGROUND_CHANGED && getView() != null)
            getView().loadBackground((Integer) event.getArgs()[0]);
    }
}
