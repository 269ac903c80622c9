/*
 * Edits the album-level tags shared by the song files of one album. newInstance stores the album
 * id and the song paths in the arguments, and the base dialog reads those paths through
 * getFilePaths. The fields are filled from the first file's tag. onSave gathers album, album
 * artist, genre and year, adds artwork info when artwork was removed or set, and hands all of it
 * to saveTagsForPaths with every path.
 */
package com.bribelia.mp3player.ui.tageditor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.bribelia.mp3player.data.models.Album;
import com.bribelia.mp3player.data.models.ArtworkInfo;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jaudiotagger.tag.FieldKey;

public class DialogEditTagAlbum extends EditTagDialog {

    @BindView(com.utility.R.id.title)
    EditText albumTitle;
    @BindView(R.id.album_artist)
    EditText albumArtist;
    @BindView(R.id.genre)
    EditText genre;
    @BindView(R.id.year)
    EditText year;

    /**
     * When true, onSave sends artwork info with a null bitmap; this takes precedence over artwork.
     */
    private boolean artworkRemoved;
    private Bitmap artwork;

    /**
     * The album's id and its songs' paths go into the arguments, so they survive a re-creation.
     */
    public static DialogEditTagAlbum newInstance(Album album, ArrayList<Song> songs) {
        ArrayList<String> paths = new ArrayList<>();
        for (Song song : songs) {
            paths.add(song.getData());
        }
        Bundle args = new Bundle();
        args.putInt("ALBUM_ID", album.getAlbumId());
        args.putStringArrayList("PATHS", paths);
        DialogEditTagAlbum dialog = new DialogEditTagAlbum();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.dialog_edit_album_tag;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState, View view) {
        fillFields();
    }

    private void fillFields() {
        // Each getter reads only the first file's tag and returns null when that read fails.
        this.albumTitle.setText(this.getAlbum());
        this.albumArtist.setText(this.getAlbumArtist());
        this.genre.setText(this.getGenre());
        this.year.setText(this.getYear());
    }

    @Override
    protected void onSave() {
        // Every field is sent as typed, untrimmed and even when empty, for all files.
        EnumMap<FieldKey, String> fieldKeyValueMap = new EnumMap<>(FieldKey.class);
        fieldKeyValueMap.put(FieldKey.ALBUM, this.albumTitle.getText().toString());
        fieldKeyValueMap.put(FieldKey.ALBUM_ARTIST, this.albumArtist.getText().toString());
        fieldKeyValueMap.put(FieldKey.GENRE, this.genre.getText().toString());
        fieldKeyValueMap.put(FieldKey.YEAR, this.year.getText().toString());

        // Stays null when artwork was neither removed nor set.
        ArtworkInfo artworkInfo = null;
        if (artworkRemoved) {
            artworkInfo = new ArtworkInfo(getArguments().getInt("ALBUM_ID"), null);
        } else if (artwork != null) {
            artworkInfo = new ArtworkInfo(getArguments().getInt("ALBUM_ID"), artwork);
        }

        // Both callbacks close the dialog, so it closes whether or not the write succeeded.
        saveTagsForPaths(fieldKeyValueMap, artworkInfo, new EditTagCallback() {
            @Override
            public void onSuccess() {
                DialogEditTagAlbum.this.dismiss();
            }

            @Override
            public void onFailure() {
                DialogEditTagAlbum.this.dismiss();
            }
        });
    }

    @OnClick(R.id.btn_cancel)
    public void onClickCancel() {
        this.dismiss();
    }

    @OnClick(R.id.btn_ok)
    public void onClickOk() {
        this.onSave();
    }

    @Override
    protected List<String> getFilePaths() {
        // The base dialog calls this in onCreateDialog and dismisses itself when the list is
        // empty, as for an album with no songs.
        return getArguments().getStringArrayList("PATHS");
    }

}
