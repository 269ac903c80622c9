/*
 * Keeps the sorted artist list behind an ArtistView and answers text searches over it. loadArtists
 * groups the DAO's songs through LibraryGrouper. The result reaches setArtists, which sorts by the
 * saved preferences and then shows the whole list or re-runs the current search. Queries travel
 * from search through searchSubject to applySearchQuery, which records searchQuery and filters the
 * field artists. Results and errors are shown only if their query still equals searchQuery. Bus
 * events in onMessageEvent restart loading, and the bus call in the constructor is paired with the
 * one in detachView on the same object.
 */
package com.bribelia.mp3player.ui.artist.list;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.content.Context;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.bribelia.mp3player.actions.LibraryGrouper;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.local.dao.GreenDAOHelper;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Artist;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.data.models.sorts.ArtistSort;
import com.bribelia.mp3player.events.BusEvent;
import com.bribelia.mp3player.events.EventType;
import com.bribelia.mp3player.ui.base.BasePresenter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class ArtistListPresenter extends BasePresenter<ArtistView> {

    private GreenDAOHelper daoHelper;
    /**
     * Sorted artists last handed to setArtists; null until the first load finishes, and filtering
     * does nothing while it is null.
     */
    private List<Artist> artists;

    private Context context;

    /**
     * Query last applied by applySearchQuery; it starts empty, and an empty value makes setArtists
     * show the full list instead of filtering.
     */
    private String searchQuery = "";
    private io.reactivex.subjects.PublishSubject<String> searchSubject;
    /**
     * Set before a load starts and cleared in both the success and error callbacks, so loadArtists
     * never starts a second load while one is running; volatile because the callbacks write it as
     * well as loadArtists.
     */
    private volatile boolean loading = false;

    public ArtistListPresenter(Context context) {
        this.context = context;

        daoHelper = DataManager.getInstance().getDbHelper();

        setupSearch();

        // Keep this call paired with the matching call in detachView, which uses the same bus object.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Start loading the artists
     */
    public void loadArtists() {
        // Without a view, or while a load is in flight, the request is dropped rather than queued,
        // so an event arriving mid-load does not start another load.
        if (getView() != null && !loading) {
            final List<Song> allSongs = daoHelper.getSongList();
            loading = true;
            LibraryGrouper.loadArtists(allSongs).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::onArtistsLoaded, this::onLoadError);
        }
    }

    /**
     * Called when the artists are loaded
     *
     * @param artists The loaded artists
     */
    private void onArtistsLoaded(List<Artist> artists) {
        loading = false;
        setArtists(artists);
    }

    /**
     * Called when the load failed
     *
     * @param throwable The throwable thrown
     */
    private void onLoadError(Throwable throwable) {
        loading = false;
        DebugLog.loge(throwable.getMessage());
        if (getView() != null) getView().showArtists(new ArrayList<>());
    }

    /**
     * Set up the query subject to debounce events
     */
    private void setupSearch() {
        searchSubject = io.reactivex.subjects.PublishSubject.create();
        searchSubject.debounce(300L, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::applySearchQuery);
    }

    /**
     * Apply the search query after searching
     *
     * @param query The search query
     */
    private void applySearchQuery(String query) {
        searchQuery = query;
        searchArtists(query);
    }

    /**
     * Push the search query to the debounced subject
     *
     * @param query The search query
     */
    public void search(final String query) {
        // A query typed or restored before the first load is kept, and setArtists filters by it.
        searchSubject.onNext(query);
    }

    /**
     * Filter the loaded artists to find the ones matching the given query
     *
     * @param query The query to search
     */
    private void searchArtists(final String query) {
        Observable.create((ObservableOnSubscribe<List<Artist>>) emitter -> filterArtists(query, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(artists -> showArtists(query, artists),
                        throwable -> showSearchError(query, throwable));
    }

    private void filterArtists(final String query, ObservableEmitter<List<Artist>> emitter) {
        if (artists == null) {
            return;
        }

        // This local list shadows the field; the loop reads this.artists and only the new list is
        // passed on.
        final List<Artist> artists = new ArrayList<>();
        for (final Artist artist : this.artists) {
            // A name matches if the lowercased query appears in either the lowercased raw name or
            // the lowercased result of UtilsLib.removeAccents; for example, query "AB" matches
            // "Cabal" because "cabal" contains "ab", and an empty query matches every artist.
            if (UtilsLib.removeAccents(artist.getArtistName()).toLowerCase().contains(query.toLowerCase()) || artist.getArtistName().toLowerCase().contains(query.toLowerCase())) {
                artists.add(artist);
            }
        }

        if (!emitter.isDisposed()) {
            emitter.onNext(artists);
        }

        emitter.onComplete();
    }

    /**
     * Show the list of artists if the query was not changed
     *
     * @param query   The artist query
     * @param artists The artists returned
     */
    private void showArtists(final String query, final List<Artist> artists) {
        // The equality check drops stale results: if filtering for "ro" finishes after searchQuery
        // has become "rock", nothing is shown, and the later "rock" filter supplies the list.
        if (getView() != null && query.equals(searchQuery)) {
            getView().showArtists(artists);
        }
    }

    /**
     * Show an error message
     *
     * @param query     The artist query
     * @param throwable The throwable object
     */
    private void showSearchError(final String query, final Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        // On failure for the current query the view gets an empty list rather than keeping the
        // previous results.
        if (getView() != null && query.equals(searchQuery)) {
            getView().showArtists(new ArrayList<>());
        }
    }

    /**
     * Set the current artists
     *
     * @param artists The artists to display
     */
    public synchronized void setArtists(final List<Artist> artists) {
        // A null list is ignored, so the previous artists and display stay as they were.
        if (artists == null) {
            return;
        }
        ArtistSort sort = AppPrefs.getArtistSort(context);
        boolean ascending = AppPrefs.isAscending(context);
        // Sorts the passed list in place, so the caller's own list object is reordered and then
        // kept as the field.
        Collections.sort(artists, (o1, o2) -> {
            return compareArtists(sort, o1, o2);
        });
        // Descending order is the ascending sort reversed: with NO_OF_TRACKS, counts 3, 5, 1 sort
        // to 1, 3, 5 and become 5, 3, 1.
        if (!ascending)
            Collections.reverse(artists);
        this.artists = artists;
        if (getView() != null) {
            // With an active query the new data is filtered again, so the visible list keeps
            // matching what was typed.
            if (searchQuery.isEmpty()) {
                getView().showArtists(artists);
            } else {
                searchArtists(searchQuery);
            }
        }
    }

    /**
     * Returns a negative, zero or positive value as o1 sorts before, with or after o2. A null sort
     * or an unhandled value makes all artists equal, and because Collections.sort is stable the
     * incoming order is then kept.
     */
    private static int compareArtists(ArtistSort sort, Artist o1, Artist o2) {
        if (sort == null) {
            return 0;
        }
        final int result;
        switch (sort) {
            case NAME:
                // Name order follows the Collator for the default locale, not raw character codes.
                result = Collator.getInstance().compare(o1.getArtistName(), o2.getArtistName());
                break;

            // Counts are compared with explicit branches; 3 tracks against 5 gives -1, so the
            // 3-track artist comes first in ascending order.
            case NO_OF_TRACKS:
                if (o1.getNoOfTracks() < o2.getNoOfTracks()) {
                    result = -1;
                } else if (o1.getNoOfTracks() == o2.getNoOfTracks()) {
                    result = 0;
                } else {
                    result = 1;
                }

                break;

            case NO_OF_ALBUMS:
                if (o1.getNoOfAlbums() < o2.getNoOfAlbums()) {
                    result = -1;
                } else if (o1.getNoOfAlbums() == o2.getNoOfAlbums()) {
                    result = 0;
                } else {
                    result = 1;
                }

                break;

            default:
                result = 0;
                break;
        }

        return result;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent event) {
        // Any of these five event types reloads from the DAO; the annotation requests delivery on
        // the main thread.
        if (event.getType() == EventType.ARTIST_LIST_CHANGED || event.getType() == EventType.ARTIST_CHANGED || event.getType() == EventType.ARTIST_SORT || event.getType() == EventType.SONG_LIST_CHANGED || event.getType() == EventType.SONG_DELETED) {
            loadArtists();
        }
    }
}
