/*
 * Shows a list of songs in a RecyclerView, one row per entry. The list is shared by reference with
 * the owner, which changes it in place and then calls notifyDataSetChanged. Each row shows
 * artwork, title, artist and duration, and marks the song that PlaybackController reports as
 * current with an animated or a static wave. Taps on a row and on its more button go to an
 * optional SongClickListener. With no listener, rows use a non-pressable layout and the more
 * button is collapsed.
 */
package com.bribelia.mp3player.ui.songs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.utility.DebugLog;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.ui.base.BaseViewHolder;
import com.bribelia.mp3player.utils.AppUtils;

import java.util.List;

public class SongAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private List<Song> songs;
    /**
     * Put on the more button's tag just before onSongMoreClick, so the listener can read it from
     * the view. It stays 0 until setSelectedTag is called.
     */
    private long selectedTag = 0;
    private SongClickListener listener;

    public SongAdapter(Context context, List<Song> songs, SongClickListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(listener == null ? R.layout.item_song_no_press : R.layout.item_song, parent, false);
        return new ViewHolder(view);
    }

    public void setSelectedTag(long tag) {
        this.selectedTag = tag;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        baseViewHolder.bind(position);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * An inner class rather than a static one, so each holder reads the adapter's songs, context,
     * listener and selectedTag directly.
     */
    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.rl_song)
        RelativeLayout rlSong;

        @BindView(R.id.iv_item_song_visualization)
        ImageView ivItemSongVisualization;

        @BindView(R.id.iv_item_song_avatar)
        ImageView ivItemSongAvatar;

        @BindView(R.id.tv_item_song_title)
        TextView tvItemSongTitle;

        @BindView(R.id.tv_item_song_artist)
        TextView tvItemSongArtist;

        @BindView(R.id.tv_item_song_duration)
        TextView tvItemSongDuration;

        @BindView(R.id.ib_item_song_more)
        ImageButton ibItemSongMore;

        @BindView(R.id.iv_item_normal)
        ImageView ivItemNormal;

        /**
         * The tap debounce window. lastClickTime belongs to each holder, so quick taps on two
         * different rows are not checked against each other.
         */
        private final long clickIntervalMs = 400;
        private long lastClickTime = 0;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            if (listener == null) {
                // A zero width takes away the more button's space without changing its visibility.
                ibItemSongMore.getLayoutParams().width = 0;
            }
        }

        @Override
        protected void clear() {
            tvItemSongTitle.setText("");
            tvItemSongArtist.setText("");
            tvItemSongDuration.setText("");
            ivItemNormal.setImageResource(R.drawable.music_wave);
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            Song song = songs.get(position);
            AppUtils.loadArtwork(context, song.getData(), ivItemSongAvatar);
            tvItemSongTitle.setText(song.getTitle());
            tvItemSongArtist.setText(song.getArtistName());
            tvItemSongDuration.setText(
                    AppUtils.formatDuration(song.getDuration())
            );
            // Rows are recycled, so the wave image and both visibilities are reset on every bind.
            // Otherwise a row reused from the playing song would keep its animation.
            ivItemNormal.setImageResource(R.drawable.music_wave);
            // If playback is on and the file path matches, the row shows the animated R.raw.wave.
            // Otherwise, if the current song has the same cursorId, it shows the static active
            // wave; the log line calls this case "Pause". Every other row shows the normal icon.
            if (PlaybackController.isPlaying() && PlaybackController.getCurrentSong().getData().equals(song.getData())) {
                DebugLog.loge("Playing : " + song.getTitle());
                ivItemNormal.setVisibility(View.GONE);
                ivItemSongVisualization.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(R.raw.wave)
                        .into(ivItemSongVisualization);
            } else {
                if (PlaybackController.getCurrentSong().cursorId == song.cursorId) {
                    DebugLog.loge("Pause : " + song.getTitle());
                    ivItemSongVisualization.setVisibility(View.VISIBLE);
                    ivItemNormal.setVisibility(View.GONE);
                    ivItemSongVisualization.setImageResource(R.drawable.music_wave_active);
                } else {
                    ivItemSongVisualization.setVisibility(View.GONE);
                    ivItemNormal.setVisibility(View.VISIBLE);
                }
            }
            // These listeners capture this bind's song and position and replace the ones set by an
            // earlier bind of the same holder.
            ibItemSongMore.setOnClickListener(v -> onMoreClicked(song, position, v));
            itemView.setOnClickListener(v -> onItemClicked(song, position, v));
        }

        private void onMoreClicked(Song song, int position, View v) {
            if (listener != null) {
                v.setTag(selectedTag);
                listener.onSongMoreClick(v, song, position);
            }
        }

        private void onItemClicked(Song song, int position, View v) {
            long clickTime = System.currentTimeMillis();
            // Example: with taps at 1000 ms and 1300 ms, the second is dropped because 300 < 400,
            // and lastClickTime stays 1000. A tap at 1450 then passes. The initial value of 0 lets
            // the first tap through.
            if (clickTime - lastClickTime < clickIntervalMs) return;
            lastClickTime = clickTime;
            if (listener != null) {
                listener.onSongClick(song, position);
            }
        }
    }
}
