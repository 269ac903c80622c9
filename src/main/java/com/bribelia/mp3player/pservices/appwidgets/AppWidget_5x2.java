/*
 * Renders the two-row player widget with elapsed and total time and a progress bar, and keeps it
 * ticking while music plays. updateWidget draws the views once, removes the earlier refresh task's
 * pending post and schedules a new task on a Handler one second later. Each tick rebuilds the
 * text, time and progress views, reloads the cover through Glide on the UI thread, and reposts
 * itself only while the service reports playing. The cover arrives in a separate RemoteViews that
 * sets just the image. The singleton owns the handler, the current refresh task and the pending
 * cover request, so all calls share them.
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
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.utility.DebugLog;
import com.bribelia.mp3player.BaseApplication;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.MusicService;
import com.bribelia.mp3player.pservices.appwidgets.base.AppWidgetBase;
import com.bribelia.mp3player.pservices.covers.SongImages;
import com.bribelia.mp3player.utils.AppUtils;

public class AppWidget_5x2 extends AppWidgetBase {

    private static AppWidget_5x2 instance = null;

    /**
     * Static cache of the cover size and corner radius; zero means the value has not yet been read
     * from resources.
     */
    private static int imageSize;
    private static float cornerRadius;

    public static synchronized AppWidget_5x2 getInstance() {
        if (instance == null) {
            instance = new AppWidget_5x2();
        }
        return instance;
    }

    /**
     * Uses the no-argument constructor, so it is bound to the looper of the thread that first
     * calls getInstance, and every tick runs there.
     */
    private Handler handler = new Handler();
    /**
     * Held so that a later updateWidget can remove its pending post before scheduling a new one.
     */
    private Runnable refreshTask = null;
    private Target<Bitmap> imageRequest;

    @Override
    protected int[] getWidgetSize() {
        return new int[]{350, 200, 4};
    }

    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge("app_widget_5x2");
        if (service == null) {
            return;
        }
        this.appWidgetIds = appWidgetIds;
        if (handler == null) {
            handler = new Handler();
        }
        // Draws immediately, so the widget reflects the change without waiting for the first tick.
        buildViews(service, appWidgetIds);
        // Without this removal each updateWidget would start one more self-reposting chain, and
        // the ticks would multiply.
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
        refreshTask = new Runnable() {
            @Override
            public void run() {
                if (service == null) {
                    return;
                }
                // While the shared pause flag is set, a tick draws nothing, but the repost check
                // below still runs, so drawing resumes once the flag clears if playback continues.
                if (!BaseApplication.widgetRefreshPaused) {
                    buildViews(service, appWidgetIds);
                    final Song song = AppPrefs.getCurrentSong(service);
                    if (imageSize == 0) {
                        imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_small_image_size);
                    }
                    if (cornerRadius == 0) {
                        cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
                    }
                    final Context appContext = service.getApplicationContext();
                    // Glide's into() must be called on the main thread.
                    service.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each tick cancels the previous second's cover request before issuing
                            // a new one.
                            if (imageRequest != null) {
                                Glide.clear(imageRequest);
                            }
                            imageRequest = SongImages.SongRequestBuilder.create(Glide.with(appContext), song)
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
                                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                                            updateImage(bitmap);
                                        }

                                        private void updateImage(Bitmap bitmap) {
                                            // A fresh RemoteViews that holds only the cover image,
                                            // separate from the one buildViews pushed.
                                            RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(appContext));
                                            if (bitmap == null) {
                                                Bitmap defaultCover = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_cover_widget);
                                                views.setImageViewBitmap(com.utility.R.id.image, defaultCover);
                                            } else {
                                                bitmap = prepareCoverBitmap(service.getResources(), bitmap);
                                                // Only the first radius argument gets cornerRadius
                                                // here, unlike the 5x1 widget.
                                                bitmap = createRoundedBitmap(bitmap, imageSize, imageSize, cornerRadius, 0, 0, 0);
                                                views.setImageViewBitmap(com.utility.R.id.image, bitmap);
                                            }
                                            pushUpdate(service, views, appWidgetIds);
                                        }
                                    });
                        }
                    });
                }
                // Reposts only while playing: once playback stops, the chain ends after this tick
                // and restarts only on the next updateWidget call.
                if (service.isPlaying()) {
                    handler.postDelayed(this, 1000); //Every second
                }
            }
        };
        handler.removeCallbacks(refreshTask);
        // The first tick runs one second after the immediate draw above.
        handler.postDelayed(refreshTask, 1000); //Every second
    }

    /**
     * Rebuilds and pushes every view except the cover from the service and the stored current
     * song; it is called once directly and again on each tick.
     */
    private void buildViews(MusicService service, final int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

        linkButtons(service, views);

        final boolean isPlaying = service.isPlaying();
        final Song song = AppPrefs.getCurrentSong(service);

        // A cursorId of -1 shows the no-song message and hides the control block instead.
        if (song.cursorId != -1) {

            // Visibility
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.title, song.title);
                // The second line here is the bare artist name, not getSongSubtitle.
                views.setTextViewText(com.utility.R.id.text, song.artistName);
            }

            if (service.getShuffleMode() == MusicService.SHUFFLE_MODE_SHUFFLE) {
                views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
            } else {
                views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
            }
            int mode = service.getRepeatMode();
            if (mode == MusicService.REPEAT_MODE_NONE) {
                views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeat_widget);
            } else if (mode == MusicService.REPEAT_MODE_ALL) {
                views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatall_widget_active);
            } else if (mode == MusicService.REPEAT_MODE_THIS) {
                views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatone_widget_active);
            }

            int progress = service.getSongProgressMillis();
            // The end time uses the stored song's duration, while the bar's percentage is taken
            // against the service's own duration value.
            views.setTextViewText(R.id.endTime, AppUtils.formatDuration(song.duration));
            views.setTextViewText(R.id.startTime, AppUtils.formatDuration(progress));
            // A max of 100 makes the bar read getProgressPercentage's result as a percentage, and
            // false keeps the bar determinate.
            views.setProgressBar(R.id.pb_playing_song, 100, AppUtils.getProgressPercentage(progress, service.getSongDurationMillis()), false);


            views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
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
        return "app_widget_5x2";
    }

    @Override
    public int getWidgetType() {
        return 2;
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.app_widget_5x2;
    }
}
