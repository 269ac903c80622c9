/*
 * Base of the home-screen widget providers. On each system update it builds the subclass's layout,
 * links its buttons to MusicService actions and its body to MainActivity, and pushes that layout.
 * It then broadcasts APP_WIDGET_UPDATE with the widget's name and ids, which only receivers
 * registered at runtime get. Helpers crop and round cover art, build the artist-album subtitle,
 * and test screen size and device model. The widget's layout choice is kept in shared preferences
 * under its name plus "_layout".
 */
package com.bribelia.mp3player.pservices.appwidgets.base;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import com.utility.SharedPreference;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.MusicService;
import com.bribelia.mp3player.ui.main.MainActivity;

/**
 * Base of the home-screen widgets. The system's update draws the widget's layout with its buttons
 * and asks the running MusicService to draw the player state; the service then calls updateWidget.
 */
public abstract class AppWidgetBase extends AppWidgetProvider {
    protected int[] appWidgetIds;

    public abstract void updateWidget(MusicService service, int[] appWidgetIds);

    public abstract int getLayoutId(Context context);

    protected abstract int[] getWidgetSize();

    public abstract String getWidgetName();

    public abstract int getWidgetType();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The layout goes out with its buttons linked but no song data, so taps work even before
        // anything answers the broadcast.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        linkButtons(context, views);
        pushUpdate(context, views, appWidgetIds);

        Intent intent = new Intent(MusicService.APP_WIDGET_UPDATE);
        intent.putExtra(MusicService.EXTRA_APP_WIDGET_NAME, getWidgetName());
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // FLAG_RECEIVER_REGISTERED_ONLY keeps manifest receivers from being started by this
        // broadcast; with no runtime receiver, the widget keeps the bare layout pushed above.
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(intent);
    }

    /**
     * The buttons send the service's actions; the rest of the widget opens the app.
     */
    public void linkButtons(Context context, RemoteViews views) {
        // Taps outside the listed buttons land on the root and open MainActivity.
        views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), 0));
        views.setOnClickPendingIntent(R.id.button_toggle_play_pause, servicePendingIntent(context, MusicService.ACTION_TOGGLE_PAUSE));
        views.setOnClickPendingIntent(R.id.button_next, servicePendingIntent(context, MusicService.ACTION_SKIP));
        views.setOnClickPendingIntent(R.id.button_prev, servicePendingIntent(context, MusicService.ACTION_REWIND));
        views.setOnClickPendingIntent(R.id.ib_shuffle, servicePendingIntent(context, MusicService.ACTION_TOGGLE_SHUFFLE));
        views.setOnClickPendingIntent(R.id.ib_repeat, servicePendingIntent(context, MusicService.ACTION_TOGGLE_REPEAT));
    }

    private PendingIntent servicePendingIntent(Context context, String action) {
        Intent intent = new Intent(context, MusicService.class).setAction(action);
        // From Android O a service started from the background has to be a foreground service,
        // hence getForegroundService there and getService below. All five buttons use request code
        // 0 but differ in action, so their PendingIntents stay distinct.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, 0, intent, 0);
        }
        return PendingIntent.getService(context, 0, intent, 0);
    }

    /**
     * Null ids mean every placed widget of this provider.
     */
    public void pushUpdate(Context context, RemoteViews views, int[] appWidgetIds) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (appWidgetIds == null) {
            // getClass() is the concrete provider, so only that provider's placed widgets are
            // updated.
            appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, getClass()));
        }
        manager.updateAppWidget(appWidgetIds, views);
    }

    /**
     * With both names set this gives "Artist - Album". An empty album gives the artist alone,
     * whatever it holds, and an empty artist gives the album.
     */
    public String getSongSubtitle(Song song) {
        if (TextUtils.isEmpty(song.albumName)) {
            return song.artistName;
        }
        if (TextUtils.isEmpty(song.artistName)) {
            return song.albumName;
        }
        return song.artistName + " - " + song.albumName;
    }

    /**
     * Crops the cover to the centred square.
     */
    public Bitmap prepareCoverBitmap(Resources resources, Bitmap bitmap) {
        // For a 400 x 300 cover the side is 300, so the crop starts at x 50, y 0.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    /**
     * Scales the bitmap to width x height with the given radii on the top-left, top-right,
     * bottom-left and bottom-right corners.
     */
    public Bitmap createRoundedBitmap(Bitmap bitmap, int width, int height, float topLeft, float topRight,
                                     float bottomLeft, float bottomRight) {
        Bitmap rounded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rounded);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Path path = new Path();
        // Path radii come as x,y pairs clockwise from the top-left: top-left, top-right,
        // bottom-right, bottom-left. That is why bottomRight comes before bottomLeft here, unlike
        // the parameter order.
        path.addRoundRect(new RectF(0, 0, width, height), new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft}, Path.Direction.CW);
        canvas.drawPath(path, paint);
        // SRC_IN keeps the bitmap only where the path was painted, so the corners outside the
        // rounded rectangle stay transparent. Drawing into the full rect stretches the source to
        // width x height without keeping its aspect.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
        return rounded;
    }

    public boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public boolean isLargeScreen(Context context) {
        // Size classes rise from SMALL to XLARGE, so both large and extra-large screens pass.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isHighDensityScreen(Context context) {
        // DENSITY_XXXHIGH is 640 dpi; only screens at or above it count.
        return context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XXXHIGH;
    }

    public boolean isNote8Screen(Context context) {
        // Build.MODEL is matched by prefix, so every variant whose model starts with it counts.
        return Build.MODEL != null && Build.MODEL.startsWith("SM-N950");
    }

    public boolean isS8Screen(Context context) {
        return Build.MODEL != null && (Build.MODEL.startsWith("SM-G950") || Build.MODEL.startsWith("SM-G955"));
    }

    /**
     * The widget's layout choice, kept under the widget's name.
     */
    public boolean isLayoutSaved(Context context) {
        // Any non-empty value counts as saved, "default" included, while isLayoutDefault matches
        // only the exact value "default".
        return !TextUtils.isEmpty(SharedPreference.getString(context, getWidgetName() + "_layout", ""));
    }

    public boolean isLayoutDefault(Context context) {
        return "default".equals(SharedPreference.getString(context, getWidgetName() + "_layout", ""));
    }

    public void saveDefaultLayout(Context context) {
        // Writes the same key the two checks above read, so afterwards both return true.
        SharedPreference.setString(context, getWidgetName() + "_layout", "default");
    }
}
