package com.bribelia.mp3player.ui.exclude.item;

import com.bribelia.mp3player.data.models.Folder;

/**
 * Taps on a row of FolderSelectAdapter: on the row itself, and on its hide (or show) button.
 */
public interface FolderSelectListener {
    void onFolderHideClick(int position, Folder folder);

    void onFolderClick(int position, Folder folder);
}
