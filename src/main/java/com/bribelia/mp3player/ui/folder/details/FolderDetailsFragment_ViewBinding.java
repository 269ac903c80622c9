/*
 * Looks up the fragment's required views and wires four click handlers to fragment methods, each
 * through a debouncing listener. The shuffle button is stored in a fragment field and also wired
 * to shuffAllSong. The sort, back and root views exist only for their clicks and are kept here, so
 * unbind can detach their listeners. unbind nulls the fragment's fields, removes every listener
 * and then clears the base binding.
 */
package com.bribelia.mp3player.ui.folder.details;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.base.BaseFragment_ViewBinding;

public class FolderDetailsFragment_ViewBinding extends BaseFragment_ViewBinding {
    private FolderDetailsFragment target;

    /**
     * Held only so unbind can remove the listeners set here; the fragment keeps no reference to
     * the sort, back or root views.
     */
    private View shuffleAllView;
    private View sortListView;
    private View backView;
    private View rootContainerView;

    public FolderDetailsFragment_ViewBinding(final FolderDetailsFragment target, View source) {
        super(target, source);

        this.target = target;

        // One local is reused for every lookup, and each view is copied into its own field before
        // the next lookup overwrites it.
        View view;
        target.tvFolderDetailTitle = Utils.findRequiredViewAsType(source, R.id.tv_folder_detail_title, "field 'tvFolderDetailTitle'", TextView.class);
        target.rvFolderDetail = Utils.findRequiredViewAsType(source, R.id.rv_folder_detail, "field 'rvFolderDetail'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btn_shuft_list, "field 'btnShuffleAll' and method 'shuffAllSong'");
        target.btnShuffleAll = view;
        shuffleAllView = view;
        // ButterKnife's debouncing listener ignores a further click that comes before the current
        // one has been handled, so a fast double tap shuffles once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.shuffAllSong();
            }
        });

        target.swipeRefreshFolderDetail = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_folder_detail, "field 'swipeRefreshFolderDetail'", SwipeRefreshLayout.class);

        view = Utils.findRequiredView(source, R.id.btn_sort_list, "method 'sortListSong'");
        sortListView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Only this handler forwards the clicked view, which sortListSong passes on to
                // showSortMenu.
                target.sortListSong(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.ib_folder_detail_back, "method 'onBack'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBack();
            }
        });

        view = Utils.findRequiredView(source, R.id.root_container, "method 'fakeClick'");
        rootContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fakeClick();
            }
        });
    }

    @Override
    public void unbind() {
        FolderDetailsFragment target = this.target;
        // target is nulled first, so a second unbind throws instead of clearing everything again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvFolderDetailTitle = null;
        target.rvFolderDetail = null;
        target.btnShuffleAll = null;
        target.swipeRefreshFolderDetail = null;

        // Removing the listeners stops these views from keeping the anonymous listeners, each of
        // which holds the fragment.
        shuffleAllView.setOnClickListener(null);
        shuffleAllView = null;
        sortListView.setOnClickListener(null);
        sortListView = null;
        backView.setOnClickListener(null);
        backView = null;
        rootContainerView.setOnClickListener(null);
        rootContainerView = null;

        super.unbind();
    }
}
