/*
 * Receives the folder that the presenter resolved, which may be null, and inherits the song click
 * callbacks that the adapter calls.
 */
package com.bribelia.mp3player.ui.folder.details;

import com.bribelia.mp3player.data.models.Folder;
import com.bribelia.mp3player.ui.base.BaseView;
import com.bribelia.mp3player.ui.songs.SongClickListener;

public interface FolderDetailsView extends BaseView, SongClickListener {
    void showFolder(Folder folder);
}
