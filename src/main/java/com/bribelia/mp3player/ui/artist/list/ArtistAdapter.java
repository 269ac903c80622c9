/*
 * Turns a list of artists into rows of a RecyclerView. onCreateViewHolder inflates a row and wraps
 * it in the inner ViewHolder, whose fields ButterKnife binds. onBindViewHolder passes the position
 * to the holder, which reads that artist from the adapter's list. The holder then fills in the
 * image, the name and the counts text, and forwards row and menu clicks to the listener. The list
 * is held by reference, so the item count follows any change its owner makes before notifying.
 */
package com.bribelia.mp3player.ui.artist.list;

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

import com.bribelia.mp3player.data.models.Artist;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.base.BaseViewHolder;
import com.bribelia.mp3player.utils.AppUtils;
import com.bribelia.mp3player.utils.ThrottledClickListener;

import java.util.List;

public class ArtistAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private List<Artist> artists;
    /**
     * May be null; both click paths check it before calling.
     */
    private ArtistClickListener clickListener;

    public ArtistAdapter(Context context, List<Artist> list, ArtistClickListener listener) {
        this.context = context;
        this.artists = list;
        this.clickListener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_artist, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // This reads the shared list live, so the owner must call a notify method after changing
        // that list.
        return artists.size();
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.iv_item_artist_art)
        ImageView ivItemArtistArt;
        @BindView(R.id.tv_item_artist_name)
        TextView tvItemArtistName;
        @BindView(R.id.tv_item_artist_info)
        TextView tvItemArtistInfo;
        @BindView(R.id.ib_item_artist_more)
        ImageButton ibItemArtistMore;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void clear() {
            this.tvItemArtistName.setText("");
            this.tvItemArtistInfo.setText("");
        }

        @Override
        public void bind(int pos) {
            super.bind(pos);
            final Artist artist = artists.get(pos);

            int noOfAlbum = artist.getNoOfAlbums();
            // The singular string is used for any count up to one, zero included. For example, 0
            // albums and 5 tracks give "0 " + the one-album string + ", 5 " + the multi-song
            // string.
            String info = "";
            if (noOfAlbum <= 1) {
                info += noOfAlbum + " " + context.getString(R.string.info_album_one);
            } else {
                info += noOfAlbum + " " + context.getString(R.string.info_album_multi);
            }

            int noOfTracks = artist.getNoOfTracks();
            if (noOfTracks <= 1) {
                info += ", " + noOfTracks + " " + context.getString(R.string.info_song_one);
            } else {
                info += ", " + noOfTracks + " " + context.getString(R.string.info_song_multi);
            }

            AppUtils.loadImage(context, artist.getAlbumArtUri(), R.drawable.ic_img_artist_default, ivItemArtistArt);
            tvItemArtistName.setText(artist.getArtistName());
            tvItemArtistInfo.setText(info);
            // Listeners are set again on every bind because rows are reused for other positions;
            // the lambda keeps this bind's artist and position.
            ibItemArtistMore.setOnClickListener(view -> onMoreClicked(artist, pos, view));

            itemView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (clickListener != null) {
                        clickListener.onArtistSelected(artist);
                    }
                }
            });
        }

        private void onMoreClicked(Artist artist, int pos, View view) {
            if (clickListener != null) {
                clickListener.onArtistMenuClick(view, artist, pos);
            }
        }

    }

}
