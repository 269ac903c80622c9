package com.bribelia.mp3player.ui.settings;

import android.content.Context;

import com.bribelia.mp3player.ui.base.BasePresenter;

/**
 * Presenter of the settings tab. The tab reads and writes its settings itself, so this only holds
 * the attached view.
 */
public class SettingsPresenter extends BasePresenter<SettingsView> {
    public SettingsPresenter(Context context) {
    }
}
