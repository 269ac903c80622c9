/*
 * Renders the 4x5 widget with title, subtitle, queue position, times, progress bar, controls and a
 * full-size cover. updateWidget pushes the text and controls through buildViews and then starts a
 * one-second tick. Unless BaseApplication.widgetRefreshPaused is set, each tick rebuilds those
 * views and starts a new cover load on the main thread, whose callback pushes a separate
 * RemoteViews holding only the image. Ticks reschedule only while the service is playing. The
 * single instance owns the handler, the tick runnable and the last cover target.
 */
package com.bribelia.mp3player.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.utility.DebugLog;
import com.bribelia.mp3player.BaseApplication;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.MusicService;
import com.bribelia.mp3player.pservices.appwidgets.base.AppWidgetBase;
import com.bribelia.mp3player.pservices.covers.SongImages;
import com.bribelia.mp3player.pservices.util.ScreenUtils;
import com.bribelia.mp3player.utils.AppUtils;

public class AppWidget_4x5 extends AppWidgetBase {
    private static AppWidget_4x5 instance;
    private Target<Bitmap> coverTarget;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so ticks run there
     * and that thread must have a Looper.
     */
    private Handler handler = new Handler();

    // This runs a tick task to refresh the progress bar
    private Runnable tickRunnable = null;

    public static synchronized AppWidget_4x5 getInstance() {
        if (instance == null) {
            instance = new AppWidget_4x5();
        }
        return instance;
    }

    @Override
    public int getLayoutId(Context context) {
        // A single layout for every screen, unlike the 4x1 and 4x2 widgets, which switch to a
        // large layout on tablets and dense screens.
        return R.layout.app_widget_big;
    }

    @Override
    public void updateWidget(final MusicService service, int[] appWidgetIds) {
        DebugLog.loge(getWidgetName());
        // A null service returns after logging, before the ids are stored or a tick is scheduled.
        if (service == null) {
            return;
        }
        this.appWidgetIds = appWidgetIds;
        if (handler == null) {
            handler = new Handler();
        }
        // Text and controls are pushed now; the cover is requested only from the tick, so it first
        // appears about a second after this update.
        buildViews(service, appWidgetIds);

        // Dropping the pending tick before posting a new one keeps a single tick chain even under
        // rapid updates.
        handler.removeCallbacks(tickRunnable);
        tickRunnable = new Runnable() {
            @Override
            public void run() {

                if (service == null) {
                    return;
                }
                // While refresh is paused neither the views nor the cover are refreshed, but the
                // chain still reschedules while playing.
                if (!BaseApplication.widgetRefreshPaused) {
                    buildViews(service, appWidgetIds);
                    final Song song = AppPrefs.getCurrentSong(service);
                    Point point = ScreenUtils.getScreenSize(service);
                    // The cover is requested as a square whose side is the shorter screen side;
                    // for a 1080 by 2340 screen that is 1080.
                    final int size = Math.min(point.x, point.y);
                    final Context appContext = service.getApplicationContext();
                    service.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each tick cancels the previous target and reloads the cover, so
                            // while playing the cover is requested once a second.
                            if (coverTarget != null) {
                                Glide.clear(coverTarget);
                            }
                            // No centerCrop here, and the result is pushed without cropping or
                            // rounding, unlike in the smaller widgets.
                            coverTarget = SongImages
                                    .SongRequestBuilder
                                    .create(Glide.with(appContext), song)
                                    .setThumbnail(true)
                                    .build()
                                    .build()
                                    .into(new SimpleTarget<Bitmap>(size, size) {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                            updateImage(resource);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            updateImage(null);
                                        }

                                        private void updateImage(Bitmap bitmap) {
                                            // Fresh views with only the image set, pushed apart
                                            // from the views that buildViews pushes.
                                            RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

                                            if (bitmap == null) {
                                                // Set default cover if bitmap was null
                                                views.setImageViewBitmap(com.utility.R.id.image, BitmapFactory
                                                        .decodeResource(appContext.getResources(), R.drawable.ic_cover_widget));
                                            } else {
                                                views.setImageViewBitmap(com.utility.R.id.image, bitmap);
                                            }
                                            pushUpdate(service, views, appWidgetIds);
                                        }
                                    });
                        }
                    });
                }
                // When playback has stopped the chain ends after this tick, until the next
                // updateWidget call restarts it.
                if (service.isPlaying()) {
                    // Postpone the next tick
                    handler.postDelayed(this, 1000L);
                }
            }
        };
        // First tick after one second; it rebuilds the views and loads the cover even when the
        // player is stopped.
        handler.postDelayed(tickRunnable, 1000L);
    }

    @Override
    protected int[] getWidgetSize() {
        return new int[]{250, 350, 4};
    }

    /**
     * Builds and pushes every view except the cover from the current service state; unlike the 4x2
     * version it neither logs nor stores appWidgetIds.
     */
    private void buildViews(MusicService service, int[] appWidgetIds) {
        if (service == null) {
            return;
        }
        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        linkButtons(service, views);

        boolean isPlaying = service.isPlaying();
        Song song = AppPrefs.getCurrentSong(service);

        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // Title and subtitle are hidden one by one rather than through a container, and their
            // text is still set below even when hidden.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                // Hide the titles when the song has neither title nor artist
                views.setViewVisibility(com.utility.R.id.title, View.GONE);
                views.setViewVisibility(com.utility.R.id.text, View.GONE);
            } else {
                views.setViewVisibility(com.utility.R.id.title, View.VISIBLE);
                views.setViewVisibility(com.utility.R.id.text, View.VISIBLE);
            }
            views.setTextViewText(com.utility.R.id.title, song.title);
            // The position is shown one-based against the queue length, so index 0 in a queue of
            // 12 reads 1/12.
            views.setTextViewText(R.id.position, (service.getPosition() + 1) + "/" + service.getPlayingQueue().size());
            views.setTextViewText(com.utility.R.id.text, getSongSubtitle(song));
            int progress = service.getSongProgressMillis();
            views.setTextViewText(R.id.endTime, AppUtils.formatDuration(song.duration));
            views.setTextViewText(R.id.startTime, AppUtils.formatDuration(progress));
            // Here the bar's percentage, on a max of 100, is taken against song.duration, the same
            // value shown as the end time.
            views.setProgressBar(R.id.pb_playing_song, 100, AppUtils.getProgressPercentage(progress, song.duration), false);

            if (service.getShuffleMode() == MusicService.SHUFFLE_MODE_SHUFFLE) {
                views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
            } else {
                views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
            }
            // A repeat mode other than the three listed leaves the layout's own repeat icon.
            switch (service.getRepeatMode()) {
                case MusicService.REPEAT_MODE_NONE:
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeat_widget);
                    break;
                case MusicService.REPEAT_MODE_ALL:
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatall_widget_active);
                    break;
                case MusicService.REPEAT_MODE_THIS:
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatone_widget_active);
                    break;
            }

            //set play pause button
            views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying
                    ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
            //set next
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            //set prev
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);

            pushUpdate(service, views, appWidgetIds);
        } else {
            // With no current song the message replaces the controls, yet ticks still request a
            // cover for the song AppPrefs returns.
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, views, appWidgetIds);
        }
    }

    @Override
    public String getWidgetName() {
        return "app_widget_big_4x5";
    }

    @Override
    public int getWidgetType() {
        return 5;
    }
}
