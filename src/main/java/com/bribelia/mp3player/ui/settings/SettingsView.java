package com.bribelia.mp3player.ui.settings;

import com.bribelia.mp3player.ui.base.BaseView;

/**
 * The settings tab, as its presenter sees it.
 */
public interface SettingsView extends BaseView {
    void refreshContent();
}
