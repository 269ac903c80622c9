/*
 * Shows the player over the keyguard, using setShowWhenLocked on API 27 and later and the window
 * flag before that. The PlayingPlayerView is built only after the music service connects and is
 * registered as a service listener. Close finishes the activity.
 */
package com.bribelia.mp3player.ui.lockscreen;

import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.base.BaseMusicServiceActivity;
import com.bribelia.mp3player.ui.player.PlayingPlayerView;

/**
 * The player controls shown over the lock screen (started by LockScreenManager); Close or back
 * dismisses it.
 */
public class LockScreenActivity extends BaseMusicServiceActivity {
    private PlayingPlayerView playingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        setContentView(R.layout.activity_lock_screen);
        applyTheme(findViewById(R.id.ll_lock_screen_root));
        findViewById(R.id.btn_lock_screen_close).setOnClickListener(v -> finish());
    }

    @Override
    public void onServiceConnected() {
        // A later reconnect would otherwise add a second view and register a second listener.
        if (playingView == null) {
            playingView = new PlayingPlayerView(this);
            ((ViewGroup) findViewById(R.id.fr_lock_screen_controls)).addView(playingView);
            addMusicServiceListener(playingView);
        }
        // Runs after the view has been added and registered.
        super.onServiceConnected();
    }
}
