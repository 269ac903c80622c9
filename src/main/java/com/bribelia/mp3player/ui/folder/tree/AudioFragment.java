/*
 * Shows a browsable tree of storage folders and audio files, lets the user walk into folders and
 * back out, and plays tapped songs. A stack of FileInfo entries holds the path from the root to
 * the folder on screen. Each navigation step asks FileTreeManager to load the top entry's path,
 * and its onDataLoaded callback rebuilds the list. The songs list is rebuilt from the loaded files
 * on each load and serves as the playback queue and as the index base for the song menu.
 */
package com.bribelia.mp3player.ui.folder.tree;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.utility.UtilsLib;
import com.bribelia.mp3player.AppConfig;
import com.bribelia.mp3player.actions.SongMenu;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.models.FileInfo;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.ui.custom.ScrollVisibilityListener;
import com.bribelia.mp3player.ui.folder.list.FolderFragment;
import com.bribelia.mp3player.ui.main.MainActivity;
import com.bribelia.mp3player.ui.player.PlayerActivity;
import com.bribelia.mp3player.ui.songs.SongClickListener;
import com.bribelia.mp3player.utils.AdSlots;
import com.bribelia.mp3player.utils.files.FileOperations;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Serves as the view for FileTreeManager and as both the file and the song listener of its own
 * adapter.
 */
public class AudioFragment extends BaseTreeFragment implements FileTreeView, FileClickListener, SongClickListener {

    @BindView(R.id.rv_audio) RecyclerView rvFolder;
    @BindView(R.id.btn_show_root) SwitchCompat swShowRoot;
    @BindView(R.id.swipe_refresh_folders) SwipeRefreshLayout swipeRefreshFolders;
    @BindView(R.id.tv_current_path) TextView tvCurrentPath;
    @BindView(R.id.iv_no_data) ImageView ivSongNoSong;
    @BindView(R.id.tv_no_data) TextView tvSongNoSong;
    @BindView(R.id.ll_ads_container_empty) LinearLayout llAdsContainerEmptySong;
    @BindView(R.id.box_search) View boxSearch;

    private Unbinder unbinder;

    private Context context;
    private FileTreeManager fileTree;
    /**
     * Songs of the folder on screen, in row order, rebuilt by updateList; a tapped song's index in
     * it is its queue position.
     */
    private ArrayList<Song> songs = new ArrayList<>();

    /**
     * Root at the bottom, folder on screen on top; each entry also keeps the scroll state saved
     * for it. As a field it outlives onDestroyView, so a recreated view reopens the last folder.
     */
    private Stack<FileInfo> pathStack = new Stack<>();
    private SongMenu songMenu;

    public static AudioFragment newInstance() {
        Bundle args = new Bundle();

        AudioFragment fragment = new AudioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audios, container, false);
        unbinder = ButterKnife.bind(this, view);
        context = getContext();
        ivSongNoSong.setImageResource(R.drawable.ic_no_song);
        tvSongNoSong.setText(R.string.tab_song_no_song);

        fileTree = new FileTreeManager(context);
        fileTree.attachView(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupList();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        // The switch is forced back on whenever the page turns visible, and switchStatus holds it
        // on too.
        if (visible) {
            swShowRoot.setChecked(true);
        }
        super.setUserVisibleHint(visible);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Acts only with ads on and an empty, visible folder: the app bar expands and the search
        // box regrows to toolbar height. The shared ad moves into the empty container if its view
        // is visible, with the image hidden; otherwise the image shows. Any exception, such as a
        // non-MainActivity host, is printed and dropped.
        try {
            if (AppConfig.adsEnabled) {
                if (fileTree.getFiles().isEmpty() && getUserVisibleHint()) {
                    ((MainActivity) getBaseActivity()).appBarLayout.setExpanded(true, true);
                    UtilsLib.startResizeHeightViewAnimation(boxSearch, 200, getResources().getDimensionPixelOffset(R.dimen.toolbar_height));
                    if (AdSlots.primaryAd != null && AdSlots.primaryAd.getAdView() != null && AdSlots.primaryAd.getAdView().getVisibility() == View.VISIBLE) {
                        ivSongNoSong.setVisibility(View.GONE);
                        AdSlots.primaryAd.attachTo(llAdsContainerEmptySong);
                    } else {
                        ivSongNoSong.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupList() {
        // push to directory
        if (pathStack.size() == 0) {
            if (FileOperations.getSecondaryStoragePath(context) != null) {
                pathStack.add(new FileInfo("/", "/"));
                tvCurrentPath.setVisibility(View.GONE);
            } else {
                pathStack.add(new FileInfo(FileOperations.getStoragePath(), "/"));
                tvCurrentPath.setText(FileOperations.getStoragePath() + "/");
                tvCurrentPath.setVisibility(View.VISIBLE);
            }
        }

        fileTree.loadFiles(pathStack.lastElement().getPath());

        swipeRefreshFolders.setOnRefreshListener(() -> refreshFolder());

        adapter = new FileMemoryAdapter(getContext(), fileTree.getFiles(), this, this);
        RecyclerView.LayoutManager manager;
        // isGridMode is false, so the list is linear; updateList's cast to LinearLayoutManager
        // also holds for GridLayoutManager, which extends it.
        if (isGridMode()) {
            manager = new GridLayoutManager(getContext(), 2);
        } else {
            manager = new LinearLayoutManager(getContext());
        }
        rvFolder.setLayoutManager(manager);
        rvFolder.setItemAnimator(new DefaultItemAnimator());
        rvFolder.setAdapter(adapter);
        rvFolder.addOnScrollListener(new ScrollVisibilityListener() {
            @Override
            public void onHide() {
                UtilsLib.startResizeHeightViewAnimation(boxSearch, 200, 0);
            }

            @Override
            public void onShow() {
                UtilsLib.startResizeHeightViewAnimation(boxSearch, 200, getResources().getDimensionPixelOffset(R.dimen.toolbar_height));
            }
        });
    }

    /**
     * Pull-to-refresh reloads the same folder; updateList stops the spinner once data arrives.
     */
    private void refreshFolder() {
        fileTree.loadFiles(pathStack.lastElement().getPath());
        UtilsLib.startResizeHeightViewAnimation(boxSearch, 200, getResources().getDimensionPixelOffset(R.dimen.toolbar_height));
    }

    private void updateList() {
        if (swipeRefreshFolders.isRefreshing())
            swipeRefreshFolders.setRefreshing(false);
        // Only rows whose FileInfo carries a song join the queue, so folders and files outside the
        // library are left out and queue indexes can differ from row positions.
        songs.clear();
        for (FileInfo fi : fileTree.getFiles()) {
            if (fi.song != null) {
                songs.add(fi.song);
            }
        }
        adapter.setFiles(fileTree.getFiles());

        // The empty views and the recycler are toggled as mutually exclusive pairs.
        // onVisible then decides between showing the ad and showing the image.
        if (adapter.getItemCount() == 0) {
            rvFolder.setVisibility(View.GONE);
            tvSongNoSong.setVisibility(View.VISIBLE);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            onVisible();
        } else {
            rvFolder.setVisibility(View.VISIBLE);
            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);
        }

        // restore last state of listview
        if (pathStack.lastElement().currentPosition != 0) {
            ((LinearLayoutManager) rvFolder.getLayoutManager()).scrollToPositionWithOffset(pathStack.lastElement().currentPosition, pathStack.lastElement().offsetPosition);
            pathStack.lastElement().currentPosition = 0;
            pathStack.lastElement().offsetPosition = 0;
        }
    }

    @OnTouch(R.id.btn_show_root)
    public boolean switchStatus(SwitchCompat switchCompat, MotionEvent event) {
        // Acts on finger lift only: the switch stays checked and the parent FolderFragment shows
        // its folder list. Returning true for every event consumes the touches, so the switch
        // never toggles itself.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            swShowRoot.setChecked(true);
            if (getParentFragment() instanceof FolderFragment) {
                ((FolderFragment) getParentFragment()).showFolderList();
            }
        }
        return true;
    }

    @Override
    public void onDataLoaded(String error, List<FileInfo> files) {
        // The arguments are ignored; updateList reads the files from the manager.
        updateList();
    }

    public boolean isGridMode() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        fileTree.detachView();
    }

    @Override
    protected boolean handleBack() {
        // In a subfolder, Back pops one level and reloads the parent, whose saved scroll
        // updateList restores, hiding the label at "/". At the root, Back first brings back a
        // hidden folder list in the parent FolderFragment; otherwise the base class handles it.
        if (pathStack.size() > 1) {
            pathStack.pop();
            fileTree.loadFiles(pathStack.lastElement().getPath());
            tvCurrentPath.setText(pathStack.lastElement().getPath());

            if (pathStack.lastElement().getPath().equals("/"))
                tvCurrentPath.setVisibility(View.GONE);
            else
                tvCurrentPath.setVisibility(View.VISIBLE);

            return true;
        } else {
            if (getParentFragment() != null && getParentFragment() instanceof FolderFragment) {
                FolderFragment folderFragment = (FolderFragment) getParentFragment();
                if (!folderFragment.isFolderListShown) {
                    folderFragment.showFolderList();
                    return true;
                }
            }
        }
        return super.handleBack();
    }

    @Override
    public void onFileClicked(View v, FileInfo file, int position) {
        String path = file.getPath();
        if (path == null || path.isEmpty()) {
            return;
        }

        File f = new File(path);

        // save last state of listview before change directory or path
        pathStack.lastElement().currentPosition = position;
        pathStack.lastElement().offsetPosition = v.getTop();

        // A folder's own FileInfo is pushed, so its entry can later carry its scroll state; the
        // list jumps to the top for the new contents.
        if (f.isDirectory()) {
            pathStack.push(file);
            tvCurrentPath.setVisibility(View.VISIBLE);
            tvCurrentPath.setText(file.getPath());
            fileTree.loadFiles(pathStack.lastElement().getPath());

            rvFolder.scrollToPosition(0);
        } else {
            // Play music
            // The row's own song, which is the object in songs; a file outside the library has none.
            Song song = file.song;
            if (song == null) return;
            // The current song opens the player; any other starts a queue of this folder's songs
            // at its index, which indexOf finds because updateList filled songs with these same
            // objects.
            if (PlaybackController.getCurrentSong().cursorId == song.cursorId) {
                PlayerActivity.launch((Activity) context);
            } else
                PlaybackController.openQueue(songs, songs.indexOf(song), true);
        }
    }

    @Override
    public void onFileLongClicked(View v, FileInfo file, int position) {

    }

    /**
     * Empty handler: listening for clicks makes the search box and root container take taps, which
     * then do nothing.
     */
    @OnClick({R.id.box_search, R.id.root_container})
    public void fakeClick(View view) {

    }

    @Override
    public void onSongClick(Song song, int position) {
        // The current song is matched first by data path, then by cursorId; a match opens the
        // player, else the folder's songs are queued from the tapped one.
        if (PlaybackController.getCurrentSong().getData().equals(song.getData()))
            PlayerActivity.launch((Activity) context);
        else if (PlaybackController.getCurrentSong().cursorId == song.cursorId) {
            PlayerActivity.launch((Activity) context);
        } else
            PlaybackController.openQueue(songs, songs.indexOf(song), true);
    }

    @Override
    public void onSongMoreClick(View v, Song song, int position) {
        // Created on first use and reused; it gets the song's index in songs and the list itself.
        if (songMenu == null) {
            songMenu = new SongMenu(context, getChildFragmentManager());
        }

        songMenu.showSongMenu(v, song, songs.indexOf(song), songs);
    }
}
