/*
 * Binds one folder's FileInfo list from the tree and routes each row's taps. A row counts as a
 * song when file.song is set. A tap on a song row goes to the SongClickListener, and a tap on any
 * other row goes to the FileClickListener. A long press goes to the FileClickListener for every
 * row. setFiles swaps the whole list and rebinds every row.
 */
package com.bribelia.mp3player.ui.folder.tree;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribelia.mp3player.data.models.FileInfo;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.songs.SongClickListener;

import java.io.File;
import java.util.List;

/**
 * Rows of one folder of the tree. Folder rows and audio files that are not in the library report
 * to the FileClickListener; rows of library songs report to the SongClickListener and have a more
 * button.
 */
public class FileMemoryAdapter extends RecyclerView.Adapter<FileMemoryAdapter.ViewHolder> {
    private Context context;
    private List<FileInfo> files;
    private FileClickListener fileListener;
    private SongClickListener songListener;

    public FileMemoryAdapter(Context context, List<FileInfo> files, FileClickListener fileListener, SongClickListener songListener) {
        this.context = context;
        this.files = files;
        this.fileListener = fileListener;
        this.songListener = songListener;
    }

    /**
     * Keeps the given list itself and does not copy it, so later changes by the caller show at the
     * next bind.
     */
    public void setFiles(List<FileInfo> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FileInfo file = files.get(position);
        boolean isSong = file.song != null;
        // The icon comes from the file on disk, not from file.song, so an audio file outside the
        // library still gets the audio icon.
        holder.ivIcon.setImageResource(new File(file.getPath()).isDirectory() ? R.drawable.lib_ic_folder : R.drawable.lib_ic_audio);
        holder.tvName.setText(isSong ? file.song.getTitle() : file.getName());
        // Rows that are not songs get an empty line, so a recycled row doesn't keep an artist.
        holder.tvInfo.setText(isSong ? file.song.getArtistName() : "");
        // Hidden for rows that are not songs, so the more callback, which passes file.song, is
        // only reachable when a song is set.
        holder.ibMore.setVisibility(isSong ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (isSong) songListener.onSongClick(file.song, position);
            else fileListener.onFileClicked(v, file, position);
        });
        // Song rows report long presses to the FileClickListener too. Returning true consumes the
        // press, so no click follows it.
        holder.itemView.setOnLongClickListener(v -> {
            fileListener.onFileLongClicked(v, file, position);
            return true;
        });
        holder.ibMore.setOnClickListener(v -> {
            // SongMenu reads a playlist id from the tag; 0 means none.
            v.setTag(0L);
            songListener.onSongMoreClick(v, file.song, position);
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvInfo;
        View ibMore;

        ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_item_folder_icon);
            tvName = itemView.findViewById(R.id.tv_item_folder_name);
            tvInfo = itemView.findViewById(R.id.tv_item_folder_info);
            ibMore = itemView.findViewById(R.id.ib_item_folder_more);
        }
    }
}
