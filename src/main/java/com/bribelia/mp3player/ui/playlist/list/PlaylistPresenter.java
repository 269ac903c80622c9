/*
 * Reads playlists from the database using the sort and smart-playlist preferences, keeps them in a
 * cache, and shows them in the attached view, either whole or filtered by the current search text.
 * Text passed to submitSearch goes through a 300 ms debounce, becomes searchQuery, and then
 * filters the cached list on an io thread, with the result delivered on the main thread. Bus
 * events about playlist, song or sort changes trigger a reload. The presenter registers with
 * EventBus in its constructor and unregisters in detachView. It also creates playlists and checks
 * whether a name is already taken.
 */
package com.bribelia.mp3player.ui.playlist.list;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.content.Context;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.local.dao.GreenDAOHelper;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Playlist;
import com.bribelia.mp3player.events.BusEvent;
import com.bribelia.mp3player.events.EventType;
import com.bribelia.mp3player.ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaylistPresenter extends BasePresenter<PlaylistView> {

	private Context context;
	private GreenDAOHelper dbHelper;
	/**
	 * The last loaded list, which filtering reads; it is null before the first load, and it can
	 * also be null if the database returns null.
	 */
	private List<Playlist> playlists;
	/**
	 * An empty value means no filter; it changes only after the debounce, and delivery compares
	 * results against it.
	 */
	private String searchQuery = "";
	private io.reactivex.subjects.PublishSubject<String> searchSubject;

	public PlaylistPresenter(Context context) {
		this.context = context;
		dbHelper = DataManager.getInstance().getDbHelper();
		setupSearch();
		// EventBus holds a reference to this presenter until detachView unregisters it.
		EventBus.getDefault().register(this);
	}

	@Override
	public void detachView() {
		super.detachView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Does nothing without an attached view. Each playlist's song list is reset, and its avatar is
	 * taken from getFirstSongOfPlaylist.
	 */
	public void loadPlaylists() {
		if (getView() != null) {
			List<Playlist> result = dbHelper.getPlaylistList(AppPrefs.isPlaylistSortDesc(context),
					AppPrefs.getPlaylistSortCase(context), AppPrefs.isSmartPlaylistShown(context));
			if (result != null && !result.isEmpty()) {
				for (Playlist item : result) {
					item.resetSongList();
					item.setSongAvatar(dbHelper.getFirstSongOfPlaylist(item.getId()));
				}
			}
			// The list is cached even when it is null or empty; filtering then produces an empty
			// list.
			playlists = result;
			// When the query is empty the view gets the raw result, which can be null; with an
			// active query the fresh list is filtered again so the screen stays in line with the
			// search box.
			if (searchQuery.isEmpty()) {
				getView().showPlaylists(result);
			} else {
				filterPlaylists(searchQuery);
			}
		}
	}

	/**
	 * MAIN thread mode runs this handler on the main thread, so loadPlaylists does its database
	 * read and view update there.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BusEvent event) {
		// Any other event type is ignored.
		if (event.getType() == EventType.PLAYLIST_CHANGED ||
				event.getType() == EventType.SONG_DELETED ||
				event.getType() == EventType.PLAYLIST_LIST_CHANGED ||
				event.getType() == EventType.PLAYLIST_SORT ||
				event.getType() == EventType.SONG_LIST_CHANGED) {
			loadPlaylists();
		}
	}

	// Search input is debounced before the playlists are filtered
	private void setupSearch() {
		searchSubject = io.reactivex.subjects.PublishSubject.create();
		// Only the last value after 300 ms with no new input is passed on; for example, "r", "ro"
		// and "roc" typed less than 300 ms apart cause a single filter run, for "roc".
		searchSubject.debounce(300L, TimeUnit.MILLISECONDS)
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(this::applySearchQuery);
	}

	private void applySearchQuery(String query) {
		// searchQuery is set before filtering so the delivery check accepts this run's result.
		searchQuery = query;
		filterPlaylists(query);
	}

	public void submitSearch(String query) {
		searchSubject.onNext(query);
	}

	private void filterPlaylists(String query) {
		Observable.create((ObservableOnSubscribe<List<Playlist>>) (emitter) -> emitFilteredPlaylists(query, emitter))
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe((List<Playlist> filteredPlaylists) -> deliverFilteredPlaylists(query, filteredPlaylists),
						(Throwable error) -> deliverFilterError(query, error));
	}

	private void emitFilteredPlaylists(String query, ObservableEmitter<List<Playlist>> emitter) {
		List<Playlist> filteredList = new ArrayList<>();
		if (playlists != null && !playlists.isEmpty()) {
			for (Playlist item : playlists) {
				// A playlist matches if, ignoring case, its name passed through
				// UtilsLib.removeAccents or its plain name contains the query; an empty query
				// matches every playlist, because contains("") is true.
				if (UtilsLib.removeAccents(item.getShowedPlaylistName()).toLowerCase().contains(query.toLowerCase())
						|| item.getShowedPlaylistName().toLowerCase().contains(query.toLowerCase())) {
					filteredList.add(item);
				}
			}
		}
		if (!emitter.isDisposed()) {
			emitter.onNext(filteredList);
		}
	}

	private void deliverFilteredPlaylists(String query, List<Playlist> filteredPlaylists) {
		// A result for an older query is dropped: if the user typed "ab" after "a", the "a" run
		// finishes with query != searchQuery and is not shown.
		if (getView() != null && query.equals(searchQuery)) {
			getView().showPlaylists(filteredPlaylists);
		}
	}

	private void deliverFilterError(String query, Throwable error) {
		// The error is logged, and if the failed query is still the current one, the view shows an
		// empty list.
		DebugLog.loge(error.getMessage());
		if (getView() != null && query.equals(searchQuery)) {
			getView().showPlaylists(new ArrayList<>());
		}
	}

	public void createPlaylist(String name) {
		Playlist item = new Playlist();
		item.setPlaylistName(name);
		// Both timestamps are epoch milliseconds taken by separate calls, so they can differ
		// slightly.
		item.setCreated(System.currentTimeMillis());
		item.setModified(System.currentTimeMillis());
		dbHelper.savePlayList(item);
	}

	public boolean isPlaylistNameTaken(String name) {
		Playlist existing = dbHelper.getPlaylistByName(name);
		// A null lookup means the name is free, and a name held by a favorite playlist does not
		// count as taken.
		return existing != null && !existing.getFavorite();
	}
}
