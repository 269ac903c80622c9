/*
 * Holds one pending change to a media item, either delete, rename or tag edit, as an operation
 * type and an untyped argument array, and carries it out when execute is called with a Context.
 * Songs go to PlaybackController or to a tag-editing task, and other item types go to
 * MediaItemActions. The arguments are read by position and cast without checks, so the caller must
 * supply the layout that each operation expects.
 */
package com.bribelia.mp3player.actions;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.ui.tageditor.EditTagDialog;
import com.bribelia.mp3player.ui.tageditor.TagEditTask;
import com.bribelia.mp3player.utils.AppUtils;

import java.util.Collections;
import java.util.Map;

import org.jaudiotagger.tag.FieldKey;

public class SongOperation {

    public enum OperationType {
        DELETE,
        RENAME,
        EDITAG
    }
    public OperationType operation;
    /**
     * The layout depends on the operation: for DELETE index 0 is the item; for RENAME index 0 is
     * the item and index 1 the new name, with index 2 as a second string for songs; for EDITAG
     * index 0 is the Song and index 1 a map from FieldKey to String.
     */
    public Object[] arguments;

    public SongOperation(OperationType operation, Object... arguments) {
        this.operation = operation;
        this.arguments = arguments;
    }

    public void execute(final Context context) {
        switch (operation) {
            case DELETE:
                // Any non-Song item, including one that is null, goes to the generic delete path.
                if (arguments[0] instanceof Song) {
                    PlaybackController.deleteSong(context, (Song) arguments[0]);
                } else {
                    new MediaItemActions(context).deleteItem(arguments[0]);
                }
                break;
            case RENAME:
                if (arguments[0] instanceof Song) {
                    PlaybackController.renameSong(context, (Song) arguments[0],
                            (String) arguments[1], (String) arguments[2]);
                } else {
                    new MediaItemActions(context).renameItem(arguments[0], (String) arguments[1]);
                }
                break;
            // Only songs can have their tags edited; for any other item this case does nothing.
            case EDITAG:
                if (arguments[0] instanceof Song) {
                    Song song = (Song) arguments[0];
                    Map<FieldKey, String> map = (Map<FieldKey, String>) arguments[1];
                    new TagEditTask(context, new EditTagDialog.EditTagCallback() {
                        @Override
                        public void onSuccess() {
                            AppUtils.showToast(context, R.string.edit_tag_success);
                        }

                        @Override
                        public void onFailure() {
                            // The failure toast is posted to the main looper so that it is shown
                            // on the main thread, whichever thread reports the failure.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showToast(context, R.string.edit_tag_fail);
                                }
                            });
                        }
                    }).execute(new TagEditTask.TagEditParams(song,
                            Collections.singletonList(song.getData()), map, null));
                }
                break;
        }
    }

}
