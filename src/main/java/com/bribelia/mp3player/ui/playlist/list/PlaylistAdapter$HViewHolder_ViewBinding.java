/*
 * Binds the header holder's title TextView from its item view and clears it again on unbind; each
 * binding may be unbound once.
 */
package com.bribelia.mp3player.ui.playlist.list;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.utility.R;

public class PlaylistAdapter$HViewHolder_ViewBinding implements Unbinder {
  private PlaylistAdapter.HViewHolder target;

  public PlaylistAdapter$HViewHolder_ViewBinding(PlaylistAdapter.HViewHolder target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    PlaylistAdapter.HViewHolder target = this.target;
    // Target is cleared on the first unbind, so any later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
