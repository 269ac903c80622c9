/*
 * Presents the song library to a SongsView: it loads the sorted list from the database into songs,
 * filters it by title for search text, rescans media on request and reacts to bus events. Search
 * text passes through searchSubject, which debounces it and hands it to applyQuery on the main
 * thread. Filtering then runs on an io thread and its results come back on the main thread. songs
 * and query are the state that loading, searching and removal share. The subject is made in the
 * constructor and completed in detachView, so search must not be called after detachView.
 */
package com.bribelia.mp3player.ui.songs;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.content.Context;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.bribelia.mp3player.actions.MediaScanner;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.local.dao.GreenDAOHelper;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.events.BusEvent;
import com.bribelia.mp3player.events.EventType;
import com.bribelia.mp3player.ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongListPresenter extends BasePresenter<SongsView>
        implements MediaScanner.ScanListener {
    private Context context;
    private GreenDAOHelper daoHelper;
    /**
     * Created by subscribeSearch and set to null in detachView.
     */
    private io.reactivex.subjects.PublishSubject<String> searchSubject;
    /**
     * Last full list read from the database; when a song is deleted it is trimmed instead of
     * reloaded. It is null until loadSongs runs with a view attached.
     */
    private List<Song> songs;
    private MediaScanner songScanner;
    /**
     * Latest search text after the debounce; empty means no filter, so the full list is shown.
     */
    private String query = "";

    public SongListPresenter(Context context) {
        this.context = context;
        this.daoHelper = DataManager.getInstance().getDbHelper();
        subscribeSearch();
        // Registered here and unregistered in detachView, so each presenter must be destroyed
        // exactly once.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        searchSubject.onComplete();
        searchSubject = null;
        EventBus
                .getDefault()
                .unregister(this);
    }

    /**
     * Re-reads the list with the sort field and direction kept in AppPrefs. While a search is
     * active the fresh list is filtered again rather than shown whole, so a sort change keeps the
     * current filter. Does nothing while no view is attached.
     */
    public void loadSongs() {
        if (getView() != null) {
            songs = daoHelper
                    .getSongList(AppPrefs.getSongSort(context),
                            AppPrefs.isSongSortDesc(context));
            if (query.isEmpty()) {
                getView().showSongs(songs);
            } else {
                searchSongsAsync(query);
            }
        }
    }

    public void startScan() {
        // A new scanner is made only when none exists or the last one has stopped, so calls made
        // during a scan are ignored.
        if (songScanner == null || !songScanner.isScanning()) {
            songScanner = new MediaScanner(context, this);
            songScanner.startScan();
        }
    }

    public void search(String s) {
        searchSubject.onNext(s);
    }

    // Search input is delivered 300 ms after the last change
    private void subscribeSearch() {
        searchSubject = io.reactivex.subjects.PublishSubject.create();
        searchSubject
                .debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(query -> SongListPresenter.this.applyQuery(query));

    }

    private void applyQuery(String query) {
        // query is set before the search starts, so showSearchResults can match the result against
        // it.
        this.query = query;
        searchSongsAsync(query);
    }

    private void searchSongsAsync(String s) {
        // The text s travels with the request, so a result for an older query can be told apart
        // when it arrives.
        Observable.create((ObservableOnSubscribe<List<Song>>) emitter -> filterByTitle(s, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this.showSearchResults(s), this
                        .showSearchError(s));
    }

    /**
     * Matches a song when the query is in the accent-stripped lowercase title or in the plain
     * lowercase title. Nothing is emitted when the list is null, so the view keeps its previous
     * contents.
     */
    private void filterByTitle(String s, ObservableEmitter emitter) {
        if (songs != null) {
            List<Song> results = new ArrayList<>();
            for (Song song : songs) {
                String title = UtilsLib.removeAccents(song.getTitle()).toLowerCase();
                // The query is lowercased on each pass. An empty query is contained in every
                // title, so all songs match.
                if (title.contains(s.toLowerCase()) || song.getTitle().toLowerCase()
                        .contains(s.toLowerCase())) {
                    results.add(song);
                }
            }
            // A disposed subscriber gets nothing; the emitter never calls onComplete.
            if (!emitter.isDisposed()) {
                emitter.onNext(results);
            }
        }
    }

    private Consumer<List<Song>> showSearchResults(String s) {
        return results -> {
            // Results whose query is no longer current are dropped. Example: typing "ab" then
            // "abc" starts two searches; if the "ab" search ends after query became "abc",
            // "ab".equals("abc") is false and its list is not shown.
            if (getView() != null && s.equals(query)) {
                getView().showSongs(results);
            }

        };
    }

    private Consumer<Throwable> showSearchError(String s) {
        return throwable -> {
            DebugLog.loge(throwable.getMessage());
            if (getView() != null && s.equals(query)) {
                // A failed search shows an empty list, but only if it belongs to the current
                // query.
                getView().showSongs(new ArrayList<>());
            }

        };
    }

    private void removeSongAsync(String path) {
        Observable.create((ObservableOnSubscribe<List<Song>>) emitter -> removeSongByPath(path, emitter))
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this.showSongs(), this
                        .showError());
    }

    /**
     * Removes at most the first song whose data path equals the given path; break is needed
     * because removing inside a for-each loop and continuing would throw
     * ConcurrentModificationException. A copy is trimmed and then put in place, so a search still
     * reading the old list on an io thread never sees it change.
     */
    private void removeSongByPath(String path, ObservableEmitter emitter) {
        if (songs != null && !songs.isEmpty()) {
            List<Song> songs = new ArrayList<>(this.songs);
            for (Song song : songs) {
                if (song.getData().equals(path)) {
                    songs.remove(song);
                    break;
                }
            }
            this.songs = songs;
            if (!emitter.isDisposed()) {
                emitter.onNext(songs);
            }

        }
    }

    private Consumer<List<Song>> showSongs() {
        return songs -> {
            // While a search is active the trimmed list is filtered again, as loadSongs does.
            if (getView() != null && !query.isEmpty()) {
                searchSongsAsync(query);
            } else if (getView() != null) {
                getView()
                        .showSongs(songs);
            }

        };
    }

    private Consumer<Throwable> showError() {
        return throwable -> {
            DebugLog.loge(throwable.getMessage());
            if (getView() != null) {
                getView()
                        .showSongs(new ArrayList());
            }

        };
    }

    @Override
    public void onFileScanned(String data) {

    }

    @Override
    public void onScanFinished(List<Song> list) {
        // The scanned list is not used; the view is asked to refresh instead.
        if (getView() != null) {
            getView()
                    .refreshSongs();
        }
    }

    @Override
    public void onScanStarted() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent event) {
        // Runs on the main thread. A list change or a new sort reloads from the database, while
        // SONG_DELETED carries the removed file's path in its label and only trims the cached
        // list.
        if (event.getType() == EventType.SONG_LIST_CHANGED || event.getType() == EventType.SONG_SORT) {
            loadSongs();
        } else if (event.getType() == EventType.SONG_DELETED) {
            removeSongAsync(event.getLabel());
        }
    }
}
