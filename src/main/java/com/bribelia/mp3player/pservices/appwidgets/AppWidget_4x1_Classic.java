/*
 * Renders the 4x1 classic home-screen widget from the music service's state and pushes it through
 * the base class. Each updateWidget call builds a fresh RemoteViews and fills in titles and the
 * shuffle, repeat and transport icons, then pushes it at once. It then asks Glide, on the main
 * thread, for the current song's cover and pushes the same views again with the cover added. The
 * single instance keeps the last cover target between calls so that a newer call can cancel an
 * older load. The cover's pixel size and corner radius are read from resources once and cached in
 * static fields.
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
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.utility.DebugLog;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.MusicService;
import com.bribelia.mp3player.pservices.appwidgets.base.AppWidgetBase;
import com.bribelia.mp3player.pservices.covers.SongImages;

public class AppWidget_4x1_Classic extends AppWidgetBase {
    private static AppWidget_4x1_Classic instance;
    /**
     * Pixel side of the square cover, read from resources on the first update that shows a song; 0
     * means not read yet, and being static it is shared across instances.
     */
    private static int imageSize;
    private static float cornerRadius;
    /**
     * Glide target of the latest cover request, kept so the next update can clear it before
     * starting a new one.
     */
    private Target<Bitmap> coverTarget;

    /**
     * Synchronized lazy creation, so concurrent first calls still end up with one shared instance
     * whose cover target persists between updates.
     */
    public static synchronized AppWidget_4x1_Classic getInstance() {
        if (instance == null) {
            instance = new AppWidget_4x1_Classic();
        }
        return instance;
    }

    @Override
    protected int[] getWidgetSize() {
        return new int[]{300, 80, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        // Any one of the three checks (tablet, large screen, high density) selects the large
        // layout; only when all three are false is the regular layout used.
        return isTablet(context) || isLargeScreen(context) || isHighDensityScreen(context) ?
                R.layout.app_widget_classic_large :
                R.layout.app_widget_classic;
    }

    @Override
    public void updateWidget(final MusicService service, int[] appWidgetIds) {
        DebugLog.loge(getWidgetName());

        // A null service ends the call before appWidgetIds is stored, so the field keeps the ids
        // from the previous call.
        if (service == null) {
            return;
        }
        this.appWidgetIds = appWidgetIds;

        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        linkButtons(service, views);

        final boolean isPlaying = service.isPlaying();
        final Song song = AppPrefs.getCurrentSong(service);

        // A cursorId of -1 marks that no song is current: the else branch shows the message, hides
        // the controls and starts no cover load at all.
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                // Hide the titles when the song has neither title nor artist
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.title, song.title);
                views.setViewVisibility(com.utility.R.id.text, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.text, getSongSubtitle(song));

                // Shuffle and repeat icons are set only inside this branch, so when the titles are
                // hidden the layout's own icons show; a repeat mode other than the three listed
                // also leaves the layout icon in place.
                if (service.getShuffleMode() == MusicService.SHUFFLE_MODE_SHUFFLE) {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
                }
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
            }
            //set play pause button
            views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying
                    ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
            //set next
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            //set prev
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);

            // The first push carries titles and buttons but no cover, so the widget updates before
            // the image load finishes; the cover callback later pushes these same views again with
            // the image set.
            pushUpdate(service, views, appWidgetIds);
            // Zero doubles as not-yet-read, so a dimension that resolved to 0 would be re-read on
            // every call.
            if (imageSize == 0) {
                imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_classic_image_size);
            }
            if (cornerRadius == 0) {
                cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
            }

            // Glide.with on the application context ties the request to the application's
            // lifecycle rather than to the service.
            final Context appContext = service.getApplicationContext();
            // Glide requires into() to be called on the main thread, hence the post through
            // runOnUiThread; the load itself completes later through the target's callbacks.
            service.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing the old target cancels an earlier load that has not finished, so a
                    // slow cover for a previous song cannot land after the current one.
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
                                // A failed load still ends in updateImage, with null, so the image
                                // view always receives a bitmap and the views are pushed a second
                                // time.
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    updateImage(null);
                                }

                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                    updateImage(resource);
                                }

                                // Both callbacks funnel here. Null selects the default cover
                                // drawable, decoded as is with no cropping or rounding. A loaded
                                // bitmap goes through prepareCoverBitmap and is then rounded at
                                // imageSize square, with cornerRadius passed in the first and
                                // third corner arguments and zero in the other two.
                                private void updateImage(Bitmap bitmap) {
                                    Bitmap roundedBitmap;
                                    Bitmap cropped;
                                    if (bitmap == null) {
                                        roundedBitmap = BitmapFactory
                                                .decodeResource(appContext.getResources(), R.drawable.ic_cover_widget);
                                        views.setImageViewBitmap(com.utility.R.id.image, roundedBitmap);
                                    } else {
                                        cropped = prepareCoverBitmap(appContext.getResources(), bitmap);
                                        roundedBitmap = createRoundedBitmap(cropped, imageSize, imageSize, cornerRadius, 0, cornerRadius, 0);
                                        views.setImageViewBitmap(com.utility.R.id.image, roundedBitmap);
                                    }
                                    // Push the views again now that the cover is set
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
        // Passed to DebugLog.loge at the start of each updateWidget call.
        return "app_widget_4x1_classic";
    }

    @Override
    public int getWidgetType() {
        return 1;
    }
}
