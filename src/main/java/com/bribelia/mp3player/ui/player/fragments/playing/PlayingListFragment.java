/*
 * Shows a snapshot of the playback queue. showQueue copies PlaybackController's queue and current
 * index into the adapter, then hands the refresh to the base fragment. The fragment listens to
 * service callbacks only between onResume and onPause, and re-reads the queue on resume to catch
 * changes made while it was paused. Queue, meta, shuffle and media-store changes each rebuild the
 * whole list, since any of them can reorder it or move the marked row.
 */
package com.bribelia.mp3player.ui.player.fragments.playing;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.pservices.callback.MusicServiceListener;
import com.bribelia.mp3player.ui.base.BaseMusicServiceActivity;
import com.bribelia.mp3player.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's first page: the playing queue, the current song marked. A tap plays that song.
 */
public class PlayingListFragment extends BaseFragment implements MusicServiceListener {
    private RecyclerView rvQueue;
    private TextView tvEmpty;
    /**
     * Created with the fragment rather than the view, so the same adapter is attached again
     * whenever onCreateView runs.
     */
    private final QueueAdapter adapter = new QueueAdapter();

    public static PlayingListFragment newInstance() {
        return new PlayingListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playing_list, container, false);
        rvQueue = view.findViewById(R.id.rv_playing_queue);
        tvEmpty = view.findViewById(R.id.tv_playing_queue_empty);
        rvQueue.setLayoutManager(new LinearLayoutManager(getContext()));
        rvQueue.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseMusicServiceActivity) getActivity()).addMusicServiceListener(this);
        showQueue();
        // A negative position is clamped to 0, so the list scrolls to the top.
        rvQueue.scrollToPosition(Math.max(PlaybackController.getPosition(), 0));
    }

    @Override
    public void onPause() {
        super.onPause();
        ((BaseMusicServiceActivity) getActivity()).removeMusicServiceListener(this);
    }

    private void showQueue() {
        // Skipped until onCreateView has set the views.
        if (rvQueue == null)
            return;
        // A new list is built, so later changes to the controller's queue reach the adapter only
        // at the next showQueue.
        adapter.songs = new ArrayList<>(PlaybackController.getPlayingQueue());
        adapter.current = PlaybackController.getPosition();
        tvEmpty.setVisibility(adapter.songs.isEmpty() ? View.VISIBLE : View.GONE);
        // The adapter is not notified directly; the base fragment's updateAdapterWhenReady is
        // given the list and the adapter.
        updateAdapterWhenReady(rvQueue, adapter);
    }

    @Override
    public void onServiceConnected() {
        showQueue();
    }

    @Override
    public void onServiceDisconnected() {
    }

    @Override
    public void onQueueChanged() {
        showQueue();
    }

    @Override
    public void onPlayingMetaChanged() {
        showQueue();
    }

    @Override
    public void onPlayStateChanged() {
    }

    @Override
    public void onRepeatModeChanged() {
    }

    @Override
    public void onShuffleModeChanged() {
        showQueue();
    }

    @Override
    public void onMediaStoreChanged() {
        showQueue();
    }

    private static class QueueAdapter extends RecyclerView.Adapter<SongHolder> {
        private List<Song> songs = new ArrayList<>();
        /**
         * -1 matches no row, so no row is marked.
         */
        private int current = -1;

        @Override
        public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SongHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playing_song, parent, false));
        }

        @Override
        public void onBindViewHolder(SongHolder holder, int position) {
            Song song = songs.get(position);
            holder.tvTitle.setText(song.getTitle());
            holder.tvArtist.setText(song.getArtistName());
            // The row at the current index gets a green title and every other row white. The
            // colour is set on each bind because recycled holders keep their old colour.
            int color = position == current ? R.color.green_common : R.color.white;
            holder.tvTitle.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), color));
            // The position is read when the row is clicked, not when it was bound, so a row that
            // has moved since binding plays its present index.
            holder.itemView.setOnClickListener(v -> PlaybackController.playSongAt(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }
    }

    private static class SongHolder extends RecyclerView.ViewHolder {
        private final TextView tvTitle;
        private final TextView tvArtist;

        SongHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_queue_title);
            tvArtist = itemView.findViewById(R.id.tv_queue_artist);
        }
    }
}
