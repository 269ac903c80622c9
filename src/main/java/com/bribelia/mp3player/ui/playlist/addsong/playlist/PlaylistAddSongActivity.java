/*
 * Builds, once in onCreate, the list of library songs that are not yet in the target playlist.
 * Both reads use the user's song sort, so the list keeps that order. Ticks are kept in selectedIds
 * by song id rather than by row, so they survive row recycling. The add action turns the ticked
 * songs into join rows, saves them with one saveJoins call and closes the screen. With nothing
 * ticked it just closes.
 */
package com.bribelia.mp3player.ui.playlist.addsong.playlist;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.local.dao.GreenDAOHelper;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.JoinSongWithPlayList;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.base.BaseActivity;
import com.bribelia.mp3player.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the library's songs that the playlist (extra PLAYLIST_ID) does not hold yet; the ticked
 * ones are added to it with the toolbar's add action.
 */
public class PlaylistAddSongActivity extends BaseActivity {

    private GreenDAOHelper dbHelper;
    private long playlistId;
    /**
     * The filtered library, fixed after onCreate; adapter positions index into it.
     */
    private final List<Song> songs = new ArrayList<>();
    /**
     * Ids of the ticked songs.
     */
    private final Set<Long> selectedIds = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_add_song);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.lbl_add_songs);
        applyTheme(findViewById(R.id.root_container));

        dbHelper = DataManager.getInstance().getDbHelper();
        // Without the extra the id is 0.
        playlistId = getIntent().getLongExtra("PLAYLIST_ID", 0);
        // Ids of the songs the playlist holds now; a null result counts as an empty playlist.
        Set<Long> inPlaylist = new HashSet<>();
        List<Song> current = dbHelper.getSongListOfPlaylist(playlistId, AppPrefs.getSongSort(this), AppPrefs.isSongSortDesc(this));
        if (current != null) {
            for (Song song : current) {
                inPlaylist.add(song.getId());
            }
        }
        List<Song> library = dbHelper.getSongList(AppPrefs.getSongSort(this), AppPrefs.isSongSortDesc(this));
        if (library != null) {
            for (Song song : library) {
                // Example: library ids 1, 2, 3 and 4 with a playlist holding 2 and 4 leave 1 and 3
                // in the list, in library order.
                if (!inPlaylist.contains(song.getId())) {
                    songs.add(song);
                }
            }
        }
        RecyclerView rvAddSong = findViewById(R.id.rv_add_song);
        rvAddSong.setLayoutManager(new LinearLayoutManager(this));
        rvAddSong.setAdapter(new SongPickAdapter());
        // The empty label shows when the library is empty or every song in it is already in the
        // playlist.
        findViewById(R.id.tv_no_data).setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_song, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_add_song) {
            addSelectedSongs();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds the ticked songs in the list's order (saveJoins tells the playlist's screens).
     */
    private void addSelectedSongs() {
        if (!selectedIds.isEmpty()) {
            List<JoinSongWithPlayList> joins = new ArrayList<>();
            // Walks songs rather than selectedIds because HashSet iteration order is undefined;
            // this way the joins follow the list's order.
            for (Song song : songs) {
                if (selectedIds.contains(song.getId())) {
                    JoinSongWithPlayList join = new JoinSongWithPlayList();
                    join.setPlaylistId(playlistId);
                    join.setSongId(song.getId());
                    joins.add(join);
                }
            }
            dbHelper.saveJoins(joins);
            AppUtils.showToast(this, R.string.msg_add_song_to_playlist_ok);
        }
        // The screen closes whether or not anything was added.
        finish();
    }

    private class SongPickAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_song, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Song song = songs.get(position);
            CheckBox cbAddSong = holder.itemView.findViewById(R.id.cb_add_song);
            // The checkbox is set on every bind because a recycled row keeps the previous song's
            // tick.
            cbAddSong.setChecked(selectedIds.contains(song.getId()));
            ((TextView) holder.itemView.findViewById(R.id.tv_item_song_title)).setText(song.title);
            ((TextView) holder.itemView.findViewById(R.id.tv_item_song_artist)).setText(song.artistName);
            holder.itemView.setOnClickListener(v -> {
                // Toggles the tick: remove returns false when the id was absent, and then it is
                // added. For example, a first tap on song 7 adds it and ticks the box, and a
                // second tap removes it and clears the box.
                if (!selectedIds.remove(song.getId())) {
                    selectedIds.add(song.getId());
                }
                // The box is set from the set after the toggle, so the checkbox and selectedIds
                // stay in step.
                cbAddSong.setChecked(selectedIds.contains(song.getId()));
            });
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }
    }
}
