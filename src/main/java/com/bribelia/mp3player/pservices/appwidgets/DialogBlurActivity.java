/*
 * Shows a widget's layout as a preview at a size in dp given by the subclass, centred over a
 * dimmed background, with a confirm button beneath it. The widget id comes from the launching
 * intent. Confirming asks the subclass to update the widget, returns RESULT_OK with that id and
 * closes the screen. Subclasses supply the dimensions, the layout and the update.
 */
package com.bribelia.mp3player.pservices.appwidgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bribelia.mp3player.music.R;

/**
 * The widgets' configure screen: the widget's layout at its size (dp width, height and margin) over
 * a dimmed background. Confirming draws the new widget and returns its id to the home screen.
 */
public abstract class DialogBlurActivity extends Activity {
    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent carries no id, and is then returned as
     * is on confirm.
     */
    protected int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    protected Context context;

    protected abstract int[] getWidgetDimensions();

    protected abstract int getWidgetLayout();

    protected abstract void requestWidgetUpdate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundResource(R.color.widget_dim_background);

        // The dimensions are in dp: index 0 is the width, 1 the height and 2 the margin on all
        // four sides. At density 2.0, {250, 110, 8} gives a 500 x 220 px preview with 16 px
        // margins.
        float density = getResources().getDisplayMetrics().density;
        int[] dimensions = getWidgetDimensions();
        // Passing the container with attachToRoot false only lets the inflater build matching
        // layout params; addView below attaches the preview with the computed size instead.
        View preview = getLayoutInflater().inflate(getWidgetLayout(), content, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Math.round(dimensions[0] * density), Math.round(dimensions[1] * density));
        int margin = Math.round(dimensions[2] * density);
        params.setMargins(margin, margin, margin, margin);
        content.addView(preview, params);

        Button confirm = new Button(this);
        confirm.setId(R.id.btn_add_widget);
        confirm.setText(R.string.add_widget);
        confirm.setOnClickListener(v -> {
            requestWidgetUpdate();
            // The update is requested before setResult and finish, so it runs while the activity
            // is still alive.
            setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
            finish();
        });
        content.addView(confirm);
        setContentView(content);
    }
}
