/*
 * Binding for SongsIncludeExclueFragment: the constructor finds five views in the source by id,
 * casts them and assigns them to the fragment's fields, and unbind nulls them. Unlike the activity
 * binding, it has no superclass and implements Unbinder directly, so the fragment keeps the
 * returned Unbinder and calls it in onDestroyView.
 */
package com.bribelia.mp3player.ui.exclude;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bribelia.mp3player.music.R;

public class SongsIncludeExclueFragment_ViewBinding implements Unbinder {
  private SongsIncludeExclueFragment target;

  public SongsIncludeExclueFragment_ViewBinding(SongsIncludeExclueFragment target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent or the type differs, with the field name in
    // the message.
    target.rvSongs = Utils.findRequiredViewAsType(source, R.id.rv_songs, "field 'rvSongs'", RecyclerView.class);
    target.ivSongNoSong = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivSongNoSong'", ImageView.class);
    target.tvSongNoSong = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvSongNoSong'", TextView.class);
    target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptySong'", LinearLayout.class);
    target.tvTitleDialogSongInFolder = Utils.findRequiredViewAsType(source, R.id.tv_title_dialog_song_in_folder, "field 'tvTitleDialogSongInFolder'", TextView.class);
  }

  @Override
  public void unbind() {
    SongsIncludeExclueFragment target = this.target;
    // Because target is nulled just below on the first call, a repeated unbind throws instead of
    // clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvSongs = null;
    target.ivSongNoSong = null;
    target.tvSongNoSong = null;
    target.llAdsContainerEmptySong = null;
    target.tvTitleDialogSongInFolder = null;
  }
}
