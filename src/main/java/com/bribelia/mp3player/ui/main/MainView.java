package com.bribelia.mp3player.ui.main;

import com.bribelia.mp3player.ui.base.BaseView;

/**
 * The main screen as its presenter sees it.
 */
public interface MainView extends BaseView {
    /**
     * Storage permission was refused, so the library cannot be read.
     */
    void onStoragePermissionDenied();
}
