package com.bribelia.mp3player.pservices.callback;

/**
 * Callbacks of the screens that follow the music service. BaseMusicServiceActivity forwards the service
 * connection and the service's state broadcasts to every registered listener.
 */
public interface MusicServiceListener {
    void onServiceConnected();

    void onServiceDisconnected();

    void onQueueChanged();

    void onPlayingMetaChanged();

    void onPlayStateChanged();

    void onRepeatModeChanged();

    void onShuffleModeChanged();

    void onMediaStoreChanged();
}
