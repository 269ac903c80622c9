package com.bribelia.mp3player.ui.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribelia.mp3player.AppConfig;
import com.bribelia.mp3player.actions.SongMenu;
import com.bribelia.mp3player.actions.SortHelper;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.events.BusEvent;
import com.bribelia.mp3player.events.EventType;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.ui.player.PlayerActivity;
import com.bribelia.mp3player.ui.songs.SongAdapter;
import com.bribelia.mp3player.ui.songs.SongClickListener;
import com.bribelia.mp3player.utils.AdSlots;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The songs of one album or artist, shown over its list: play from a song, shuffle, sort, the song
 * menu and back. The list reloads when songs are sorted, changed or deleted. A subclass names
 * the header, finds the songs and writes the info line.
 */
public abstract class MediaDetailsFragment extends BaseFragment implements SongClickListener {
    /**
     * Shared with the adapter, the song menu and playback; refilled in place.
     */
    protected ArrayList<Song> songs = new ArrayList<>();
    private SongAdapter adapter;
    private SongMenu songMenu;
    private SwipeRefreshLayout swipeRefresh;
    private TextView tvInfo;
    private ImageView ivNoData;
    private TextView tvNoData;
    private LinearLayout llAdsContainerEmpty;

    /**
     * Sets the header's title and art.
     */
    protected abstract void bindHeader(TextView title, ImageView art);

    /**
     * The songs in the saved song order.
     */
    protected abstract List<Song> findSongs();

    /**
     * The line under the title, read after each load.
     */
    protected abstract String getInfo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_details, container, false);
        bindHeader(view.findViewById(R.id.tv_detail_title), view.findViewById(R.id.iv_detail_art));
        tvInfo = view.findViewById(R.id.tv_detail_info);
        ivNoData = view.findViewById(R.id.iv_no_data);
        tvNoData = view.findViewById(R.id.tv_no_data);
        llAdsContainerEmpty = view.findViewById(R.id.ll_ads_container_empty);
        ivNoData.setImageResource(R.drawable.ic_no_song);
        tvNoData.setText(R.string.tab_song_no_song);

        adapter = new SongAdapter(getContext(), songs, this);
        RecyclerView rvSongs = view.findViewById(R.id.rv_details);
        rvSongs.setLayoutManager(new LinearLayoutManager(getContext()));
        rvSongs.setAdapter(adapter);
        swipeRefresh = view.findViewById(R.id.swipe_refresh_details);
        swipeRefresh.setOnRefreshListener(this::loadSongs);

        view.findViewById(R.id.ib_detail_back).setOnClickListener(v -> getActivity().onBackPressed());
        view.findViewById(R.id.btn_shuft_list).setOnClickListener(v -> PlaybackController.openAndShuffleQueue(songs, true));
        view.findViewById(R.id.btn_sort_list).setOnClickListener(v -> new SortHelper(getContext()).showSortMenu(v, "SONG"));
        loadSongs();
        return view;
    }

    /**
     * Shows the songs, or the empty state.
     */
    private void loadSongs() {
        swipeRefresh.setRefreshing(false);
        songs.clear();
        List<Song> found = findSongs();
        if (found != null) songs.addAll(found);
        adapter.notifyDataSetChanged();
        tvInfo.setText(getInfo());
        int emptyVisibility = songs.isEmpty() ? View.VISIBLE : View.GONE;
        ivNoData.setVisibility(emptyVisibility);
        tvNoData.setVisibility(emptyVisibility);
        llAdsContainerEmpty.setVisibility(emptyVisibility);
        onVisible();
    }

    /**
     * "1 song", "12 songs"; 0 takes the singular too, as in the lists.
     */
    protected String getSongCount() {
        return songs.size() + " " + getString(songs.size() <= 1 ? R.string.info_song_one : R.string.info_song_multi);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // An empty album or artist gives its space to the shared ad, as the library tabs do.
        if (AppConfig.adsEnabled && songs.isEmpty() && llAdsContainerEmpty != null && AdSlots.primaryAd != null
                && AdSlots.primaryAd.getAdView() != null && AdSlots.primaryAd.getAdView().getVisibility() == View.VISIBLE) {
            ivNoData.setVisibility(View.GONE);
            AdSlots.primaryAd.attachTo(llAdsContainerEmpty);
        }
    }

    @Override
    public void onSongClick(Song song, int position) {
        // As on the songs tab, the current song opens the player instead of restarting.
        if (PlaybackController.getCurrentSong().cursorId == song.cursorId) {
            PlayerActivity.launch(getActivity());
        } else {
            PlaybackController.openQueue(songs, position, true);
        }
    }

    @Override
    public void onSongMoreClick(View view, Song song, int position) {
        if (songMenu == null) {
            songMenu = new SongMenu(getContext(), getChildFragmentManager());
        }
        songMenu.showSongMenu(view, song, position, songs);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent event) {
        if (getView() != null && (event.getType() == EventType.SONG_SORT || event.getType() == EventType.SONG_DELETED
                || event.getType() == EventType.SONG_LIST_CHANGED)) {
            loadSongs();
        }
    }

    @Override
    public void onDestroy() {
        // The list's handleBack also calls this when back closes the screen, before it is popped.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
