package com.bribelia.mp3player.ui.folder.tree;

import android.content.Context;

import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.models.FileInfo;
import com.bribelia.mp3player.ui.base.BasePresenter;
import com.bribelia.mp3player.utils.files.FileOperations;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Lists one folder of the storage for the tree: its visible subfolders, then its audio files, each
 * by name. An audio file carries its library Song, or null when it is not in the library. "/"
 * stands for the storage roots, the primary storage and the secondary one. Listing runs on the io
 * thread and reaches the view on the main thread.
 */
public class FileTreeManager extends BasePresenter<FileTreeView> {
    private Context context;
    private List<FileInfo> files = new ArrayList<>();

    public FileTreeManager(Context context) {
        this.context = context;
    }

    public List<FileInfo> getFiles() {
        return files;
    }

    public void loadFiles(String dirPath) {
        Observable.fromCallable(() -> listFiles(dirPath))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> onLoaded(null, list), throwable -> onLoaded(throwable.getMessage(), new ArrayList<>()));
    }

    private void onLoaded(String error, List<FileInfo> list) {
        files = list;
        if (getView() != null) getView().onDataLoaded(error, list);
    }

    private List<FileInfo> listFiles(String dirPath) {
        List<FileInfo> list = new ArrayList<>();
        if (dirPath.equals("/")) {
            list.add(new FileInfo(FileOperations.getStoragePath(), FileOperations.getStoragePath()));
            String secondary = FileOperations.getSecondaryStoragePath(context);
            if (secondary != null) list.add(new FileInfo(secondary, secondary));
            return list;
        }
        File[] children = new File(dirPath).listFiles();
        if (children == null) return list;
        List<File> folders = new ArrayList<>();
        List<File> audios = new ArrayList<>();
        for (File child : children) {
            if (child.getName().startsWith(".")) continue;
            if (child.isDirectory()) folders.add(child);
            else if (FileOperations.isMediaFile(child)) audios.add(child);
        }
        Collections.sort(folders, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        Collections.sort(audios, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        for (File folder : folders) list.add(new FileInfo(folder.getPath(), folder.getName()));
        for (File audio : audios) {
            FileInfo info = new FileInfo(audio.getPath(), audio.getName());
            info.song = DataManager.getInstance().getDbHelper().getSongByPath(audio.getPath());
            list.add(info);
        }
        return list;
    }
}
