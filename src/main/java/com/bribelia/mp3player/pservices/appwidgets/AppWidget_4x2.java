/*
 * Renders the 4x2 widget, which adds elapsed time, total time and a progress bar to the titles and
 * controls, and keeps them moving with a one-second tick. updateWidget builds and pushes the full
 * view set through buildViews, then starts a Glide cover load on the main thread whose callback
 * pushes a separate RemoteViews holding only the cover image, and finally replaces any pending
 * tick with a new one. Each tick rebuilds the views unless BaseApplication.widgetRefreshPaused is
 * set, and reposts itself only while the service is playing. The single instance owns the handler,
 * the tick and the last cover target.
 */
package com.bribelia.mp3player.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.bribelia.mp3player.utils.AppUtils;

public class AppWidget_4x2 extends AppWidgetBase {
    private static AppWidget_4x2 instance;
    private static int imageSize;
    private static float cornerRadius;
    private Target<Bitmap> coverTarget;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the instance, so
     * ticks run on that thread and the first getInstance call needs a thread with a Looper.
     */
    private Handler handler = new Handler();

    // This runs a tick task to refresh the progress bar
    private Runnable tickRunnable = null;

    /**
     * Synchronized lazy creation; the handler and tick belong to this one instance, so every
     * update shares one tick chain.
     */
    public static synchronized AppWidget_4x2 getInstance() {
        if (instance == null) {
            instance = new AppWidget_4x2();
        }
        return instance;
    }

    @Override
    public int getLayoutId(Context context) {
        return isTablet(context) || isLargeScreen(context) || isHighDensityScreen(context) ?
                R.layout.app_widget_small_large :
                R.layout.app_widget_small;
    }

    @Override
    public void updateWidget(final MusicService service, int[] appWidgetIds) {
        // A null service returns before the ids are stored or any tick is scheduled.
        if (service == null) {
            return;
        }
        this.appWidgetIds = appWidgetIds;
        if (handler == null) {
            handler = new Handler();
        }
        // buildViews pushes titles, times and progress at once, before the cover arrives.
        buildViews(service, appWidgetIds);
        // The cover request below runs even when the song's cursorId is -1, unlike in the 4x1
        // widget, which skips it.
        final Song song = AppPrefs.getCurrentSong(service);
        // Zero means not read yet; the static cache is filled on the first update and reused
        // afterwards.
        if (imageSize == 0) {
            imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_small_image_size);
        }
        if (cornerRadius == 0) {
            cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
        }
        final Context appContext = service.getApplicationContext();
        // Glide's into() must be called on the main thread, so the request is posted there; its
        // callbacks arrive later.
        service.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancels a cover load from an earlier update so its result cannot be pushed after
                // the current song's.
                if (coverTarget != null) {
                    Glide.clear(coverTarget);
                }
                coverTarget = SongImages
                        .SongRequestBuilder
                        .create(Glide.with(appContext), song)
                        .setThumbnail(true)
                        .build()
                        .build()
                        .centerCrop()
                        .into(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                updateImage(null);
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                updateImage(resource);
                            }

                            private void updateImage(Bitmap bitmap) {
                                // A fresh RemoteViews from the same layout carrying only the cover
                                // image, pushed separately from the views that buildViews pushes.
                                RemoteViews innerViews = new RemoteViews(service.getPackageName(), getLayoutId(service));
                                Bitmap roundedBitmap;
                                Bitmap cropped;
                                if (bitmap == null) {
                                    roundedBitmap = BitmapFactory
                                            .decodeResource(appContext.getResources(), R.drawable.ic_cover_widget);
                                    innerViews.setImageViewBitmap(com.utility.R.id.image, roundedBitmap);
                                } else {
                                    cropped = prepareCoverBitmap(service.getResources(), bitmap);
                                    // cornerRadius goes only in the first corner argument, with
                                    // zero in the other three, whereas the 4x1 widget also passes
                                    // it in the third.
                                    roundedBitmap = createRoundedBitmap(cropped, imageSize, imageSize, cornerRadius, 0, 0, 0);
                                    innerViews.setImageViewBitmap(com.utility.R.id.image, roundedBitmap);
                                }
                                pushUpdate(service, innerViews, appWidgetIds);
                            }
                        });
            }
        });

        // Removing the pending tick before creating a new one keeps a single tick chain per
        // instance, even when updates arrive faster than once a second.
        handler.removeCallbacks(tickRunnable);
        tickRunnable = new Runnable() {
            @Override
            public void run() {

                if (service == null) {
                    return;
                }
                // While refresh is paused the views are not rebuilt, but the tick keeps
                // rescheduling as long as music plays, so rebuilding resumes on the first tick
                // after the flag clears.
                if (!BaseApplication.widgetRefreshPaused) {
                    buildViews(service, appWidgetIds);
                }
                // Once playback has stopped the chain ends after this tick; the next updateWidget
                // call starts it again.
                if (service.isPlaying()) {
                    // Postpone the next tick
                    handler.postDelayed(this, 1000L);
                }
            }
        };
        // The first tick fires one second after the update, so even a stopped player gets one more
        // rebuild before the chain ends.
        handler.postDelayed(tickRunnable, 1000L);
    }

    @Override
    protected int[] getWidgetSize() {
        return new int[]{250, 200, 4};
    }

    /**
     * Builds a complete RemoteViews from the current service state and pushes it; it is called
     * once per update and once per tick, logging the widget name each time.
     */
    private void buildViews(MusicService service, int[] appWidgetIds) {
        DebugLog.loge(getWidgetName());
        if (service == null) {
            return;
        }
        this.appWidgetIds = appWidgetIds;
        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        linkButtons(service, views);

        final Song song = AppPrefs.getCurrentSong(service);
        boolean isPlaying = service.isPlaying();

        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                // Hide the titles when the song has neither title nor artist
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.title, song.title);
                // The artist name alone is shown here, while the 4x1 and 4x5 widgets show
                // getSongSubtitle.
                views.setTextViewText(com.utility.R.id.text, song.artistName);
            }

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
            // The bar has a max of 100 and takes getProgressPercentage's result as its value; that
            // percentage is taken against the service's duration, while the end-time label formats
            // song.duration.
            int progress = service.getSongProgressMillis();
            views.setTextViewText(R.id.endTime, AppUtils.formatDuration(song.duration));
            views.setTextViewText(R.id.startTime, AppUtils.formatDuration(progress));
            views.setProgressBar(R.id.pb_playing_song, 100, AppUtils.getProgressPercentage(progress,
                    service.getSongDurationMillis()), false);

            //set play pause button
            views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying
                    ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
            //set next
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            //set prev
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);

            pushUpdate(service, views, appWidgetIds);
        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, views, appWidgetIds);
        }
    }

    @Override
    public String getWidgetName() {
        return "app_widget_small_4x2";
    }

    @Override
    public int getWidgetType() {
        return 2;
    }
}
