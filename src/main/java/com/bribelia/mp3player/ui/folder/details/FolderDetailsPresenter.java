/*
 * Resolves a folder path through the DAO helper and passes the result to the attached view. It
 * remembers the last path, so reloads caused by events reuse it. It registers on the default event
 * bus when created and unregisters in detachView.
 */
package com.bribelia.mp3player.ui.folder.details;

import android.content.Context;

import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.local.dao.GreenDAOHelper;
import com.bribelia.mp3player.data.models.Folder;
import com.bribelia.mp3player.events.BusEvent;
import com.bribelia.mp3player.events.EventType;
import com.bribelia.mp3player.ui.base.BasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FolderDetailsPresenter extends BasePresenter<FolderDetailsView> {
    private Context context;
    private GreenDAOHelper dataHelper;
    private String folderPath;

    public FolderDetailsPresenter(Context context) {
        this.context = context;
        dataHelper = DataManager.getInstance().getDbHelper();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    public void loadFolder(String folderPath) {
        // A null path does nothing and leaves the remembered path as it was. The lookup runs even
        // with no view attached, but the result is delivered only to a view. A missing folder is
        // delivered as null, and resetSongList runs only on a folder that was found.
        if (folderPath != null) {
            this.folderPath = folderPath;
            Folder folder = dataHelper.getFolderByPath(folderPath);
            if (getView() != null) {
                if (folder != null) {
                    folder.resetSongList();
                }
                getView().showFolder(folder);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent event) {

        // Deleted songs, folder changes, sort changes and song-list changes all reload the
        // remembered path; before the first loadFolder call that path is null, so the reload does
        // nothing.
        if (event.getType() == EventType.SONG_DELETED
                || event.getType() == EventType.FOLDER_CHANGED
                || event.getType() == EventType.SONG_SORT
                || event.getType() == EventType.SONG_LIST_CHANGED) {
            loadFolder(folderPath);
        }
    }
}
