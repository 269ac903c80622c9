/*
 * Wraps Android's MediaPlayer for the Playback interface, adding an optional gapless handoff and
 * timer-driven volume fades. setDataSource prepares currentPlayer synchronously and clears any
 * queued next player. When PlayerSettings enables gapless playback, prepareNext prepares a second
 * MediaPlayer on the same audio session and chains it with setNextMediaPlayer. onCompletion swaps
 * that player in and reports a started next track, or otherwise reports that the track ended. The
 * prepared flag gates the getters, and fades run on a daemon Timer thread that shares the volume
 * field with callers.
 */
package com.bribelia.mp3player.pservices;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.playback.Playback;
import com.bribelia.mp3player.pservices.settings.PlayerSettings;
import com.bribelia.mp3player.utils.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SongPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Playback {
    public static final String TAG = "SongPlayer";
    private MediaPlayer currentPlayer;
    private MediaPlayer nextPlayer;
    private PlaybackListener listener;
    /**
     * True only after a successful prepare; reset and onError clear it, and getDuration and
     * getCurrentPosition return -1 while it is false.
     */
    private boolean prepared;
    private Context context;
    /**
     * The current fade level, written by the timer thread on every tick.
     */
    private float volume = 0.0f;
    private Timer fadeTimer;
    private TimerTask fadeTask;

    public SongPlayer(Context context) {
        currentPlayer = new MediaPlayer();
        prepared = false;
        this.context = context;
        // The partial wake mode keeps the CPU running while audio plays with the screen off.
        currentPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
    }

    @Override
    public boolean setDataSource(String path) {
        // Cleared before the blocking prepare, so isReady reads false while it runs.
        prepared = false;

        prepared = prepareSource(currentPlayer, path);
        if (prepared) {
            // Passing null only unchains and releases the old next player, which belonged to the
            // previous track.
            prepareNext(null);
        }

        return prepared;
    }

    private boolean prepareSource(MediaPlayer player, String path) {
        // Returns false if the context is null or if reset, setDataSource or prepare throws; it
        // attaches listeners and announces the audio session only on success.
        if (context == null) {
            return false;
        }

        try {
            player.reset();
            player.setOnPreparedListener(null);

            if (path.startsWith("content://")) {
                player.setDataSource(context, Uri.parse(path));
            } else {
                player.setDataSource(path);
            }

            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
        } catch (Exception e) {
            return false;
        }

        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);

        final Intent intent = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);

        // Broadcasts the open-session intent so audio effect apps can attach to this session.
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
        intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
        context.sendBroadcast(intent);

        return true;
    }

    @Override
    public void prepareNext(String path) {
        if (context == null) return;

        try {
            // Unchains first: an IllegalArgumentException is logged and the method continues,
            // while an IllegalStateException returns without touching nextPlayer.
            currentPlayer.setNextMediaPlayer(null);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "Next media player is current one, continuing");
        } catch (IllegalStateException e) {
            Log.e(TAG, "Media player not initialized!");
            return;
        }

        if (nextPlayer != null) {
            nextPlayer.release();
            nextPlayer = null;
        }

        if (path == null) {
            return;
        }

        // With gapless playback off, nothing is queued, so onCompletion reports the end of the
        // track instead of swapping players.
        if (PlayerSettings.getInstance(context).isGaplessPlayback()) {
            nextPlayer = new MediaPlayer();
            nextPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            // The next player shares the current session, so effects attached to it carry across
            // the handoff.
            nextPlayer.setAudioSessionId(getAudioSessionId());
            if (prepareSource(nextPlayer, path)) {
                try {
                    currentPlayer.setNextMediaPlayer(nextPlayer);
                } catch (IllegalArgumentException | IllegalStateException e) {

                    Log.e(TAG, "setNextDataSource: setNextMediaPlayer()", e);
                    // Released when chaining fails, so onCompletion never swaps in a player that
                    // was never chained.
                    if (nextPlayer != null) {
                        nextPlayer.release();
                        nextPlayer = null;
                    }
                }
            } else {
                if (nextPlayer != null) {
                    nextPlayer.release();
                    nextPlayer = null;
                }
            }
        }
    }

    @Override
    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isReady() {
        return prepared;
    }

    @Override
    public boolean play() {
        try {
            currentPlayer.start();
            // The fade starts right after start; false is returned only when start throws in a
            // wrong state.
            fadeIn();
        } catch (IllegalStateException e) {
            return false;
        }
        return true;
    }

    public void reset() {
        currentPlayer.reset();
        prepared = false;
    }

    @Override
    public void release() {
        if (fadeTimer != null) {
            // Cancelled first so no fade task touches the player after it is released.
            fadeTimer.cancel();
        }
        reset();
        currentPlayer.release();
        if (nextPlayer != null) {
            nextPlayer.release();
        }
    }

    @Override
    public boolean pause() {
        try {
            currentPlayer.pause();
        } catch (IllegalStateException e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isPlaying() {
        return prepared && currentPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        if (!prepared) {
            return -1;
        }

        try {
            return currentPlayer.getDuration();
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    @Override
    public int getCurrentPosition() {
        if (!prepared) {
            return -1;
        }

        try {
            return currentPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    @Override
    public int seekTo(int whereto) {
        try {
            currentPlayer.seekTo(whereto);
        } catch (IllegalStateException e) {
            return -1;
        }
        // Returns the requested position, not the position the player ends up at.
        return whereto;
    }

    @Override
    public boolean setVolume(float vol) {
        try {
            currentPlayer.setVolume(vol, vol);
        } catch (IllegalStateException e) {
            return false;
        }
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return currentPlayer.getAudioSessionId();
    }

    public void fadeIn() {
        // Fades only when the preference is on and the track is longer than 10 s; shorter tracks
        // keep their current volume.
        if (AppPrefs.isFadeEnabled(context) && currentPlayer.getDuration() > 10000) {
            volume = 0.0f;
            currentPlayer.setVolume(0, 0);
            // Any running fade is cancelled, so a fade-in and a fade-out never step the same
            // volume at once.
            if (fadeTimer != null) {
                fadeTimer.cancel();
                fadeTimer.purge();
            }
            // A daemon timer, so its thread does not keep the process alive.
            fadeTimer = new Timer(true);
            final int totalStep = 50;
            // A step of 1/50 = 0.02 every 100 ms takes about 5 seconds to go from 0 to 1.
            final float step = (float) 1 / totalStep;
            if(fadeTask != null) {
                fadeTask.cancel();
            }
            fadeTask = new TimerTask() {
                public void run() {
                    raiseVolume(step);
                    Log.i("AAAAAAAAAA", "VOLUMN: " + volume);
                    // The timer stops once the level reaches 1; cancelling from inside run ends it
                    // after this tick.
                    if (volume >= 1) {
                        fadeTimer.cancel();
                        fadeTimer.purge();
                        fadeTask.cancel();
                    }
                }
            };
            fadeTimer.schedule(fadeTask, 100, 100);
        }
    }

    @Override
    public void fadeOut() {
        if (AppPrefs.isFadeEnabled(context) && currentPlayer.getDuration() > 10000) {
            // Mirrors fadeIn, stepping from 1 down to 0 over about 5 seconds.
            volume = 1;
            final int totalStep = 50;
            final float step = (float) 1 / totalStep;
            if (fadeTimer != null) {
                fadeTimer.cancel();
                fadeTimer.purge();
            }
            fadeTimer = new Timer(true);
            if(fadeTask != null) {
                fadeTask.cancel();
            }
            fadeTask = new TimerTask() {
                public void run() {
                    lowerVolume(step);
                    if (volume <= 0) {
                        fadeTimer.cancel();
                        fadeTimer.purge();
                        fadeTask.cancel();
                        // Back at 0, the volume returns to full, so the next play starts audible
                        // before its own fade.
                        volume = 1;
                        currentPlayer.setVolume(volume, volume);
                    }
                }
            };
            fadeTimer.schedule(fadeTask, 100, 100);
        }
    }

    private void raiseVolume(float step) {
        try {
            // The current level is applied before it is advanced, so the player trails the field
            // by one step.
            currentPlayer.setVolume(volume, volume);
            volume += step;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void lowerVolume(float step) {
        try {
            currentPlayer.setVolume(volume, volume);
            volume -= step;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Replaces the failed player with a fresh, unprepared one and shows a toast; returning
        // false tells MediaPlayer the error was not handled.
        prepared = false;
        currentPlayer.release();
        currentPlayer = new MediaPlayer();
        currentPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        if (context != null) {
            AppUtils.showToast(context, R.string.unplayable_file);
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // With setNextMediaPlayer the chained player is already playing, so only the references
        // move and the old player is released.
        if (mp == currentPlayer && nextPlayer != null) {
            prepared = false;
            currentPlayer.release();
            currentPlayer = nextPlayer;
            prepared = true;
            nextPlayer = null;
            if (listener != null) {
                listener.onNextTrackStarted();
            }
        } else {
            // This is reached when no next player was queued or the completing player is not the
            // current one, and the listener then decides what comes next.
            if (listener != null) {
                listener.onTrackEnded();
            }
        }
    }
}
