/*
 * Binds PlayerActivity's views and click handlers. The constructor looks up each required view in
 * source, stores it in the activity's package-private fields, and wraps four buttons in
 * DebouncingOnClickListener instances that call the activity's handlers. It keeps its own
 * references to those buttons so that unbind can clear their listeners, null the activity fields,
 * and then let the base binding unbind. unbind can succeed only once, and a second call throws.
 */
package com.bribelia.mp3player.ui.player;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.base.BaseActivity_ViewBinding;

public class PlayerActivity_ViewBinding extends BaseActivity_ViewBinding {
    private PlayerActivity target;

    private View moreButtonView;
    private View backButtonView;
    private View timerButtonView;
    private View backgroundButtonView;

    public PlayerActivity_ViewBinding(PlayerActivity target, View source) {
        // The base binding runs first and handles the views declared for the base activity class.
        super(target, source);

        this.target = target;

        View view;
        // Each lookup throws if the id is missing or has the wrong type, and the quoted text names
        // the field in that error.
        target.ivPlayerBackground = Utils.findRequiredViewAsType(source, R.id.iv_player_background, "field 'ivPlayerBackground'", AppCompatImageView.class);
        target.pagerPlayer = Utils.findRequiredViewAsType(source, R.id.pager_player, "field 'pagerPlayer'", ViewPager.class);
        target.frPlayerControls = Utils.findRequiredViewAsType(source, R.id.fr_player_controls, "field 'frPlayerControls'", FrameLayout.class);
        // The more button is looked up once and used both as the ibPlayerMore field and as a click
        // target; castView checks its type.
        view = Utils.findRequiredView(source, R.id.ib_player_more, "field 'ibPlayerMore' and method 'onShowMoreOptions'");
        target.ibPlayerMore = Utils.castView(view, R.id.ib_player_more, "field 'ibPlayerMore'", ImageButton.class);
        moreButtonView = view;
        // Debouncing drops extra clicks that arrive before the previous click has finished being
        // posted, so a quick double tap triggers onShowMoreOptions once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onShowMoreOptions();
            }
        });
        target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
        target.viewPagerIndicator = Utils.findRequiredViewAsType(source, R.id.view_pager_indicator, "field 'viewPagerIndicator'", ViewPagerIndicator.class);

        // The back, timer and background buttons are bound only as click targets and are kept here
        // just so unbind can detach their listeners.
        view = Utils.findRequiredView(source, R.id.ib_player_back, "method 'onBack'");
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onBack();
            }
        });

        view = Utils.findRequiredView(source, R.id.ib_player_timer, "method 'onSetTimer'");
        timerButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onSetTimer();
            }
        });

        view = Utils.findRequiredView(source, R.id.ib_player_setting_background, "method 'onSetBackground'");
        backgroundButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onSetBackground();
            }
        });
    }

    @Override
    public void unbind() {
        PlayerActivity target = this.target;
        // target is nulled to mark the binding as cleared, so a repeated unbind fails here instead
        // of touching null fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.ivPlayerBackground = null;
        target.pagerPlayer = null;
        target.frPlayerControls = null;
        target.ibPlayerMore = null;
        target.llBannerBottom = null;
        target.viewPagerIndicator = null;

        // Removing the listeners drops the views' references to the activity through the anonymous
        // listeners.
        moreButtonView.setOnClickListener(null);
        moreButtonView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
        timerButtonView.setOnClickListener(null);
        timerButtonView = null;
        backgroundButtonView.setOnClickListener(null);
        backgroundButtonView = null;

        // The base binding is unbound last, after this class's fields are cleared.
        super.unbind();
    }
}
