/*
 * Shows rows for a folder list that the caller owns and refills in place. Each check box adds or
 * removes its folder in selectedFolders, which the caller reads through getSelectedFolders. Taps
 * on a row and on its hide button go to the FolderSelectListener with the row's current position
 * and folder. After refilling the list, the caller calls clearSelectedFolders, which also rebinds
 * every row.
 */
package com.bribelia.mp3player.ui.exclude.item;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bribelia.mp3player.data.models.Folder;
import com.bribelia.mp3player.music.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Folder rows with a check box for selecting several folders and a button that hides one folder
 * (or, in the list of hidden folders, shows it again). The folder list is shared with the caller,
 * which refills it in place.
 */
public class FolderSelectAdapter extends RecyclerView.Adapter<FolderSelectAdapter.ViewHolder> {
    private final Context context;
    private final List<Folder> folders;
    /**
     * Only picks the button icon: show in the list of hidden folders, hide elsewhere.
     */
    private final boolean isExcludedList;
    private final FolderSelectListener listener;
    /**
     * Selection by Folder equality, since contains and remove compare with equals; it survives
     * rebinds but not clearSelectedFolders.
     */
    private final List<Folder> selectedFolders = new ArrayList<>();

    public FolderSelectAdapter(Context context, List<Folder> folders, boolean isExcludedList, FolderSelectListener listener) {
        this.context = context;
        this.folders = folders;
        this.isExcludedList = isExcludedList;
        this.listener = listener;
    }

    /** The selected folders; the list itself, so callers see later changes. */
    public List<Folder> getSelectedFolders() {
        return selectedFolders;
    }

    /**
     * Also serves as the adapter's refresh: notifyDataSetChanged rebinds every row against the
     * refilled list, with every check box unchecked.
     */
    public void clearSelectedFolders() {
        selectedFolders.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_folder_select, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Folder folder = folders.get(position);
        holder.tvName.setText(folder.getName());
        holder.tvPath.setText(folder.getPath());
        // Set on every bind from selection membership, so a recycled row doesn't keep the check of
        // the folder it showed before.
        holder.cbSelect.setChecked(selectedFolders.contains(folder));
        holder.ibHide.setImageResource(isExcludedList ? R.drawable.ic_show : R.drawable.ic_hide);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox cbSelect;
        final TextView tvName;
        final TextView tvPath;
        final ImageButton ibHide;

        ViewHolder(View itemView) {
            super(itemView);
            cbSelect = itemView.findViewById(R.id.cb_folder_select);
            tvName = itemView.findViewById(R.id.tv_folder_name);
            tvPath = itemView.findViewById(R.id.tv_folder_path);
            ibHide = itemView.findViewById(R.id.ib_folder_hide);
            // Attached once per holder, so the folder is looked up by getAdapterPosition at click
            // time, not at bind time. When onClick runs, the CheckBox has already toggled, so
            // isChecked is the new state.
            cbSelect.setOnClickListener(v -> {
                Folder folder = folders.get(getAdapterPosition());
                if (cbSelect.isChecked()) {
                    selectedFolders.add(folder);
                } else {
                    selectedFolders.remove(folder);
                }
            });
            ibHide.setOnClickListener(v -> listener.onFolderHideClick(getAdapterPosition(), folders.get(getAdapterPosition())));
            itemView.setOnClickListener(v -> listener.onFolderClick(getAdapterPosition(), folders.get(getAdapterPosition())));
        }
    }
}
