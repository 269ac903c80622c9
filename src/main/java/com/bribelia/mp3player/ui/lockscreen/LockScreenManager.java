package com.bribelia.mp3player.ui.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bribelia.mp3player.pservices.PlaybackController;

/**
 * Play on lock screen: while enabled, the screen turning off with music playing opens
 * LockScreenActivity, which shows the player controls over the lock screen. The screen-off
 * broadcast reaches only receivers registered at run time, so the receiver lives with the
 * application context until disable.
 */
public class LockScreenManager {
    private static BroadcastReceiver screenOffReceiver;

    public static void enable(Context context) {
        if (screenOffReceiver != null) return;
        screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (PlaybackController.isPlaying()) {
                    context.startActivity(new Intent(context, LockScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        };
        context.getApplicationContext().registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public static void disable(Context context) {
        if (screenOffReceiver == null) return;
        context.getApplicationContext().unregisterReceiver(screenOffReceiver);
        screenOffReceiver = null;
    }
}
