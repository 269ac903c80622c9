/*
 * Builds the theme picker at runtime. It adds one full-width TextView per theme in ThemeManager's
 * list to ll_themes, each 72dp tall with a gap of a sixth of that height below it. Each row's
 * background is a gradient from the theme's primary to its accent colour, and the row at the
 * current index shows its name through lbl_current_theme. Tapping a row stores that index, posts
 * CHANGE_THEME on the default EventBus and finishes the activity.
 */
package com.bribelia.mp3player.ui.theme;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribelia.mp3player.events.EventType;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.base.BaseActivity;
import com.bribelia.mp3player.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Lists ThemeManager's themes, each drawn in its own gradient, the current one marked. A tap
 * keeps the choice, tells the app (EventType.CHANGE_THEME) and closes the screen.
 */
public class ChangeThemeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_theme);
        applyTheme(findViewById(R.id.ll_change_theme_root));

        LinearLayout llThemes = findViewById(R.id.ll_themes);
        List<ThemeColors> themes = ThemeManager.getInstance().getThemes();
        int current = ThemeManager.getInstance().getCurrentThemeIndex();
        // Converts 72dp to pixels for this screen's density. At density 2.0 this is 144px, which
        // makes the bottom margin 24px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
        for (int i = 0; i < themes.size(); i++) {
            ThemeColors theme = themes.get(i);
            TextView item = new TextView(this);
            item.setText(i == current ? getString(R.string.lbl_current_theme, getString(theme.nameRes)) : getString(theme.nameRes));
            item.setTextColor(ContextCompat.getColor(this, R.color.white));
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            item.setGravity(Gravity.CENTER);
            item.setBackground(AppUtils.createGradientDrawable(this, theme.primaryColor, theme.accentColor));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.bottomMargin = height / 6;
            // A final copy of i for the lambda, which cannot capture the changing loop variable.
            final int index = i;
            item.setOnClickListener(v -> onThemeChosen(index));
            llThemes.addView(item, params);
        }
    }

    private void onThemeChosen(int index) {
        ThemeManager.getInstance().setCurrentTheme(this, index);
        EventBus.getDefault().post(EventType.CHANGE_THEME);
        finish();
    }
}
