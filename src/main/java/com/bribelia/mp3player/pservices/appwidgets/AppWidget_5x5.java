/*
 * Renders the large player widget with the queue position, a progress bar and a screen-sized
 * cover. It follows the same loop as the two-row widget. updateWidget draws once, removes the
 * previous refresh task's pending post and schedules a new task. Every second while playing, that
 * task rebuilds the views and reloads the cover through Glide on the UI thread, unless refreshing
 * is paused globally. The cover size is recomputed on each tick from the screen's shorter side,
 * and the loaded bitmap is set as-is into its own RemoteViews.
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
import com.bribelia.mp3player.pservices.util.ScreenUtils;
import com.bribelia.mp3player.utils.AppUtils;

public class AppWidget_5x5 extends AppWidgetBase {

    private static AppWidget_5x5 instance = null;

    /**
     * Lazy, synchronized singleton; the handler, refresh task and pending cover request below live
     * on this one instance.
     */
    public static synchronized AppWidget_5x5 getInstance() {
        if (instance == null) {
            instance = new AppWidget_5x5();
        }
        return instance;
    }

    /**
     * Bound to the looper of the thread that first calls getInstance, because it uses the
     * no-argument Handler constructor.
     */
    private Handler handler = new Handler();
    private Runnable refreshTask = null;
    private Target<Bitmap> imageRequest;

    @Override
    protected int[] getWidgetSize() {
        return new int[]{350, 550, 4};
    }

    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge("app_widget_5x5");
        if (service == null) {
            return;
        }
        this.appWidgetIds = appWidgetIds;
        if (handler == null) {
            handler = new Handler();
        }
        // Draws at once; the loop below only starts updating a second later.
        buildViews(service, appWidgetIds);
        // Removes the older chain's pending post, so repeated updateWidget calls do not stack up
        // loops.
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
        refreshTask = new Runnable() {
            @Override
            public void run() {
                if (service == null) {
                    return;
                }
                // When paused, a tick skips both the redraw and the cover load, but the repost
                // check below still runs.
                if (!BaseApplication.widgetRefreshPaused) {
                    buildViews(service, appWidgetIds);
                    final Song song = AppPrefs.getCurrentSong(service);
                    Point p = ScreenUtils.getScreenSize(service);
                    // The square size comes from the shorter screen side: for example, a 1080 by
                    // 2340 screen asks for a 1080-pixel cover.
                    final int imageSize = Math.min(p.x, p.y);
                    final Context appContext = service.getApplicationContext();
                    // Glide's into() must be called on the main thread.
                    service.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cancels the previous tick's cover request before starting the next
                            // one.
                            if (imageRequest != null) {
                                Glide.clear(imageRequest);
                            }
                            // Unlike the smaller widgets, the request chain has one fewer centerCrop()
                            // step, and the bitmap is used without preparing or rounding.
                            imageRequest = SongImages.SongRequestBuilder.create(Glide.with(appContext), song)
                                    .setThumbnail(true)
                                    .build()
                                    .build()
                                    .into(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                                            updateImage(bitmap);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            updateImage(null);
                                        }

                                        private void updateImage(Bitmap bitmap) {
                                            // A separate RemoteViews carrying just the cover; on
                                            // failure it falls back to the bundled widget cover
                                            // drawable.
                                            RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(appContext));
                                            if (bitmap == null) {
                                                Bitmap defaultCover = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_cover_widget);
                                                views.setImageViewBitmap(com.utility.R.id.image, defaultCover);
                                            } else {
                                                views.setImageViewBitmap(com.utility.R.id.image, bitmap);
                                            }
                                            pushUpdate(service, views, appWidgetIds);
                                        }
                                    });
                        }
                    });
                }
                // The chain keeps itself alive only while playing; after playback stops it ends
                // until updateWidget runs again.
                if (service.isPlaying()) {
                    handler.postDelayed(this, 1000); //Every second
                }
            }
        };
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1000); //Every second
    }

    /**
     * Builds and pushes every view except the cover; it is called directly by updateWidget and
     * again on each tick.
     */
    private void buildViews(MusicService service, final int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

        linkButtons(service, views);

        final boolean isPlaying = service.isPlaying();
        final Song song = AppPrefs.getCurrentSong(service);
        // A cursorId of -1 hides the control block and shows the no-song message.
        if (song.cursorId != -1) {

            // Visibility
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // Here the title and subtitle views are hidden one by one, and their texts are set
            // below whatever their visibility.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(com.utility.R.id.title, View.GONE);
                views.setViewVisibility(com.utility.R.id.text, View.GONE);
            } else {
                views.setViewVisibility(com.utility.R.id.title, View.VISIBLE);
                views.setViewVisibility(com.utility.R.id.text, View.VISIBLE);
            }
            views.setTextViewText(com.utility.R.id.title, song.title);
            // Shows a one-based position over the queue length: index 0 in a 12-song queue reads
            // "1/12".
            views.setTextViewText(R.id.position, (service.getPosition() + 1) + "/" + service.getPlayingQueue().size());
            views.setTextViewText(com.utility.R.id.text, getSongSubtitle(song));

            int progress = service.getSongProgressMillis();
            // Progress is measured against the stored song's duration, where the 5x2 widget uses
            // the service's duration; the max of 100 makes the value a percentage.
            views.setProgressBar(R.id.pb_playing_song, 100, AppUtils.getProgressPercentage(progress, song.duration), false);

            if (service.getShuffleMode() == MusicService.SHUFFLE_MODE_SHUFFLE) {
                views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
            } else {
                views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
            }
            int mode = service.getRepeatMode();
            // A repeat mode matching none of the three constants leaves the repeat button's icon
            // unset.
            if (mode == MusicService.REPEAT_MODE_NONE) {
                views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeat_widget);
            } else if (mode == MusicService.REPEAT_MODE_ALL) {
                views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatall_widget_active);
            } else if (mode == MusicService.REPEAT_MODE_THIS) {
                views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatone_widget_active);
            }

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
        return "app_widget_5x5";
    }

    @Override
    public int getWidgetType() {
        return 5;
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.app_widget_5x5;
    }

}
