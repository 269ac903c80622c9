/*
 * A MediaDetailsFragment for one album taken from the fragment arguments. The header shows the
 * album name and art. The songs are the DAO's songs for that album name, in the saved song sort
 * and direction. A tag button opens DialogEditTagAlbum for the loaded songs.
 */
package com.bribelia.mp3player.ui.album.details;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Album;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.base.MediaDetailsFragment;
import com.bribelia.mp3player.ui.tageditor.DialogEditTagAlbum;
import com.bribelia.mp3player.utils.AppUtils;

import java.util.List;

/**
 * One album's songs, shown over the album list, with the album's tag editor.
 */
public class AlbumDetailsFragment extends MediaDetailsFragment {
    private Album album;

    /**
     * The album goes in as a Parcelable under "album", which onCreate reads back. Fragment
     * arguments are kept when the fragment is recreated, so the album is too.
     */
    public static AlbumDetailsFragment newInstance(Album album) {
        Bundle args = new Bundle();
        args.putParcelable("album", album);
        AlbumDetailsFragment fragment = new AlbumDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        album = getArguments().getParcelable("album");
    }

    @Override
    protected void bindHeader(TextView title, ImageView art) {
        title.setText(album.getAlbumName());
        AppUtils.loadImage(getContext(), album.getAlbumArtUri(), R.drawable.ic_img_album_default, art);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View btnEditTags = view.findViewById(R.id.btn_edit_tags);
        // ArtistDetailsFragment does not touch this button; here it is shown and linked to the
        // album tag editor.
        btnEditTags.setVisibility(View.VISIBLE);
        btnEditTags.setOnClickListener(v -> editAlbumTags());
    }

    @Override
    protected List<Song> findSongs() {
        // Only the album name is passed, so songs are found by name rather than by album id.
        return DataManager.getInstance().getDbHelper().getSongListInAlbum(album.getAlbumName(),
                AppPrefs.getSongSort(getContext()), AppPrefs.isSongSortDesc(getContext()));
    }

    @Override
    protected String getInfo() {
        // Two lines: the album's info text, then the song count text from the base class.
        return album.getAlbumInfo() + "\n" + getSongCount();
    }

    /**
     * The album's tag editor: album, album artist, genre and year of all its songs.
     */
    private void editAlbumTags() {
        // songs is the base class's loaded list; when it is empty, the tap does nothing.
        if (songs.isEmpty()) return;
        DialogEditTagAlbum.newInstance(album, songs).show(getChildFragmentManager(), "EditAlbumTag");
    }
}
