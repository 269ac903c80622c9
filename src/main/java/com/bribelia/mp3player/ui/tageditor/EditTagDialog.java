package com.bribelia.mp3player.ui.tageditor;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.DebugLog;
import com.bribelia.mp3player.data.models.ArtworkInfo;
import com.bribelia.mp3player.data.models.Song;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;

/**
 * Base dialog for tag editing: inflates and binds the layout, then reads current tag values from
 * the first file path.
 */
public abstract class EditTagDialog extends DialogFragment {

    protected Unbinder unbinder;
    private List<String> filePaths;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = null;

        int layoutId = getLayoutId(savedInstanceState);
        // A layout id of 0 skips inflating and binding, so subclasses then get a null view and
        // unbinder.
        if (layoutId != 0x0) {
            view = LayoutInflater
                    .from(getContext())
                    .inflate(layoutId, null);
            unbinder = ButterKnife
                    .bind(this, view);
        }

        // Must be set before onViewCreated, since the getters read filePaths.get(0).
        filePaths = getFilePaths();

        // A subclass that returns null here makes isEmpty throw, so it must return a list. With no
        // file there is nothing to edit: the fragment removes itself, and a plain dialog stands in
        // for the one DialogFragment needs until it is gone.
        if (filePaths.isEmpty()) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        // perform further setup via overriding methods

        onViewCreated(savedInstanceState, view);

        return new MaterialDialog.Builder(getActivity()).customView(view, false).build();
    }

    protected abstract void onViewCreated(Bundle savedInstanceState, View view);

    protected abstract void onSave();

    protected abstract List<String> getFilePaths();

    /**
     * Saves the changed tag information of a specific file
     *
     * @param song          the changed song
     * @param fieldKeyValue the entries to change/save
     * @param callback      notified on success or failure
     */
    protected void saveSongTags(Song song,
                                Map<FieldKey, String> fieldKeyValue,
                                ArtworkInfo artworkInfo,
                                EditTagCallback callback) {
        TagEditTask task = new TagEditTask(getActivity(), callback);
        task.execute(new TagEditTask.TagEditParams(song, getFilePaths(), fieldKeyValue, artworkInfo));
    }

    /**
     * Saves the changed tag information for the supplied file paths
     *
     * @param fieldKeyValue the entries to change/save
     * @param callback      notified on success or failure
     */
    protected void saveTagsForPaths(Map<FieldKey, String> fieldKeyValue, ArtworkInfo artworkInfo, EditTagCallback callback) {
        TagEditTask task = new TagEditTask(getActivity(), callback);
        task.execute(new TagEditTask.TagEditParams(getFilePaths(), fieldKeyValue, artworkInfo));
    }

    protected abstract int getLayoutId(Bundle savedInstanceState);

    /**
     * Get the current album of the file
     *
     * @return the current album
     */
    protected String getAlbum() {
        try {
            // Reads only the first path; any failure, including an empty list, gives null rather
            // than an exception.
            return readAudioFile(filePaths.get(0))
                    .getTagOrCreateAndSetDefault()
                    .getFirst(FieldKey.ALBUM);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get Album Artist of the file
     *
     * @return the Album Artist
     */
    protected String getAlbumArtist() {
        try {
            return readAudioFile(filePaths.get(0))
                    .getTagOrCreateAndSetDefault()
                    .getFirst(FieldKey.ALBUM_ARTIST);
        } catch (Exception e) {
            return null;
        }
    }



    protected String getYear() {
        try {
            return readAudioFile(filePaths.get(0))
                    .getTagOrCreateAndSetDefault()
                    .getFirst(FieldKey.YEAR);
        } catch (Exception e) {
            return null;
        }
    }

    protected String getGenre() {
        try {
            return readAudioFile(filePaths.get(0))
                    .getTagOrCreateAndSetDefault()
                    .getFirst(FieldKey.GENRE);

        } catch (Exception e) {
            return null;
        }
    }

    protected String getLyrics() {
        try {
            return readAudioFile(filePaths.get(0))
                    .getTagOrCreateAndSetDefault()
                    .getFirst(FieldKey.LYRICS);
        } catch (Exception e) {
            return null;
        }
    }

    private AudioFile readAudioFile(String path) {
        try {
            return AudioFileIO.read(new File(path));
        } catch (Exception e) {
            DebugLog.loge("Could not read audio file " + path);
            // On read failure an empty AudioFile is returned, so the callers' catch blocks turn
            // the missing tag into null.
            return new AudioFile();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Width is 80% of the activity's decor view, for example 1080 px gives 864 px.
        if (getDialog().getWindow() != null)
            getDialog()
                    .getWindow()
                    .setLayout(getActivity().getWindow().getDecorView().getWidth() * 8 / 10,
                            WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // ButterKnife returns Unbinder.EMPTY when there is nothing to unbind, so that case is
        // skipped.
        if (unbinder != null && unbinder != Unbinder.EMPTY)
            unbinder.unbind();
        unbinder = null;
    }

    public interface EditTagCallback {
        void onSuccess();
        void onFailure();
    }
}
