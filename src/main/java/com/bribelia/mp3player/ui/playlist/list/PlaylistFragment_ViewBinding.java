/*
 * Finds the playlist screen's views inside the source view, stores them in the fragment's fields
 * and connects their clicks and text changes to the fragment's handlers, after the base class has
 * bound its own fields. Every view that gets a listener is also kept in a private field so that
 * unbind can detach that same listener later. unbind runs in the reverse order: it clears this
 * class's fields and listeners first and then calls the base unbind. It can succeed only once,
 * because a second call finds the target already null and throws.
 */
package com.bribelia.mp3player.ui.playlist.list;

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

public class PlaylistFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Stays non-null until unbind, and unbind uses null to detect a second call; the anonymous
   * listeners capture the constructor parameter instead of this field.
   */
  private PlaylistFragment target;

  /**
   * These view references are kept only so unbind can remove the listeners set on them.
   */
  private View ibSongSearchView;
  private View txtSearchTitleView;
  /**
   * The same watcher instance must be kept, because removeTextChangedListener in unbind only
   * detaches the exact object that was added.
   */
  private TextWatcher searchTextWatcher;
  private View actvSongSearchView;
  private View btnSortListView;
  private View btnClearSearchView;

  public PlaylistFragment_ViewBinding(final PlaylistFragment target, View source) {
    // The base class binds its own fields before this class binds any of the playlist views.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is missing or the view has another type, and the
    // quoted description names the field in that error.
    target.rvPlaylist = Utils.findRequiredViewAsType(source, R.id.rv_playlist, "field 'rvPlaylist'", RecyclerView.class);
    target.swipeRefreshPlaylist = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_playlist, "field 'swipeRefreshPlaylist'", SwipeRefreshLayout.class);
    target.ivPlaylistNoPlaylist = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivPlaylistNoPlaylist'", ImageView.class);
    target.tvPlaylistNoPlaylist = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvPlaylistNoPlaylist'", TextView.class);
    target.llAdsContainerEmptyPlaylist = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptyPlaylist'", LinearLayout.class);
    // The search icon and, below, the search title both route to onPlayListSearch, so either one
    // starts a search.
    view = Utils.findRequiredView(source, R.id.ib_song_search, "field 'ibPlayListSearch' and method 'onPlayListSearch'");
    target.ibPlayListSearch = Utils.castView(view, R.id.ib_song_search, "field 'ibPlayListSearch'", ImageView.class);
    ibSongSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPlayListSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_search_title, "field 'tvPlayListSearchTitle' and method 'onPlayListSearch'");
    target.tvPlayListSearchTitle = Utils.castView(view, R.id.txt_search_title, "field 'tvPlayListSearchTitle'", TextView.class);
    txtSearchTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPlayListSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.actv_song_search_track, "field 'actvPlayListSearch' and method 'onPlayListTextChanged'");
    target.actvPlayListSearch = Utils.castView(view, R.id.actv_song_search_track, "field 'actvPlayListSearch'", AutoCompleteTextView.class);
    // Only onTextChanged forwards to the fragment; the before and after callbacks are left empty
    // on purpose.
    searchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onPlayListTextChanged(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(searchTextWatcher);
    // Saved after the watcher is attached so unbind can find this view and remove the watcher from
    // it.
    actvSongSearchView = view;
    target.rlPlayListSearch = Utils.findRequiredViewAsType(source, R.id.rl_song_search, "field 'rlPlayListSearch'", RelativeLayout.class);
    // This field is a plain View, so it is assigned without a cast.
    target.boxPlayListSearch = Utils.findRequiredView(source, R.id.box_search, "field 'boxPlayListSearch'");
    view = Utils.findRequiredView(source, R.id.btn_sort_list, "field 'btnSortList' and method 'sortListPlayList'");
    // The sort button is also stored as a plain View, not cast to any subtype.
    target.btnSortList = view;
    btnSortListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.sortListPlayList();
      }
    });
    // The clear button has no field on the fragment, only a click handler, so unbind has just a
    // listener to detach here.
    view = Utils.findRequiredView(source, R.id.btn_clear_search_text, "method 'onClearPlayListSearch'");
    btnClearSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClearPlayListSearch();
      }
    });
  }

  @Override
  public void unbind() {
    // A local copy keeps the fragment reachable while the field is nulled, which marks these
    // bindings as cleared.
    PlaylistFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvPlaylist = null;
    target.swipeRefreshPlaylist = null;
    target.ivPlaylistNoPlaylist = null;
    target.tvPlaylistNoPlaylist = null;
    target.llAdsContainerEmptyPlaylist = null;
    target.ibPlayListSearch = null;
    target.tvPlayListSearchTitle = null;
    target.actvPlayListSearch = null;
    target.rlPlayListSearch = null;
    target.boxPlayListSearch = null;
    target.btnSortList = null;

    // Detaching the listeners means later clicks or typing on these views no longer call into the
    // fragment.
    ibSongSearchView.setOnClickListener(null);
    ibSongSearchView = null;
    txtSearchTitleView.setOnClickListener(null);
    txtSearchTitleView = null;
    ((TextView)actvSongSearchView).removeTextChangedListener(searchTextWatcher);
    // The watcher was removed on the line above using this same reference, so the field can only
    // be nulled after that call.
    searchTextWatcher = null;
    actvSongSearchView = null;
    btnSortListView.setOnClickListener(null);
    btnSortListView = null;
    btnClearSearchView.setOnClickListener(null);
    btnClearSearchView = null;

    // The base bindings are released last, the reverse of the constructor's order.
    super.unbind();
  }
}
