/*
 * Dialog that lists the songs of one Folder passed in as the "folder" argument. onCreateView binds
 * views, shows the folder name in the title and paints a theme gradient. onViewCreated builds the
 * adapter and then loads the folder's songs from the database using the saved sort preferences.
 * setSongs refills the shared list and toggles the empty view, which may host the shared primary
 * ad. While resumed inside a BaseMusicServiceActivity it is registered as a music-service
 * listener, and each playback or media callback only re-notifies the adapter.
 */
package com.bribelia.mp3player.ui.exclude;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bribelia.mp3player.AppConfig;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Folder;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.callback.MusicServiceListener;
import com.bribelia.mp3player.ui.base.BaseMusicServiceActivity;
import com.bribelia.mp3player.ui.songs.SongAdapter;
import com.bribelia.mp3player.ui.theme.ThemeColors;
import com.bribelia.mp3player.ui.theme.ThemeManager;
import com.bribelia.mp3player.utils.AdSlots;
import com.bribelia.mp3player.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SongsIncludeExclueFragment extends DialogFragment implements MusicServiceListener {
    private Context context;
    @BindView(R.id.rv_songs)
    RecyclerView rvSongs;
    @BindView(R.id.iv_no_data)
    ImageView ivSongNoSong;
    @BindView(R.id.tv_no_data)
    TextView tvSongNoSong;
    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;
    @BindView(R.id.tv_title_dialog_song_in_folder)
    TextView tvTitleDialogSongInFolder;
    /**
     * Never reassigned; setSongs clears and refills this instance, which is the list given to the
     * adapter.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private SongAdapter adapter;
    private Unbinder unbinder;
    private Folder folder;
    /**
     * Theme last applied; applyTheme skips repainting while it is unchanged.
     */
    private ThemeColors theme;

    /**
     * The folder travels in the arguments Bundle so it is restored with the fragment; theme 0
     * keeps the default dialog theme.
     */
    public static SongsIncludeExclueFragment newInstance(Folder folder) {
        Bundle args = new Bundle();
        args.putParcelable("folder", folder);
        SongsIncludeExclueFragment fragment = new SongsIncludeExclueFragment();
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Full width and content height, set on every onStart() call, since the dialog may be
            // recreated.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_include_exclude_detail_songs, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        ivSongNoSong.setImageResource(R.drawable.ic_no_song);
        tvSongNoSong.setText(R.string.tab_song_no_song);
        // Set here because setupRecyclerView, loadSongs and applyTheme (two lines below) all use
        // context, so none may run before onCreateView.
        context = getActivity();
        // Requires creation through newInstance; without the argument, folder is null and the
        // title line fails.
        folder = getArguments().getParcelable("folder");
        // For a folder named Rock, this gives the title string followed by " 'Rock'".
        tvTitleDialogSongInFolder.setText(getString(R.string.s_dialog_song_detail_title) + " '" + folder.getName() + "'");
        tvTitleDialogSongInFolder.setSelected(true);
        applyTheme(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before loadSongs, because setSongs calls adapter.notifyDataSetChanged.
        setupRecyclerView();
        loadSongs();
    }

    public void loadSongs() {
        // Queries by folder id with the user's sort key and descending flag, so the order matches
        // the saved sort setting.
        setSongs(DataManager.getInstance()
                .getDbHelper()
                .getSongListInFolder(folder.getId(), AppPrefs.getSongSort(context), AppPrefs.isSongSortDesc(context)));
    }


    private void setupRecyclerView() {
        adapter = new SongAdapter(context, songs, null);
        rvSongs.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvSongs.setAdapter(adapter);

    }

    @Override
    public void onResume() {
        // Registration here pairs with removal in onPause; the refresh picks up any change missed
        // while paused.
        if (getActivity() instanceof BaseMusicServiceActivity) {
            ((BaseMusicServiceActivity) getActivity()).addMusicServiceListener(this);
            refreshAdapter();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (getActivity() instanceof BaseMusicServiceActivity) {
            ((BaseMusicServiceActivity) getActivity()).removeMusicServiceListener(this);
        }
    }


    /**
     * Acts only when ads are enabled, the list is empty and the fragment is visible. If the shared
     * primary ad view is visible, it is attached to the empty container and the icon is hidden;
     * otherwise the icon stays visible. Any exception is printed and swallowed.
     */
    public void updateEmptyState() {
        try {
            if (AppConfig.adsEnabled) {
                if (songs.isEmpty()) {
                    if (getUserVisibleHint()) {
                        if (AdSlots.primaryAd != null && AdSlots.primaryAd.getAdView() != null && AdSlots.primaryAd.getAdView().getVisibility() == View.VISIBLE) {
                            AdSlots.primaryAd.attachTo(llAdsContainerEmptySong);
                            ivSongNoSong.setVisibility(View.GONE);
                        } else {
                            ivSongNoSong.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows all three empty views first, then lets updateEmptyState swap the icon for the ad.
     */
    private void setEmptyViewVisible(boolean isVisible) {
        if (isVisible) {
            tvSongNoSong.setVisibility(View.VISIBLE);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            updateEmptyState();
        } else {
            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);
        }
    }

    /**
     * A null list is treated as empty: the list is cleared, the adapter is notified and the empty
     * view is shown.
     */
    public void setSongs(List<Song> songs) {
        this.songs.clear();
        if (songs != null) {
            this.songs.addAll(songs);
        }
        adapter.notifyDataSetChanged();
        setEmptyViewVisible(this.songs.isEmpty());
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields, so no view may be touched after this point.
        unbinder.unbind();
    }

    protected void applyTheme(View root) {
        ThemeColors newTheme = ThemeManager.getInstance().getCurrentTheme();
        // The first call always paints because theme starts null; a later call with an equal
        // theme, or a null root, returns without repainting.
        if ((theme != null && newTheme.equals(theme)) || root == null) {
            return;
        }

        theme = newTheme;
        int startColor = theme.primaryColor;
        int endColor = theme.accentColor;
        // Background gradient from the theme's primary color to its accent color.
        root.setBackground(AppUtils.createGradientDrawable(context, startColor, endColor));
    }

    @Override
    public void onMediaStoreChanged() {
        refreshAdapter();
    }

    @Override
    public void onPlayStateChanged() {
        refreshAdapter();
    }

    @Override
    public void onQueueChanged() {
        refreshAdapter();
    }

    @Override
    public void onPlayingMetaChanged() {
        refreshAdapter();
    }

    @Override
    public void onRepeatModeChanged() {
        refreshAdapter();
    }

    @Override
    public void onShuffleModeChanged() {
        refreshAdapter();
    }

    private void refreshAdapter() {
        // adapter is null until onViewCreated, and callbacks arriving before then are ignored.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Connecting and disconnecting the service need no action here.
     */
    @Override
    public void onServiceConnected() {

    }

    @Override
    public void onServiceDisconnected() {

    }
}
