/*
 * Attaches the fragment's annotated fields to views in the inflated layout and clears them again.
 * The constructor fetches each id as a required view of the given type, and unbind nulls the same
 * five fields before the base binding clears its own.
 */
package com.bribelia.mp3player.ui.exclude.item.include;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.base.BaseFragment_ViewBinding;

public class IncludeFoldersFragment_ViewBinding extends BaseFragment_ViewBinding {
    private IncludeFoldersFragment target;

    public IncludeFoldersFragment_ViewBinding(IncludeFoldersFragment target, View source) {
        super(target, source);

        this.target = target;

        target.rvExInSongs = Utils.findRequiredViewAsType(source, R.id.rv_ex_in_songs, "field 'rvExInSongs'", RecyclerView.class);
        target.ivSongNoSong = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivSongNoSong'", ImageView.class);
        target.tvSongNoSong = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvSongNoSong'", TextView.class);
        target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptySong'", LinearLayout.class);
        target.fab = Utils.findRequiredViewAsType(source, R.id.fab_add_exclude_folder, "field 'fab'", FloatingActionButton.class);
    }

    @Override
    public void unbind() {
        IncludeFoldersFragment target = this.target;
        // target is nulled first, so a second unbind throws instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvExInSongs = null;
        target.ivSongNoSong = null;
        target.tvSongNoSong = null;
        target.llAdsContainerEmptySong = null;
        target.fab = null;

        // The base binding is cleared only after this class's fields.
        super.unbind();
    }
}
