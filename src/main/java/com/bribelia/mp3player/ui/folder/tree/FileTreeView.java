package com.bribelia.mp3player.ui.folder.tree;

import com.bribelia.mp3player.data.models.FileInfo;
import com.bribelia.mp3player.ui.base.BaseView;

import java.util.List;

/**
 * Receives each folder listing; error is null when the folder was read.
 */
public interface FileTreeView extends BaseView {
    void onDataLoaded(String error, List<FileInfo> files);
}
