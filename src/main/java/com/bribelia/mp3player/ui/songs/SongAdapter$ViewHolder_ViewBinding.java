/*
 * Binds the eight row views of a song list item into a SongAdapter.ViewHolder by resource id, and
 * clears them again on unbind. The constructor looks each view up in the inflated row and casts it
 * to the field's type. ButterKnife.bind in the holder finds this class by the holder's binary
 * name.
 */
package com.bribelia.mp3player.ui.songs;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bribelia.mp3player.music.R;

public class SongAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder being filled. Unbind sets this to null so that a second unbind is detected.
     */
    private SongAdapter.ViewHolder target;

    public SongAdapter$ViewHolder_ViewBinding(
            SongAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing from the row layout or the view has
        // another type. The message names the quoted field.
        target.ivItemSongVisualization = Utils.findRequiredViewAsType(source, R.id.iv_item_song_visualization, "field 'ivItemSongVisualization'", ImageView.class);
        target.ivItemNormal = Utils.findRequiredViewAsType(source, R.id.iv_item_normal, "field 'ivItemNormal'", ImageView.class);
        target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
        target.tvItemSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_song_title, "field 'tvItemSongTitle'", TextView.class);
        target.tvItemSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_item_song_artist, "field 'tvItemSongArtist'", TextView.class);
        target.ibItemSongMore = Utils.findRequiredViewAsType(source, R.id.ib_item_song_more, "field 'ibItemSongMore'", ImageButton.class);
        target.tvItemSongDuration = Utils.findRequiredViewAsType(source, R.id.tv_item_song_duration, "field 'tvItemSongDuration'", TextView.class);
        target.rlSong = Utils.findRequiredViewAsType(source, R.id.rl_song, "field 'rlSong'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        SongAdapter.ViewHolder target = this.target;
        // A second call fails at once instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivItemSongVisualization = null;
        target.ivItemNormal = null;
        target.ivItemSongAvatar = null;
        target.tvItemSongTitle = null;
        target.tvItemSongArtist = null;
        target.ibItemSongMore = null;
        target.tvItemSongDuration = null;
        target.rlSong = null;
    }
}
