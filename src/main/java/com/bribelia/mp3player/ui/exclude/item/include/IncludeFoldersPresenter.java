/*
 * Loads the include folders from the shared DAO helper and, if the duration filter preference is
 * on, keeps only folders that have a song longer than the minimum duration. It hides folders by
 * recording each path through FolderExclusion and marking the list excluded in the DAO. It
 * registers on the default event bus in its constructor and unregisters in detachView, and it
 * reloads on each song-list-changed event, which is handled on the main thread. Results reach the
 * attached view through showFolders and onFoldersExcluded.
 */
package com.bribelia.mp3player.ui.exclude.item.include;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.content.Context;

import com.utility.DebugLog;
import com.bribelia.mp3player.actions.FolderExclusion;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.local.dao.GreenDAOHelper;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Folder;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.events.BusEvent;
import com.bribelia.mp3player.events.EventType;
import com.bribelia.mp3player.ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IncludeFoldersPresenter extends BasePresenter<IncludeFoldersView> {
    private Context context;
    private GreenDAOHelper dataHelper;

    public IncludeFoldersPresenter(Context context) {
        this.context = context;
        dataHelper = DataManager.getInstance().getDbHelper();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Nothing is loaded while no view is attached. With the filter off, the DAO list goes straight
     * to the view; with it on, it goes through loadFilteredFolders.
     */
    public void loadIncludeFolders() {
        if (getView() != null) {
            List<Folder> models = dataHelper.getIncludeFolder();
            boolean durationFilterEnabled = AppPrefs.isHideSong(context);
            if (durationFilterEnabled) {
                loadFilteredFolders(models);
            } else {
                getView().showFolders(models);
            }
        }
    }

    /**
     * The chain wraps filterFoldersByDuration, which receives the models and the emitter, and
     * passes the emitted list to deliverFolders.
     */
    public void loadFilteredFolders(final List<Folder> models) {
        Observable.create((ObservableOnSubscribe<List<Folder>>) emitter -> filterFoldersByDuration(models, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(folders -> deliverFolders(folders));
    }

    // keeps the folders that contain at least one song longer than the minimum duration
    private void filterFoldersByDuration(final List<Folder> models, ObservableEmitter emitter) {
        // Each folder is added at most once, because the inner loop breaks on its first song
        // strictly longer than the minimum. For example, with a minimum of 30000, a folder with
        // songs of 30000 and 45000 is kept, and one with 10000 and 30000 is dropped.
        List folders = new ArrayList();
        for (Folder model : models) {
            for (Song song : model.getSongList()) {
                if (song.getDuration() > AppPrefs.getTimeToHideSong(context)) {
                    folders.add(model);
                    break;
                }
            }
        }
        emitter.onNext(folders);
        emitter.onComplete();
    }

    private void deliverFolders(List folders) {
        if (getView() != null) getView().showFolders(folders);
    }

    /**
     * A null list is ignored. Otherwise excludeFoldersInBackground runs inside the chain, its true
     * result goes to onFoldersHidden, and an error is only logged.
     */
    public void hideFolders(List<Folder> items) {
        if (items != null) {
            Observable.create((ObservableOnSubscribe<Boolean>) emitter -> excludeFoldersInBackground(items, emitter))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::onFoldersHidden,
                            IncludeFoldersPresenter::logError);
        }
    }

    /**
     * Every path is recorded through FolderExclusion before the whole list is marked in one
     * excludeFolders call, and only then is true emitted.
     */
    private void excludeFoldersInBackground(final List<Folder> folders, ObservableEmitter emitter) {
        for (Folder model : folders) {
            FolderExclusion.addExcludedFolder(context, model.getPath());
        }
        dataHelper.excludeFolders(folders, true);
        emitter.onNext(true);
    }

    /**
     * The boolean is ignored. Only whether a view is still attached when the work finishes decides
     * whether the screen is told.
     */
    private void onFoldersHidden(Boolean hidden) {
        if (getView() != null) {
            getView().onFoldersExcluded();
        }
    }

    private static void logError(Throwable error) {
        DebugLog.loge(error.getMessage());
    }

    /**
     * Only SONG_LIST_CHANGED reloads, and the reload reads the duration filter setting as it is at
     * that moment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent event) {
        if (event.getType() == EventType.SONG_LIST_CHANGED) {
            loadIncludeFolders();
        }
    }
}
