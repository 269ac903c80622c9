/*
 * Renders the classic one-row player widget from the music service's current state. updateWidget
 * fills one RemoteViews with the titles and the shuffle, repeat and transport icons, and pushes it
 * at once. It then loads the cover through Glide on the UI thread and pushes that same RemoteViews
 * again with the cover added, so the second push carries everything from the first. A lazily
 * created singleton holds the pending cover request, and the cover size and corner radius are
 * cached in static fields after their first read.
 */
package com.bribelia.mp3player.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.utility.DebugLog;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.MusicService;
import com.bribelia.mp3player.pservices.appwidgets.base.AppWidgetBase;
import com.bribelia.mp3player.pservices.covers.SongImages;

public class AppWidget_5x1 extends AppWidgetBase {

    private static AppWidget_5x1 instance = null;

    private static int imageSize;
    private static float cornerRadius;
    /**
     * Pending cover load, kept so the next update can cancel it before starting another.
     */
    private Target<Bitmap> imageRequest;

    /**
     * Lazy, synchronized singleton: every caller shares one instance, and with it the pending
     * cover request.
     */
    public static synchronized AppWidget_5x1 getInstance() {
        if (instance == null) {
            instance = new AppWidget_5x1();
        }
        return instance;
    }

    @Override
    protected int[] getWidgetSize() {
        // Builds a new array on each call; it differs from the 5x2 and 5x5 widgets only in the
        // second entry (80 against 200 and 550).
        return new int[]{350, 80, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        // Records a default layout when none is saved and the current one is not the default; the
        // id returned below is the classic layout either way.
        if (!isLayoutSaved(context) && !isLayoutDefault(context)) {
            saveDefaultLayout(context);
        }
        return R.layout.app_widget_classic_5x1;
    }

    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge("app_widget_5x1_classic");
        // With no service there is no state to render, so nothing is pushed.
        if (service == null) {
            return;
        }
        this.appWidgetIds = appWidgetIds;
        final RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        linkButtons(service, views);
        final boolean isPlaying = service.isPlaying();
        final Song song = AppPrefs.getCurrentSong(service);
        // A cursorId of -1 takes the else branch, which shows the no-song message, hides the
        // controls and starts no cover load.
        if (song.cursorId != -1) {

            // Visibility
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // Titles are hidden only when both title and artist are empty.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.title, song.title);
                // Unlike the 5x2 widget, the second line comes from getSongSubtitle rather than
                // the bare artist name.
                views.setTextViewText(com.utility.R.id.text, getSongSubtitle(song));
            }

            if (service.getShuffleMode() == MusicService.SHUFFLE_MODE_SHUFFLE) {
                views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
            } else {
                views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
            }
            int mode = service.getRepeatMode();
            // A repeat mode matching none of the three constants leaves the repeat button's icon
            // unset in this RemoteViews.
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

            // The first push shows text and controls right away; the cover arrives later through
            // the Glide callbacks, which add to this same views object and push again.
            pushUpdate(service, views, appWidgetIds);

            // Both values are static, and zero means not yet read, so the two dimensions are
            // fetched from resources on the first update only.
            if (imageSize == 0) {
                imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_classic_image_size);
            }
            if (cornerRadius == 0) {
                cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
            }

            final Context appContext = service.getApplicationContext();
            // Glide's into() must be called on the main thread, so the whole request is posted
            // there.
            service.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cancels the previous cover load so that an earlier, slower request cannot
                    // finish after this one and replace the newer cover.
                    if (imageRequest != null) {
                        Glide.clear(imageRequest);
                    }
                    // The target asks Glide for an imageSize-square bitmap, and centerCrop fills
                    // that square.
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
                                    if (bitmap == null) {
                                        // A failed load arrives here as null and falls back to the
                                        // bundled widget cover drawable.
                                        Bitmap defaultCover = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_cover_widget);
                                        views.setImageViewBitmap(com.utility.R.id.image, defaultCover);
                                    } else {
                                        bitmap = prepareCoverBitmap(service.getResources(), bitmap);
                                        // cornerRadius goes into the first and third radius
                                        // arguments and 0 into the others; the 5x2 widget fills
                                        // only the first.
                                        bitmap = createRoundedBitmap(bitmap, imageSize, imageSize, cornerRadius, 0, cornerRadius, 0);
                                        views.setImageViewBitmap(com.utility.R.id.image, bitmap);
                                    }
                                    // This second push reuses the views built above, so it resends
                                    // the titles and buttons along with the cover.
                                    pushUpdate(service, views, appWidgetIds);
                                }
                            });
                }
            });

        } else {

            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);

            pushUpdate(service, views, appWidgetIds);

        }
    }

    @Override
    public String getWidgetName() {
        return "app_widget_5x1_classic";
    }

    @Override
    public int getWidgetType() {
        return 1;
    }
}
