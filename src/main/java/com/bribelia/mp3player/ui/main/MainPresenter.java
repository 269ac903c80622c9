package com.bribelia.mp3player.ui.main;

import com.bribelia.mp3player.actions.MediaScanner;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.events.BusEvent;
import com.bribelia.mp3player.events.EventType;
import com.bribelia.mp3player.ui.base.BasePresenter;
import com.bribelia.mp3player.utils.permission.PermissionHelper;
import com.utility.RuntimePermissions;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Loads the library for the main screen: without storage permission it asks for it (the answer
 * comes back through MainActivity.onRequestPermissionsResult), with it the device's music is
 * scanned into the database and the tabs are told to reload.
 */
public class MainPresenter extends BasePresenter<MainView> implements MediaScanner.ScanListener {
    private final MainActivity activity;
    private MediaScanner scanner;

    public MainPresenter(MainActivity activity) {
        this.activity = activity;
    }

    public void loadData() {
        if (getView() == null)
            return;
        if (!RuntimePermissions.checkAccessStoragePermission(activity)) {
            PermissionHelper.requestStoragePermission(activity);
            return;
        }
        // One scan at a time: the start-up calls that come while a scan runs are dropped.
        if (scanner == null || !scanner.isScanning()) {
            scanner = new MediaScanner(activity, this);
            scanner.startScan();
        }
    }

    @Override
    public void onScanStarted() {
    }

    @Override
    public void onFileScanned(String filePath) {
    }

    @Override
    public void onScanFinished(List<Song> listFiles) {
        EventBus.getDefault().post(new BusEvent(EventType.SONG_LIST_CHANGED));
    }
}
