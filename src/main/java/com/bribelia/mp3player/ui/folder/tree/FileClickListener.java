package com.bribelia.mp3player.ui.folder.tree;

import android.view.View;

import com.bribelia.mp3player.data.models.FileInfo;

/**
 * Row callbacks of the folder tree; view is the tapped row.
 */
public interface FileClickListener {
    void onFileClicked(View view, FileInfo file, int position);

    void onFileLongClicked(View view, FileInfo file, int position);
}
