/*
 * Connects one artist row's four child views to the fields of its ViewHolder, and later
 * disconnects them. The constructor looks up each view by id under the given row view and casts it
 * to the field's type. unbind first clears the stored holder, so a second call throws, and then
 * nulls every field.
 */
package com.bribelia.mp3player.ui.artist.list;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bribelia.mp3player.music.R;

public class ArtistAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and its null check is how it knows the bindings are already cleared.
   */
  private ArtistAdapter.ViewHolder target;

  public ArtistAdapter$ViewHolder_ViewBinding(ArtistAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivItemArtistArt = Utils.findRequiredViewAsType(source, R.id.iv_item_artist_art, "field 'ivItemArtistArt'", ImageView.class);
    target.tvItemArtistName = Utils.findRequiredViewAsType(source, R.id.tv_item_artist_name, "field 'tvItemArtistName'", TextView.class);
    target.tvItemArtistInfo = Utils.findRequiredViewAsType(source, R.id.tv_item_artist_info, "field 'tvItemArtistInfo'", TextView.class);
    target.ibItemArtistMore = Utils.findRequiredViewAsType(source, R.id.ib_item_artist_more, "field 'ibItemArtistMore'", ImageButton.class);
  }

  @Override
  public void unbind() {
    ArtistAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemArtistArt = null;
    target.tvItemArtistName = null;
    target.tvItemArtistInfo = null;
    target.ibItemArtistMore = null;
  }
}
