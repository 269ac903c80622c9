/*
 * Saves tag edits for one or more audio files on a background thread, behind a spinner dialog,
 * then refreshes the app's song data. For each path it reads the file with jaudiotagger and sets
 * or deletes fields and artwork. It then calls ObserverService.untrack, commits, asks the media
 * store to rescan the file, and copies the new values into the matching Song. All edited songs are
 * saved with one updateSongs call. A file that fails is logged and skipped, and the result is
 * false if any file failed. onPostExecute always posts SONG_LIST_CHANGED, then reports to the
 * callback if there is one.
 */
package com.bribelia.mp3player.ui.tageditor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.DebugLog;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.models.ArtworkInfo;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.events.BusEvent;
import com.bribelia.mp3player.events.EventType;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.observer.ObserverService;
import com.bribelia.mp3player.utils.files.MediaStoreNotifier;

import org.greenrobot.eventbus.EventBus;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes the edited tag fields (and the artwork, if given) into each file in the background, then
 * lets the media database re-read the files, updates the songs' rows and tells the caller. Both
 * callbacks run on the main thread.
 */
public class TagEditTask extends ProgressDialogTask<TagEditTask.TagEditParams, Void, Boolean> {

    /**
     * May be null. onPostExecute then only posts the list-changed event.
     */
    private final EditTagDialog.EditTagCallback callback;

    public TagEditTask(Context context, EditTagDialog.EditTagCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected Dialog createDialog(Context context) {
        return new MaterialDialog.Builder(context).content(R.string.lbl_please_wait)
                .progress(true, 0).build();
    }

    @Override
    protected Boolean doInBackground(TagEditParams... params) {
        TagEditParams param = params[0];
        // Puts jaudiotagger into its Android mode before any file is read. This is set again on
        // every run.
        TagOptionSingleton.getInstance().setAndroid(true);
        boolean success = true;
        List<Song> songs = new ArrayList<>();
        for (String path : param.paths) {
            try {
                AudioFile audioFile = AudioFileIO.read(new File(path));
                // A file with no tag gets a default one for its format, so the field writes below
                // always have a tag to go into.
                Tag tag = audioFile.getTagOrCreateAndSetDefault();
                for (Map.Entry<FieldKey, String> entry : param.fields.entrySet()) {
                    // MEDIA only carries the song's path along with the values; it is no tag.
                    if (entry.getKey() == FieldKey.MEDIA) continue;
                    // An empty or null value removes the field instead of writing an empty one.
                    if (TextUtils.isEmpty(entry.getValue())) {
                        tag.deleteField(entry.getKey());
                    } else {
                        tag.setField(entry.getKey(), entry.getValue());
                    }
                }
                // A non-null artworkInfo always removes the existing artwork. If its bitmap is
                // null, the file ends up with no artwork. Otherwise a PNG of the bitmap replaces
                // it.
                if (param.artworkInfo != null) {
                    tag.deleteArtworkField();
                    Bitmap bitmap = param.artworkInfo.getArtwork();
                    if (bitmap != null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        Artwork artwork = ArtworkFactory.getNew();
                        artwork.setBinaryData(out.toByteArray());
                        artwork.setMimeType("image/png");
                        tag.setField(artwork);
                    }
                }
                ObserverService.untrack(getContext(), path);
                audioFile.commit();
            } catch (Exception e) {
                DebugLog.loge(e);
                success = false;
                // A failed file is neither rescanned nor added to the songs to update. The loop
                // goes on with the next path.
                continue;
            }
            MediaStoreNotifier.scanFile(getContext(), path);
            // A song given in the params is used for every path. Without one, each path is looked
            // up in the database and skipped if it has no row.
            Song song = param.song != null ? param.song
                    : DataManager.getInstance().getDbHelper().getSongByPath(path);
            if (song != null) {
                applyFields(song, param.fields);
                songs.add(song);
            }
        }
        // One database write covers all edited songs. It is skipped when no song matched.
        if (!songs.isEmpty()) {
            DataManager.getInstance().getDbHelper().updateSongs(songs);
        }
        return success;
    }

    /**
     * Copies the written values into the song, so that the lists show them without a rescan.
     */
    private static void applyFields(Song song, Map<FieldKey, String> fields) {
        // Only keys present in the map are copied. An empty value still overwrites: a blank TITLE
        // sets title to "", and a blank YEAR sets year to 0.
        if (fields.containsKey(FieldKey.TITLE)) song.title = fields.get(FieldKey.TITLE);
        if (fields.containsKey(FieldKey.ALBUM)) song.setAlbumName(fields.get(FieldKey.ALBUM));
        if (fields.containsKey(FieldKey.ARTIST)) song.setArtistName(fields.get(FieldKey.ARTIST));
        if (fields.containsKey(FieldKey.YEAR)) song.year = leadingNumber(fields.get(FieldKey.YEAR));
        if (fields.containsKey(FieldKey.TRACK)) song.trackNumber = leadingNumber(fields.get(FieldKey.TRACK));
    }

    /**
     * Parses the digits at the start of value, at most nine so the result always fits an int. For
     * example, "2019-05" gives 2019, "3/12" gives 3, and "abc" or "" give 0.
     */
    private static int leadingNumber(String value) {
        int end = 0;
        while (end < value.length() && end < 9 && Character.isDigit(value.charAt(end))) end++;
        return end == 0 ? 0 : Integer.parseInt(value.substring(0, end));
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // Posted even when success is false, because other files in the same run may have been
        // written.
        EventBus.getDefault().post(new BusEvent(EventType.SONG_LIST_CHANGED));
        if (callback == null) return;
        if (success) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    /**
     * Either one song with its paths, or only paths that are looked up one by one. fields maps
     * each tag key to its new value. A null artworkInfo leaves the artwork untouched.
     */
    public static class TagEditParams {
        final Song song;
        final List<String> paths;
        final Map<FieldKey, String> fields;
        final ArtworkInfo artworkInfo;

        public TagEditParams(Song song, List<String> paths, Map<FieldKey, String> fields, ArtworkInfo artworkInfo) {
            this.song = song;
            this.paths = paths;
            this.fields = fields;
            this.artworkInfo = artworkInfo;
        }

        public TagEditParams(List<String> paths, Map<FieldKey, String> fields, ArtworkInfo artworkInfo) {
            this(null, paths, fields, artworkInfo);
        }
    }
}
