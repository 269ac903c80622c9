/*
 * Shows the songs of one folder, found by a path passed in the arguments, with play, shuffle,
 * sort, a per-song menu and pull-to-refresh. The presenter resolves the path to a Folder and calls
 * showFolder. showFolder reads that folder's songs from the DAO in the sort order saved in
 * preferences and refills the songs list the adapter shows. When a folder turns out empty, the
 * screen is left after a short delay and the folder is detached. Song taps and the shuffle button
 * pass the same songs list to PlaybackController.
 */
package com.bribelia.mp3player.ui.folder.details;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bribelia.mp3player.actions.SongMenu;
import com.bribelia.mp3player.actions.SortHelper;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.local.dao.GreenDAOHelper;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Folder;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.events.BusEvent;
import com.bribelia.mp3player.events.EventType;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.ui.base.BaseFragment;
import com.bribelia.mp3player.ui.songs.SongAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FolderDetailsFragment extends BaseFragment implements FolderDetailsView {
    @BindView(R.id.tv_folder_detail_title)
    TextView tvFolderDetailTitle;
    @BindView(R.id.rv_folder_detail)
    RecyclerView rvFolderDetail;
    @BindView(R.id.btn_shuft_list)
    View btnShuffleAll;
    @BindView(R.id.swipe_refresh_folder_detail)
    SwipeRefreshLayout swipeRefreshFolderDetail;
    private Unbinder unbinder;
    private FolderDetailsPresenter presenter;
    private String folderPath;
    /**
     * Refilled in place and shared with the adapter, the song menu and playback calls, so adapter
     * positions index straight into this list.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private Context context;
    private SongMenu songMenu;
    private GreenDAOHelper daoHelper;
    private SortHelper sortMenu;
    private SongAdapter adapter;

    public static FolderDetailsFragment newInstance(String folderPath) {
        Bundle args = new Bundle();
        args.putString("folderPath", folderPath);
        FolderDetailsFragment fragment = new FolderDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // Reads back the path that newInstance stored under "folderPath".
        folderPath = getArguments().getString("folderPath");
        daoHelper = DataManager.getInstance().getDbHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presenter = new FolderDetailsPresenter(context);
        presenter.attachView(this);
        View view = inflater.inflate(R.layout.fragment_folder_details, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The sort helper is made with each view and used by the sort button with the "SONG" kind.
        sortMenu = new SortHelper(context);
        return view;
    }
    @OnClick(R.id.btn_sort_list)
    void sortListSong (View view) {
        sortMenu.showSortMenu(view, "SONG");
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    @OnClick(R.id.btn_shuft_list)
    void shuffAllSong () {
        PlaybackController.openAndShuffleQueue(songs, true);
    }

    public void setupViews() {
        // The adapter receives this fragment as its listener, so taps return to onSongClick and
        // onSongMoreClick.
        adapter = new SongAdapter(context, songs, this);
        rvFolderDetail.setLayoutManager(new LinearLayoutManager(context));
        rvFolderDetail.setAdapter(adapter);
        // The first load comes after the adapter is set, because showFolder notifies it.
        presenter.loadFolder(folderPath);
        // A pull reloads the same path, and showFolder stops the spinner when the result arrives.
        swipeRefreshFolderDetail.setOnRefreshListener(() -> reloadFolder());
        btnShuffleAll.setVisibility(View.VISIBLE);
    }

    private void reloadFolder() {
        presenter.loadFolder(folderPath);
    }

    @Override
    public void showFolder(Folder folder) {
        // The spinner is stopped only while the layout field is still bound and refreshing.
        if (swipeRefreshFolderDetail != null && swipeRefreshFolderDetail.isRefreshing()) {
            swipeRefreshFolderDetail.setRefreshing(false);
        }
        songs.clear();
        if (folder != null) {
            tvFolderDetailTitle.setText(folder.getPath());
            // Sort type and order are read from preferences on every call, so a reload after a
            // SONG_SORT event uses the new order. A null result is replaced by an empty list.
            List<Song> folderSongList = daoHelper.getSongListInFolder(folder.getId(), AppPrefs.getSongSort(context), AppPrefs.isSongSortDesc(context));
            if (folderSongList == null) {
                folderSongList = new ArrayList<>();
            }
            songs.addAll(folderSongList);
        }
        adapter.notifyDataSetChanged();
        // The empty case also covers a null folder. If still added, detachFolder runs 250 ms
        // later on a Handler created here.
        if (songs.isEmpty()) {
            if (isAdded()) {
                new Handler().postDelayed(() -> detachFolder(folder), 250);
            }
        }
    }

    // leaves the screen of an empty folder and drops the folder from the list
    private void detachFolder(Folder folder) {
        // The folder id is only available when a folder was found; a null folder instead posts
        // FOLDER_LIST_CHANGED so that folder lists reload.
        if (getParentFragment() != null) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
        if (folder != null) {
            DataManager.getInstance().getDbHelper().detachFolder(folder.getId());
        } else {
            EventBus.getDefault().post(new BusEvent(EventType.FOLDER_LIST_CHANGED));
        }
    }

    @Override
    public void onSongClick(Song song, int position) {
        // Playback starts at the tapped position within the current songs list.
        PlaybackController.openQueue(songs, position, true);
    }

    @Override
    public void onSongMoreClick(View view, Song song, int position) {
        // The song menu is built on first use and reused afterwards.
        if (songMenu == null) {
            songMenu = new SongMenu(context, getChildFragmentManager());
        }

        songMenu.showSongMenu(view, song, position, songs);
    }

    @OnClick(R.id.ib_folder_detail_back)
    void onBack() {
        getActivity().onBackPressed();
    }

    /**
     * The method is empty, but the binding still wires it to the root container, so taps on the
     * root are taken by this listener.
     */
    @OnClick(R.id.root_container)
    void fakeClick() {

    }

    /**
     * Views are unbound before the presenter is detached and unregistered from the bus, after
     * which folder events no longer reload into this fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        presenter.detachView();
    }

    /**
     * Back is always reported as handled with no action here; leaving the screen goes through
     * onBack.
     */
    @Override
    protected boolean handleBack() {
        return true;
    }


}
