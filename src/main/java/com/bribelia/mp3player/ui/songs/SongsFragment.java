/*
 * Fragment that lists every song with pull-to-refresh, a search box that opens and closes, sort
 * and shuffle buttons, and an empty state that may hold an ad. A SongListPresenter does the
 * loading, scanning and filtering and answers through the SongsView callbacks, mainly showSongs.
 * showSongs refills the one songs list that the SongAdapter also reads. Views are bound in
 * onCreateView, the list is set up and first loaded in onViewCreated, and the presenter is
 * detached and the views unbound in onDestroyView. Row taps either start playback or open the
 * player through PlaybackController.
 */
package com.bribelia.mp3player.ui.songs;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.utility.UtilsLib;
import com.bribelia.mp3player.AppConfig;
import com.bribelia.mp3player.actions.SongMenu;
import com.bribelia.mp3player.actions.SortHelper;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.ui.base.BaseFragment;
import com.bribelia.mp3player.ui.player.PlayerActivity;
import com.bribelia.mp3player.utils.AdSlots;
import com.bribelia.mp3player.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SongsFragment extends BaseFragment implements SongsView {

    @BindView(R.id.rv_songs)
    RecyclerView rvSongs;
    @BindView(R.id.swipe_refresh_songs)
    SwipeRefreshLayout swipeRefreshSongs;
    @BindView(R.id.iv_no_data)
    ImageView ivSongNoSong;
    @BindView(R.id.tv_no_data)
    TextView tvSongNoSong;
    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;
    @BindView(R.id.ib_song_search)
    ImageView ibSongSearch;
    @BindView(R.id.txt_search_title)
    TextView txtSearchTitle;
    @BindView(R.id.actv_song_search_track)
    AutoCompleteTextView actvSongSearchTrack;
    @BindView(R.id.rl_song_search)
    RelativeLayout rlSongSearch;
    @BindView(R.id.box_search)
    View boxSearch;
    @BindView(R.id.btn_sort_list)
    View btnSortList;
    @BindView(R.id.btn_shuft_list)
    View btnShuffleList;
    private SongMenu popupMenu;
    /**
     * Taken in onCreate, so it is already set when onCreateView builds the presenter and the
     * helpers.
     */
    private Context context;

    /**
     * Shared by reference with the adapter; only showSongs changes its contents.
     */
    private ArrayList<Song> songs = new ArrayList<>();

    private SongListPresenter presenter;
    private SongAdapter adapter;
    /**
     * The last text typed into the search field, saved when the fragment is recreated. While it is
     * non-empty, showSongs does not write the song count into the hints.
     */
    private String searchText = "";
    private Unbinder unbinder;
    private SortHelper sortDialog;

    public SongsFragment() {
    }

    public static SongsFragment newInstance() {
        Bundle args = new Bundle();
        SongsFragment fragment = new SongsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter lives as long as the view: it is shut down in onDestroyView.
        presenter = new SongListPresenter(context);
        presenter.attachView(this);
        View view = inflater.inflate(R.layout.fragment_songs, container, false);
        unbinder = ButterKnife.bind(this, view);
        ivSongNoSong.setImageResource(R.drawable.ic_no_song);
        tvSongNoSong.setText(R.string.tab_song_no_song);
        sortDialog = new SortHelper(context);
        // Setting the text fires onTextChanged through the bound watcher, which stores searchText
        // and asks the presenter to search. onSearch then opens the search box if it is hidden.
        // All of this runs before onViewCreated starts the full load.
        if (savedInstanceState != null) {
            if (!TextUtils.isEmpty(savedInstanceState.getString("searchText"))) {
                actvSongSearchTrack.setText(savedInstanceState.getString("searchText"));
                onSearch();
            }
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("searchText", searchText);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
        refreshSongs();
    }

    public void refreshSongs() {
        // The spinner is shown first; showSongs or hideRefresh turns it off when the presenter
        // answers.
        swipeRefreshSongs.setRefreshing(true);
        presenter.loadSongs();
    }


    private void setupRecyclerView() {
        // Passing this as the listener makes the adapter use the pressable row layout with the
        // more button.
        adapter = new SongAdapter(context, songs, this);
        rvSongs.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvSongs.setAdapter(adapter);
        // A pull asks the presenter for a scan, while refreshSongs asks for a plain load.
        swipeRefreshSongs.setOnRefreshListener(this::requestReload);
        setupSearch();
        btnShuffleList.setVisibility(View.VISIBLE);
    }

    private void requestReload() {
        presenter.startScan();
    }

    private void setupSearch() {
        AppUtils.setKeyboardVisible(getActivity(), false);
        actvSongSearchTrack.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);
        actvSongSearchTrack.setOnEditorActionListener(this::onSearchAction);
    }

    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_NEXT) {
            filterSongs(actvSongSearchTrack.getText().toString());
            UtilsLib.showOrHideKeyboard(getBaseActivity(), false);
            // Focus is given back 200 ms after the keyboard is hidden. focusSearch checks for null
            // because unbind clears the field if the view is destroyed in between.
            new Handler().postDelayed(this::focusSearch, 200);
        }
        // Returning false leaves the event unconsumed, so the field's default action handling
        // still runs.
        return false;
    }

    private void focusSearch() {
        if (actvSongSearchTrack != null) actvSongSearchTrack.requestFocus();
    }

    public void filterSongs(String text) {
        presenter.search(text);
    }

    @Override
    public void onVisible() {
        super.onVisible();

        try {
            // The ad goes into the empty-state container only when all of these hold: ads are on,
            // the list is empty, the fragment is visible to the user, and the shared ad view is
            // itself visible. Otherwise the no-song image is shown. Any exception here is printed
            // and the empty state stays as it is.
            if (AppConfig.adsEnabled && songs.isEmpty() && getUserVisibleHint()) {
                if (AdSlots.primaryAd != null && AdSlots.primaryAd.getAdView() != null && AdSlots.primaryAd.getAdView().getVisibility() == View.VISIBLE) {
                    ivSongNoSong.setVisibility(View.GONE);
                    AdSlots.primaryAd.attachTo(llAdsContainerEmptySong);
                } else {
                    ivSongNoSong.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showEmptyState(boolean isEmpty) {
        if (isEmpty) {
            btnSortList.setVisibility(View.GONE);
            btnShuffleList.setVisibility(View.GONE);

            tvSongNoSong.setVisibility(View.VISIBLE);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            // Called here so an ad can be placed as soon as the list becomes empty.
            onVisible();
        } else {
            btnSortList.setVisibility(View.VISIBLE);
            btnShuffleList.setVisibility(View.VISIBLE);
            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);
        }

    }

    @Override
    public void hideRefresh() {
        if (swipeRefreshSongs.isRefreshing()) swipeRefreshSongs.setRefreshing(false);
    }

    @Override
    public void showSongs(List<Song> songsList) {
        if (swipeRefreshSongs.isRefreshing()) swipeRefreshSongs.setRefreshing(false);
        // Cleared and refilled in place because the adapter holds this same list. A null list
        // leaves it empty.
        songs.clear();
        if (songsList != null) {
            songs.addAll(songsList);
        }
        adapter.notifyDataSetChanged();
        if (songs.isEmpty()) {
            showEmptyState(true);
            // The hints change only while no search text is set. With 42 songs, both read the hint
            // string followed by " (42)". During a search they keep their earlier text.
            if (TextUtils.isEmpty(searchText)) {
                txtSearchTitle.setText(R.string.tab_song_search_hint);
                actvSongSearchTrack.setHint(R.string.tab_song_search_hint);
            }
        } else {
            showEmptyState(false);
            if (TextUtils.isEmpty(searchText)) {
                txtSearchTitle.setText(context.getString(R.string.tab_song_search_hint) + " (" + songs.size() + ")");
                actvSongSearchTrack.setHint(context.getString(R.string.tab_song_search_hint) + " (" + songs.size() + ")");
            }
        }
    }

    @Override
    public void onSongClick(Song song, int position) {
        // Tapping the current song opens the player, casting the context from getContext to
        // Activity. Tapping any other song replaces the queue with the whole shown list, starting
        // at the tapped position.
        if (PlaybackController.getCurrentSong().cursorId == song.cursorId) {
            PlayerActivity.launch((Activity) context);
        } else {
            PlaybackController.openQueue(songs, position, true);
        }
    }

    @Override
    public void onSongMoreClick(View v, Song song, int position) {
        // Created on first use and reused for later rows.
        if (popupMenu == null) {
            popupMenu = new SongMenu(context, getFragmentManager());
        }
        popupMenu.showSongMenu(v, song, position, songs);
    }

    @OnClick(R.id.btn_sort_list)
    void sortListSong() {
        sortDialog.showSortMenu(btnSortList, "SONG");
    }

    @OnClick(R.id.btn_shuft_list)
    void shuffAllSong() {
        PlaybackController.openAndShuffleQueue(songs, true);
    }

    @OnClick(R.id.btn_clear_search_text)
    void onClearBoxSearch() {
        // Clearing takes two steps. A first tap empties the text, which fires onTextChanged and
        // searches with "". A tap on an already empty field closes the box and makes the search
        // icon clickable again.
        if (actvSongSearchTrack.getText() == null || actvSongSearchTrack.getText().toString().isEmpty()) {
            txtSearchTitle.setVisibility(View.VISIBLE);
            rlSongSearch.setVisibility(View.GONE);
            ibSongSearch.setClickable(true);
            AppUtils.setKeyboardVisible(getActivity(), false);
        } else {
            actvSongSearchTrack.setText(null);
        }
    }

    @OnClick({R.id.txt_search_title, R.id.ib_song_search})
    void onSearch() {
        // Toggles the box. While it is open, the search icon is unclickable and the title is
        // hidden.
        if (rlSongSearch.getVisibility() == View.GONE) {
            rlSongSearch.setVisibility(View.VISIBLE);
            actvSongSearchTrack.requestFocus();
            AppUtils.setKeyboardVisible(getActivity(), true);
            txtSearchTitle.setVisibility(View.GONE);
            ibSongSearch.setClickable(false);
        } else {
            rlSongSearch.setVisibility(View.GONE);
            txtSearchTitle.setVisibility(View.VISIBLE);
            AppUtils.setKeyboardVisible(getActivity(), false);
        }
    }

    @OnTextChanged(R.id.actv_song_search_track)
    void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every change, including clearing, runs the search again with the full current text.
        searchText = s.toString();
        filterSongs(searchText);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is detached before unbind sets the bound view fields to null.
        presenter.detachView();
        unbinder.unbind();
    }
}
