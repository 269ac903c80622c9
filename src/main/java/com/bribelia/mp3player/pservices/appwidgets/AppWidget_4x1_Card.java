/*
 * Renders the 4x1 card widget from the service's playback state and the saved current song.
 * updateWidget builds one RemoteViews and pushes it at once with titles and buttons. It then
 * starts a Glide cover load on the UI thread, and the load's callback writes the cover into the
 * same RemoteViews and pushes it again. If no song is selected, a message view replaces the
 * controls. The instance and the cached image size and corner radius are static, and each new
 * cover load cancels the previous one through the shared target field.
 */
package com.bribelia.mp3player.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.Glide;
import com.utility.DebugLog;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.MusicService;
import com.bribelia.mp3player.pservices.appwidgets.base.AppWidgetBase;
import com.bribelia.mp3player.pservices.covers.SongImages;

/**
 * Simple widget to show the current song's album art along
 * with play/pause, previous and next track buttons.
 */
public class AppWidget_4x1_Card extends AppWidgetBase {
    private static AppWidget_4x1_Card instance;

    /**
     * This is a lazy singleton: synchronized keeps concurrent first callers from each building an
     * instance.
     */
    public synchronized static AppWidget_4x1_Card getInstance() {
        if (instance == null) {
            instance = new AppWidget_4x1_Card();
        }

        return instance;
    }

    /**
     * Both imageSize and cornerRadius are read from dimension resources on the first update that
     * has a song, then reused. A value of 0 means the resource has not been loaded yet.
     */
    private static int imageSize = 0;
    private static float cornerRadius = 0f;

    @Override
    protected int[] getWidgetSize() {
        // These are the same three values Act_4x1_Card_DialogBlurActivity returns from
        // getWidgetDimensions.
        return new int[]{350, 80, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        // Screen checks run in this order, and the first match picks a specialized card layout;
        // otherwise the default card layout is used.
        if (isNote8Screen(context)) {
            return R.layout.app_widget_card_note8;
        } else if (isS8Screen(context)) {
            return R.layout.app_widget_card_s8;
        } else if (isLargeScreen(context)) {
            return R.layout.app_widget_card_lager;
        } else {
            return R.layout.app_widget_card;
        }
    }

    /**
     * This holds the most recent cover request, so the next update can cancel it before starting a
     * new one.
     */
    private Target<Bitmap> target;

    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge(getWidgetName());
        if (service == null) {
            return;
        }

        // The ids are stored on the instance before any push, so later refreshes reach the same
        // widgets.
        this.appWidgetIds = appWidgetIds;

        final RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        // Button intents are attached before any push, so both pushes carry working controls.
        linkButtons(service, views);

        final boolean playing = service.isPlaying();
        final Song song = AppPrefs.getCurrentSong(service);
        // A cursorId of -1 is treated as no current song and leads to the message branch below.
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // The title block is hidden only when both title and artist are empty; if either has
            // text, both lines are set.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);

                views.setTextViewText(com.utility.R.id.title, song.title);
                views.setTextViewText(com.utility.R.id.text, getSongSubtitle(song));
            }

            // Set correct drawable for pause state
            views.setImageViewResource(R.id.button_toggle_play_pause, playing ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);

            // The first push shows text and buttons without waiting for the cover, and the second
            // push later adds the image.
            pushUpdate(service, views, appWidgetIds);

            if (imageSize == 0) {
                imageSize = service.getResources()
                        .getDimensionPixelSize(R.dimen.app_widget_card_image_size);
            }
            if (cornerRadius == 0) {
                cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
            }

            final Context appContext = service.getApplicationContext();

            // Glide requests are started on the main thread, so the load is posted through the
            // service.
            service.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing the previous target cancels its pending load, so an older song's
                    // cover cannot overwrite the views after this one.
                    if (target != null) {
                        Glide.clear(target);
                    }

                    // The first build() gives a SongRequest and the second gives Glide's bitmap
                    // builder with a 400x400 override. centerCrop then fills the imageSize square
                    // that SimpleTarget asks for.
                    target = SongImages.SongRequestBuilder.create(Glide.with(appContext), song)
                            .setThumbnail(true)
                            .build()
                            .build()
                            .centerCrop()
                            .into(new SimpleTarget<Bitmap>(imageSize, imageSize) {

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    // A failed load falls through to the default cover, so the
                                    // widget never keeps a stale image.
                                    showCover(null);
                                }

                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    showCover(bitmap);
                                }

                                private void showCover(Bitmap cover) {
                                    if (cover == null) {
                                        Bitmap defaultCover = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_cover_widget);
                                        views.setImageViewBitmap(com.utility.R.id.image, defaultCover);
                                    } else {
                                        cover = prepareCoverBitmap(appContext.getResources(), cover);
                                        // The cover is rounded with cornerRadius passed in the
                                        // argument positions shown, and the target size is
                                        // imageSize by imageSize.
                                        cover = createRoundedBitmap(cover, imageSize, imageSize, cornerRadius, 0, cornerRadius, 0);
                                        views.setImageViewBitmap(com.utility.R.id.image, cover);
                                    }

                                    // This pushes the same RemoteViews again, now with the image
                                    // set, while the text and buttons from the first push remain.
                                    pushUpdate(service, views, appWidgetIds);
                                }

                            });

                }
            });
        } else {
            // With no song, the message is shown, the controls are hidden, and no cover load is
            // started.
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, views, appWidgetIds);
        }
    }

    @Override
    public String getWidgetName() {
        return "app_widget_4x1_card";
    }

    @Override
    public int getWidgetType() {
        return 1;
    }
}
