/*
 * Shows the playing song and the play state in a small bar. Nothing is cached: each refresh reads
 * the song and the state again from PlaybackController. Service callbacks go to one of two
 * refreshes: showSong for title, artist and cover, and showPlayState for the button label. Repeat
 * and shuffle changes are ignored because the bar shows neither.
 */
package com.bribelia.mp3player.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.pservices.callback.MusicServiceListener;
import com.bribelia.mp3player.ui.player.PlayerActivity;
import com.bribelia.mp3player.utils.AppUtils;

/**
 * The mini player at the bottom of the main screen: cover, title and artist of the playing song,
 * play/pause and next. A tap on it opens the player screen.
 */
public class PlayerSongView extends LinearLayout implements MusicServiceListener {
    private final ImageView ivCover;
    private final TextView tvTitle;
    private final TextView tvArtist;
    private final Button btnPlayPause;

    public PlayerSongView(Context context) {
        super(context);
        inflate(context, R.layout.view_player_song, this);
        ivCover = findViewById(R.id.iv_mini_player_cover);
        tvTitle = findViewById(R.id.tv_mini_player_title);
        tvArtist = findViewById(R.id.tv_mini_player_artist);
        btnPlayPause = findViewById(R.id.btn_mini_player_play);
        btnPlayPause.setOnClickListener(v -> PlaybackController.playOrPause());
        findViewById(R.id.btn_mini_player_next).setOnClickListener(v -> PlaybackController.playNextSong());
        // The context is cast to Activity on click, so this view must be built with an Activity
        // context; any other Context would throw ClassCastException when tapped.
        setOnClickListener(v -> PlayerActivity.launch((Activity) getContext()));
        // Filled in at once so the bar shows the current state before the first service callback
        // arrives.
        showSong();
        showPlayState();
    }

    private void showSong() {
        Song song = PlaybackController.getCurrentSong();
        // A cursorId of -1 is treated as no song selected, so a message replaces the title. The
        // artist line and the cover still come from that same Song object.
        if (song.cursorId == -1)
            tvTitle.setText(R.string.msg_no_selected_song);
        else
            tvTitle.setText(song.getTitle());
        tvArtist.setText(song.getArtistName());
        // The cover is loaded from the song's data path, with the default drawable for songs
        // without art.
        AppUtils.loadImage(getContext(), song.data, R.drawable.ic_img_song_default, ivCover);
    }

    private void showPlayState() {
        // The label reflects isPlaying only at the moment of the call; it is redrawn on connect,
        // disconnect and play-state callbacks.
        btnPlayPause.setText(PlaybackController.isPlaying() ? R.string.lbl_pause : R.string.lbl_play);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-reads the song after a configuration change so the texts are set again from the new
        // resources.
        showSong();
    }

    @Override
    public void onServiceConnected() {
        showSong();
        showPlayState();
    }

    @Override
    public void onServiceDisconnected() {
        // Only the button is refreshed here; the song texts stay as they were last shown.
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
    }

    @Override
    public void onShuffleModeChanged() {
    }

    @Override
    public void onMediaStoreChanged() {
        showSong();
    }
}
