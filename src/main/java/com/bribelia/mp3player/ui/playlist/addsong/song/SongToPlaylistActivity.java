/*
 * Collects the song ids once in onCreate from whichever extra the intent carries, then offers the
 * stored playlists as targets. Tapping a row and creating a playlist in the dialog both lead to
 * addSongsTo. addSongsTo writes join rows for the ids not yet in the target, saves them with one
 * saveJoins call, shows a toast and closes. A LinkedHashSet keeps the ids in the order they were
 * read and drops repeats.
 */
package com.bribelia.mp3player.ui.playlist.addsong.song;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.local.dao.GreenDAOHelper;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.JoinSongWithPlayList;
import com.bribelia.mp3player.data.models.Playlist;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.data.models.sorts.SongSort;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.loaders.HistoryProvider;
import com.bribelia.mp3player.pservices.loaders.LocalSongHelper;
import com.bribelia.mp3player.ui.base.BaseActivity;
import com.bribelia.mp3player.utils.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Adds one song (extra SONG_ID) or the songs of an album, artist, playlist or folder (extras
 * ALBUM_NAME, ARTIST_NAME, PLAYLIST_ID, FOLDER_ID) to a stored playlist the user picks, or to a
 * new one named here.
 */
public class SongToPlaylistActivity extends BaseActivity {

    private GreenDAOHelper dbHelper;
    private final List<Playlist> playlists = new ArrayList<>();
    /**
     * Filled once by loadSongIds; its order is the order of the joins that get written.
     */
    private Set<Long> songIds;
    /**
     * Kept so a second tap on "new playlist" does not open a second dialog.
     */
    private MaterialDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_to_playlist);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.lbl_add_to_playlist);
        applyTheme(findViewById(R.id.root_container));

        dbHelper = DataManager.getInstance().getDbHelper();
        songIds = loadSongIds(getIntent());

        // Built-in playlists (negative ids) are computed lists and take no songs.
        List<Playlist> stored = dbHelper.getPlaylistList(AppPrefs.isPlaylistSortDesc(this),
                AppPrefs.getPlaylistSortCase(this), false);
        if (stored != null) {
            for (Playlist playlist : stored) {
                // Only positive ids are kept, so 0 is also left out.
                if (playlist.getId() > 0) {
                    playlists.add(playlist);
                }
            }
        }
        RecyclerView rvPlaylist = findViewById(R.id.rv_playlist);
        rvPlaylist.setLayoutManager(new LinearLayoutManager(this));
        rvPlaylist.setAdapter(new PlaylistPickAdapter());
        // The empty label shows when no stored playlist exists; the new-playlist row still works.
        findViewById(R.id.tv_no_data).setVisibility(playlists.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_new_playlist).setOnClickListener(v -> showCreatePlaylistDialog());
    }

    private Set<Long> loadSongIds(Intent intent) {
        Set<Long> ids = new LinkedHashSet<>();
        // SONG_ID takes precedence over every other extra and yields exactly one id.
        if (intent.hasExtra("SONG_ID")) {
            ids.add(intent.getLongExtra("SONG_ID", 0));
            return ids;
        }
        SongSort sort = AppPrefs.getSongSort(this);
        boolean desc = AppPrefs.isSongSortDesc(this);
        List<Song> songs = null;
        // Only the first extra found is used, in the order album, artist, folder, playlist. For
        // example, an intent with both ARTIST_NAME and FOLDER_ID adds the artist's songs.
        if (intent.hasExtra("ALBUM_NAME")) {
            songs = dbHelper.getSongListInAlbum(intent.getStringExtra("ALBUM_NAME"), sort, desc);
        } else if (intent.hasExtra("ARTIST_NAME")) {
            songs = dbHelper.getSongListOfArtist(intent.getStringExtra("ARTIST_NAME"), sort, desc);
        } else if (intent.hasExtra("FOLDER_ID")) {
            songs = dbHelper.getSongListInFolder(intent.getLongExtra("FOLDER_ID", 0), sort, desc);
        } else if (intent.hasExtra("PLAYLIST_ID")) {
            long playlistId = intent.getLongExtra("PLAYLIST_ID", 0);
            // Ids -1, -2 and -3 are read from their own sources. The user's sort applies to -1 and
            // to stored playlists; -2 and -3 keep the order their helpers return.
            if (playlistId == -1) {
                songs = dbHelper.getSongListInHistory(sort, desc);
            } else if (playlistId == -2) {
                songs = HistoryProvider.getMostPlayedSongs(this);
            } else if (playlistId == -3) {
                songs = LocalSongHelper.getRecentlyAddedSongs(this);
            } else {
                songs = dbHelper.getSongListOfPlaylist(playlistId, sort, desc);
            }
        }
        // With no matching extra, or a null list, the set stays empty.
        if (songs != null) {
            for (Song song : songs) {
                ids.add(song.getId());
            }
        }
        return ids;
    }

    private void showCreatePlaylistDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // autoDismiss(false) keeps the dialog open so onCreatePlaylist can reject a name. Because
        // of it, the negative button has to dismiss explicitly. The input callback is empty
        // because the text is read when the positive button is pressed.
        dialog = new MaterialDialog.Builder(this)
                .title(R.string.add_new_playlist_title)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(getString(R.string.add_new_playlist_hint), "", (d, input) -> {
                })
                .negativeText(R.string.msg_cancel)
                .positiveText(R.string.msg_add)
                .autoDismiss(false)
                .onNegative((d, which) -> d.dismiss())
                .onPositive((d, which) -> onCreatePlaylist(d))
                .build();
        dialog.show();
    }

    /**
     * Empty and already used names keep the dialog open with a toast.
     */
    private void onCreatePlaylist(MaterialDialog d) {
        // The name is trimmed before both checks and the save, so "  Mix " is checked and stored
        // as "Mix".
        String name = d.getInputEditText().getText().toString().trim();
        if (name.isEmpty()) {
            AppUtils.showToast(this, R.string.msg_playlist_name_empty);
            return;
        }
        if (dbHelper.getPlaylistByName(name) != null) {
            AppUtils.showToast(this, R.string.msg_playlist_name_exist);
            return;
        }
        Playlist playlist = new Playlist();
        playlist.setPlaylistName(name);
        playlist.setCreated(System.currentTimeMillis());
        playlist.setModified(System.currentTimeMillis());
        // addSongsTo reads the id from this same object right after the save.
        dbHelper.savePlayList(playlist);
        // The dialog is dismissed before addSongsTo, which finishes the activity.
        d.dismiss();
        addSongsTo(playlist);
    }

    /**
     * Songs already in the playlist are skipped (saveJoins tells the playlist's screens).
     */
    private void addSongsTo(Playlist playlist) {
        long playlistId = playlist.getId();
        List<JoinSongWithPlayList> joins = new ArrayList<>();
        for (Long songId : songIds) {
            // One lookup per id. Example: ids {5, 8, 9} with 8 already in the playlist give two
            // joins, for 5 and 9.
            if (!dbHelper.isExistSongInPlayList(songId, playlistId)) {
                JoinSongWithPlayList join = new JoinSongWithPlayList();
                join.setPlaylistId(playlistId);
                join.setSongId(songId);
                joins.add(join);
            }
        }
        // When every song is already present the list is empty; the same toast is shown and the
        // screen closes.
        dbHelper.saveJoins(joins);
        AppUtils.showToast(this, R.string.msg_add_song_to_playlist_ok);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class PlaylistPickAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, parent, false);
            // The overflow button is hidden because a row here only picks a target.
            view.findViewById(R.id.ib_item_playlist_more).setVisibility(View.GONE);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Playlist playlist = playlists.get(position);
            // One database read per bind for the art. The result is null for a playlist without
            // songs, hence the check.
            Song avatar = dbHelper.getFirstSongOfPlaylist(playlist.getId());
            // Counts of 0 and 1 both take the singular string.
            int size = playlist.getSongShowInPlaylist().size();
            AppUtils.loadImage(SongToPlaylistActivity.this, avatar != null ? avatar.data : "",
                    R.drawable.ic_img_playlist_default, holder.itemView.findViewById(R.id.iv_playlist_art));
            ((TextView) holder.itemView.findViewById(R.id.tv_playlist_name)).setText(playlist.getShowedPlaylistName());
            ((TextView) holder.itemView.findViewById(R.id.tv_playlist_info)).setText(size + " "
                    + getString(size <= 1 ? R.string.info_song_one : R.string.info_song_multi));
            // A tap adds straight to that playlist and closes the screen; there is no
            // confirmation.
            holder.itemView.setOnClickListener(v -> addSongsTo(playlist));
        }

        @Override
        public int getItemCount() {
            return playlists.size();
        }
    }
}
