package com.bribelia.mp3player.pservices.playback;

/**
 * A player engine that plays one song at a time and may prepare the next one ahead.
 */
public interface Playback {

    boolean setDataSource(String path);

    void prepareNext(String path);

    void setListener(PlaybackListener listener);

    boolean isReady();

    boolean play();

    boolean pause();

    void release();

    boolean isPlaying();

    int getDuration();

    int getCurrentPosition();

    int seekTo(int whereto);

    boolean setVolume(float vol);

    int getAudioSessionId();

    void fadeOut();

    interface PlaybackListener {
        /**
         * The prepared next song took over at the end of the current one.
         */
        void onNextTrackStarted();

        /**
         * The current song ended and no next song was prepared.
         */
        void onTrackEnded();
    }
}
