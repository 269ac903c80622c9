/*
 * Plays a queue of songs through SongPlayer and keeps every outside view in step with it. The
 * queue lives in originalQueue, playingQueue and position. The open, enqueue and remove methods
 * change them and then call openSongAt or playSongAt, which load the song through openCurrent and
 * let prepareNextSong preload the one after it. The player's callbacks onNextTrackStarted and
 * onTrackEnded move position forward. Every change goes through notifyChange, which broadcasts
 * inside the app, saves the current song to AppPrefs, updates the media session and EventBus, and
 * redraws the foreground notification and the widgets.
 */
package com.bribelia.mp3player.pservices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.app.NotificationCompat.MediaStyle;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.bribelia.mp3player.core.events.CoreEventType;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.events.EventHolder;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.appwidgets.AppWidget_4x1_Card;
import com.bribelia.mp3player.pservices.appwidgets.AppWidget_4x1_Classic;
import com.bribelia.mp3player.pservices.appwidgets.AppWidget_4x2;
import com.bribelia.mp3player.pservices.appwidgets.AppWidget_4x5;
import com.bribelia.mp3player.pservices.appwidgets.AppWidget_5x1;
import com.bribelia.mp3player.pservices.appwidgets.AppWidget_5x2;
import com.bribelia.mp3player.pservices.appwidgets.AppWidget_5x5;
import com.bribelia.mp3player.pservices.appwidgets.base.AppWidgetBase;
import com.bribelia.mp3player.pservices.playback.Playback;
import com.bribelia.mp3player.ui.player.PlayerActivity;
import com.bribelia.mp3player.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Plays the queue. Screens bind to it through PlaybackController; media buttons, the notification,
 * the widgets and the sleep timer start it with one of the ACTION_* actions. Every change of state
 * is sent as a broadcast limited to this app, and redraws the notification and the widgets.
 */
public class MusicService extends Service implements Playback.PlaybackListener {
    public static final String PACKAGE = "com.tohsoft.music.mp3.mp3player";
    public static final String ACTION_TOGGLE_PAUSE = PACKAGE + ".togglepause";
    public static final String ACTION_PLAY = PACKAGE + ".play";
    public static final String ACTION_PAUSE = PACKAGE + ".pause";
    public static final String ACTION_STOP = PACKAGE + ".stop";
    public static final String ACTION_SKIP = PACKAGE + ".skip";
    public static final String ACTION_REWIND = PACKAGE + ".rewind";
    public static final String ACTION_QUIT = PACKAGE + ".quitservice";
    public static final String ACTION_TOGGLE_SHUFFLE = PACKAGE + ".toggleshuffle";
    public static final String ACTION_TOGGLE_REPEAT = PACKAGE + ".togglerepeat";
    public static final String APP_WIDGET_UPDATE = PACKAGE + ".appwidgetupdate";
    public static final String EXTRA_APP_WIDGET_NAME = PACKAGE + "app_widget_name";

    public static final String META_CHANGED = PACKAGE + ".metachanged";
    public static final String PLAY_STATE_CHANGED = PACKAGE + ".playstatechanged";
    public static final String QUEUE_CHANGED = PACKAGE + ".queuechanged";
    public static final String REPEAT_MODE_CHANGED = PACKAGE + ".repeatmodechanged";
    public static final String SHUFFLE_MODE_CHANGED = PACKAGE + ".shufflemodechanged";
    public static final String MEDIA_STORE_CHANGED = PACKAGE + ".mediastorechanged";

    /**
     * The repeat values must stay 0, 1 and 2 in a row, because cycleRepeatMode steps through them
     * with (repeatMode + 1) % 3.
     */
    public static final int SHUFFLE_MODE_NONE = 0;
    public static final int SHUFFLE_MODE_SHUFFLE = 1;
    public static final int REPEAT_MODE_NONE = 0;
    public static final int REPEAT_MODE_ALL = 1;
    public static final int REPEAT_MODE_THIS = 2;

    public static final String NOTIFICATION_CHANNEL_ID = "playing_notification";
    public static final int NOTIFICATION_ID = 1;
    /**
     * The fade-out starts this long before the end of a song.
     */
    private static final int FADE_OUT_MILLIS = 5000;
    /**
     * Measured in units of gravity: a phone at rest reads about 1, so a shake must push the
     * acceleration vector past 2.7 times gravity.
     */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    /**
     * After an accepted shake, further shakes are ignored for one second, so one shake gives one
     * skip.
     */
    private static final long SHAKE_INTERVAL_MILLIS = 1000;

    private final IBinder binder = new MusicBinder();
    /**
     * All posted work runs on the main thread: the fade-out, the media store debounce and
     * refreshQueueSongs when it is called from another thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private SongPlayer player;
    private MediaSessionCompat mediaSession;
    private SensorManager sensorManager;
    /**
     * The elapsedRealtime of the last accepted shake. It starts at 0, so the first strong shake
     * always counts.
     */
    private long lastShakeTime;

    /**
     * The queue in the order it was opened, and the order it plays in: the same unless shuffle is
     * on, in which case the playing order starts with the song that was current and goes through
     * every other song once, in random order.
     */
    private List<Song> originalQueue = new ArrayList<>();
    /**
     * The list that position indexes. Both lists hold the same songs, and toggleShuffleMode
     * rebuilds this one from originalQueue.
     */
    private List<Song> playingQueue = new ArrayList<>();
    /**
     * -1 while nothing is current; getCurrentSong then returns the "no song" value.
     */
    private int position = -1;
    private int shuffleMode = SHUFFLE_MODE_NONE;
    private int repeatMode = REPEAT_MODE_NONE;
    /**
     * The song the player holds, whose place is remembered when that setting is on.
     */
    private Song loadedSong;
    /**
     * Set when a song is opened, so it goes into the history once it starts to play.
     */
    private boolean songCountPending;

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * Posted by scheduleFadeOut and removed by pause, openCurrent and a new schedule, so at most
     * one fade is pending at a time.
     */
    private final Runnable fadeOutRunnable = new Runnable() {
        @Override
        public void run() {
            player.fadeOut();
        }
    };

    private final Runnable mediaStoreChanged = new Runnable() {
        @Override
        public void run() {
            notifyChange(MEDIA_STORE_CHANGED);
        }
    };

    /**
     * The media database changes many times in a row during a scan: listeners hear of it once,
     * half a second after the last change.
     */
    private final ContentObserver mediaStoreObserver = new ContentObserver(uiHandler) {
        @Override
        public void onChange(boolean selfChange) {
            // Each change cancels the pending post and posts again. A burst of changes 100 ms
            // apart therefore sends one MEDIA_STORE_CHANGED, 500 ms after the last one.
            uiHandler.removeCallbacks(mediaStoreChanged);
            uiHandler.postDelayed(mediaStoreChanged, 500);
        }
    };

    /**
     * The widgets' configure screens ask here for a first drawing of a new widget.
     */
    private final BroadcastReceiver widgetIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String name = intent.getStringExtra(EXTRA_APP_WIDGET_NAME);
            int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            // Only the widget whose name matches the intent's extra is drawn, for the ids the
            // intent carries.
            for (AppWidgetBase widget : getWidgets()) {
                if (widget.getWidgetName().equals(name)) {
                    widget.updateWidget(MusicService.this, ids);
                }
            }
        }
    };

    private final SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Dividing each axis by standard gravity makes the vector length come out in g. For
            // example, (0, 9.81, 0) gives 1.0, which is no shake, while 30 m/s² on one axis gives
            // about 3.06, which is above 2.7.
            float x = event.values[0] / SensorManager.GRAVITY_EARTH;
            float y = event.values[1] / SensorManager.GRAVITY_EARTH;
            float z = event.values[2] / SensorManager.GRAVITY_EARTH;
            long now = SystemClock.elapsedRealtime();
            if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD_GRAVITY
                    && now - lastShakeTime > SHAKE_INTERVAL_MILLIS) {
                lastShakeTime = now;
                // A forced skip goes past repeat-one and wraps from the last song to the first.
                playNextSong(true);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        player = new SongPlayer(this);
        // The service receives the player's track-start and track-end callbacks.
        player.setListener(this);

        mediaSession = new MediaSessionCompat(this, "MusicService");
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                // Media button presses are handled by MediaButtonIntentReceiver, the same path the
                // receiver uses for intents that arrive from outside.
                return MediaButtonIntentReceiver.handleMediaButton(MusicService.this, mediaButtonEvent);
            }
        });
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);
        mediaSession.setActive(true);

        // From Android 8 a notification needs a channel. Low importance keeps the playing
        // notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.playing_notification_name),
                            NotificationManager.IMPORTANCE_LOW));
        }

        // From Android 13 the receiver is registered as not exported, so only broadcasts from
        // inside the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(widgetIntentReceiver, new IntentFilter(APP_WIDGET_UPDATE), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(widgetIntentReceiver, new IntentFilter(APP_WIDGET_UPDATE));
        }
        // Passing true also reports changes to rows below the audio URI, not just to the URI
        // itself.
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mediaStoreObserver);
        setShakeEnabled(AppPrefs.isShakeToChange(this));

        // The last song stays ready, so the widgets' and the media keys' play starts it again.
        Song lastSong = AppPrefs.getCurrentSong(this);
        // Only the song is restored here, not loaded into the player. The player is not ready yet,
        // so the first play() opens it through openCurrent.
        if (lastSong.cursorId != -1) {
            originalQueue.add(lastSong);
            playingQueue.add(lastSong);
            position = 0;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an intent without an action changes nothing and does not redraw the
        // notification.
        String action = intent == null ? null : intent.getAction();
        if (action != null) {
            // Started with startForegroundService: it must go to the foreground at once.
            updateNotification();
            if (ACTION_TOGGLE_PAUSE.equals(action)) {
                playOrPause();
            } else if (ACTION_PLAY.equals(action)) {
                play();
            } else if (ACTION_PAUSE.equals(action)) {
                pause();
            } else if (ACTION_STOP.equals(action)) {
                // Stop means paused and rewound to 0; the service and its notification stay.
                pause();
                seekTo(0);
            } else if (ACTION_SKIP.equals(action)) {
                playNextSong(true);
            } else if (ACTION_REWIND.equals(action)) {
                playPreviousSong();
            } else if (ACTION_TOGGLE_SHUFFLE.equals(action)) {
                toggleShuffleMode();
            } else if (ACTION_TOGGLE_REPEAT.equals(action)) {
                cycleRepeatMode();
            } else if (ACTION_QUIT.equals(action)) {
                quit();
            }
        }
        // After the system kills the service, it is not recreated until something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The position is saved before player.release, because saving reads the player's current
        // position.
        saveSongPosition();
        // Drops the pending fade-out and media store post so that neither runs after the player is
        // released.
        uiHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(widgetIntentReceiver);
        getContentResolver().unregisterContentObserver(mediaStoreObserver);
        setShakeEnabled(false);
        mediaSession.release();
        player.release();
        super.onDestroy();
    }

    /**
     * Pauses, takes the notification away and stops the service once no screen is bound to it.
     */
    public void quit() {
        pause();
        // true also removes the notification.
        stopForeground(true);
        stopSelf();
    }

    public void runOnUiThread(Runnable runnable) {
        uiHandler.post(runnable);
    }

    // ---- queue

    public List<Song> getPlayingQueue() {
        // Returns the live list rather than a copy, so a caller that edits it changes the queue
        // without any broadcast.
        return playingQueue;
    }

    public int getPosition() {
        return position;
    }

    /**
     * The song at the queue position, or a "no song" Song with cursorId -1.
     */
    public Song getCurrentSong() {
        if (position >= 0 && position < playingQueue.size()) {
            return playingQueue.get(position);
        }
        return PlaybackController.NO_SONG;
    }

    public void openQueue(List<Song> queue, int startPosition, boolean startPlaying) {
        // An empty list or a start index outside it leaves the queue unchanged and plays nothing.
        if (queue == null || startPosition < 0 || startPosition >= queue.size()) {
            return;
        }
        // Both lists are new copies, so later changes to the caller's list do not reach the queue.
        originalQueue = new ArrayList<>(queue);
        playingQueue = new ArrayList<>(queue);
        int newPosition = startPosition;
        // Under shuffle the chosen song moves to the front. For example, with five songs and
        // startPosition 3, the fourth song becomes index 0 and playback starts at position 0.
        if (shuffleMode == SHUFFLE_MODE_SHUFFLE) {
            makeShuffleList(playingQueue, startPosition);
            newPosition = 0;
        }
        // The queue broadcast goes out before the song is opened, so listeners have the new queue
        // when META_CHANGED arrives.
        notifyChange(QUEUE_CHANGED);
        if (startPlaying) {
            playSongAt(newPosition);
        } else {
            openSongAt(newPosition);
        }
    }

    public void openAndShuffleQueue(List<Song> queue, boolean startPlaying) {
        if (queue == null || queue.isEmpty()) {
            return;
        }
        if (shuffleMode != SHUFFLE_MODE_SHUFFLE) {
            shuffleMode = SHUFFLE_MODE_SHUFFLE;
            notifyChange(SHUFFLE_MODE_CHANGED);
        }
        // Starts from a random index in [0, size), with shuffle switched on first so that
        // openQueue puts that song at the front.
        openQueue(queue, new Random().nextInt(queue.size()), startPlaying);
    }

    /**
     * Moves the song at current to the front and shuffles the others behind it.
     */
    static void makeShuffleList(List<Song> queue, int current) {
        // The song at index current comes out before the shuffle and goes back at index 0. For
        // example, [A,B,C,D] with current 2 becomes C followed by A, B and D in random order.
        Song song = queue.remove(current);
        Collections.shuffle(queue);
        queue.add(0, song);
    }

    public void playNext(List<Song> songs) {
        // With an empty queue the songs simply become the queue, without playing. An empty songs
        // list then opens nothing, because index 0 fails openQueue's check.
        if (playingQueue.isEmpty()) {
            openQueue(songs, 0, false);
            return;
        }
        playingQueue.addAll(position + 1, songs);
        // In the original order the songs go after the current song, found by file path. If it is
        // not found, indexOf gives -1 and they go at the front.
        originalQueue.addAll(originalQueue.indexOf(getCurrentSong()) + 1, songs);
        queueChanged();
    }

    public void enqueue(List<Song> songs) {
        if (playingQueue.isEmpty()) {
            openQueue(songs, 0, false);
            return;
        }
        playingQueue.addAll(songs);
        originalQueue.addAll(songs);
        queueChanged();
    }

    /**
     * Puts the given songs in place of the queued songs with the same media id, e.g. after their
     * files were moved.
     */
    public void refreshQueueSongs(List<Song> songs) {
        // A folder rename calls this from its background thread; the queue and widgets belong to the main one.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Posts itself to the main looper with the same list and returns; the real work
            // happens in that later call.
            runOnUiThread(() -> refreshQueueSongs(songs));
            return;
        }
        for (Song song : songs) {
            replaceSong(playingQueue, song);
            replaceSong(originalQueue, song);
        }
        notifyChange(MEDIA_STORE_CHANGED);
        notifyChange(META_CHANGED);
    }

    private static void replaceSong(List<Song> queue, Song song) {
        for (int i = 0; i < queue.size(); i++) {
            // Matched by MediaStore id rather than by path, since the path is what changed. Every
            // copy of the song in the list is replaced.
            if (queue.get(i).cursorId == song.cursorId) {
                queue.set(i, song);
            }
        }
    }

    /**
     * Takes a deleted song out of the queue; if it was the current song the next one is opened
     * and plays on if the removed one was playing.
     */
    public void removeSong(Song song) {
        boolean wasPlaying = isPlaying();
        boolean current = getCurrentSong().cursorId == song.cursorId;
        // Each copy of the removed song that sits before position moves the current song back by
        // one. For example, [A,B,A,C] at position 3 (C) with A removed becomes [B,C] at position
        // 1, still C.
        for (int i = playingQueue.size() - 1; i >= 0; i--) {
            if (playingQueue.get(i).cursorId == song.cursorId && i < position) {
                position--;
            }
        }
        removeSong(playingQueue, song);
        removeSong(originalQueue, song);
        notifyChange(QUEUE_CHANGED);
        if (current) {
            if (playingQueue.isEmpty()) {
                // The last song is gone: playback stops and position becomes -1, so every view
                // shows no song.
                player.pause();
                position = -1;
                notifyChange(META_CHANGED);
                notifyChange(PLAY_STATE_CHANGED);
            } else if (wasPlaying) {
                // position now points at the song that followed the removed one, and the modulo
                // wraps past the end. For example, in [A,B] at position 1, removing B leaves size
                // 1, and 1 % 1 gives 0.
                playSongAt(position % playingQueue.size());
            } else {
                openSongAt(position % playingQueue.size());
            }
        } else {
            // The current song stays, but the song after it may have changed, so the preloaded
            // next file is chosen again.
            prepareNextSong();
        }
    }

    private static void removeSong(List<Song> queue, Song song) {
        // Walks backwards so that removing index i does not shift entries that are still to be
        // checked.
        for (int i = queue.size() - 1; i >= 0; i--) {
            if (queue.get(i).cursorId == song.cursorId) {
                queue.remove(i);
            }
        }
    }

    private void queueChanged() {
        notifyChange(QUEUE_CHANGED);
        // Every queue edit also re-picks the preloaded next song.
        prepareNextSong();
    }

    // ---- shuffle and repeat

    public int getShuffleMode() {
        return shuffleMode;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void toggleShuffleMode() {
        // Captured before any change, so that turning shuffle off can find the same song again in
        // the original order.
        Song current = getCurrentSong();
        if (shuffleMode == SHUFFLE_MODE_NONE) {
            shuffleMode = SHUFFLE_MODE_SHUFFLE;
            if (!playingQueue.isEmpty()) {
                makeShuffleList(playingQueue, position);
                position = 0;
            }
        } else {
            shuffleMode = SHUFFLE_MODE_NONE;
            // Goes back to the opened order and finds the current song by file path, so playback
            // keeps the same song.
            playingQueue = new ArrayList<>(originalQueue);
            position = playingQueue.indexOf(current);
        }
        notifyChange(SHUFFLE_MODE_CHANGED);
        queueChanged();
    }

    /**
     * Off, all, one, then off again.
     */
    public void cycleRepeatMode() {
        // Off (0) becomes all (1), then one (2), then back to off (0).
        repeatMode = (repeatMode + 1) % 3;
        notifyChange(REPEAT_MODE_CHANGED);
        prepareNextSong();
    }

    /**
     * The queue position that follows the current one: the same song under repeat one unless the
     * user skips, the first song after the last under repeat all or a skip, and -1 at the end of
     * the queue when repeat is off.
     */
    int getNextPosition(boolean force) {
        // For example, with three songs at position 2: repeat off gives -1, repeat all gives 0, a
        // forced skip gives 0, and repeat one without a skip gives 2.
        if (playingQueue.isEmpty()) {
            return -1;
        }
        if (repeatMode == REPEAT_MODE_THIS && !force) {
            return position;
        }
        int next = position + 1;
        if (next >= playingQueue.size()) {
            return repeatMode == REPEAT_MODE_ALL || force ? 0 : -1;
        }
        return next;
    }

    int getPreviousPosition() {
        int previous = position - 1;
        if (previous < 0) {
            // From the first song, repeat all wraps to the last one; otherwise the first song
            // plays again. Repeat one steps back like any other mode.
            return repeatMode == REPEAT_MODE_ALL ? playingQueue.size() - 1 : 0;
        }
        return previous;
    }

    // ---- playing

    public void playNextSong(boolean force) {
        int next = getNextPosition(force);
        // -1 marks the end of the queue with repeat off; nothing changes then.
        if (next != -1) {
            playSongAt(next);
        }
    }

    public void playPreviousSong() {
        if (!playingQueue.isEmpty()) {
            playSongAt(getPreviousPosition());
        }
    }

    public void playSongAt(int newPosition) {
        // play runs only when the song loaded; a failed open has already broadcast and shown the
        // toast.
        if (openSongAt(newPosition)) {
            play();
        }
    }

    /**
     * Makes the song at newPosition current and loads it, at its remembered position when that
     * setting is on. An unplayable file is reported with a toast.
     */
    private boolean openSongAt(int newPosition) {
        if (newPosition < 0 || newPosition >= playingQueue.size()) {
            return false;
        }
        // The leaving song's position is saved before position changes, while loadedSong and the
        // player still refer to it.
        saveSongPosition();
        position = newPosition;
        boolean opened = openCurrent();
        notifyChange(META_CHANGED);
        // On failure PLAY_STATE_CHANGED goes out as well, so views show the unplayable song as not
        // playing.
        if (!opened) {
            notifyChange(PLAY_STATE_CHANGED);
            AppUtils.showToast(this, R.string.unplayable_file);
        }
        return opened;
    }

    private boolean openCurrent() {
        // A fade scheduled for the previous song must not fire on the new one.
        uiHandler.removeCallbacks(fadeOutRunnable);
        Song song = getCurrentSong();
        // The "no song" value or a file that fails to load clears loadedSong, so saveSongPosition
        // and forgetSongPosition skip it.
        if (song.cursorId == -1 || !player.setDataSource(song.data)) {
            loadedSong = null;
            return false;
        }
        loadedSong = song;
        // The history entry is added at the first successful play(), not here, so songs that are
        // only opened do not count.
        songCountPending = true;
        if (AppPrefs.isRememberPosition(this)) {
            int saved = DataManager.getInstance().getDbHelper().getSongPlayedPosition(song);
            // Only a saved position inside (0, duration) is used. For example, 0, or a value at or
            // past the end, starts from the beginning.
            if (saved > 0 && saved < player.getDuration()) {
                player.seekTo(saved);
            }
        }
        prepareNextSong();
        return true;
    }

    /**
     * With gapless playback on, the player loads the song that comes next ahead of time.
     */
    private void prepareNextSong() {
        // Nothing is loaded yet, so there is no current song to follow.
        if (!player.isReady()) {
            return;
        }
        int next = getNextPosition(false);
        // null clears any preloaded song, for example on the last song with repeat off.
        player.prepareNext(next == -1 ? null : playingQueue.get(next).data);
    }

    public void play() {
        // Opens the current song first when the player holds none, for example after the song
        // restored in onCreate or after a failed load. If opening fails it returns without a
        // broadcast, since openSongAt reports failures itself.
        if (!player.isReady() && !openCurrent()) {
            return;
        }
        // History and the fade-out are handled only when playing actually started; the state
        // broadcast goes out either way.
        if (player.play()) {
            if (songCountPending) {
                songCountPending = false;
                DataManager.getInstance().getDbHelper().addSongToHistory(getCurrentSong());
            }
            scheduleFadeOut();
        }
        notifyChange(PLAY_STATE_CHANGED);
    }

    public void pause() {
        uiHandler.removeCallbacks(fadeOutRunnable);
        // The position is saved only when something was playing, since a paused song was saved
        // when it paused.
        if (player.isPlaying()) {
            player.pause();
            saveSongPosition();
        }
        notifyChange(PLAY_STATE_CHANGED);
    }

    public void playOrPause() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public int seekTo(int millis) {
        int result = player.seekTo(millis);
        if (isPlaying()) {
            // The fade-out is timed from the playing position, so after a seek it is scheduled
            // again.
            scheduleFadeOut();
        }
        return result;
    }

    public int getSongProgressMillis() {
        return player.getCurrentPosition();
    }

    public int getSongDurationMillis() {
        return player.getDuration();
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    private void scheduleFadeOut() {
        uiHandler.removeCallbacks(fadeOutRunnable);
        // For example, with a 200000 ms song at 60000 ms, the fade is posted 135000 ms later.
        // Within the last 5 seconds the result is 0 or less and no fade is scheduled.
        int left = player.getDuration() - player.getCurrentPosition() - FADE_OUT_MILLIS;
        if (left > 0) {
            uiHandler.postDelayed(fadeOutRunnable, left);
        }
    }

    private void saveSongPosition() {
        if (loadedSong != null && player.isReady() && AppPrefs.isRememberPosition(this)) {
            DataManager.getInstance().getDbHelper().saveSongPlayedPosition(loadedSong, player.getCurrentPosition());
        }
    }

    @Override
    public void onNextTrackStarted() {
        // The player has already switched to the preloaded song. getNextPosition(false) is the
        // same rule that prepareNextSong used to pick it, so the two must agree. The previous
        // song's position is cleared before loadedSong changes, and history is added here directly
        // because play() is not called.
        forgetSongPosition();
        position = getNextPosition(false);
        loadedSong = getCurrentSong();
        DataManager.getInstance().getDbHelper().addSongToHistory(getCurrentSong());
        notifyChange(META_CHANGED);
        prepareNextSong();
        scheduleFadeOut();
    }

    @Override
    public void onTrackEnded() {
        // The finished song's saved position becomes 0 before loadedSong is cleared, so that
        // reloading it below starts from the beginning.
        forgetSongPosition();
        loadedSong = null;
        int next = getNextPosition(false);
        if (next == -1) {
            // The end of the queue: the last song is loaded again, ready to play from the start.
            openCurrent();
            notifyChange(PLAY_STATE_CHANGED);
        } else {
            playSongAt(next);
        }
    }

    /**
     * A song played to its end starts from the beginning next time.
     */
    private void forgetSongPosition() {
        if (loadedSong != null && AppPrefs.isRememberPosition(this)) {
            DataManager.getInstance().getDbHelper().saveSongPlayedPosition(loadedSong, 0);
        }
    }

    // ---- shake

    public void setShakeEnabled(boolean enabled) {
        // The SensorManager is fetched on first use. The listener is always unregistered first, so
        // repeated calls never register it twice. Without an accelerometer nothing is registered.
        if (sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        }
        sensorManager.unregisterListener(shakeListener);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (enabled && sensor != null) {
            sensorManager.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    // ---- telling the others

    private void notifyChange(String what) {
        // setPackage limits delivery to receivers inside this app.
        sendBroadcast(new Intent(what).setPackage(getPackageName()));
        if (META_CHANGED.equals(what)) {
            // Saving on every META_CHANGED keeps the widgets and the song restored by onCreate in
            // step with the queue.
            AppPrefs.setCurrentSong(this, getCurrentSong());
        } else if (PLAY_STATE_CHANGED.equals(what)) {
            // The playback state offers play/pause, next, previous and stop. Its position is
            // clamped at 0 and its speed is 1.
            EventBus.getDefault().post(new EventHolder(isPlaying() ? CoreEventType.STARTED : CoreEventType.PAUSED));
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_STOP)
                    .setState(isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED,
                            Math.max(getSongProgressMillis(), 0), 1)
                    .build());
        }
        // Media store changes only need the broadcast, so the notification and widgets are not
        // redrawn for them.
        if (!MEDIA_STORE_CHANGED.equals(what)) {
            updateNotification();
            updateWidgets();
        }
    }

    private static AppWidgetBase[] getWidgets() {
        // A new array on each call, holding each widget class's getInstance value.
        return new AppWidgetBase[]{AppWidget_4x1_Card.getInstance(), AppWidget_4x1_Classic.getInstance(),
                AppWidget_4x2.getInstance(), AppWidget_4x5.getInstance(), AppWidget_5x1.getInstance(),
                AppWidget_5x2.getInstance(), AppWidget_5x5.getInstance()};
    }

    /**
     * Redraws the widgets that are on the home screen.
     */
    private void updateWidgets() {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        for (AppWidgetBase widget : getWidgets()) {
            // Only widget types that have at least one instance on the home screen are redrawn.
            if (manager.getAppWidgetIds(new ComponentName(this, widget.getClass())).length > 0) {
                widget.updateWidget(this, null);
            }
        }
    }

    private void updateNotification() {
        Song song = getCurrentSong();
        boolean playing = isPlaying();
        // The notification is ongoing only while playing, so the user can swipe it away when
        // paused.
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(song.cursorId == -1 ? getString(R.string.app_name) : song.title)
                .setContentText(song.artistName)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, PlayerActivity.class), 0))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setShowWhen(false)
                .setOngoing(playing)
                .setStyle(new MediaStyle().setMediaSession(mediaSession.getSessionToken())) // draws all four actions
                .addAction(R.drawable.ic_notification_previous, getString(R.string.action_previous), serviceAction(ACTION_REWIND))
                .addAction(playing ? R.drawable.ic_notification_pause : R.drawable.ic_notification_play,
                        getString(playing ? R.string.action_pause : R.string.action_play), serviceAction(ACTION_TOGGLE_PAUSE))
                .addAction(R.drawable.ic_notification_next, getString(R.string.action_next), serviceAction(ACTION_SKIP))
                .addAction(R.drawable.ic_notification_close, getString(R.string.action_quit), serviceAction(ACTION_QUIT))
                .build();
        // Called on every redraw, which also puts the service in the foreground right away when
        // onStartCommand runs.
        startForeground(NOTIFICATION_ID, notification);
    }

    private PendingIntent serviceAction(String action) {
        // An explicit component targets this service. The four actions share request code 0 but
        // differ in their intent action, so their PendingIntents stay separate.
        Intent intent = new Intent(action).setComponent(new ComponentName(this, MusicService.class));
        return PendingIntent.getService(this, 0, intent, 0);
    }
}
