/*
 * Feeds a RecyclerView with playlists split into two headed sections: first the leading entries
 * that are favorites or have negative ids, then the rest. getItemViewType recomputes the section
 * boundary on each call and stores it in a shared field. The header and row holders read that
 * field in bind to pick their counts and to map adapter positions back to list indices. Rows show
 * a song count and art, and pass row taps and more-button taps to the listener.
 */
package com.bribelia.mp3player.ui.playlist.list;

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

import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.models.Playlist;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.loaders.HistoryProvider;
import com.bribelia.mp3player.pservices.loaders.LocalSongHelper;
import com.bribelia.mp3player.ui.base.BaseViewHolder;
import com.bribelia.mp3player.utils.AppUtils;
import com.bribelia.mp3player.utils.ThrottledClickListener;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_DATA = 1;

    private Context context;
    private List<Playlist> playlists;
    private PlaylistItemListener listener;
    // Position of the user playlists header; system and favorite playlists come before it
    private int dividerPosition = 0;

    public PlaylistAdapter(Context context, List<Playlist> playlists, PlaylistItemListener listener) {
        this.context = context;
        this.playlists = playlists;
        this.listener = listener;
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_DATA)
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_playlist, parent, false));
        else
            return new HViewHolder(LayoutInflater.from(context).inflate(R.layout.item_playlist_header, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Counts from 1 (the first header), then adds each leading favorite or negative-id
        // playlist until the first other one; e.g. [favorite, id -1, A, B] gives 3.
        dividerPosition = 1;
        for (int i = 0; i < playlists.size(); i++) {
            if (playlists.get(i).getFavorite() || playlists.get(i).getId() < 0)
                dividerPosition++;
            else
                break;
        }

        // With that example, positions 0 and 3 are headers and 1, 2, 4, 5 are rows; bind reads the
        // value left by the latest call.
        if (position == 0 || position == dividerPosition)
            return VIEW_TYPE_HEADER;
        else
            return VIEW_TYPE_DATA;
    }

    public void bindItem(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Two extra slots for the two headers; an empty list shows no headers at all.
        if (playlists.size() > 0)
            return playlists.size() + 2;
        else
            return 0;
    }

    public class HViewHolder extends BaseViewHolder {
        @BindView(com.utility.R.id.title)
        TextView tvTitle;

        public HViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        @Override
        protected void clear() {
            tvTitle.setText("");
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            if (position == 0) {
                // dividerPosition - 1 is the number of leading section entries, 2 in the example.
                tvTitle.setText(context.getString(R.string.s_system_playlists) + " (" + (dividerPosition - 1) + ")");
            } else {
                // Remaining entries: 4 - 3 + 1 = 2 for the example list.
                tvTitle.setText(context.getString(R.string.s_user_playlists) + " (" + (playlists.size() - dividerPosition + 1) + ")");
            }
        }
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_playlist_art)
        ImageView ivPlaylistArt;
        @BindView(R.id.tv_playlist_name)
        TextView tvPlaylistName;
        @BindView(R.id.tv_playlist_info)
        TextView tvPlaylistInfo;
        @BindView(R.id.ib_item_playlist_more)
        ImageButton ibItemPlaylistMore;

        public ViewHolder(final View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        @Override
        protected void clear() {
            tvPlaylistName.setText("");
            tvPlaylistInfo.setText("");
        }

        @Override
        public void bind(final int position) {
            super.bind(position);
            final Playlist item;

            // Rows after the second header skip two header slots and earlier rows skip one:
            // position 4 maps to index 2, position 2 to index 1.
            if (position > dividerPosition) {
                item = playlists.get(position - 2);
            } else {
                item = playlists.get(position - 1);
            }

            String desc;
            int size = 0;
            // Negative ids are counted from other sources: -3 from recently added songs, -2 from
            // most played songs, -1 from the history song count in the database; other playlists
            // use their own song list.
            if (item.getId() == -3) {
                size = LocalSongHelper.getRecentlyAddedSongs(context).size();
            } else if (item.getId() == -2) {
                size = HistoryProvider.getMostPlayedSongs(context).size();
            } else {
                if (item.getId() == -1) {
                    size = (int) DataManager.getInstance().getDbHelper().getSongCountInHistory();
                } else {
                    size = item.getSongShowInPlaylist().size();
                }
            }

            desc = size + " ";
            // Zero and one both take the singular string.
            if (size <= 1) {
                desc += context.getString(R.string.info_song_one);
            } else {
                desc += context.getString(R.string.info_song_multi);
            }

            AppUtils.loadImage(context, item.getSongAvatar() != null ? item.getSongAvatar().data : "", R.drawable.ic_img_playlist_default, ivPlaylistArt);
            tvPlaylistName.setText(item.getShowedPlaylistName());
            tvPlaylistInfo.setText(desc);

            // Listeners are set again on each bind because holders are recycled, so the captured
            // item and position belong to the row now shown.
            ibItemPlaylistMore.setOnClickListener(view -> onMoreClicked(item,position,view));

            // Row taps go through ThrottledClickListener's onDebouncedClick and open the playlist
            // through the listener when one is set.
            itemView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.openPlaylist(item);
                    }
                }
            });
        }

        private void onMoreClicked(Playlist item, int position, View view) {
            if (listener != null) {
                listener.onPlaylistMoreClicked(view,item,position);
            }
        }
    }
}
