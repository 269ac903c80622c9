/*
 * Shows the library's included folders from the database in an inner adapter that reads the
 * fragment's folders list directly. loadFolders refills that list and updates the count in the
 * title and the empty views. It runs when the view is created, on swipe refresh and on EventBus
 * events about folders or songs. The fragment is registered with EventBus from onCreate to
 * onDestroy. The list and the tree are two containers, and only their visibility is switched. The
 * AudioFragment child is added once, by tag, the first time the tree is shown, and is then kept.
 */
package com.bribelia.mp3player.ui.folder.list;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribelia.mp3player.actions.MorePopupMenu;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.models.Folder;
import com.bribelia.mp3player.events.BusEvent;
import com.bribelia.mp3player.events.EventType;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.base.BaseFragment;
import com.bribelia.mp3player.ui.folder.details.FolderDetailsFragment;
import com.bribelia.mp3player.ui.folder.tree.AudioFragment;
import com.bribelia.mp3player.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The Folders tab: the library's music folders, each opening its songs (FolderDetailsFragment)
 * over the list, and the storage tree (AudioFragment), which the header's switch shows in place of
 * the list. Both are child fragments; the tree's own switch brings the list back.
 */
public class FolderFragment extends BaseFragment {
    /**
     * True while the folder list is shown, false while the tree is.
     */
    public boolean isFolderListShown = true;
    /**
     * Shared with the adapter; refilled in place.
     */
    private List<Folder> folders = new ArrayList<>();
    /**
     * An inner class, so it binds straight from folders and uses openFolder and popupMenu.
     */
    private FolderAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private TextView tvTitle;
    private ImageView ivNoData;
    private TextView tvNoData;
    private View folderList;
    private View treeContainer;
    /**
     * Created on the first more tap and reused for every row after that.
     */
    private MorePopupMenu popupMenu;

    public static FolderFragment newInstance() {
        Bundle args = new Bundle();
        FolderFragment fragment = new FolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, not only while it has a view, so
        // onMessageEvent has to check getView before touching views.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folders, container, false);
        tvTitle = view.findViewById(R.id.tv_folder_title);
        ivNoData = view.findViewById(R.id.iv_no_data);
        tvNoData = view.findViewById(R.id.tv_no_data);
        folderList = view.findViewById(R.id.ll_folder_list);
        treeContainer = view.findViewById(R.id.fr_folder_tree);
        ivNoData.setImageResource(R.drawable.ic_no_folder);
        tvNoData.setText(R.string.tab_folder_no_folder);

        adapter = new FolderAdapter();
        RecyclerView rvFolders = view.findViewById(R.id.rv_folders);
        rvFolders.setLayoutManager(new LinearLayoutManager(getContext()));
        rvFolders.setAdapter(adapter);
        swipeRefresh = view.findViewById(R.id.swipe_refresh_folder_list);
        // The reload is synchronous, so loadFolders stops the spinner as soon as it starts.
        swipeRefresh.setOnRefreshListener(this::loadFolders);
        // Like the tree's switch, this one never toggles itself: releasing it shows the tree.
        view.findViewById(R.id.btn_show_tree).setOnTouchListener((v, event) -> {
            // Reacts to ACTION_UP whatever the finger did in between, so sliding off the button
            // and releasing still opens the tree.
            if (event.getAction() == MotionEvent.ACTION_UP) showTree();
            return true;
        });
        // Runs on each view creation, so a recreated view starts with current data.
        loadFolders();
        return view;
    }

    private void loadFolders() {
        swipeRefresh.setRefreshing(false);
        folders.clear();
        List<Folder> found = DataManager.getInstance().getDbHelper().getIncludeFolder();
        // A null result from the database counts as no folders.
        if (found != null) folders.addAll(found);
        adapter.notifyDataSetChanged();
        // Example: with three folders, the title is the title_folders string followed by " (3)".
        tvTitle.setText(getString(R.string.title_folders) + " (" + folders.size() + ")");
        int emptyVisibility = folders.isEmpty() ? View.VISIBLE : View.GONE;
        ivNoData.setVisibility(emptyVisibility);
        tvNoData.setVisibility(emptyVisibility);
    }

    /**
     * Only hides the tree container and leaves AudioFragment attached, so showing the tree again
     * keeps its place.
     */
    public void showFolderList() {
        isFolderListShown = true;
        folderList.setVisibility(View.VISIBLE);
        treeContainer.setVisibility(View.GONE);
    }

    private void showTree() {
        isFolderListShown = false;
        // The tag check keeps repeated switches, or a restored child fragment, from adding a
        // second AudioFragment into fr_folder_tree.
        if (getChildFragmentManager().findFragmentByTag("FOLDER_TREE") == null) {
            FragmentUtils.addFragment(AudioFragment.newInstance(), false, "FOLDER_TREE", getChildFragmentManager(), R.id.fr_folder_tree);
        }
        treeContainer.setVisibility(View.VISIBLE);
        folderList.setVisibility(View.GONE);
    }

    private void openFolder(Folder folder) {
        // The details open in fr_folder_details on top of the list, in the child fragment manager
        // that handleBack checks.
        FragmentUtils.addFragment(FolderDetailsFragment.newInstance(folder.getPath()), true, "FOLDER_DETAILS",
                getChildFragmentManager(), R.id.fr_folder_details);
    }

    @Override
    protected boolean handleBack() {
        // An open folder is closed first; the tree takes back presses only while it is shown.
        return (!isFolderListShown || getChildFragmentManager().getBackStackEntryCount() > 0) && super.handleBack();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent event) {
        EventType type = event.getType();
        // The guard skips events that arrive after onDestroyView, when the view fields still point
        // to a detached layout.
        if (getView() != null && (type == EventType.FOLDER_LIST_CHANGED || type == EventType.FOLDER_CHANGED
                || type == EventType.FOLDER_DELETED || type == EventType.SONG_LIST_CHANGED || type == EventType.SONG_DELETED)) {
            loadFolders();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Folder rows: name and song count; a tap opens the folder, the more button its menu.
     */
    private class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            Folder folder = folders.get(position);
            // Example: 0 or 1 song uses info_song_one, 5 songs use info_song_multi, giving "5
            // <multi> - <path>".
            int count = folder.getSongList().size();
            holder.tvName.setText(folder.getName());
            holder.tvInfo.setText(count + " " + getString(count <= 1 ? R.string.info_song_one : R.string.info_song_multi)
                    + " - " + folder.getPath());
            // Listeners are set again on each bind, so they capture the folder now at this
            // position.
            holder.itemView.setOnClickListener(v -> openFolder(folder));
            holder.ibMore.setOnClickListener(v -> {
                if (popupMenu == null) popupMenu = new MorePopupMenu(getContext());
                popupMenu.show(v, folder);
            });
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            TextView tvName;
            TextView tvInfo;
            View ibMore;

            Holder(View itemView) {
                super(itemView);
                ((ImageView) itemView.findViewById(R.id.iv_item_folder_icon)).setImageResource(R.drawable.lib_ic_folder);
                tvName = itemView.findViewById(R.id.tv_item_folder_name);
                tvInfo = itemView.findViewById(R.id.tv_item_folder_info);
                ibMore = itemView.findViewById(R.id.ib_item_folder_more);
            }
        }
    }
}
