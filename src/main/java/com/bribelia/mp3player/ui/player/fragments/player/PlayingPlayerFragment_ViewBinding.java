/*
 * Fills PlayingPlayerFragment's avatar and ad container fields from the inflated view and clears
 * them on unbind. findRequiredViewAsType fails if either id is missing or has the wrong type.
 */
package com.bribelia.mp3player.ui.player.fragments.player;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.base.BaseFragment_ViewBinding;
import de.hdodenhof.circleimageview.CircleImageView;

public class PlayingPlayerFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PlayingPlayerFragment playingFragment;

  public PlayingPlayerFragment_ViewBinding(PlayingPlayerFragment playingFragment, View view) {
    super(playingFragment, view);
    this.playingFragment = playingFragment;

    playingFragment.ivSongAvatar = Utils.findRequiredViewAsType(view, R.id.iv_song_avatar, "field 'ivSongAvatar'", CircleImageView.class);
    playingFragment.llAdsContainerEmpty = Utils.findRequiredViewAsType(view, R.id.ll_ads_container_empty, "field 'llAdsContainerEmpty'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PlayingPlayerFragment playingFragment = this.playingFragment;
    // Unbinding works once; a second call throws because the fragment reference has already been
    // cleared.
    if (playingFragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.playingFragment = null;

    // Cleared before the base class unbinds its own bindings.
    playingFragment.ivSongAvatar = null;
    playingFragment.llAdsContainerEmpty = null;

    super.unbind();
  }
}
