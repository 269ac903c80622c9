/*
 * Finishes inside onCreate right after posting two foreground-service start intents, so it never
 * shows a screen of its own; only the observer intent carries an action string.
 */
package com.bribelia.mp3player.ui.custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.bribelia.mp3player.observer.ObserverService;
import com.bribelia.mp3player.pservices.MusicService;

/**
 * Opened at boot by StartupReceiver: starts the folder watcher and the music service, then closes.
 */
public class BindServiceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On newer Android versions each service started this way is expected to call
        // startForeground soon after it starts.
        ContextCompat.startForegroundService(this,
                new Intent(this, ObserverService.class).setAction("com.tohsoft.filemanager.start_observe"));
        ContextCompat.startForegroundService(this, new Intent(this, MusicService.class));
        finish();
    }
}
