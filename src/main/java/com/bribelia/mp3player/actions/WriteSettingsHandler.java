/*
 * Sets a song as the ringtone, first asking for the system permission to write settings when the
 * app does not hold it. In that case the song is kept until the settings screen returns and the
 * activity passes its result to onActivityResult, which tries again once the permission has been
 * granted, or shows a toast when it was denied.
 */
package com.bribelia.mp3player.actions;

import android.content.Context;
import android.content.Intent;

import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.utils.AppUtils;

public class WriteSettingsHandler {
    private final Context context;
    /** Shared, so that the handler of the activity that gets the result finds the song. */
    private static Song pendingSong;
    public WriteSettingsHandler(Context context) {
        this.context = context;
    }

    public void setAsRingtone(Song selectedSong) {
        if (!AppUtils.canWriteSettings(context)) {
            pendingSong = selectedSong;
            AppUtils.requestWriteSettings(context);
        } else {
            AppUtils.setRingtone(context, selectedSong);
        }
    }

    /**
     * Only request code 10 is handled. The retry goes back through setAsRingtone, so the
     * permission is checked once more before the ringtone is set. The pending song is not cleared
     * afterwards, so a later result with this code that finds the permission granted sets the same
     * song again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            if (AppUtils.canWriteSettings(context)) {
                if (pendingSong != null) {
                    setAsRingtone(pendingSong);
                }
            } else {
                AppUtils.showToast(context, R.string.lbl_alert_write_settings_has_been_denied);
            }
        }
    }
}
