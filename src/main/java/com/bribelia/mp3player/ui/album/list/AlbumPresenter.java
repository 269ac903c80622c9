package com.bribelia.mp3player.ui.album.list;

import android.content.Context;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.bribelia.mp3player.actions.LibraryGrouper;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.local.dao.GreenDAOHelper;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Album;
import com.bribelia.mp3player.data.models.sorts.AlbumSort;
import com.bribelia.mp3player.events.BusEvent;
import com.bribelia.mp3player.events.EventType;
import com.bribelia.mp3player.ui.base.BasePresenter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps the sorted album list behind an AlbumView and filters it by name as the user types, 300 ms
 * after the last change. Albums are grouped from the DAO's songs by LibraryGrouper and sorted by
 * the saved album sort. Bus events reload the list, and GRID_VIEWS switches grid and list.
 */
public class AlbumPresenter extends BasePresenter<AlbumView> {
    private Context context;
    private GreenDAOHelper daoHelper;
    /**
     * Sorted albums of the last load; null until the first load finishes.
     */
    private List<Album> albums;
    /**
     * Query last applied; empty shows every album.
     */
    private String searchQuery = "";
    private PublishSubject<String> searchSubject;

    public AlbumPresenter(Context context) {
        this.context = context;
        daoHelper = DataManager.getInstance().getDbHelper();
        searchSubject = PublishSubject.create();
        searchSubject.debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applySearchQuery);
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Groups the library's songs into albums on the io thread; the result or an empty list on
     * error reaches the view, so its refresh spinner always stops.
     */
    public void loadAlbums() {
        if (getView() != null) {
            LibraryGrouper.loadAlbums(daoHelper.getSongList())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::setAlbums, this::onLoadError);
        }
    }

    private void onLoadError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        if (getView() != null) getView().showAlbums(new ArrayList<>());
    }

    private void setAlbums(List<Album> albums) {
        AlbumSort sort = AppPrefs.getAlbumSort(context);
        Collator collator = Collator.getInstance();
        Collections.sort(albums, (o1, o2) -> sort == AlbumSort.NO_OF_TRACKS
                ? Integer.compare(o1.getNoOfTracks(), o2.getNoOfTracks())
                : collator.compare(o1.getAlbumName(), o2.getAlbumName()));
        if (AppPrefs.isAlbumSortDesc(context)) Collections.reverse(albums);
        this.albums = albums;
        showFiltered();
    }

    public void searchAlbums(String query) {
        searchSubject.onNext(query);
    }

    private void applySearchQuery(String query) {
        searchQuery = query;
        showFiltered();
    }

    /**
     * Shows the albums whose name, with or without accents, contains the query, ignoring case.
     */
    private void showFiltered() {
        if (getView() == null || albums == null) return;
        String query = searchQuery.toLowerCase();
        List<Album> found = new ArrayList<>();
        for (Album album : albums) {
            String name = String.valueOf(album.getAlbumName());
            if (UtilsLib.removeAccents(name).toLowerCase().contains(query) || name.toLowerCase().contains(query)) {
                found.add(album);
            }
        }
        getView().showAlbums(found);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent event) {
        EventType type = event.getType();
        if (type == EventType.GRID_VIEWS) {
            if (getView() != null) getView().setGridLayout(AppPrefs.isAlbumGridMode(context));
        } else if (type == EventType.ALBUM_LIST_CHANGED || type == EventType.ALBUM_CHANGED || type == EventType.ALBUM_SORT
                || type == EventType.SONG_LIST_CHANGED || type == EventType.SONG_DELETED) {
            loadAlbums();
        }
    }
}
