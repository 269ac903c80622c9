/*
 * Callbacks the include-folders presenter uses to deliver a folder list and to report that hiding
 * has finished.
 */
package com.bribelia.mp3player.ui.exclude.item.include;

import com.bribelia.mp3player.data.models.Folder;
import com.bribelia.mp3player.ui.base.BaseView;

import java.util.List;

public interface IncludeFoldersView extends BaseView {

    void showFolders(List<Folder> folders);

    void onFoldersExcluded();
}
