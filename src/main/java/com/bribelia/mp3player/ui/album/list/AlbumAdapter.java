/*
 * Feeds a list of albums to a RecyclerView. Each row is inflated from a grid-cell or list-row
 * layout, chosen by gridMode, and shows the album's art, name, info and, where the layout has it,
 * its track count. Taps on a row and on its optional more button go to the AlbumListener. The list
 * is held by reference, so the owner changes it in place and then notifies the adapter.
 */
package com.bribelia.mp3player.ui.album.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bribelia.mp3player.data.models.Album;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.base.BaseViewHolder;
import com.bribelia.mp3player.utils.AppUtils;
import com.bribelia.mp3player.utils.ThrottledClickListener;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Album> albums;
    private AlbumListener listener;
    /**
     * gridMode is read only when a holder is inflated, so holders that already exist keep the
     * layout they were created with.
     */
    private boolean gridMode = false;

    public AlbumAdapter(Context context, List<Album> albums, AlbumListener listener) {
        this.context = context;
        this.albums = albums;
        this.listener = listener;
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to itself; the parent is
        // passed only so layout params resolve.
        return new ViewHolder(LayoutInflater.from(context)
                .inflate(gridMode ? R.layout.item_album : R.layout.item_album_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only place holders are made, and it always
        // returns this adapter's ViewHolder.
        bindViewHolder((BaseViewHolder) holder, position);
    }

    public void bindViewHolder(final BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // The count reads the shared list directly, so it changes as soon as the owner refills
        // that list.
        return albums.size();
    }

    public class ViewHolder extends BaseViewHolder {
        /**
         * tv_song_count and ib_item_album_more_list are optional in the binding and may be null in
         * one of the two layouts.
         */
        @BindView(R.id.tv_song_count)   TextView tvSongCount;
        @BindView(R.id.iv_item_album_art) ImageView ivItemAlbumArt;
        @BindView(R.id.ib_item_album_more_list) ImageButton ibItemAlbumMore;
        @BindView(R.id.tv_item_album_name) TextView tvItemAlbumName;
        @BindView(R.id.tv_item_album_info) TextView tvItemAlbumInfo;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void clear() {
            // The song count resets to "0" only when the current layout has that view.
            tvItemAlbumName.setText("");
            tvItemAlbumInfo.setText("");
            if(tvSongCount!=null)
                tvSongCount.setText("0");
        }

        @Override
        public void bind(final int position) {
            super.bind(position);
            // position indexes the shared list and must lie below getItemCount.
            final Album album = albums.get(position);
            AppUtils.loadImage(context, album.getAlbumArtUri(), R.drawable.ic_img_album_default, ivItemAlbumArt);
            tvItemAlbumName.setText(String.valueOf(album.getAlbumName()));
            tvItemAlbumInfo.setText(String.valueOf(album.getAlbumInfo()));
            if (tvSongCount != null) tvSongCount.setText(String.valueOf(album.getNoOfTracks()));
            // The click listener is replaced on every bind so it captures this row's current
            // album, not one from an earlier recycle.
            itemView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    if (listener != null) {
                        listener.onAlbumSelected(album);
                    }
                }
            });
            if (ibItemAlbumMore != null) {
                // The lambda passes the position as it was at bind time along with the album.
                ibItemAlbumMore.setOnClickListener(view -> onMoreClicked(album, position, view));
            }
        }

        private void onMoreClicked(Album album, int position, View view) {
            if (listener != null) {
                listener.onAlbumMenuClick(view, album, position);
            }
        }
    }
}
