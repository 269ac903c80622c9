/*
 * Edits the tags of one song file. The song comes from newInstance or, after the fragment is
 * recreated, from the database by the path in its arguments; it must be set before the base dialog
 * calls getFilePaths and onViewCreated. The fields are filled from the Song model, except genre
 * and lyrics, which are read from the file's tag. onSave checks the title and closes when nothing
 * changed. Otherwise it sends the trimmed values either as a SongOperation through the activity or
 * to saveSongTags, as FileOperations.canUseService decides.
 */
package com.bribelia.mp3player.ui.tageditor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.bribelia.mp3player.actions.SongOperation;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.base.BaseActivity;
import com.bribelia.mp3player.utils.AppUtils;
import com.bribelia.mp3player.utils.files.FileOperations;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.jaudiotagger.tag.FieldKey;

public class DialogEditTagSong extends EditTagDialog {

    @BindView(R.id.title1)
    EditText songTitle;
    @BindView(R.id.title2)
    EditText albumTitle;
    @BindView(R.id.artist)
    EditText artist;
    @BindView(R.id.genre)
    EditText genre;
    @BindView(R.id.year)
    EditText year;
    @BindView(R.id.image_text)
    EditText trackNumber;
    @BindView(R.id.lyrics)
    EditText lyrics;

    /**
     * Null after re-creation until onCreate loads it again by path.
     */
    private Song song;

    /**
     * The song's path goes into the arguments, so a fragment recreated by the system reads the song
     * again from the library.
     */
    public static DialogEditTagSong newInstance(Song song) {
        DialogEditTagSong dialog = new DialogEditTagSong();
        dialog.song = song;
        Bundle args = new Bundle();
        args.putString("PATH", song.getData());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so the song is in place when the base dialog reads
        // paths and fills the fields.
        if (song == null)
            song = DataManager.getInstance().getDbHelper().getSongByPath(getArguments().getString("PATH"));
    }


    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.dialog_edit_song_tag;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState, View view) {
        fillFields();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs after the base onStart, so this WRAP_CONTENT width replaces the 80% width
        // set there, and the dialog is centered.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);


    }

    private void fillFields() {
        this.songTitle.setText(song.getTitle());
        // Each cursor is put at the end of its text. Title, album and artist are used without a
        // null check, so the Song must have them.
        this.selectAt(this.songTitle, song.getTitle().length());
        this.albumTitle.setText(song.getAlbumName());
        this.selectAt(this.albumTitle, song.getAlbumName().length());
        this.artist.setText(song.getArtistName());
        this.selectAt(this.artist, song.getArtistName().length());
        String genre = this.getGenre();
        this.genre.setText(genre);
        // Genre comes from the file and may be null or empty, so the cursor is moved only when
        // there is text.
        if (!TextUtils.isEmpty(genre))
            this.selectAt(this.genre, this.getGenre().length());
        this.year.setText(String.valueOf(song.getYear()));
        this.selectAt(this.year, String.valueOf(song.getYear()).length());
        this.trackNumber.setText(String.valueOf(song.getTrackNumber()));
        this.selectAt(this.trackNumber, String.valueOf(song.getTrackNumber()).length());
        this.lyrics.setText(this.getLyrics());
    }

    private void selectAt(EditText view, int length) {
        try {
            // setSelection throws, for example, when the position is beyond the text; such errors
            // are ignored and the cursor stays where it was.
            view.setSelection(length);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onSave() {
        String title = this.songTitle.getText().toString();
        String album = this.albumTitle.getText().toString();
        String artist = this.artist.getText().toString();
        String genre = this.genre.getText().toString();
        String year = this.year.getText().toString();
        String trackNumber = this.trackNumber.getText().toString();
        String lyrics = this.lyrics.getText().toString();

        // Read from the file so the change check below can treat a null genre or lyrics as empty
        // text.
        String oldGenre = this.getGenre();
        String oldLyrics = this.getLyrics();

        // The title must hold a non-blank character; "   " is rejected with a toast and the dialog
        // stays open.
        if (!TextUtils.isEmpty(title) && !(title.trim().length() == 0)) {
            /*
             * Close the dialog if no values has been changed
             */
            if (song.getTitle().equals(title)
                    && song.getAlbumName().equals(album)
                    && song.getArtistName().equals(artist)
                    && String.valueOf(song.getYear()).equals(year)
                    && String.valueOf(song.getTrackNumber()).equals(trackNumber)
                    && TextUtils.equals(oldGenre == null ? "" : oldGenre, genre)
                    && TextUtils.equals(oldLyrics == null ? "" : oldLyrics, lyrics)) {
                dismiss();
                return;
            }

            // Values are trimmed before saving, although the check above compared them untrimmed.
            // A year typed as " 2001" against a stored 2001 therefore counts as a change, yet
            // "2001" is saved.
            EnumMap<FieldKey, String> fieldKeyValueMap = new EnumMap<>(FieldKey.class);
            fieldKeyValueMap.put(FieldKey.TITLE, title.trim());
            fieldKeyValueMap.put(FieldKey.ALBUM, album.trim());
            fieldKeyValueMap.put(FieldKey.ARTIST, artist.trim());
            fieldKeyValueMap.put(FieldKey.GENRE, genre.trim());
            fieldKeyValueMap.put(FieldKey.YEAR, year.trim());
            fieldKeyValueMap.put(FieldKey.TRACK, trackNumber.trim());
            fieldKeyValueMap.put(FieldKey.LYRICS, lyrics.trim());
            // The file path is stored under FieldKey.MEDIA in the same map.
            fieldKeyValueMap.put(FieldKey.MEDIA, this.song.getData());

            // This branch needs the activity to be a BaseActivity. The dialog closes right after
            // handing the operation over and notifying the media change, without waiting for a
            // result.
            if (FileOperations.canUseService(getActivity(), song)) {
                ((BaseActivity) getActivity()).performOperation(new SongOperation(SongOperation.OperationType.EDITAG,
                        song, fieldKeyValueMap));
                FileOperations.notifyMediaChanged(getActivity());
                dismiss();
            } else {
                // No artwork info is passed, so only the text tags are sent.
                saveSongTags(song, fieldKeyValueMap, null, new EditTagCallback() {
                    @Override
                    public void onSuccess() {
                        AppUtils.showToast(getActivity(), R.string.edit_tag_success);
                        DialogEditTagSong.this.dismiss();
                    }

                    @Override
                    public void onFailure() {
                        // The failure toast is posted to the main looper, so it is shown on the
                        // main thread whichever thread reports the failure.
                        new Handler(Looper.getMainLooper()).post(() -> showFailToast());
                        DialogEditTagSong.this.dismiss();
                    }

                    private void showFailToast() {
                        AppUtils.showToast(getActivity(), R.string.edit_tag_fail);
                    }
                });
            }


        } else {
            AppUtils.showToast(getActivity(), R.string.msg_song_title_empty);
        }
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
        // A single path, taken from the loaded song.
        List<String> filePaths = new ArrayList<>(1);
        filePaths.add(song.data);
        return filePaths;
    }

}
