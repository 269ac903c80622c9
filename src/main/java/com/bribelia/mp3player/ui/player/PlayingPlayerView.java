/*
 * Shows the playback state and forwards each button press to PlaybackController. A click never
 * redraws the view itself; the service callback that follows does the redraw. While a song plays,
 * progressUpdater runs again every 1000 ms on the handler. showPlayState restarts that loop and
 * onDetachedFromWindow stops it. The seeking flag freezes progress redraws while the user drags
 * the seek bar, so the thumb is not pulled back under the finger.
 */
package com.bribelia.mp3player.ui.player;

import android.content.Context;
import android.os.Handler;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.MusicService;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.pservices.callback.MusicServiceListener;
import com.bribelia.mp3player.utils.AppUtils;

/**
 * The player's controls under its pages: title and artist, a seek bar with the position and the
 * length, and shuffle, previous, play/pause, next and repeat. Each control drives the music
 * service; the view follows the service's callbacks, and moves the seek bar every second while
 * a song plays.
 */
public class PlayingPlayerView extends LinearLayout implements MusicServiceListener {
    /**
     * Indexed directly by the repeat mode, so the labels must stay in the order of the mode values
     * 0, 1 and 2; a mode outside that range throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] REPEAT_LABELS = {R.string.lbl_repeat_off, R.string.lbl_repeat_all, R.string.lbl_repeat_one};

    private final TextView tvTitle;
    private final TextView tvArtist;
    private final TextView tvPosition;
    private final TextView tvDuration;
    private final SeekBar sbProgress;
    private final Button btnPlay;
    private final Button btnShuffle;
    private final Button btnRepeat;
    /**
     * A Handler made with no Looper uses the looper of the thread that builds the view, so
     * progressUpdater runs on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * True from the start of a touch on the seek bar until its release.
     */
    private boolean seeking;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            showProgress();
            // The loop ends by itself when playback stops: a pause gets one last redraw and no
            // further ticks.
            if (PlaybackController.isPlaying())
                handler.postDelayed(this, 1000);
        }
    };

    public PlayingPlayerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_playing_controls, this);
        tvTitle = findViewById(R.id.tv_player_title);
        tvArtist = findViewById(R.id.tv_player_artist);
        tvPosition = findViewById(R.id.tv_player_position);
        tvDuration = findViewById(R.id.tv_player_duration);
        sbProgress = findViewById(R.id.sb_player_progress);
        btnPlay = findViewById(R.id.btn_player_play);
        btnShuffle = findViewById(R.id.btn_player_shuffle);
        btnRepeat = findViewById(R.id.btn_player_repeat);

        btnPlay.setOnClickListener(v -> PlaybackController.playOrPause());
        findViewById(R.id.btn_player_prev).setOnClickListener(v -> PlaybackController.playPreviousSong());
        findViewById(R.id.btn_player_next).setOnClickListener(v -> PlaybackController.playNextSong());
        btnShuffle.setOnClickListener(v -> PlaybackController.toggleShuffleMode());
        btnRepeat.setOnClickListener(v -> PlaybackController.cycleRepeatMode());
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While the user drags, only the position label follows the finger; the service is
                // told on release.
                if (fromUser)
                    tvPosition.setText(AppUtils.formatDuration(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Cleared before showProgress, or showProgress would return early. The seek is
                // sent once on release, not on every move.
                seeking = false;
                PlaybackController.seekTo(seekBar.getProgress());
                showProgress();
            }
        });
        showAll();
    }

    private void showAll() {
        showSong();
        showPlayState();
        showShuffleMode();
        showRepeatMode();
    }

    private void showSong() {
        Song song = PlaybackController.getCurrentSong();
        tvTitle.setText(song.getTitle());
        tvArtist.setText(song.getArtistName());
        showProgress();
    }

    private void showProgress() {
        if (seeking)
            return;
        // Both are -1 while the service is not bound.
        int duration = Math.max(PlaybackController.getSongDurationMillis(), 0);
        int position = Math.max(PlaybackController.getSongProgressMillis(), 0);
        // The max is set before the progress, or the position would be clipped to the old max. For
        // example, with an old max of 100 and a new song of 200000 ms at 5000 ms, setting the
        // progress first would clamp it to 100.
        sbProgress.setMax(duration);
        sbProgress.setProgress(position);
        tvPosition.setText(AppUtils.formatDuration(position));
        tvDuration.setText(AppUtils.formatDuration(duration));
    }

    private void showPlayState() {
        btnPlay.setText(PlaybackController.isPlaying() ? R.string.lbl_pause : R.string.lbl_play);
        // Removing before running keeps only one loop scheduled. Without it, each play-state
        // callback would add another loop ticking every second. The direct run redraws at once and
        // reschedules only if the song is playing.
        handler.removeCallbacks(progressUpdater);
        progressUpdater.run();
    }

    private void showShuffleMode() {
        // The activated state lets the button's drawables mark shuffle as on.
        btnShuffle.setActivated(PlaybackController.getShuffleMode() == MusicService.SHUFFLE_MODE_SHUFFLE);
    }

    private void showRepeatMode() {
        int mode = PlaybackController.getRepeatMode();
        btnRepeat.setText(REPEAT_LABELS[mode]);
        // Activated for every mode except REPEAT_MODE_NONE.
        btnRepeat.setActivated(mode != MusicService.REPEAT_MODE_NONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticks so they do not keep updating the view after it leaves the window.
        handler.removeCallbacks(progressUpdater);
        super.onDetachedFromWindow();
    }

    @Override
    public void onServiceConnected() {
        showAll();
    }

    @Override
    public void onServiceDisconnected() {
        // Refreshes the button and the progress, and restarts or stops the loop; the song texts
        // stay as they are.
        showPlayState();
    }

    @Override
    public void onQueueChanged() {
        showSong();
    }

    @Override
    public void onPlayingMetaChanged() {
        showSong();
    }

    @Override
    public void onPlayStateChanged() {
        showPlayState();
    }

    @Override
    public void onRepeatModeChanged() {
        showRepeatMode();
    }

    @Override
    public void onShuffleModeChanged() {
        showShuffleMode();
    }

    @Override
    public void onMediaStoreChanged() {
        showSong();
    }
}
