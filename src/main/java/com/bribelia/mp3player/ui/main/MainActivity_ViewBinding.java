/*
 * Wires MainActivity's view fields to the inflated layout by id and undoes that on unbind. The
 * constructor looks up each required view, casting it to the field type, and gives the loading
 * overlay a debounced click listener that calls fakeClickProgress. unbind nulls every field and
 * removes that listener.
 */
package com.bribelia.mp3player.ui.main;

import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionMenu;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.base.BaseActivity_ViewBinding;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class MainActivity_ViewBinding extends BaseActivity_ViewBinding {
    private MainActivity activity;

    /**
     * Kept only so that unbind can remove the click listener.
     */
    private View progressView;

    public MainActivity_ViewBinding(final MainActivity activity, View view) {
        super(activity, view);
        this.activity = activity;

        activity.mainScreen = Utils.findRequiredView(view, R.id.main_screen, "field 'mainScreen'");
        activity.pagerTab = Utils.findRequiredViewAsType(view, R.id.pager_tab, "field 'pagerTab'", SmartTabLayout.class);
        activity.pagerMain = Utils.findRequiredViewAsType(view, R.id.pager_main, "field 'pagerMain'", ViewPager.class);
        activity.llBannerBottom = Utils.findRequiredViewAsType(view, R.id.ll_banner_bottom, "field 'llBannerBottom'", RelativeLayout.class);
        activity.frPlayerControls = Utils.findRequiredViewAsType(view, R.id.fr_player_controls, "field 'frPlayerControls'", FrameLayout.class);
        activity.rlSplash = Utils.findRequiredViewAsType(view, R.id.rl_splash, "field 'rlSplash'", RelativeLayout.class);
        // The overlay is found as a plain view first because the same view serves both the field
        // and the click binding.
        View progressLoading = Utils.findRequiredView(view, R.id.progress_loading, "field 'mProgressLoading' and method 'fakeClickProgress'");
        activity.mProgressLoading = Utils.castView(progressLoading, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
        progressView = progressLoading;
        progressLoading.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.fakeClickProgress();
            }
        });

        activity.fabCreatePlaylist = Utils.findRequiredViewAsType(view, R.id.fab_create_playlist, "field 'fabCreatePlaylist'", FloatingActionMenu.class);
        activity.appBarLayout = Utils.findRequiredViewAsType(view, R.id.app_bar, "field 'appBarLayout'", AppBarLayout.class);
    }

    @Override
    public void unbind() {
        // A second unbind throws, because the first one clears the activity reference.
        MainActivity _activity = activity;
        if (_activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;

        _activity.mainScreen = null;
        _activity.pagerTab = null;
        _activity.pagerMain = null;
        _activity.llBannerBottom = null;
        _activity.frPlayerControls = null;
        _activity.rlSplash = null;
        _activity.mProgressLoading = null;
        _activity.fabCreatePlaylist = null;
        _activity.appBarLayout = null;

        // The listener is removed before super.unbind clears the base class bindings.
        progressView.setOnClickListener(null);
        progressView = null;

        super.unbind();
    }
}
