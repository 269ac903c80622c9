/*
 * Binds SongsFragment's views and its click and text handlers by resource id, on top of the base
 * fragment binding, and undoes it all in unbind. Views that have handlers are also kept in fields
 * of this class, so unbind can remove their click listeners or text watcher after the fragment's
 * own fields are cleared. Clicks go through DebouncingOnClickListener and call the fragment's
 * annotated methods. Text changes in the search field call onTextChanged.
 */
package com.bribelia.mp3player.ui.songs;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.base.BaseFragment_ViewBinding;

public class SongsFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Cleared by unbind; a null here means the bindings were already released.
     */
    private SongsFragment target;

    private View viewSearchTitle;

    private View viewSongSearch;

    private View viewSortList;

    private View viewShuffleList;

    public SongsFragment_ViewBinding(SongsFragment target, View source) {
        // The base binding runs first with the same target and source.
        super(target, source);

        this.target = target;

        View view;
        target.rvSongs = Utils.findRequiredViewAsType(source, R.id.rv_songs, "field 'rvSongs'", RecyclerView.class);
        target.swipeRefreshSongs = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_songs, "field 'swipeRefreshSongs'", SwipeRefreshLayout.class);
        target.ivSongNoSong = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivSongNoSong'", ImageView.class);
        target.tvSongNoSong = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvSongNoSong'", TextView.class);
        target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptySong'", LinearLayout.class);
        // findRequiredView and castView are used together. The view is kept untyped for the
        // listener field, and the cast checks that it is an ImageView for ibSongSearch.
        view = Utils.findRequiredView(source, R.id.ib_song_search, "field 'ibSongSearch' and method 'onSearch'");
        target.ibSongSearch = Utils.castView(view, R.id.ib_song_search, "field 'ibSongSearch'", ImageView.class);
        viewSongSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearch();
            }
        });
        // The search title and the search icon both call onSearch, so either one toggles the
        // search box.
        view = Utils.findRequiredView(source, R.id.txt_search_title, "field 'txtSearchTitle' and method 'onSearch'");
        target.txtSearchTitle = Utils.castView(view, R.id.txt_search_title, "field 'txtSearchTitle'", TextView.class);
        viewSearchTitle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearch();
            }
        });
        view = Utils.findRequiredView(source, R.id.actv_song_search_track, "field 'actvSongSearchTrack' and method 'onTextChanged'");
        target.actvSongSearchTrack = Utils.castView(view, R.id.actv_song_search_track, "field 'actvSongSearchTrack'", AutoCompleteTextView.class);
        viewSearchTrack = view;
        // Only onTextChanged is forwarded, with the new text and the start, before and count
        // arguments in order. The other two callbacks do nothing.
        textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onTextChanged(p0, p1, p2, p3);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        ((TextView) view).addTextChangedListener(textWatcher);
        target.rlSongSearch = Utils.findRequiredViewAsType(source, R.id.rl_song_search, "field 'rlSongSearch'", RelativeLayout.class);
        // boxSearch is a plain View, so no type check is needed.
        target.boxSearch = Utils.findRequiredView(source, R.id.box_search, "field 'boxSearch'");
        view = Utils.findRequiredView(source, R.id.btn_sort_list, "field 'btnSortList' and method 'sortListSong'");
        target.btnSortList = view;
        viewSortList = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sortListSong();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_shuft_list, "field 'btnShuffleList' and method 'shuffAllSong'");
        target.btnShuffleList = view;
        viewShuffleList = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.shuffAllSong();
            }
        });
        // This button has no field in the fragment. Only its click handler is bound, and its view
        // is kept here for unbind.
        view = Utils.findRequiredView(source, R.id.btn_clear_search_text, "method 'onClearBoxSearch'");
        viewClearSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClearBoxSearch();
            }
        });
    }

    /**
     * Declared after the constructor, but these are plain fields with no initializer, so they hold
     * whatever the constructor assigned.
     */
    private TextWatcher textWatcher;
    private View viewSearchTrack;
    private View viewClearSearch;

    @Override
    public void unbind() {
        SongsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fragment's fields are cleared first. The listener removal below uses this class's
        // own view references, which stay valid after that.
        target.rvSongs = null;
        target.swipeRefreshSongs = null;
        target.ivSongNoSong = null;
        target.tvSongNoSong = null;
        target.llAdsContainerEmptySong = null;
        target.ibSongSearch = null;
        target.txtSearchTitle = null;
        target.actvSongSearchTrack = null;
        target.rlSongSearch = null;
        target.boxSearch = null;
        target.btnSortList = null;
        target.btnShuffleList = null;

        viewSongSearch.setOnClickListener(null);
        viewSongSearch = null;
        viewSearchTitle.setOnClickListener(null);
        viewSearchTitle = null;
        ((TextView) viewSearchTrack).removeTextChangedListener(textWatcher);
        textWatcher = null;
        viewSearchTrack = null;
        viewSortList.setOnClickListener(null);
        viewSortList = null;
        viewShuffleList.setOnClickListener(null);
        viewShuffleList = null;
        viewClearSearch.setOnClickListener(null);
        viewClearSearch = null;

        // The base binding is released last, after this class's own bindings.
        super.unbind();
    }
}
