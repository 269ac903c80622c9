/*
 * Specializes DialogBlurActivity for the 5x5 widget by returning its dimension values and layout.
 * An update request posts updateWidget to run 50 ms later. That method first broadcasts the widget
 * name and the single inherited appWidgetId to runtime-registered receivers. It then sends
 * APPWIDGET_UPDATE to AppWidget_5x5, carrying every id AppWidgetManager reports for that provider.
 */
package com.bribelia.mp3player.pservices.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.utility.DebugLog;
import com.bribelia.mp3player.music.R;

public class Act_5x5_DialogBlurActivity extends DialogBlurActivity {

    @Override
    protected int[] getWidgetDimensions() {
        return new int[]{350, 550, 4};
    }

    @Override
    protected int getWidgetLayout() {
        return R.layout.app_widget_5x5;
    }

    @Override
    protected void requestWidgetUpdate() {
        // The delay is measured on the Looper of the thread that called this method.
        new Handler().postDelayed(this::updateWidget, 50);
    }

    private void updateWidget() {
        try {
            Intent intent = new Intent("com.tohsoft.music.mp3.mp3player.appwidgetupdate");
            intent.putExtra("com.tohsoft.music.mp3.mp3playerapp_widget_name", "app_widget_5x5");
            intent.putExtra("appWidgetIds", new int[]{appWidgetId});
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            context.sendBroadcast(intent);

            Intent updateIntent = new Intent(context, AppWidget_5x5.class);
            updateIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
            int[] appWidgetIds = AppWidgetManager.getInstance(context).
                    getAppWidgetIds(new ComponentName(context, AppWidget_5x5.class));
            // The provider refresh is skipped when the id list is null or empty.
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                updateIntent.putExtra("appWidgetIds", appWidgetIds);
                context.sendBroadcast(updateIntent);
            }
        } catch (Exception e) {
            // Any exception is logged and the remaining work is abandoned.
            DebugLog.loge(e);
        }

    }
}
