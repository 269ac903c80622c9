/*
 * Connects an album row's child views to the fields of an AlbumAdapter.ViewHolder, and clears
 * those fields again. The constructor finds each view in the inflated row by its id. Name, info
 * and art must be present. Song count and the more button may be absent, so those fields can be
 * null. unbind nulls the same five fields and can run only once.
 */
package com.bribelia.mp3player.ui.album.list;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bribelia.mp3player.music.R;

public class AlbumAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AlbumAdapter.ViewHolder holder;

  public AlbumAdapter$ViewHolder_ViewBinding(AlbumAdapter.ViewHolder holder, View source) {
    this.holder = holder;

    holder.ivItemAlbumArt = Utils.findRequiredViewAsType(source, R.id.iv_item_album_art, "field 'ivItemAlbumArt'", ImageView.class);
    // findOptionalViewAsType leaves the field null when the layout lacks this id, which is why the
    // adapter null-checks tvSongCount and ibItemAlbumMore.
    holder.tvSongCount = Utils.findOptionalViewAsType(source, R.id.tv_song_count, "field 'tvSongCount'", TextView.class);
    holder.tvItemAlbumName = Utils.findRequiredViewAsType(source, R.id.tv_item_album_name, "field 'tvItemAlbumName'", TextView.class);
    holder.tvItemAlbumInfo = Utils.findRequiredViewAsType(source, R.id.tv_item_album_info, "field 'tvItemAlbumInfo'", TextView.class);
    holder.ibItemAlbumMore = Utils.findOptionalViewAsType(source, R.id.ib_item_album_more_list, "field 'ibItemAlbumMore'", ImageButton.class);
  }

  @Override
  public void unbind() {
    AlbumAdapter.ViewHolder holder = this.holder;
    // A null holder means unbind already ran, so a second call throws instead of silently doing
    // nothing.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.ivItemAlbumArt = null;
    holder.tvSongCount = null;
    holder.tvItemAlbumName = null;
    holder.tvItemAlbumInfo = null;
    holder.ibItemAlbumMore = null;
  }
}
