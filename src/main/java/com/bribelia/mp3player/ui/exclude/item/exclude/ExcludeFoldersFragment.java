/*
 * Lists the hidden folders from the database in a FolderSelectAdapter set to show the show-again
 * icon, sharing one folder list with it. Showing folders again, from one row's button or from the
 * selection through showSelected, goes through showFolders. It removes each path with
 * FolderExclusion, updates the database, shows a toast and calls refreshFolders. refreshFolders
 * reloads the list, clears the selection, switches the empty text and hides the host's menu when
 * nothing is hidden. That last step casts the activity, so this fragment has to be hosted by
 * ExcludeSongActivity.
 */
package com.bribelia.mp3player.ui.exclude.item.exclude;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribelia.mp3player.actions.FolderExclusion;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.models.Folder;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.exclude.ExcludeBaseFragment;
import com.bribelia.mp3player.ui.exclude.ExcludeSongActivity;
import com.bribelia.mp3player.ui.exclude.SongsIncludeExclueFragment;
import com.bribelia.mp3player.ui.exclude.item.FolderSelectAdapter;
import com.bribelia.mp3player.ui.exclude.item.FolderSelectListener;
import com.bribelia.mp3player.ui.exclude.item.include.IncludeFoldersFragment;
import com.bribelia.mp3player.utils.AppUtils;
import com.bribelia.mp3player.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The hidden folders: a tap shows a folder's songs, its button shows that folder again, and the
 * save action shows the selected ones again. The button below opens the list of folders to hide.
 */
public class ExcludeFoldersFragment extends ExcludeBaseFragment {
    private Context context;
    /**
     * Filled only by refreshFolders; the adapter reads this same list.
     */
    private final List<Folder> folders = new ArrayList<>();
    private FolderSelectAdapter adapter;
    private TextView tvNoData;

    public static ExcludeFoldersFragment newInstance() {
        return new ExcludeFoldersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ex_in_songs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        tvNoData = view.findViewById(R.id.tv_no_data);
        tvNoData.setText(R.string.tab_exclude_nofolder);
        // true selects the show-again icon on each row's button.
        adapter = new FolderSelectAdapter(context, folders, true, new FolderSelectListener() {
            @Override
            public void onFolderHideClick(int position, Folder folder) {
                // Wraps the one folder in a list so it takes the same path as a multi-folder save.
                List<Folder> options = new ArrayList<>();
                options.add(folder);
                showFolders(options);
            }

            @Override
            public void onFolderClick(int position, Folder folder) {
                // A folder with no songs gets a toast instead of an empty dialog.
                if (folder.getSongList().size() > 0) {
                    SongsIncludeExclueFragment.newInstance(folder).show(getChildFragmentManager(), "dialog");
                } else {
                    AppUtils.showToast(context, R.string.no_song_folder);
                }
            }
        });
        RecyclerView rvFolders = view.findViewById(R.id.rv_ex_in_songs);
        rvFolders.setLayoutManager(new LinearLayoutManager(context));
        rvFolders.setAdapter(adapter);
        // Opens the list of folders to hide in the activity's fr_normal_folder container, over
        // this screen.
        view.findViewById(R.id.fab_add_exclude_folder).setOnClickListener(v -> FragmentUtils.addFragment(
                IncludeFoldersFragment.newInstance(), true, "FOLDER_INCLUDE",
                requireActivity().getSupportFragmentManager(), R.id.fr_normal_folder));
        refreshFolders();
    }

    public boolean isFolderListEmpty() {
        return folders.isEmpty();
    }

    public void refreshFolders() {
        // Before onViewCreated there is no adapter or view, so an early call does nothing.
        if (adapter == null) return;
        folders.clear();
        folders.addAll(DataManager.getInstance().getDbHelper().getExcludeFolder());
        // Besides emptying the selection, which may name folders no longer listed, this is the
        // call that makes the RecyclerView rebind to the refilled list.
        adapter.clearSelectedFolders();
        tvNoData.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
        ((ExcludeSongActivity) requireActivity()).setMenuHidden(folders.isEmpty());
    }

    /**
     * Shows the selected hidden folders again; with no selection it only says so.
     */
    public void showSelected() {
        if (adapter.getSelectedFolders().isEmpty()) {
            AppUtils.showToast(context, R.string.lbl_exclude_folders_selected_empty);
            return;
        }
        // Passes a copy, so the list handed on does not depend on the selection, which
        // refreshFolders empties at the end of showFolders.
        showFolders(new ArrayList<>(adapter.getSelectedFolders()));
    }

    /**
     * Expects a non-empty list, because the single-folder toast reads get(0); both callers pass at
     * least one folder.
     */
    private void showFolders(List<Folder> selected) {
        for (Folder folder : selected) {
            FolderExclusion.removeExcludedFolder(context, folder.getPath());
        }
        // false is the flag passed here to mark these folders as shown again in the database.
        DataManager.getInstance().getDbHelper().excludeFolders(selected, false);
        // Example: with three folders, the generic success string is shown; with one folder named
        // Rock, the toast is 'Rock' followed by txt_show_folder.
        AppUtils.showToast(context, selected.size() > 1 ? getString(R.string.msg_shown_folder_successfully)
                : "'" + selected.get(0).getName() + "' " + getString(R.string.txt_show_folder));
        refreshFolders();
    }
}
