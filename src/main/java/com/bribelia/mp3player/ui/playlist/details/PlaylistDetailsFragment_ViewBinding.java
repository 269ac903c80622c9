/*
 * Connects the fragment's fields and click handlers to the inflated layout. Each required view is
 * looked up by id and cast into its fragment field, and each clickable view gets a debouncing
 * listener that calls the matching fragment method. The constructor runs when the fragment calls
 * ButterKnife.bind. unbind, called from onDestroyView, nulls the eight view fields and removes the
 * five listeners, so the fragment keeps no views once its view is gone.
 */
package com.bribelia.mp3player.ui.playlist.details;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.base.BaseFragment_ViewBinding;

public class PlaylistDetailsFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Non-null only between construction and unbind; unbind uses it to detect a second call.
     */
    private PlaylistDetailsFragment target;

    public PlaylistDetailsFragment_ViewBinding(PlaylistDetailsFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // The findRequired helpers throw if the id is absent or has the wrong type, and the
        // message names the field or method.
        target.tvPlDetailTitle = Utils.findRequiredViewAsType(source, R.id.tv_pl_detail_title, "field 'tvPlDetailTitle'", TextView.class);
        target.rvPlDetail = Utils.findRequiredViewAsType(source, R.id.rv_pl_detail, "field 'rvPlDetail'", RecyclerView.class);
        target.swipeRefreshPlDetail = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_pl_detail, "field 'swipeRefreshPlDetail'", SwipeRefreshLayout.class);
        target.ivPlDetailNoSong = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivPlDetailNoSong'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.ib_pl_detail_more, "field 'ivPlMore' and method 'onShowPlaylistMenu'");
        target.ivPlMore = Utils.castView(view, R.id.ib_pl_detail_more, "field 'ivPlMore'", ImageView.class);
        // Kept here so unbind can remove the listener after it has already nulled the fragment's
        // field.
        moreButton = view;
        // The debouncing listener ignores a click that comes too soon after another, so a quick
        // double tap runs the handler only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShowPlaylistMenu();
            }
        });
        target.tvPlDetailNoSong = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvPlDetailNoSong'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ib_pl_detail_add, "field 'ivPlDetailAdd' and method 'onAddSongToPlaylist'");
        target.ivPlDetailAdd = Utils.castView(view, R.id.ib_pl_detail_add, "field 'ivPlDetailAdd'", ImageView.class);
        addButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddSongToPlaylist();
            }
        });
        target.llAdsContainerEmptyPlDetail = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptyPlDetail'", LinearLayout.class);
        // The sort, back and root views have no fragment field, so only their listeners are bound,
        // through the local view variable.
        view = Utils.findRequiredView(source, R.id.btn_sort_list, "method 'sortListSong'");
        sortButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.sortListSong(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ib_pl_detail_back, "method 'onBack'");
        backButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.root_container, "method 'fakeClick'");
        rootContainer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.fakeClick();
            }
        });
    }

    @Override
    public void unbind() {
        PlaylistDetailsFragment target = this.target;

        // A second unbind throws here instead of working on views that have already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.tvPlDetailTitle = null;
        target.rvPlDetail = null;
        target.swipeRefreshPlDetail = null;
        target.ivPlDetailNoSong = null;
        target.ivPlMore = null;
        target.tvPlDetailNoSong = null;
        target.ivPlDetailAdd = null;
        target.llAdsContainerEmptyPlDetail = null;

        // Removing the listeners stops the views from referring to the fragment through target.
        moreButton.setOnClickListener(null);
        moreButton = null;

        addButton.setOnClickListener(null);
        addButton = null;

        sortButton.setOnClickListener(null);
        sortButton = null;

        backButton.setOnClickListener(null);
        backButton = null;

        rootContainer.setOnClickListener(null);
        rootContainer = null;

        // The base class's bindings are released last.
        super.unbind();
    }

    /**
     * The clickable views, held only so that unbind can detach their listeners.
     */
    private View moreButton;
    private View addButton;
    private View sortButton;
    private View backButton;
    private View rootContainer;
}
