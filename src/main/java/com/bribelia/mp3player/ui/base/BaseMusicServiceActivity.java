/*
 * Base of the activities that show the player: it binds to MusicService while it lives, turns the
 * service's state broadcasts into its own callbacks, and hands each callback on to the
 * MusicServiceListeners that its views register. Subclasses override the callbacks (calling
 * super) and place their banners in initBanners, which runs once their layout is set.
 */
package com.bribelia.mp3player.ui.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.bribelia.mp3player.pservices.MusicService;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.pservices.callback.MusicServiceListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMusicServiceActivity extends BaseActivity implements MusicServiceListener {
    /** The page shown by the subclass's pager. */
    protected int currentPage;
    private final List<MusicServiceListener> musicServiceListeners = new ArrayList<>();
    private ServiceConnection serviceConnection;
    private BroadcastReceiver musicStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                BaseMusicServiceActivity.this.onServiceConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                BaseMusicServiceActivity.this.onServiceDisconnected();
            }
        };
        PlaybackController.bindToService(this, serviceConnection);

        musicStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onMusicStateChanged(intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(MusicService.META_CHANGED);
        filter.addAction(MusicService.PLAY_STATE_CHANGED);
        filter.addAction(MusicService.QUEUE_CHANGED);
        filter.addAction(MusicService.REPEAT_MODE_CHANGED);
        filter.addAction(MusicService.SHUFFLE_MODE_CHANGED);
        filter.addAction(MusicService.MEDIA_STORE_CHANGED);
        registerReceiver(musicStateReceiver, filter);
    }

    private void onMusicStateChanged(String action) {
        if (MusicService.META_CHANGED.equals(action)) {
            onPlayingMetaChanged();
        } else if (MusicService.PLAY_STATE_CHANGED.equals(action)) {
            onPlayStateChanged();
        } else if (MusicService.QUEUE_CHANGED.equals(action)) {
            onQueueChanged();
        } else if (MusicService.REPEAT_MODE_CHANGED.equals(action)) {
            onRepeatModeChanged();
        } else if (MusicService.SHUFFLE_MODE_CHANGED.equals(action)) {
            onShuffleModeChanged();
        } else if (MusicService.MEDIA_STORE_CHANGED.equals(action)) {
            onMediaStoreChanged();
        }
    }

    /**
     * The subclass's layout is set in its onCreate, so the banners are placed after it.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initBanners();
    }

    /**
     * Banner hook: subclasses put their banners into their layout here.
     */
    protected void initBanners() {
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(musicStateReceiver);
        PlaybackController.unbindFromService(this, serviceConnection);
        super.onDestroy();
    }

    public void addMusicServiceListener(MusicServiceListener listener) {
        if (listener != null && !musicServiceListeners.contains(listener)) {
            musicServiceListeners.add(listener);
        }
    }

    public void removeMusicServiceListener(MusicServiceListener listener) {
        musicServiceListeners.remove(listener);
    }

    // The listeners are walked over a copy, so that one may add or remove itself in its callback.
    private List<MusicServiceListener> listeners() {
        return new ArrayList<>(musicServiceListeners);
    }

    @Override
    public void onServiceConnected() {
        for (MusicServiceListener listener : listeners()) listener.onServiceConnected();
    }

    @Override
    public void onServiceDisconnected() {
        for (MusicServiceListener listener : listeners()) listener.onServiceDisconnected();
    }

    @Override
    public void onQueueChanged() {
        for (MusicServiceListener listener : listeners()) listener.onQueueChanged();
    }

    @Override
    public void onPlayingMetaChanged() {
        for (MusicServiceListener listener : listeners()) listener.onPlayingMetaChanged();
    }

    @Override
    public void onPlayStateChanged() {
        for (MusicServiceListener listener : listeners()) listener.onPlayStateChanged();
    }

    @Override
    public void onRepeatModeChanged() {
        for (MusicServiceListener listener : listeners()) listener.onRepeatModeChanged();
    }

    @Override
    public void onShuffleModeChanged() {
        for (MusicServiceListener listener : listeners()) listener.onShuffleModeChanged();
    }

    @Override
    public void onMediaStoreChanged() {
        for (MusicServiceListener listener : listeners()) listener.onMediaStoreChanged();
    }
}
